/*
 * Runs H5GServer's ElectroServer session against a StubElectroServer on a local port. A connect
 * reports through callCppElectroConnectionCallback, plugin replies come back through
 * SendMessageToClient, and a session that ends reports CONNECT_CLOSED through
 * SendResponseToClient. The await helper keeps calling Update while it waits for these engine
 * calls. Tests cover login, plugin messages, heartbeats, kicks, closes, error responses, a failed
 * connect, the HTTP transport and the int-to-transport mapping.
 */
package com.h5g.ugplib.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.galvitix.electroserver5.client.api.EsFlattenedEsObject;
import com.galvitix.electroserver5.client.api.EsMessageType;
import com.galvitix.electroserver5.client.api.helper.EsObjectCodec;
import com.galvitix.electroserver5.client.api.EsErrorType;
import com.galvitix.electroserver5.client.api.thrift.ThriftEmptyMessage;
import com.galvitix.electroserver5.client.api.thrift.ThriftGenericErrorResponse;
import com.galvitix.electroserver5.client.api.thrift.ThriftLoginRequest;
import com.galvitix.electroserver5.client.connection.TransportType;
import com.galvitix.electroserver5.client.extensions.api.value.EsObject;
import com.h5g.ugplib.util.EsObjStringCodec;

import org.apache.thrift.TBase;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.engine.Engine;
import stub.es.StubElectroServer;

@RunWith(RobolectricTestRunner.class)
public class H5GServerSessionTest {

    private final H5GServer server = new H5GServer();
    private StubElectroServer stub;

    @Before
    public void setUp() throws Exception {
        // Clears engine calls, makes isNewServerPlatform answer true, and starts the server on a
        // free port (0).
        Engine.reset();
        Engine.answer("isNewServerPlatform", true);
        stub = StubElectroServer.start(0);
    }

    @After
    public void tearDown() {
        // Disconnect runs first so the client closes before the server it talks to is stopped.
        server.Disconnect();
        stub.stop();
    }

    /** Runs Update until the engine got the call count times; gives the last one. */
    private String await(String method, int count) throws InterruptedException {
        // Up to 500 rounds of Update plus a 10 ms sleep, about five seconds. The count must then
        // match exactly, so an extra call also fails.
        for (int i = 0; i < 500 && Engine.calls(method).size() < count; i++) {
            server.Update();
            Thread.sleep(10);
        }
        assertEquals(method, count, Engine.calls(method).size());
        return Engine.last(method).toString();
    }

    private void connect(int connections) throws InterruptedException {
        // The final 1 selects BinaryTCP, as transportTypes shows. connections is the running total
        // of connection callbacks, because Engine keeps earlier calls across reconnects within one
        // test.
        server.Connect("127.0.0.1", stub.port(), 1);
        assertEquals("JniBridge.callCppElectroConnectionCallback(true)", await("callCppElectroConnectionCallback", connections));
        assertEquals(1, server.IsConnected());
    }

    private void assertClosedBy(EsMessageType type, TBase body, int closes) throws Exception {
        // A null type makes the server close its client sockets; otherwise the given message is
        // pushed to the client.
        if (type == null) stub.closeClients(); else stub.push(type, body);
        assertEquals("JniBridge.SendResponseToClient(CONNECT_CLOSED, 0, )", await("SendResponseToClient", closes));
        // IsConnected can still read 1 just after the close is reported, so it is polled for up to
        // about five seconds.
        for (int i = 0; i < 500 && server.IsConnected() == 1; i++) {
            Thread.sleep(10); // the Disconnect runs on the session's own thread
        }
        assertEquals(0, server.IsConnected());
    }

    @Test
    public void logsInAndCarriesPluginMessages() throws Exception {
        connect(1);
        EsObject login = new EsObject();
        login.setString("token", "abc");
        // LOGIN_REQUEST goes out as a LoginRequest whose flattened EsObject carries the encoded
        // fields and whose user name is empty.
        server.SendGameServerRequest("LOGIN_REQUEST", EsObjStringCodec.encode(login));
        ThriftLoginRequest request = (ThriftLoginRequest) stub.await(EsMessageType.LoginRequest).toThrift();
        EsFlattenedEsObject flat = new EsFlattenedEsObject();
        flat.fromThrift(request.getEsObject());
        assertEquals("{token:String=abc}", EsObjectCodec.unflattenEsObject(flat).toString());
        assertEquals("", request.getUserName());

        EsObject data = new EsObject();
        data.setInteger("bet", -5);
        // A negative number and a non-ASCII string check that the text handed to
        // SendMessageToClient equals exactly what was sent.
        data.setStringArray("lines", new String[]{"a", "é"});
        String text = EsObjStringCodec.encode(data);
        server.SendGameServerRequest("SlotPlugin", text);
        assertEquals("JniBridge.SendMessageToClient(SlotPlugin, " + text + ")", await("SendMessageToClient", 1));

        // A heartbeat is sent as a GetUserCountRequest, and an idle-timeout warning from the
        // server triggers another one.
        server.SendHeartbeat();
        stub.await(EsMessageType.GetUserCountRequest);
        stub.push(EsMessageType.IdleTimeoutWarningEvent, new ThriftEmptyMessage());
        stub.await(EsMessageType.GetUserCountRequest);
    }

    @Test
    public void kicksErrorsAndClosesEndTheSession() throws Exception {
        connect(1);
        // Each way of ending a session must close it and still allow a fresh connect: a kick
        // request, the server closing sockets, and a ConnectionFailed error response. The expected
        // counts grow because Engine keeps earlier calls.
        assertClosedBy(EsMessageType.GatewayKickUserRequest, new ThriftEmptyMessage(), 1);
        connect(2);
        assertClosedBy(null, null, 2);
        connect(3);
        assertClosedBy(EsMessageType.GenericErrorResponse, new ThriftGenericErrorResponse().setErrorType(EsErrorType.ConnectionFailed), 3);
        connect(4);
    }

    @Test
    public void aFailedConnectionIsReported() throws Exception {
        // With the server stopped, the connect attempt fails and reports false.
        stub.stop();
        server.Connect("127.0.0.1", stub.port(), 1);
        assertEquals("JniBridge.callCppElectroConnectionCallback(false)", await("callCppElectroConnectionCallback", 1));
        assertEquals(0, server.IsConnected());
    }

    @Test
    public void connectsOverTheGivenTransport() throws Exception {
        // Transport 2 is BinaryHTTP, so the connect goes to the server's HTTP port.
        server.Connect("127.0.0.1", stub.httpPort(), 2);
        assertEquals("JniBridge.callCppElectroConnectionCallback(true)", await("callCppElectroConnectionCallback", 1));
        server.SendHeartbeat();
        stub.await(EsMessageType.GetUserCountRequest);
    }

    @Test
    public void transportTypes() {
        assertEquals(TransportType.BinaryTCP, server.getTransportTypeFromInt(1));
        assertEquals(TransportType.BinaryHTTP, server.getTransportTypeFromInt(2));
        assertEquals(TransportType.BinaryUDP, server.getTransportTypeFromInt(8));
        // Only 1, 2 and 8 map to a transport; other values, including 0 and the power of two 4,
        // give null.
        for (int other : new int[]{0, 3, 4, 16}) {
            assertNull(server.getTransportTypeFromInt(other));
        }
    }
}
