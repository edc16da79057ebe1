/*
 * EsEngine opens connections to servers, turns messages into framed bytes for the wire and back,
 * and hands received messages to registered listeners in server message-number order. connect
 * builds a list of candidate connections, and attemptNextConnection tries them one at a time; each
 * failure moves on to the next entry until the list runs out. A UDP candidate goes through a
 * phased handshake: it registers its local port over the default connection, then sends pings
 * until a ping response arrives or a timer expires. The send path serializes, optionally
 * compresses, encrypts and length-prefixes each message; onDataReceived reverses those steps. The
 * state shared across handlers (connected, defaultConnection, tempConnEvent, udpConnectionPhase)
 * must only be changed in step with these callbacks.
 */
package com.galvitix.electroserver5.client.connection;

import com.galvitix.electroserver5.client.api.EsAggregatePluginMessageEvent;
import com.galvitix.electroserver5.client.api.EsConnectionAttemptResponse;
import com.galvitix.electroserver5.client.api.EsConnectionClosedEvent;
import com.galvitix.electroserver5.client.api.EsConnectionResponse;
import com.galvitix.electroserver5.client.api.EsDHInitiateKeyExchangeRequest;
import com.galvitix.electroserver5.client.api.EsDHSharedModulusRequest;
import com.galvitix.electroserver5.client.api.EsEncryptionStateChangeEvent;
import com.galvitix.electroserver5.client.api.EsErrorType;
import com.galvitix.electroserver5.client.api.EsGenericErrorResponse;
import com.galvitix.electroserver5.client.api.EsLoginRequest;
import com.galvitix.electroserver5.client.api.EsLoginResponse;
import com.galvitix.electroserver5.client.api.EsMessageType;
import com.galvitix.electroserver5.client.api.EsPingRequest;
import com.galvitix.electroserver5.client.api.EsPingResponse;
import com.galvitix.electroserver5.client.api.EsPluginMessageEvent;
import com.galvitix.electroserver5.client.api.EsPluginRequest;
import com.galvitix.electroserver5.client.api.EsRegisterUDPConnectionRequest;
import com.galvitix.electroserver5.client.api.EsRegisterUDPConnectionResponse;
import com.galvitix.electroserver5.client.api.EsUtility;
import com.galvitix.electroserver5.client.api.EsValidateAdditionalLoginRequest;
import com.galvitix.electroserver5.client.api.helper.EsMessage;
import com.galvitix.electroserver5.client.events.ConnectionEvent;
import com.galvitix.electroserver5.client.events.EventDispatcher;
import com.galvitix.electroserver5.client.extensions.api.value.EsObject;
import com.galvitix.electroserver5.client.extensions.api.value.EsObjectRO;
import com.galvitix.electroserver5.client.server.MessageTranslator;
import com.galvitix.electroserver5.client.server.Server;
import com.galvitix.electroserver5.client.util.DhAesEncryptionContext;

import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class manages all the low level details of sending and receiving messages
 * to and from the server.
 *
 */
public class EsEngine extends EventDispatcher<EsMessageType, EsMessage> {

	private final static Logger log = LoggerFactory.getLogger(EsEngine.class);
	private List<Server> servers = new ArrayList<Server>();
	private HashMap<String, Server> serversById = new HashMap<String, Server>();
	/**
	 * Connections whose establishment has been reported; onConnectionClosed removes them, and
	 * close() shuts them all down.
	 */
	private List<Connection> activeConnections = new ArrayList<Connection>();
	/**
	 * Candidates for the current connect call, tried in order; connectionAttemptIndex points at
	 * the next entry not yet tried.
	 */
	private List<AvailableConnection> connectionsToAttempt = new ArrayList<AvailableConnection>();
	private int connectionAttemptIndex = 0;
	private HashMap<Integer, Connection> connectionsById = new HashMap<Integer, Connection>();
	private String userName;
	/**
	 * A random default that send replaces with the shared secret of any EsLoginRequest that
	 * carries one.
	 */
	private String secret = Double.toString(new SecureRandom().nextDouble());
	private boolean ignoreUnknownMessages = false;
	/**
	 * Set once any connection is established; cleared only when the default connection closes and
	 * no primary-capable connection remains to replace it.
	 */
	private boolean connected;
	/**
	 * Establishment event of the UDP connection in its handshake; the timer tasks, the pings and
	 * the failure handling read the connection from it.
	 */
	private ConnectionEvent tempConnEvent;
	/**
	 * UDP handshake phase: 0 idle, 1 socket opening, 2 port registration sent, 3 pinging and
	 * waiting for a ping response.
	 */
	private int udpConnectionPhase = 0;
	private int udpPingDelay = 200;
	private int udpConnectionTimeout = 2000;
	/**
	 * Counter that gives each new connection its id, starting at 0.
	 */
	private int connectionIds;
	private TimerTask timeoutTimerListener;
	private TimerTask pingDelayTimerListener;
	private Timer udpTimer;
	/**
	 * The first established connection; send uses it when no connection is given.
	 */
	private Connection defaultConnection;
	private static final int MESSAGE_FLAG_COMPRESSED = 0x01;
	/**
	 * -1 turns compression off, 0 compresses every message, and any other value compresses
	 * messages whose serialized size is at least that many bytes; the server's
	 * EsConnectionResponse sets it.
	 */
	private int messageSizeCompressionThreshold = -1;

	/**
	 * These handlers run when processMessage dispatches the matching message types to this engine.
	 */
	public EsEngine() {

		addEventListener(EsMessageType.ValidateAdditionalLoginRequest, this, "onValidateAdditionalLoginRequest", EsValidateAdditionalLoginRequest.class);
		addEventListener(EsMessageType.LoginResponse, this, "onClientLoginResponse", EsLoginResponse.class);
		addEventListener(EsMessageType.RegisterUDPConnectionResponse, this, "onRegisterUDPConnectionResponse", EsRegisterUDPConnectionResponse.class);

	}

	/**
	 * Only affects connections that are active now; connections established later keep their own
	 * default.
	 */
	public void setEncryptionEnabled(boolean useEncryption) {
		for (Connection conn : activeConnections) {
			setEncryptionEnabled(useEncryption, conn);
		}
	}

	/**
	 * The encryption context is created lazily on first enable; disabling a connection that has no
	 * context does nothing.
	 */
	public void setEncryptionEnabled(boolean useEncryption, Connection conn) {
		if (useEncryption) {
			if (conn.getEncryptionContext() == null) {
				conn.setEncryptionContext(new DhAesEncryptionContext());
			}
			conn.getEncryptionContext().setEnabled(true, this, conn);
		} else {
			if (conn.getEncryptionContext() != null) {
				conn.getEncryptionContext().setEnabled(false, this, conn);
			}
		}
	}

	/**
	 * True only if every active connection has an enabled context, so it also returns true when
	 * there are no active connections at all.
	 */
	public boolean isEncryptionEnabled() {
		boolean enabled = true;
		for (Connection conn : activeConnections) {
			if (conn.getEncryptionContext() == null || !conn.getEncryptionContext().isEncryptionEnabled()) {
				enabled = false;
			}
		}
		return enabled;
	}

	public boolean isEncryptionEnabled(Connection conn) {
		return conn.getEncryptionContext() != null && conn.getEncryptionContext().isEncryptionEnabled();
	}

	/**
	 * An explicit avConn wins over a server, and a server wins over the full server list. Before
	 * any connection exists the list is pruned to TCP and HTTP, because UDP registration is sent
	 * over the default connection. The list must end up with at least one entry, since
	 * attemptNextConnection reads index 0 without checking.
	 */
	public void connect(Server server, AvailableConnection avConn) {
		connectionAttemptIndex = 0;
		connectionsToAttempt.clear();

		if (avConn != null) {
			connectionsToAttempt.add(avConn);
		} else if (server != null) {
			connectionsToAttempt.addAll(server.getAvailableConnections());
		} else {
			for (Server svr : servers) {
				connectionsToAttempt.addAll(svr.getAvailableConnections());
			}
		}
		if (!connected) {
			pruneConnectionsToAttempt();
		}

		attemptNextConnection();
	}

	public Connection getConnectionById(int connId) {
		return connectionsById.get(connId);
	}

	public void addServer(Server svr) {
		serversById.put(svr.getServerId(), svr);
		servers.add(svr);
	}

	public void removeServer(Server svr) {
		serversById.remove(svr.getServerId());
		servers.remove(svr);
	}

	/**
	 * Closing works on a copy of the list, so the loop stays valid if closing triggers
	 * onConnectionClosed, which removes entries from activeConnections.
	 */
	public void close() {
		List<Connection> conns = new ArrayList<Connection>(activeConnections);
		for (Connection conn : conns) {
			conn.close();
		}
	}

	public void send(EsMessage e) {
		send(e, null);
	}

	/**
	 * A login request records its shared secret and is stamped with client type and version before
	 * the null-connection check. Key-exchange and encryption-state messages keep msgId -1 and
	 * consume no outbound id. UDP connections never consume ids; instead ping and plugin requests
	 * carry the session key. Any exception while building or sending the frame closes the
	 * connection.
	 */
	public void send(EsMessage e, Connection conn) {
		if (conn == null) {
			conn = defaultConnection;
		}

		if (e instanceof EsLoginRequest) {
			EsLoginRequest temp = (EsLoginRequest) e;
			if (temp.getSharedSecret() != null) {
				secret = temp.getSharedSecret();
			}
			temp.setClientType("Java");
			temp.setClientVersion(EsUtility.VERSION);
		}
		if (conn == null) {
			throw new Error("A connection needs to be made before messages can be sent");
		}
		int msgId = -1;
		if (!(e instanceof EsDHInitiateKeyExchangeRequest || e instanceof EsDHSharedModulusRequest || e instanceof EsEncryptionStateChangeEvent)) {
			if (!(conn instanceof UdpConnection)) {
				msgId = conn.getNextOutboundId();
			} else {
				int key = ((UdpConnection) conn).getSessionKey();
				if (e instanceof EsPingRequest) {
					EsPingRequest temp = (EsPingRequest) e;
					temp.setSessionKey(key);
				} else if (e instanceof EsPluginRequest) {
					EsPluginRequest temp = (EsPluginRequest) e;
					temp.setSessionKey(key);
				}

			}
		}

		if (log.isDebugEnabled()) {
			// login requests carry credentials, so only their type is logged
			log.debug(String.format("[Sending [%d](%d) --> %s]", conn.getConnectionId(), msgId,
					e instanceof EsLoginRequest ? e.getMessageType().name() : e.toThrift().toString()));
		}

		// This hook sees the message object before serialization, whereas encryptOutgoingMessage
		// below works on the finished bytes.
		if (conn.getEncryptionContext() != null) {
			conn.getEncryptionContext().handleOutgoingMessage(e, this, conn);
		}
		try {
			byte[] msgData = MessageTranslator.toByteArray(e, msgId);
			byte flags = 0;
			// Example with threshold 1024: an 800-byte payload goes out raw with flags 0, and a
			// 2000-byte payload is deflated and sent with flag 0x01.
			if (messageSizeCompressionThreshold != -1) {
				if (messageSizeCompressionThreshold == 0 || msgData.length >= messageSizeCompressionThreshold) {
					//compress
					flags |= MESSAGE_FLAG_COMPRESSED;
					Deflater compressor = new Deflater();
					compressor.setInput(msgData);
					compressor.finish();
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					byte[] buf = new byte[512];
					int n;
					while ((n = compressor.deflate(buf)) > 0) {
						baos.write(buf, 0, n);
					}
					compressor.end();
					log.debug("[Compressed message from {} to {}", msgData.length, baos.size());
					msgData = baos.toByteArray();
				}
			}
			
			// Encryption is applied after compression, so the receiver has to decrypt before
			// inflating, which is what onDataReceived does.
			if (conn.getEncryptionContext() != null) {
				conn.getEncryptionContext().encryptOutgoingMessage(msgData);
			}
			
			// Frame layout: a 4-byte big-endian length that counts the flags byte plus the
			// payload, then the flags byte, then the payload. A 10-byte payload gives length 11 in
			// a 15-byte buffer.
			byte[] buf = new byte[msgData.length + 4 + 1];
			byte[] lenBytes = intToBytes(msgData.length+1); //add 1 byte for the flags field
			System.arraycopy(lenBytes, 0, buf, 0, lenBytes.length);
			buf[4] = flags;
			System.arraycopy(msgData, 0, buf, 4 + 1, msgData.length);

			conn.send(buf);

		} catch (Exception te) {
			conn.close();
		}
	}

	/**
	 * Big-endian encoding, most significant byte first; for example 300 becomes 0, 0, 1, 44.
	 */
	private byte[] intToBytes(int i) {
		byte[] toReturn = new byte[4];
		toReturn[0] = (byte) ((i >> 24) & 0xFF);
		toReturn[1] = (byte) ((i >> 16) & 0xFF);
		toReturn[2] = (byte) ((i >> 8) & 0xFF);
		toReturn[3] = (byte) (i & 0xFF);
		return toReturn;
	}

	public Server getServerById(String serverId) {
		return serversById.get(serverId);
	}

	/**
	 * Keeps the caller's list itself, not a copy, and rebuilds the id index from it; later
	 * addServer/removeServer calls change that same list.
	 */
	public void setServers(List<Server> servers) {
		this.servers = servers;
		serversById.clear();
		for (Server server : this.servers) {
			serversById.put(server.getServerId(), server);
		}
	}

	/**
	 * These getters return read-only views that still reflect later changes made inside the
	 * engine.
	 */
	public List<Server> getServers() {
		return Collections.unmodifiableList(servers);
	}

	public void setIgnoreUnknownMessages(boolean ignoreUnknownMessages) {
		this.ignoreUnknownMessages = ignoreUnknownMessages;
	}

	public boolean isIgnoreUnknownMessages() {
		return ignoreUnknownMessages;
	}

	public boolean isConnected() {
		return connected;
	}

	public List<AvailableConnection> getConnectionsToAttempt() {
		return Collections.unmodifiableList(connectionsToAttempt);
	}

	public int getConnectionAttemptIndex() {
		return connectionAttemptIndex;
	}

	public List<Connection> getActiveConnections() {
		return Collections.unmodifiableList(activeConnections);
	}

	/**
	 * Time in milliseconds the UDP handshake may take after the UDP port has been
	 * registered. If it runs out, the attempt counts as failed and the client moves
	 * on to the next connection in the list of connections to attempt.
	 * @return the UDP connection timeout in milliseconds
	 */
	public int getUdpConnectionTimeout() {
		return udpConnectionTimeout;
	}

	public void setUdpConnectionTimeout(int udpConnectionTimeout) {
		this.udpConnectionTimeout = udpConnectionTimeout;
	}

	/**
	 * Interval in milliseconds at which ping requests are sent over UDP while the
	 * UDP handshake is in progress.
	 * @return the UDP ping interval in milliseconds
	 */
	public int getUdpPingDelay() {
		return udpPingDelay;
	}

	public void setUdpPingDelay(int udpPingDelay) {
		this.udpPingDelay = udpPingDelay;
	}

	/**
	 * Drops every candidate whose transport is neither BinaryTCP nor BinaryHTTP.
	 */
	private void pruneConnectionsToAttempt() {
		Iterator<AvailableConnection> it = connectionsToAttempt.iterator();
		while (it.hasNext()) {
			AvailableConnection ac = it.next();
			if (!(ac.getTransport() == TransportType.BinaryTCP || ac.getTransport() == TransportType.BinaryHTTP)) {
				it.remove();
			}
		}
	}

	/**
	 * Listeners are attached before connect() so that no event is missed. The index advances
	 * before connect(), so a failure reported during connect() moves on to the next entry instead
	 * of retrying this one.
	 */
	private void attemptNextConnection() {
		Connection conn = getNewConnection(connectionsToAttempt.get(connectionAttemptIndex));
		log.debug(String.format("[Attempting %s connection. Host: %s, Port: %d]", conn.getTransportType().name(), conn.getHost(), conn.getPort()));
		connectionsById.put(conn.getConnectionId(), conn);
		if (conn instanceof UdpConnection) {
			udpConnectionPhase = 1;
		}
		conn.addEventListener(ConnectionEvent.ConnectionEventType.DATA_RECEIVED, this, "onDataReceived", ConnectionEvent.class);
		conn.addEventListener(ConnectionEvent.ConnectionEventType.CONNECTION_ESTABLISHED, this, "onConnectionEstablished", ConnectionEvent.class);
		conn.addEventListener(ConnectionEvent.ConnectionEventType.CONNECTION_CLOSED, this, "onConnectionClosed", ConnectionEvent.class);
		conn.addEventListener(ConnectionEvent.ConnectionEventType.CONNECTION_FAILED, this, "onConnectionFailed", ConnectionEvent.class);
		connectionAttemptIndex++;
		conn.connect();
	}

	/**
	 * BinaryTCP uses the NIO socket class only when the system property
	 * es.client.useNonBlockingSocket is true. Ids are assigned here in creation order, so failed
	 * attempts also use up ids.
	 */
	private Connection getNewConnection(AvailableConnection ac) {

		Connection conn = null;

		switch (ac.getTransport()) {
		case BinaryHTTP:
			conn = new HttpConnection(ac);
			break;
		case BinaryTCP:
			if (Boolean.getBoolean("es.client.useNonBlockingSocket")) {
				conn = new NioSocketConnection(ac);
			} else {
				conn = new SocketConnection(ac);
			}
			break;
		case BinaryUDP:
			conn = new UdpConnection(ac);
			break;
		}
		conn.setConnectionId(connectionIds++);
		return conn;
	}

	/**
	 * The request goes over the default connection, because send is given no connection, and
	 * carries the local UDP port so the server can tie the UDP socket to this session.
	 */
	private void registerUDPPortWithServer() {
		udpConnectionPhase = 2;
		EsRegisterUDPConnectionRequest req = new EsRegisterUDPConnectionRequest();
		int localPort = ((UdpConnection) tempConnEvent.getConnection()).getLocalPort();
		req.setPort(localPort);
		send(req);
	}

	/**
	 * Ignored unless registration is pending (phase 2). On success a single timer holds both a
	 * one-shot timeout and a repeating ping, and one ping is sent at once. With the defaults,
	 * pings go out at 0, 200, 400 ms and so on, and failure fires at 2000 ms unless a ping
	 * response arrives first.
	 */
	public void onRegisterUDPConnectionResponse(EsRegisterUDPConnectionResponse e) {
		if (udpConnectionPhase == 2) {
			if (e.isSuccessful()) {
				udpConnectionPhase = 3;
				((UdpConnection) tempConnEvent.getConnection()).setSessionKey(e.getSessionKey());
				udpTimer = new Timer("UDP Timer");
				timeoutTimerListener = new TimerTask() {
					@Override
					public void run() {
						udpTimedout();
					}
				};
				pingDelayTimerListener = new TimerTask() {
					@Override
					public void run() {
						sendUdpPing();
					}
				};
				udpTimer.schedule(timeoutTimerListener, udpConnectionTimeout);
				udpTimer.scheduleAtFixedRate(pingDelayTimerListener, udpPingDelay, udpPingDelay);
				sendUdpPing();
			} else {
				//dispatch connection failed
				udpConnectionFailed();
			}
		}
	}

	private void udpTimedout() {
		udpConnectionFailed();
	}

	/**
	 * Sent over the UDP connection itself, so send stamps the session key instead of an outbound
	 * id.
	 */
	private void sendUdpPing() {
		EsPingRequest req = new EsPingRequest();
		req.setPingRequestId(1);
		send(req, tempConnEvent.getConnection());
	}

	/**
	 * The timer is cancelled first so that no ping or second timeout fires while
	 * handleFailedConnection starts the next attempt.
	 */
	private void udpConnectionFailed() {
		cleanUdpPhases();
		handleFailedConnection(tempConnEvent.getConnection());
	}

	/**
	 * A UDP connection still in phase 1 is sent on to port registration. The replay from
	 * udpHandshakeComplete arrives in phase 3, so it falls through and is recorded as established.
	 * An RtmpConnection also gets a locally made successful EsConnectionResponse.
	 */
	private void onConnectionEstablished(ConnectionEvent ce) {
		if (ce.getConnection() instanceof UdpConnection && udpConnectionPhase == 1) {
			tempConnEvent = ce;
			registerUDPPortWithServer();
			return;
		}
		Connection conn = ce.getConnection();
		log.debug(String.format("[Connection established. Type: %s]", conn.getTransportType().name()));
		activeConnections.add(conn);
		serversById.get(conn.getServerId()).addActiveConnection(conn);
		EsConnectionAttemptResponse ccer = new EsConnectionAttemptResponse();
		if (null == defaultConnection) {
			defaultConnection = conn;
		}
		connected = true;
		ccer.setSuccessful(true);
		ccer.setConnectionId(conn.getConnectionId());
		dispatchEvent(ccer);

		if (conn instanceof RtmpConnection) {
			EsConnectionResponse cr = new EsConnectionResponse();
			cr.setSuccessful(true);
			dispatchEvent(cr);
		}
	}

	private void onConnectionFailed(ConnectionEvent ce) {
		handleFailedConnection(ce.getConnection());
	}

	/**
	 * Every failed attempt dispatches its own attempt response. The overall failed
	 * EsConnectionResponse is sent only when the list is used up and no connection was ever
	 * established.
	 */
	private void handleFailedConnection(Connection c) {
		cleanConnectionListeners(c);
		log.debug(String.format("[Connection attempt failed. Type: %s]", c.getTransportType().name()));

		EsConnectionAttemptResponse ccar = new EsConnectionAttemptResponse();
		ccar.setSuccessful(false);
		ccar.setConnectionId(c.getConnectionId());
		ccar.setError(EsErrorType.ConnectionFailed);
		dispatchEvent(ccar);

		if (connectionAttemptIndex < connectionsToAttempt.size()) {
			attemptNextConnection();
		} else if (!connected) {
			log.debug(String.format("[Connection failed.]"));
			EsConnectionResponse cr = new EsConnectionResponse();
			cr.setSuccessful(false);
			cr.setError(EsErrorType.ConnectionFailed);
			dispatchEvent(cr);
		}
	}

	private void cleanConnectionListeners(Connection c) {
		c.removeEventListener(ConnectionEvent.ConnectionEventType.DATA_RECEIVED, this, "onDataReceived");
		c.removeEventListener(ConnectionEvent.ConnectionEventType.CONNECTION_ESTABLISHED, this, "onConnectionEstablished");
		c.removeEventListener(ConnectionEvent.ConnectionEventType.CONNECTION_CLOSED, this, "onConnectionClosed");
		c.removeEventListener(ConnectionEvent.ConnectionEventType.CONNECTION_FAILED, this, "onConnectionFailed");
	}

	/**
	 * If the default connection closes, the first remaining primary-capable connection takes its
	 * place. If none is found, connected stays false and every other connection is closed as well.
	 */
	private void onConnectionClosed(ConnectionEvent ce) {
		Connection conn = ce.getConnection();

		Iterator<Connection> conns = activeConnections.iterator();
		while (conns.hasNext()) {
			Connection c = conns.next();
			if (c == conn) {
				cleanConnectionListeners(c);
				serversById.get(c.getServerId()).removeActiveConnection(c);
				conns.remove();
				break;
			}
		}

		if (conn == defaultConnection) {
			connected = false;
			defaultConnection = null;
			for (Connection c : activeConnections) {
				if (c.isPrimaryCapable()) {
					defaultConnection = c;
					connected = true;
					break;
				}
			}
		}

		if (!connected) {
			close();
		}

		EsConnectionClosedEvent ccae = new EsConnectionClosedEvent();
		ccae.setConnectionId(conn.getConnectionId());
		dispatchEvent(ccae);
	}

	/**
	 * Data starts with the flags byte, so the length prefix is not part of it here. Decryption
	 * comes before inflating, the reverse of send; any exception, including an unknown message
	 * from processMessage, closes the connection.
	 */
	private void onDataReceived(ConnectionEvent ce) {
		try {
			byte[] data = ce.getData();
			Connection conn = ce.getConnection();

			byte flags = data[0];
			byte[] msg = new byte[data.length - 1];
			System.arraycopy(data, 1, msg, 0, msg.length);

			if (conn.getEncryptionContext() != null) {
				conn.getEncryptionContext().decryptIncomingMessage(msg);
			}

			if ((flags & MESSAGE_FLAG_COMPRESSED) != 0) {
				Inflater decompressor = new Inflater();
				decompressor.setInput(msg);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] buf = new byte[512];
				int n;
				while ((n = decompressor.inflate(buf)) > 0) {
					baos.write(buf, 0, n);
				}
				decompressor.end();
				if (log.isDebugEnabled())
					log.debug("Message decompressed from {} to {}", msg.length, baos.size());
				msg = baos.toByteArray();
			}
			EsMessage message = MessageTranslator.toEsMessage(msg);

			checkMessageOrder(message, conn);

		} catch (Exception te) {
			ce.getConnection().close();
		}
	}

	/**
	 * A failed login resets the expected number. A message numbered above the expected one is
	 * queued; otherwise it is processed and the queue is drained in order. For example, with 5
	 * expected, 7 is queued; then 5 is processed and 6 is not queued, so draining stops; when 6
	 * arrives, 6 and then the queued 7 are processed.
	 */
	private void checkMessageOrder(EsMessage e, Connection conn) {
		Server rServer = serversById.get(conn.getServerId());
		if (e instanceof EsLoginResponse) {
			if (!((EsLoginResponse) e).isSuccessful()) {
				rServer.resetExpectedMessageNumber();
			}
		}

		if (e.getMessageNumber() != -1 && e.getMessageNumber() > rServer.getExpectedMessageNumber()) {
			if (log.isDebugEnabled()) {
				log.debug(String.format("[Queuing --> %d %d %s]", conn.getConnectionId(), e.getMessageNumber(), e.toThrift().toString()));
			}
			rServer.queueMessage(e, conn);
		} else {
			processMessage(e, conn);
			QueuedMessage m;
			while (null != (m = rServer.getQueuedMessages().remove(rServer.getExpectedMessageNumber()))) {
				processMessage(m.getMessage(), m.getConnection());
			}
		}
	}

	/**
	 * Pre-processing runs before the expected number advances, and unnumbered messages (-1) never
	 * advance it. Unknown messages throw unless ignoreUnknownMessages is set, and that throw
	 * reaches onDataReceived, which closes the connection.
	 */
	private void processMessage(EsMessage e, Connection conn) {
		if (log.isDebugEnabled()) {
			log.debug(String.format("[Receive [%d](%d) --> %s]", conn.getConnectionId(), e.getMessageNumber(), (e.getMessageType() == EsMessageType.Unknown ? ""
					: e.toThrift().toString())));
		}
		Server rServer = serversById.get(conn.getServerId());
		preProcessMessage(e, conn, rServer);

		if (e.getMessageNumber() != -1) {
			rServer.incrementExpectedMessageNumber();
		}

		if (EsMessageType.Unknown == e.getMessageType()) {
			if (!ignoreUnknownMessages) {
				log.error("Unknown message received: " + e.toString());
				throw new RuntimeException("Unknown message received: " + e.toString());
			}
		} else {
			dispatchEvent(e);
		}
	}

	/**
	 * An EsConnectionResponse sets the compression threshold for the whole engine, not for one
	 * connection.
	 */
	private void preProcessMessage(EsMessage e, Connection conn, Server rServer) {
		if (e instanceof EsGenericErrorResponse) {
			log.debug(String.format("GenericErrorResponse [%s]", ((EsGenericErrorResponse) e).getErrorType().name()));

		}

		if (conn.getEncryptionContext() != null) {
			conn.getEncryptionContext().handleIncomingMessage(e, this, conn);
		}

		if (e instanceof EsConnectionResponse) {
			EsConnectionResponse temp = (EsConnectionResponse) e;
			if (temp.getProtocolConfiguration() != null) {
				messageSizeCompressionThreshold = temp.getProtocolConfiguration().getMessageCompressionThreshold();
			}
			conn.setServerVersion(temp.getServerVersion());

		}
		// Each object becomes its own plugin event, marked room-level when originRoomId is 0 or
		// more. The expected number is decremented after each nested processMessage, which offsets
		// that call's increment for a numbered event, so the aggregate advances the count just
		// once.
		if (e instanceof EsAggregatePluginMessageEvent) {
			EsAggregatePluginMessageEvent temp = (EsAggregatePluginMessageEvent) e;
			for (EsObjectRO obj : temp.getEsObjects()) {
				EsPluginMessageEvent pme = new EsPluginMessageEvent();
				pme.setRoomLevelPlugin(temp.getOriginRoomId() >= 0);
				pme.setPluginName(temp.getPluginName());
				pme.setOriginRoomId(temp.getOriginRoomId());
				pme.setOriginZoneId(temp.getOriginZoneId());
				EsObject parameters = new EsObject();
				parameters.addAll(obj);
				pme.setParameters(parameters);
				processMessage(pme, conn);
				rServer.decrementExpectedMessageNumber();
			}

		}

		// Any ping response over UDP during phase 3 completes the handshake.
		if (e instanceof EsPingResponse && udpConnectionPhase == 3 && conn instanceof UdpConnection) {
			udpHandshakeComplete();
		}

		// A failed login hands back its outbound id, so the retry reuses it; this matches the
		// reset of the expected number in checkMessageOrder.
		if (e instanceof EsLoginResponse) {
			if (!((EsLoginResponse) e).isSuccessful()) {
				conn.decrementOutboundId();
			}

		}

	}

	/**
	 * Replays the stored event while still in phase 3, so onConnectionEstablished records the
	 * connection, and only then returns the phase to 0.
	 */
	private void udpHandshakeComplete() {
		onConnectionEstablished(tempConnEvent);
		cleanUdpPhases();
	}

	private void cleanUdpPhases() {
		// the timer only exists once the UDP port registration succeeded
		if (udpTimer != null) {
			udpTimer.cancel();
		}
		udpTimer = null;
		udpConnectionPhase = 0;
	}

	/**
	 * Keeps the user name from every login response that reaches this handler, whether or not the
	 * login succeeded.
	 */
	private void onClientLoginResponse(EsLoginResponse e) {
		userName = e.getUserName();
	}

	private void onValidateAdditionalLoginRequest(EsValidateAdditionalLoginRequest e) {
	}
}
