/*
 * Drives H5GServer.SendHTTPRequest against a loopback HttpServer and checks what is handed to
 * Engine. Replies reach Engine through SendResponseToClient, and the tests keep calling Update
 * until the expected number of calls shows up. The seen list records each request's method, path,
 * X-Game and Authorization headers and body, so the test can compare what actually went out.
 */
package com.h5g.ugplib.server;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;

import com.h5g.ugplib.log.Log;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stub.engine.Engine;

@RunWith(RobolectricTestRunner.class)
public class H5GServerHttpTest {

    /**
     * The server's handler threads write to this list and the test thread reads it, hence a
     * copy-on-write list.
     */
    private final List<String> seen = new CopyOnWriteArrayList<>();
    private final H5GServer server = new H5GServer();
    private HttpServer http;

    @Before
    public void setUp() {
        // Clears recorded engine calls and makes isNewServerPlatform answer true before each test.
        Engine.reset();
        Engine.answer("isNewServerPlatform", true);
    }

    @After
    public void tearDown() {
        // Stops the loopback server with no delay so its port is freed; tests that never started
        // one leave it null.
        if (http != null) http.stop(0);
    }

    /** A loopback server: /ok answers 200, /missing 404 with JSON, /text 503 with text, /empty 401 with no body, else 500 with JSON. */
    private String start(int port) throws IOException {
        // Port 0 picks a free port. A fixed port lets the retry test bind exactly where an earlier
        // request failed.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            seen.add(ex.getRequestMethod() + " " + path + " " + ex.getRequestHeaders().getFirst("X-Game") + " "
                    + ex.getRequestHeaders().getFirst("Authorization") + " " + new String(ex.getRequestBody().readAllBytes(), UTF_8));
            // The status is picked by path, and the reply body matches it. The 401 reply has no
            // body, which is signalled to HttpServer by a length of -1.
            int code = path.equals("/ok") ? 200 : path.equals("/missing") ? 404 : path.equals("/text") ? 503 : path.equals("/empty") ? 401 : 500;
            byte[] reply = (code == 200 ? "line1\nline2" : code == 503 ? "oops" : code == 401 ? "" : "{\"msg\":\"x\"}").getBytes(UTF_8);
            ex.sendResponseHeaders(code, reply.length == 0 ? -1 : reply.length);
            ex.getResponseBody().write(reply);
            ex.close();
        });
        http.start();
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /**
     * Calls Update every 10 ms, up to 1000 times (about ten seconds), until the engine has at
     * least count responses. It returns every recorded response as text so callers can compare the
     * whole list.
     */
    private String awaitResponses(int count) throws InterruptedException {
        for (int i = 0; i < 1000 && Engine.calls("SendResponseToClient").size() < count; i++) {
            server.Update();
            Thread.sleep(10);
        }
        return Engine.calls("SendResponseToClient").toString();
    }

    @Test
    public void sendsHeadersAndBodyAndHandsTheReplyToTheEngine() throws Exception {
        String url = start(0);
        // Keys with a leading underscore set the response name, the method and the Basic
        // credentials. Other keys, such as X-Game, go out as headers, and the body is sent as
        // given.
        server.SendHTTPRequest(url + "/ok", new String[]{"_response", "_method", "_username", "_password", "X-Game"},
                new String[]{"LOBBY", "PUT", "ann", "pw", "slots"}, "{\"a\":1}");
        // Each line of a 200 body comes back followed by a newline, so line1\nline2 is handed on
        // as line1\nline2\n.
        assertEquals("[JniBridge.SendResponseToClient(LOBBY, 200, line1\nline2\n)]", awaitResponses(1));
        assertEquals("[PUT /ok slots Basic YW5uOnB3 {\"a\":1}]", seen.toString());
    }

    @Test
    public void errorRepliesCarryTheirCode() throws Exception {
        String url = start(0);
        String[] keys = {"_response"};
        // Each request waits for its reply before the next is sent, so the responses are recorded
        // in a known order.
        server.SendHTTPRequest(url + "/missing", keys, new String[]{"A"}, null);
        awaitResponses(1);
        server.SendHTTPRequest(url + "/fail", keys, new String[]{"LOCALIZATION_RESPONSE"}, "");
        awaitResponses(2);
        server.SendHTTPRequest(url + "/text", keys, new String[]{"C"}, "");
        awaitResponses(3);
        server.SendHTTPRequest(url + "/empty", keys, new String[]{"D"}, "");
        // A JSON error body gains an error field holding the status. The LOCALIZATION_RESPONSE
        // reply to the 500 is handed on empty. A plain-text error keeps its text with a newline
        // added, and a bodyless 401 gives an empty string.
        assertEquals("[JniBridge.SendResponseToClient(A, 404, {\"msg\":\"x\",\"error\":404}), "
                + "JniBridge.SendResponseToClient(LOCALIZATION_RESPONSE, 500, ), "
                + "JniBridge.SendResponseToClient(C, 503, oops\n), "
                + "JniBridge.SendResponseToClient(D, 401, )]", awaitResponses(4));
        // Without _method the request is a POST with no X-Game or Authorization header, and a null
        // body sends nothing.
        assertEquals("POST /missing null null ", seen.get(0));
    }

    @Test
    public void aNetworkFailureIsRetriedByALaterUpdate() throws Exception {
        Log.init(true);
        ShadowLog.clear();
        int port;
        // Binds and then closes a socket to learn a loopback port that nothing listens on, so the
        // first request fails to connect.
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = free.getLocalPort();
        }
        server.SendHTTPRequest("http://127.0.0.1:" + port + "/ok", new String[]{"_response"}, new String[]{"R"}, null);
        // Waits, up to about ten seconds, until the request thread logs an error under its tag, so
        // the failure has happened before Update runs.
        for (int i = 0; i < 1000 && ShadowLog.getLogsForTag("[H5GServer.java/runHttpRequest()]:").stream()
                .noneMatch(l -> l.type == android.util.Log.ERROR); i++) {
            Thread.sleep(10);
        }
        // This Update must not report anything to the engine. Once a server listens on that port,
        // the Update calls in awaitResponses get the request through.
        server.Update();
        assertEquals(0, Engine.calls("SendResponseToClient").size());
        start(port);
        assertEquals("[JniBridge.SendResponseToClient(R, 200, line1\nline2\n)]", awaitResponses(1));
        // The server saw exactly one request: the one made after it started listening.
        assertEquals(1, seen.size());
    }
}
