package com.h5g.ugplib.server;

import com.galvitix.electroserver5.client.ElectroServer;
import com.galvitix.electroserver5.client.api.EsConnectionClosedEvent;
import com.galvitix.electroserver5.client.api.EsConnectionResponse;
import com.galvitix.electroserver5.client.api.EsEncryptionStateChangeEvent;
import com.galvitix.electroserver5.client.api.EsGatewayKickUserRequest;
import com.galvitix.electroserver5.client.api.EsGenericErrorResponse;
import com.galvitix.electroserver5.client.api.EsGetUserCountRequest;
import com.galvitix.electroserver5.client.api.EsIdleTimeoutWarningEvent;
import com.galvitix.electroserver5.client.api.EsLogOutRequest;
import com.galvitix.electroserver5.client.api.EsLoginRequest;
import com.galvitix.electroserver5.client.api.EsLoginResponse;
import com.galvitix.electroserver5.client.api.EsMessageType;
import com.galvitix.electroserver5.client.api.EsPluginMessageEvent;
import com.galvitix.electroserver5.client.api.EsPluginRequest;
import com.galvitix.electroserver5.client.api.EsPrivateMessageEvent;
import com.galvitix.electroserver5.client.api.helper.EsMessage;
import com.galvitix.electroserver5.client.connection.AvailableConnection;
import com.galvitix.electroserver5.client.connection.EsEngine;
import com.galvitix.electroserver5.client.connection.TransportType;
import com.galvitix.electroserver5.client.extensions.api.value.EsObject;
import com.galvitix.electroserver5.client.server.Server;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.h5g.ugplib.jnibridge.JniBridge;
import com.h5g.ugplib.log.Log;
import com.h5g.ugplib.util.Base64;
import com.h5g.ugplib.util.EsObjStringCodec;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

/**
 * Event handlers are reached only by method name through addEventListener, so static checks see
 * them as unused.
 */
@SuppressWarnings({"unused", "ConstantConditions", "override", "rawtypes", "RedundantSuppression"})
public class H5GServer {
	private static final String TAG = "[H5GServer.java]:";
	public static final boolean QUEUE_AND_RETRY_FAILED_REQUESTS = true;

	private final static int CONNECTION_ATTEMPT_WAIT = 5;
	private final static int HTTP_GET = 0;
	private final static int HTTP_POST = 1;
	private final static int HTTP_PUT = 2;
	private final static int HTTP_THREAD_POOL_SIZE = 3;
	// Static, so the flag is shared by every H5GServer instance.
	private static boolean s_keepElectroSessionActive;

	private final static String AUTH_RESPONSE = "AUTH_RESPONSE";
	private final static String CONNECT_CLOSED = "CONNECT_CLOSED";
	private final static String CONNECT_RESPONSE = "CONNECT_RESPONSE";
	private final static String CONNECT_SUCCESS = "CONNECT_SUCCESS";
	private final static String ERROR_LABEL = "error message";
	private final static String FORCE_UPGRADE = "FORCE_UPGRADE";
	private final static String LOCALIZATION_RESPONSE = "LOCALIZATION_RESPONSE";
	private final static String LOGIN_FAILED = "LOGIN_FAILED";
	private final static String LOGIN_RESPONSE = "LOGIN_RESPONSE";
	private final static String LOGIN_REQUEST = "LOGIN_REQUEST";
	private long requestStartTime = 0;
	long port = 0;

	private Server esServer;
	private ElectroServer electroServer;

	private EsEngine esEngine;
	TransportType transportType;

	// Queue for failed HTTP requests
	private final Queue<H5GServerRequest> requestRetryQueue = new ConcurrentLinkedQueue<>();
	// Queue for responses
	private final Queue<H5GServerResponse> responseQueue = new ConcurrentLinkedQueue<>();
	// Executors for background work
	private final ExecutorService httpExecutor = Executors.newFixedThreadPool(HTTP_THREAD_POOL_SIZE);
	// Single thread: connect, sends, heartbeats and disconnect run in the order they were
	// submitted.
	private final ExecutorService esExecutor = Executors.newSingleThreadExecutor();

	private enum ConnectionStatus {
		Disconnected,   // Connection to the server is not established, or has been shut down
		Connecting,     // Attempt is in progress to connect
		Connected       // Server is connected
	}
	// Atomic so that only one Connect call can move the state out of Disconnected.
	private final AtomicReference<ConnectionStatus> connectionState = new AtomicReference<>(ConnectionStatus.Disconnected);

	// Constructor
	public H5GServer() {}

	// Returns without doing anything unless the state is Disconnected. The engine is built on
	// esExecutor, so sends submitted afterwards always run after the connection is set up.
	public void Connect(String host, long port, int intTransportType) {
		ConnectionStatus expected = ConnectionStatus.Disconnected;
		if (!connectionState.compareAndSet(expected, ConnectionStatus.Connecting)) {
			Log.w("[H5GServer.java/Connect()]:", "Server already connected, or connecting...");
			return;
		}

		this.port = port;
		transportType = getTransportTypeFromInt(intTransportType);

		Log.d("[H5GServer.java/Connect()]:", "*************** Begin ***************");
		Log.d("[H5GServer.java/Connect()]:", "s_connected = " + connectionState.get().name());
		Log.d("[H5GServer.java/Connect()]:", "host = " + host);
		// Inside the anonymous Runnable "this" is the Runnable, so the listener target is captured
		// here.
		H5GServer me = this;

		esExecutor.execute(new Runnable() {
			@Override
			public void run() {
				esServer = new Server(getServerId());
				addConnection(host, esServer.getServerId());

				electroServer = new ElectroServer();
				esEngine = electroServer.getEngine();

				// The method names are strings the engine uses to find the handlers; renaming a
				// handler without changing its string here and in Disconnect unbinds it.
				esEngine.addEventListener(EsMessageType.GenericErrorResponse,      me, "onGenericErrorResponse",     EsGenericErrorResponse.class);
				esEngine.addEventListener(EsMessageType.ConnectionResponse,        me, "onConnectionResponse",       EsConnectionResponse.class);
				esEngine.addEventListener(EsMessageType.LoginResponse,             me, "onLoginResponse",            EsLoginResponse.class);
				esEngine.addEventListener(EsMessageType.PluginMessageEvent,        me, "onPluginMessage",            EsPluginMessageEvent.class);
				esEngine.addEventListener(EsMessageType.PrivateMessageEvent,       me, "onPrivateMessage",           EsPrivateMessageEvent.class);
				esEngine.addEventListener(EsMessageType.LogOutRequest,             me, "onLogoutRequest",            EsLogOutRequest.class);
				esEngine.addEventListener(EsMessageType.ConnectionClosedEvent,     me, "onConnectionClosed",         EsConnectionClosedEvent.class);
				esEngine.addEventListener(EsMessageType.GatewayKickUserRequest,    me, "onKick",                     EsGatewayKickUserRequest.class);
				esEngine.addEventListener(EsMessageType.EncryptionStateChange,     me, "onEncryptionStateChanged",   EsEncryptionStateChangeEvent.class);
				esEngine.addEventListener(EsMessageType.IdleTimeoutWarningEvent,   me, "onIdleTimeoutWarningEvent",  EsIdleTimeoutWarningEvent.class);

				esEngine.addServer(esServer);
				// The result arrives asynchronously in onConnectionResponse.
				esEngine.connect(null, null);
			}
		});
		Log.d("[H5GServer.java/Connect()]:", "*************** End ***************");
	}

	public void SustainConnection(boolean shouldSustain) {
		s_keepElectroSessionActive = shouldSustain;
	}

	public void onConnectionResponse( EsConnectionResponse event ) {
		Log.d("[H5GServer.java/onConnectionResponse()]:", "Connection response received: " + event.isSuccessful());
		
		if (JniBridge.isNewServerPlatform()) {
			// The state becomes Connected whether or not the response reports success; the outcome
			// goes to native code as the string "true" or "false".
			connectionState.set(ConnectionStatus.Connected);
			queueEsResponse(CONNECT_RESPONSE, event.isSuccessful() ? "true" : "false");
		} else {
			Log.d("[H5GServer.java/onConnectionResponse()]:", "!!!!! This branch is depricated !!!!!");
		}
	}

	public void onLoginResponse(EsLoginResponse event) {
		// not interested in this
	}

	public void onPluginMessage( EsPluginMessageEvent event ) {
		// requestStartTime holds only the latest SendGameServerRequest time, so with overlapping
		// requests the figure is measured from the most recent send.
		long elapsedTime = System.currentTimeMillis() - requestStartTime;
		Log.d("[H5GServer.java/newHTTPRequest()]:", "Electroserver Response obtained. Elapsed Time = " + elapsedTime);

		String data = EsObjStringCodec.encode(event.getParameters());
		queueEsResponse(event.getPluginName(), data);
	}

	public void onPrivateMessage( EsPrivateMessageEvent event ) {
		Log.w("[H5GServer.java/onPrivateMessage()]:", event.getServerId());
	}

	public void onLogoutRequest( EsLogOutRequest event ) {
		Log.i("[H5GServer.java/onLogoutRequest()]:", event.getServerId());
	}

	public void onConnectionClosed( EsConnectionClosedEvent event ) {
		Log.w("[H5GServer.java/onConnectionClosed()]:", "event");
		Disconnect();
		// Queued as an HttpResponse, so Update delivers it through SendResponseToClient with
		// response code 0.
		queueHttpResponse(CONNECT_CLOSED, "");
	}

	public void onKick(EsGatewayKickUserRequest event) {
		Log.w("[H5GServer.java/onKick()]:", "Kicked from server: " + event.toString());
		Disconnect();
		queueHttpResponse(CONNECT_CLOSED, "");
	}

	public void onEncryptionStateChanged(EsEncryptionStateChangeEvent event) {
		Log.i("[H5GServer.java/onEncryptionStateChanged()]:", event.getServerId());
	}

	public void onIdleTimeoutWarningEvent(EsIdleTimeoutWarningEvent event) {
		Log.i("[H5GServer.java/onIdleTimeoutWarningEvent()]:", event.getMessageType().name());
		// Force some data back and forth so server does not idle timeout and boot the user.
		EsGetUserCountRequest keepAliveRequest = new EsGetUserCountRequest();
		// Any request will do; this one is cheap and only keeps traffic flowing.
		electroServer.getEngine().send(keepAliveRequest);
	}

	public void onGenericErrorResponse(EsGenericErrorResponse event) {
		if (event != null) {
			Log.e("[H5GServer.java/onGenericErrorResponse()]:", event.getErrorType().name());
			EsObject extraData = event.getExtraData();
			if (extraData != null) {
				Log.e("[H5GServer.java/onGenericErrorResponse()]:", extraData.toString());
			}
		} else {
			Log.e("[H5GServer.java/onGenericErrorResponse()]:", "Generic Error Response");
		}
		// Any generic error ends the session.
		Disconnect();
		queueHttpResponse(CONNECT_CLOSED, "");
	}

	/**
	 * Expose the ability for native code to check if we are still connected to ElectroServer.
	 * @return 1 = true; 0 = false
	 */
	public int IsConnected() {
		// Has a side effect: a missing or closed engine forces the state back to Disconnected.
		if (electroServer == null || !electroServer.getEngine().isConnected()) {
			connectionState.set(ConnectionStatus.Disconnected);
			return 0;
		}
		return connectionState.get() == ConnectionStatus.Connected ? 1 : 0;
	}
	/*
	 * This is the main queue function which MUST be invoked by native code to read ElectroServer messages.
	 */
	public void Update() {
		if (JniBridge.isNewServerPlatform()) {
			while (!responseQueue.isEmpty()) {
				H5GServerResponse response = responseQueue.poll();
				Log.i("[H5GServer.java/Update()]:", "Response: plugin  = " + response.plugin);
				Log.i("[H5GServer.java/Update()]:", "Response size = " + response.data.length());
				if (H5GServerResponseType.HttpResponse == response.type) {
					JniBridge.SendResponseToClient(response.plugin, response.responseCode, response.data);
				} else if (H5GServerResponseType.ElectroServerResponse == response.type) {
					if (CONNECT_RESPONSE.equals(response.plugin)) {
						// Matches the "true"/"false" string queued by onConnectionResponse.
						JniBridge.callCppElectroConnectionCallback(response.data.equals("true"));
					} else {
						JniBridge.SendMessageToClient(response.plugin, response.data);
					}
				}
			}
	
			if (!requestRetryQueue.isEmpty()) {
				// Retries run synchronously here, so Update blocks for the length of each retried
				// HTTP call.
				processRequestRetryQueue();
			}
		} else {
			Log.w(TAG, "Legacy Queue Updates are Deprecated!");
		}
	}

	public void newHTTPRequest(final String urlString, final String[] headerNames, final String[] headerValues, final String body) {
		// Submit to the executor
		httpExecutor.execute(new Runnable() {
			@Override
			public void run() {
				H5GServerResponse response = runHttpRequest(urlString, headerNames, headerValues, body);
				// Non-2xx replies still produce a response; null only means an exception was
				// thrown and the request was queued for retry.
				if (response != null) { // Will be null if there was a network issue
					responseQueue.add(response);
				}
			}
		});
	}

	/**
	 * This method runs in the background
	 * @param urlString URL for the connection
	 * @param headerNames Http Header names (they will be applied when the connection is opened)
	 * @param headerValues Http Header values (they will be applied when the connection is opened)
	 * @param body Data to be written to the stream when the connection is opened
	 * @return The respone from the server, or null if the request failed and was queued for retry
	 */
	// TODO: review the flow for this request, especially with regards to (a) honoring the response type, and (b) obtaining the response time
//FIXME: How can I distinguish between a network error and a server error?  One requires a retry, and the other... depends on the error code
	public H5GServerResponse runHttpRequest(String urlString, String[] headerNames, String[] headerValues, String body) {
		HttpURLConnection conn = null;
		InputStream is = null;
		String responseTag = "";
		String userName = null;
		String password = null;
		String method = "POST";
		// Stays -1 if the request throws before a code is read.
		int responseCode = -1;

		try {
			URL url = new URL(urlString);
			conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

			// Apply the client-supplied headers to the connection
			for (int h = 0; h < headerNames.length; h++) {
				if (headerNames[h].equals("_response")) {
					// Becomes the plugin name of the response; without it the tag stays empty.
					responseTag = headerValues[h];
				} else if (headerNames[h].equals("_username")) {
					userName = headerValues[h];
				} else if (headerNames[h].equals("_password")) {
					password = headerValues[h];
				} else if (headerNames[h].equals("_method")) {
					// we need to set the request method below, not as a header
					method = headerValues[h];
				} else {
					conn.setRequestProperty(headerNames[h], headerValues[h]);
				}
			}

			conn.setRequestMethod(method);
			Log.i("[H5GServer.java/runHttpRequest()]:", "userName = " + userName + ", password = " + (password != null ? "****" : null) + ", method = " + method);
			// Added only when both _username and _password were supplied.
			if (userName != null && password != null) {
				conn.setRequestProperty("Authorization", "Basic " + Base64.encode((userName + ":" + password).getBytes()));
			}

			// Log the request headers for debugging.
			Map<String, List<String>> requestProperties = conn.getRequestProperties();
			for (String key : requestProperties.keySet()) {
				List<String> vals = requestProperties.get(key);
				// Masked so credentials never reach the log.
				boolean masked = "Authorization".equalsIgnoreCase(key);
				for (int vi = 0; vi < vals.size(); ++vi)
					Log.v("[H5GServer.java/runHttpRequest()]:", key + "[" + vi + "] - " + (masked ? "****" : vals.get(vi)));
			}

			// Set the body, if exists
			if (body != null && body.length() > 2) {
				conn.setDoOutput(true);
				// 0 selects the default chunk size, so the body is streamed without a
				// Content-Length header.
				conn.setChunkedStreamingMode(0);
				OutputStream os = new BufferedOutputStream(conn.getOutputStream());
				Log.i("[H5GServer.java/runHttpRequest()]:", "body length = " + body.length());
				os.write(body.getBytes());
				os.flush();
				os.close();
			}
			responseCode = conn.getResponseCode();
			Log.i("[H5GServer.java/runHttpRequest()]:", "response code: " + responseCode);
			boolean success = responseCode >= 200 && responseCode < 300;

			if (success) {
				is = new BufferedInputStream(conn.getInputStream());
			} else {
				is = conn.getErrorStream();
				// Null when the error reply has no body, which then reads as empty.
				if (is == null)
					is = new ByteArrayInputStream(new byte[0]);
				Log.e("[H5GServer.java/runHttpPutRequest()]:", "Server Request failed with error code " + responseCode);
			}

			StringBuffer sb = new StringBuffer();
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			String line = null;
			while((line = br.readLine()) != null) {
				// Every line, the last included, ends in "\n", so any non-empty body ends with a
				// newline.
				sb.append(line).append("\n");
			}
			String jsonData = sb.toString();
			is.close();

			Log.i("[H5GServer.java/runHttpRequest()]:", "success: " + success);
			if (success) {
				return responseSuccess(responseTag, responseCode, jsonData);
			} else {
				return responseFailed(responseTag, responseCode, jsonData);
			}
		} catch (Exception e) {
			Log.e("[H5GServer.java/runHttpRequest()]:", e.toString());
			// If there is a network error we want to add this request to the retry queue
			if (conn != null)
				conn.disconnect();
			if (is != null) {
				try {
					is.close();
				} catch (IOException e1) {
					Log.e("[H5GServer.java/runHttpRequest()]:", "" + e1);
				}
			}

			// Retries reuse the original arguments, pseudo-headers included.
			if (QUEUE_AND_RETRY_FAILED_REQUESTS) {
				addRequestToRetryQueue(urlString, headerNames, headerValues, body);
			}
		}

		return null;
	}

	public void SendHTTPRequest(final String urlString, final String[] keys, final String[] values, final String body) {
		Log.i("[H5GServer.java/SendHTTPRequest()]:", "plugin = " + urlString + ", body length = " + (body != null ? body.length() : 0) + "; " + keys.length + " header(s)");
		try {
			newHTTPRequest(urlString, keys, values, body);
		} catch (Exception e) {
			Log.e("[H5GServer.java/SendHTTPRequest()]:", e.toString());
		}
	}

	public void SendGameServerRequest(String plugin, String data) {
		// LOGIN_REQUEST becomes a login with empty credentials; every other name is sent as a
		// plugin request.
		Log.i("[H5GServer.java/SendGameServerRequest()]:", "plugin = " + plugin);

		if (LOGIN_REQUEST.equals(plugin)) {
			EsLoginRequest request = new EsLoginRequest();
			request.setUserName("");
			request.setPassword("");
			request.setEsObject(EsObjStringCodec.decode(data));
			sendEsMessage(request);
		} else {
			EsPluginRequest esRequest = new EsPluginRequest();
			EsObject dataObject = EsObjStringCodec.decode(data);
			esRequest.setPluginName(plugin);
			esRequest.setParameters(dataObject);
			sendEsMessage(esRequest);
			// Recorded after the send is only queued, not after it runs.
			requestStartTime = System.currentTimeMillis();
			Log.d("[H5GServer.java/SendGameServerRequest()]:", "Electroserver Request Sent");
		}
	}

	// TODO: Send message via this method should remain a single threaded Executor so as to keep the message order intact
	private void sendEsMessage(final EsMessage message) {
		esExecutor.execute(new Runnable() {
			@Override
			public void run() {
				if (electroServer == null || electroServer.getEngine() == null || electroServer.getEngine().isConnected() == false) {
					Log.w(TAG, "No ElectroServer instance exists to send message!");
				} else {
					electroServer.getEngine().send(message);
				}
			}
		});
	}

	public void SendHeartbeat() {
		esExecutor.execute(new Runnable() {
			@Override
			public void run() {
				if (electroServer == null || electroServer.getEngine() == null || electroServer.getEngine().isConnected() == false) {
					Log.w(TAG, "No ElectroServer instance exists to send a heartbeat!");
				} else {
					// Force some data back and forth so server does not idle timeout and boot the user.
					EsGetUserCountRequest keepAliveRequest = new EsGetUserCountRequest();
					electroServer.getEngine().send(keepAliveRequest);
				}
			}
		});
	}

	// Safe to call repeatedly; when an engine exists the state becomes Disconnected only after the
	// queued task runs, so Connect is refused until then.
	public void Disconnect() {
		Log.i("[H5GServer.java/Disconnect()]:", "Disconnect");

		if (electroServer != null && electroServer.getEngine() != null) {
			H5GServer me = this;
			// Execute the disconnect from the esExecutor so that it occurs sequentially with respect to sending messages
			esExecutor.execute(new Runnable() {
				@Override
				public void run() {
					// Double-check that the engine still exists, and remove the callbacks in this context
					if (electroServer != null && electroServer.getEngine() != null) {
						EsEngine engine = electroServer.getEngine();

						engine.removeEventListener(EsMessageType.GenericErrorResponse, me, "onGenericErrorResponse");
						engine.removeEventListener(EsMessageType.ConnectionResponse, me, "onConnectionResponse");
						engine.removeEventListener(EsMessageType.LoginResponse, me, "onLoginResponse");
						engine.removeEventListener(EsMessageType.PluginMessageEvent, me, "onPluginMessage");
						engine.removeEventListener(EsMessageType.PrivateMessageEvent, me, "onPrivateMessage");
						engine.removeEventListener(EsMessageType.LogOutRequest, me, "onLogoutRequest");
						engine.removeEventListener(EsMessageType.ConnectionClosedEvent, me, "onConnectionClosed");
						engine.removeEventListener(EsMessageType.GatewayKickUserRequest, me, "onKick");
						engine.removeEventListener(EsMessageType.EncryptionStateChange, me, "onEncryptionStateChanged");
						engine.removeEventListener(EsMessageType.IdleTimeoutWarningEvent, me, "onIdleTimeoutWarningEvent");
						if (engine.isConnected()) {
							try {
								engine.close();
							} catch(NullPointerException npe) {
								Log.e("[H5GServer.java/Disconnect()]:", npe.toString());
							}
						}
					}
					electroServer = null;
					esEngine = null;	// Note: this is just an alias to the electroServer engine

					// Disconnected
					connectionState.set(ConnectionStatus.Disconnected);
				}
			});
		} else {
			electroServer = null;
			esEngine = null;	// Note: this is just an alias to the electroServer engine

			// Disconnected
			connectionState.set(ConnectionStatus.Disconnected);
		}
	}

	/**
	 * Prepare an H5GServerResponse for a successful HTTP response
	 */
	private H5GServerResponse responseSuccess(String responseTag, int responseCode, String jsonData) {
		return new H5GServerResponse(responseTag, responseCode, jsonData, H5GServerResponseType.HttpResponse);
	}

	/**
	 * Prepare an H5GServerResponse for a failed HTTP response
	 */
	private H5GServerResponse responseFailed(String responseTag, String errorMessage) {
		return responseFailed(responseTag, 0, errorMessage);
	}
	private H5GServerResponse responseFailed(String responseTag, int errorCode, String errorMessage) {
		Log.w(TAG, "Sending error for response_name: " + responseTag + " with error code: " + errorCode + " and errorMessage: " + errorMessage);
		try {
			// If the body is JSON, the code is added to it. For example, a 404 with {"msg":"x"}
			// becomes {"msg":"x","error":404}. A body that is not JSON is passed on as-is by the
			// fallback below.
			JSONObject json = new JSONObject(errorMessage);
			if (errorCode != 0) {
				json.put("error", errorCode);
			}
			String jsonString = json.toString();
			if (LOCALIZATION_RESPONSE.equals(responseTag)) {
				// Responses to LOCALIZATION_REQUEST are handled slightly differently than all other responses.
				jsonString = "";
			}
			return new H5GServerResponse(responseTag, errorCode, jsonString, H5GServerResponseType.HttpResponse);
		} catch (Exception e) {
			Log.e("[H5GServer.java/responseFailed()]:", "Exception: " + e);
		}

		return new H5GServerResponse(responseTag, errorCode, errorMessage, H5GServerResponseType.HttpResponse);
}

	// Response code is always 0 for queued ElectroServer messages.
	public void queueEsResponse(String plugin, String data) {
		responseQueue.add(new H5GServerResponse(plugin, 0, data, H5GServerResponseType.ElectroServerResponse));
	}
	public void queueHttpResponse(String plugin, String data) {
		responseQueue.add(new H5GServerResponse(plugin, 0, data, H5GServerResponseType.HttpResponse));
	}

	private void addConnection( String host, String serverId ) {
		// The port and transport given to Connect.
		Log.d("[H5GServer.java/AddConnection()]:", "host = " + host + ", serverId = " + serverId);

		AvailableConnection conn = new AvailableConnection(host, (int) port, transportType);
		// Must match the Server's id so the engine pairs this connection with esServer.
		conn.setServerId(serverId);
		esServer.addAvailableConnection(conn);
	}

	// A null input is stored as an empty string, so the "data" key is always present.
	private static String wrapData(String data) {
		EsObject dataObject = new EsObject();
		if (data != null) {
			dataObject.setString("data", data);
		} else {
			dataObject.setString("data", "");
		}

		return EsObjStringCodec.encode(dataObject);
	}

	private static String wrapInteger(String key, int num) {
		EsObject wrapped = new EsObject();
		wrapped.setInteger(key, num);
		return EsObjStringCodec.encode(wrapped);
	}

	// The id depends only on JniBridge flags, so it is the same for every connection within one
	// run.
	private static String getServerId() {
		if (JniBridge.isNewServerPlatform()) {
			if (JniBridge.isCGP()) {
				return "H5-CGP";
			} else {
				// TODO: replace RMG in serverId with the platform code we are running under (will need a new java method in JniBridge.java for this)
				return "H5-RMG-NJ";
			}
		} else {
			return "High5Server";
		}
	}

	private void addRequestToRetryQueue(String urlString, String[] headerNames, String[] headerValues, String postDataString) {
		H5GServerRequest request = new H5GServerRequest(urlString, headerNames, headerValues, postDataString);
		requestRetryQueue.add(request);
	}

	// Handles at most one failing request per call. For example, with [A, B] where A fails again:
	// runHttpRequest appends A' to give [A, B, A'], the poll removes A to give [B, A'], and the
	// loop stops.
	private void processRequestRetryQueue() {
		Log.d("[H5GServer.java/processRequestRetryQueue()]:", "Begin");
		while (!requestRetryQueue.isEmpty()) {
			// Don't poll() before the request succeeds
			H5GServerRequest request = requestRetryQueue.peek();
			Log.d("[H5GServer.java/processRequestRetryQueue()]:", "Processing queued request to " + request.urlString);

			// We'll need to get the response time characteristics here.
			H5GServerResponse response = runHttpRequest(request.urlString, request.headerNames, request.headerValues, request.body);

			if (response == null) {
				// A network error occurred; the failed request has been re-added at the end of the queue, so drop this entry and retry later
				requestRetryQueue.poll();
				break;
			}

			// Otherwise, we successfully obtained a response from the server so we can remove it from the request retry queue
			Log.d("[H5GServer.java/processRequestRetryQueue()]:", "Got a response from the queued request; adding it to the response queue and polling the queue.");
			responseQueue.add(response);
			requestRetryQueue.poll();
		}
	}

	public String getStackTrace(Exception e) {
		StringWriter writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		e.printStackTrace(printWriter);
		printWriter.flush();

		return writer.toString();
	}

	// The codes are single bits: 1 TCP, 2 HTTP, 4 WebSocket, 8 UDP. WebSocket and any other value,
	// including combined bits, give null.
	public TransportType getTransportTypeFromInt(int intTransportType) {
		final int TRANSPORT_TYPE_TCP = 1;
		final int TRANSPORT_TYPE_HTTP = 2;
		final int TRANSPORT_TYPE_WEBSOCKET = 4;
		final int TRANSPORT_TYPE_UDP = 8;

		TransportType transportType;
		switch (intTransportType) {
			case TRANSPORT_TYPE_TCP:
				transportType = TransportType.BinaryTCP;
				break;
			case TRANSPORT_TYPE_HTTP:
				transportType = TransportType.BinaryHTTP;
				break;
			case TRANSPORT_TYPE_WEBSOCKET:
				Log.e("[getTransportTypeFromInt()]:", "Unsupported server protocol");
				transportType = null;
				break;
			case TRANSPORT_TYPE_UDP:
				transportType = TransportType.BinaryUDP;
				break;
			default:
				transportType = null;
				break;
		}

		return transportType;
	}
}
