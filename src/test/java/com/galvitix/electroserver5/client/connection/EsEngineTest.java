/*
 * Tests the connection engine against a stub server: blocking and non-blocking TCP, HTTP and UDP
 * transports, login and plugin round trips, message ordering, the splitting of aggregate events,
 * compression, encryption, failed connection attempts, throwing listeners and loading settings
 * from a file. Setup registers the listener on for six message types, and on collects each message
 * in events. next polls that list and removes the first message of the wanted type, so each check
 * takes one message. Teardown clears the non-blocking socket property, closes the engine and any
 * UDP connection, and stops the stub.
 */
package com.galvitix.electroserver5.client.connection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.galvitix.electroserver5.client.ElectroServer;
import com.galvitix.electroserver5.client.ManagerHelper;
import com.galvitix.electroserver5.client.api.EsConnectionAttemptResponse;
import com.galvitix.electroserver5.client.api.EsConnectionResponse;
import com.galvitix.electroserver5.client.api.EsLoginRequest;
import com.galvitix.electroserver5.client.api.EsLoginResponse;
import com.galvitix.electroserver5.client.api.EsMessageType;
import com.galvitix.electroserver5.client.api.EsPingRequest;
import com.galvitix.electroserver5.client.api.EsPluginMessageEvent;
import com.galvitix.electroserver5.client.api.EsPluginRequest;
import com.galvitix.electroserver5.client.api.helper.EsMessage;
import com.galvitix.electroserver5.client.api.thrift.ThriftAggregatePluginMessageEvent;
import com.galvitix.electroserver5.client.api.thrift.ThriftLoginResponse;
import com.galvitix.electroserver5.client.api.thrift.ThriftPluginMessageEvent;
import com.galvitix.electroserver5.client.events.ConnectionEvent;
import com.galvitix.electroserver5.client.extensions.api.value.EsObject;
import com.galvitix.electroserver5.client.server.Server;

import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stub.es.StubElectroServer;

public class EsEngineTest {

    /**
     * Holds the settings files written by loadAndConnectReadsTheSettingsFile; JUnit deletes it
     * after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private StubElectroServer stub;
    private ElectroServer es;
    private EsEngine engine;
    private Server server;
    /**
     * Messages handed to on, removed one at a time by next; a copy-on-write list, so scanning and
     * removing need no lock while the listener adds.
     */
    private final List<EsMessage> events = new CopyOnWriteArrayList<>();
    /**
     * Raw payloads from the UDP test's DATA_RECEIVED listener, read with a timed poll.
     */
    private final BlockingQueue<byte[]> data = new LinkedBlockingQueue<>();
    /**
     * Counts calls to the listener that throws.
     */
    private int failures;

    @Before
    public void start() throws IOException {
        stub = StubElectroServer.start(0);
        es = new ElectroServer();
        engine = es.getEngine();
        // Only these types are recorded; tests that need another type, such as PingResponse,
        // register it themselves.
        for (EsMessageType t : new EsMessageType[] {EsMessageType.ConnectionResponse, EsMessageType.ConnectionAttemptResponse,
                EsMessageType.LoginResponse, EsMessageType.PluginMessageEvent, EsMessageType.ConnectionClosedEvent,
                EsMessageType.EncryptionStateChange}) {
            engine.addEventListener(t, this, "on", EsMessage.class);
        }
    }

    @After
    public void stop() {
        // System properties are global to the JVM, so the non-blocking setting would otherwise
        // carry into the next test.
        System.clearProperty("es.client.useNonBlockingSocket");
        engine.close();
        // Besides engine.close(), any UdpConnection among ids 0 to 2 is closed directly.
        for (int id = 0; id < 3; id++) {
            if (engine.getConnectionById(id) instanceof UdpConnection) {
                engine.getConnectionById(id).close();
            }
        }
        stub.stop();
    }

    private void on(EsMessage m) {
        events.add(m);
    }

    private void onData(ConnectionEvent e) {
        data.add(e.getData());
    }

    private void failing(EsMessage m) {
        failures++;
        throw new IllegalStateException("listener failed");
    }

    @SuppressWarnings("unchecked")
    private <T extends EsMessage> T next(EsMessageType type) throws InterruptedException {
        // Polls every 10 ms, 500 times, about 5 seconds in all. remove returns true only for a
        // message still in the list, and the first match is returned; the caller picks the subtype
        // with an explicit type argument.
        for (int wait = 0; wait < 500; wait++) {
            for (EsMessage m : events) {
                if (m.getMessageType() == type && events.remove(m)) {
                    return (T) m;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no " + type);
    }

    private AvailableConnection available(int port, TransportType transport) {
        AvailableConnection c = new AvailableConnection("127.0.0.1", port, transport);
        c.setServerId("s");
        return c;
    }

    private boolean connect(TransportType transport, int... ports) throws InterruptedException {
        // A fresh server "s" whose connections are added in the order of ports. When the first
        // port is closed and the second is the stub, the first attempt fails and the second
        // succeeds.
        server = new Server("s");
        for (int port : ports) {
            server.addAvailableConnection(available(port, transport));
        }
        engine.addServer(server);
        engine.connect(null, null);
        // connect returns the result of the overall ConnectionResponse, not of a single attempt.
        return this.<EsConnectionResponse>next(EsMessageType.ConnectionResponse).isSuccessful();
    }

    private EsLoginResponse login() throws InterruptedException {
        EsLoginRequest login = new EsLoginRequest();
        // Empty name and password; tests that do not set a login answer expect the name "player"
        // back.
        login.setUserName("");
        login.setPassword("");
        engine.send(login);
        return next(EsMessageType.LoginResponse);
    }

    /**
     * The stub answers a request to plugin "Lobby" with a PluginMessageEvent that carries the same
     * plugin name and text.
     */
    private void assertPluginRoundTrip(String text) throws InterruptedException {
        EsPluginRequest request = new EsPluginRequest();
        request.setPluginName("Lobby");
        EsObject parameters = new EsObject();
        parameters.setString("text", text);
        request.setParameters(parameters);
        engine.send(request);
        EsPluginMessageEvent event = next(EsMessageType.PluginMessageEvent);
        assertEquals("Lobby", event.getPluginName());
        assertEquals(text, event.getParameters().getString("text"));
    }

    private void assertLoginAndPlugin(TransportType transport, int port) throws InterruptedException {
        assertTrue(connect(transport, port));
        assertEquals("player", login().getUserName());
        assertPluginRoundTrip("hello");
    }

    private static int freeUdpPort() throws IOException {
        // Binds a loopback datagram socket to an ephemeral port, reads its number and closes it,
        // so the client can bind that port as its local UDP side.
        try (DatagramSocket s = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            return s.getLocalPort();
        }
    }

    private static int closedPort() throws IOException {
        // The listening socket is closed on return, so connecting to its port fails.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return s.getLocalPort();
        }
    }

    @Test
    public void socketConnectsLogsInAndGetsThePluginAnswer() throws Exception {
        assertLoginAndPlugin(TransportType.BinaryTCP, stub.port());
    }

    @Test
    public void nonBlockingSocketConnectsLogsInAndGetsThePluginAnswer() throws Exception {
        // Set before connecting, so the engine opens the non-blocking NioSocketConnection that the
        // next check expects.
        System.setProperty("es.client.useNonBlockingSocket", "true");
        assertLoginAndPlugin(TransportType.BinaryTCP, stub.port());
        assertTrue(engine.getActiveConnections().get(0) instanceof NioSocketConnection);
        // a body longer than the read buffer, and a request longer than one write of the channel takes
        assertPluginRoundTrip(new String(new char[10000]).replace('\0', 'x'));
        // 8 << 20 is 8388608 characters, far larger than the 10000 of the previous request.
        assertPluginRoundTrip(new String(new char[8 << 20]).replace('\0', 'y'));
        // When the stub drops its clients, the engine raises ConnectionClosedEvent and counts as
        // not connected.
        stub.closeClients();
        next(EsMessageType.ConnectionClosedEvent);
        assertFalse(engine.isConnected());
    }

    @Test
    public void socketsCloseWhenTheServerEndsOrResetsTheStream() throws Exception {
        // A bare listening socket that never answers, so the tests control exactly how the stream
        // ends.
        try (ServerSocket raw = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            server = new Server("s");
            server.addAvailableConnection(available(raw.getLocalPort(), TransportType.BinaryTCP));
            engine.addServer(server);
            engine.connect(null, null);
            // the stream ends inside the policy header
            raw.accept().close();
            next(EsMessageType.ConnectionClosedEvent);

            System.setProperty("es.client.useNonBlockingSocket", "true");
            engine.connect(null, null);
            Socket client = raw.accept();
            // The attempt response comes once the server side has accepted the connection.
            next(EsMessageType.ConnectionAttemptResponse);
            client.getOutputStream().write(0);
            // a reset fails the read
            client.setSoLinger(true, 0);
            // With linger on and a zero timeout, close resets the connection instead of ending it
            // normally.
            client.close();
            next(EsMessageType.ConnectionClosedEvent);
        }
    }

    @Test
    public void httpTransportConnectsAndCarriesMessages() throws Exception {
        assertLoginAndPlugin(TransportType.BinaryHTTP, stub.httpPort());
        assertTrue(engine.getActiveConnections().get(0) instanceof HttpConnection);
    }

    @Test
    public void messagesAreDeliveredInNumberOrderAndAggregatesSplit() throws Exception {
        assertTrue(connect(TransportType.BinaryTCP, stub.port()));
        login();
        // Even though pushOutOfOrder is used, the listener receives "first" before "second".
        stub.pushOutOfOrder(EsMessageType.PluginMessageEvent, new ThriftPluginMessageEvent().setPluginName("first"),
                new ThriftPluginMessageEvent().setPluginName("second"));
        assertEquals("first", this.<EsPluginMessageEvent>next(EsMessageType.PluginMessageEvent).getPluginName());
        assertEquals("second", this.<EsPluginMessageEvent>next(EsMessageType.PluginMessageEvent).getPluginName());

        // An aggregate holding two objects, with i set to 1 and to 2.
        ThriftAggregatePluginMessageEvent aggregate = new ThriftAggregatePluginMessageEvent().setPluginName("Agg").setOriginRoomId(-1);
        for (int i = 1; i <= 2; i++) {
            EsObject o = new EsObject();
            o.setInteger("i", i);
            aggregate.addToEsObjects(EsMessage.flatten(o));
        }
        stub.push(EsMessageType.AggregatePluginMessageEvent, aggregate);
        // The engine splits the aggregate into one PluginMessageEvent per object, in order, each
        // with the aggregate's plugin name.
        for (int i = 1; i <= 2; i++) {
            EsPluginMessageEvent e = next(EsMessageType.PluginMessageEvent);
            assertEquals("Agg", e.getPluginName());
            assertEquals(i, e.getParameters().getInteger("i"));
        }
        // the split events leave the expected message number where the next message needs it
        assertPluginRoundTrip("after");
    }

    @Test
    public void failedAttemptMovesOnAndAllFailedEndsInAFailedConnectionResponse() throws Exception {
        // The whole connect succeeds through the stub after the closed port fails. The two attempt
        // responses remain in events in arrival order: failed, then successful.
        assertTrue(connect(TransportType.BinaryTCP, closedPort(), stub.port()));
        assertFalse(this.<EsConnectionAttemptResponse>next(EsMessageType.ConnectionAttemptResponse).isSuccessful());
        assertTrue(this.<EsConnectionAttemptResponse>next(EsMessageType.ConnectionAttemptResponse).isSuccessful());

        engine.close();
        // A new engine with only a ConnectionResponse listener; with both ports closed, every
        // attempt fails and so does the ConnectionResponse.
        engine = new ElectroServer().getEngine();
        engine.addEventListener(EsMessageType.ConnectionResponse, this, "on", EsMessage.class);
        assertFalse(connect(TransportType.BinaryTCP, closedPort(), closedPort()));
    }

    @Test
    public void failedLoginRestartsTheNumberingAndALaterLoginWorks() throws Exception {
        assertTrue(connect(TransportType.BinaryTCP, stub.port()));
        // The first login is refused; the second, with a new answer, must still go through, and so
        // must the plugin request after it.
        stub.setLoginAnswer(new ThriftLoginResponse().setSuccessful(false));
        assertFalse(login().isSuccessful());
        stub.setLoginAnswer(new ThriftLoginResponse().setSuccessful(true).setUserName("ann")
                .setUserVariables(new HashMap<>()).setBuddyListEntries(new HashMap<>()));
        assertEquals("ann", login().getUserName());
        assertPluginRoundTrip("hello");
    }

    @Test
    public void bodiesPastTheThresholdAreCompressedBothWays() throws Exception {
        // Bodies over 200 bytes are compressed. The login stays under that, so the counter is
        // still 0, while the 2000-character request and its echo make one compressed message each
        // way.
        stub.setCompressionThreshold(200);
        assertTrue(connect(TransportType.BinaryTCP, stub.port()));
        login();
        assertEquals(0, stub.compressedIn.get());
        assertPluginRoundTrip(new String(new char[2000]).replace('\0', 'x'));
        assertEquals(1, stub.compressedIn.get());
        assertEquals(1, stub.compressedOut.get());
    }

    @Test
    public void encryptionRunsTheKeyExchangeThenEncryptsBothWays() throws Exception {
        assertTrue(connect(TransportType.BinaryTCP, stub.port()));
        login();
        // The key exchange ends in EncryptionStateChange; only after that is the plugin request
        // sent, and the stub counts one encrypted message arriving.
        engine.setEncryptionEnabled(true);
        next(EsMessageType.EncryptionStateChange);
        assertTrue(engine.isEncryptionEnabled());
        assertPluginRoundTrip("secret");
        assertEquals(1, stub.encryptedIn.get());
    }

    @Test
    public void udpRegistersPingsAndBecomesActiveOrTimesOut() throws Exception {
        assertTrue(connect(TransportType.BinaryTCP, stub.port()));
        login();
        // Takes the attempt response left from the TCP connect, so the next read gets the UDP one.
        next(EsMessageType.ConnectionAttemptResponse);
        engine.setUdpPingDelay(1000);
        AvailableConnection udp = available(stub.udpPort(), TransportType.BinaryUDP);
        udp.setLocalHost("127.0.0.1");
        udp.setLocalPort(freeUdpPort());
        // The UDP connection is added to the server already connected, from a loopback local port
        // picked above.
        engine.connect(server, udp);
        assertTrue(this.<EsConnectionAttemptResponse>next(EsMessageType.ConnectionAttemptResponse).isSuccessful());
        // The TCP connection stays at index 0 and the UDP one joins at index 1.
        assertTrue(engine.getActiveConnections().get(1) instanceof UdpConnection);
        // a later ping answer over UDP leaves the connection established once
        engine.addEventListener(EsMessageType.PingResponse, this, "on", EsMessage.class);
        engine.send(new EsPingRequest(), engine.getActiveConnections().get(1));
        next(EsMessageType.PingResponse);
        // The ping answer over UDP does not add a second UDP entry; there are still two
        // connections.
        assertEquals(2, engine.getActiveConnections().size());

        // After the stub's UDP settings change and the timeout drops to 300, the attempt fails and
        // the active list stays at two.
        stub.setUdp(true, false);
        engine.setUdpConnectionTimeout(300);
        udp = available(stub.udpPort(), TransportType.BinaryUDP);
        udp.setLocalHost("127.0.0.1");
        udp.setLocalPort(freeUdpPort());
        engine.connect(server, udp);
        assertFalse(this.<EsConnectionAttemptResponse>next(EsMessageType.ConnectionAttemptResponse).isSuccessful());
        assertEquals(2, engine.getActiveConnections().size());
    }

    @Test
    public void udpHandsOnADatagramWithoutItsLengthHeader() throws Exception {
        AvailableConnection local = available(stub.udpPort(), TransportType.BinaryUDP);
        local.setLocalHost("127.0.0.1");
        local.setLocalPort(freeUdpPort());
        // A UdpConnection used on its own, without the engine, listening on the chosen local port.
        UdpConnection udp = new UdpConnection(local);
        udp.addEventListener(ConnectionEvent.ConnectionEventType.DATA_RECEIVED, this, "onData", ConnectionEvent.class);
        udp.connect();
        try (DatagramSocket s = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            // Six bytes: a 4-byte length header 0,0,0,2 followed by the 2-byte payload 0,7. The
            // listener gets only the payload.
            s.send(new DatagramPacket(new byte[] {0, 0, 0, 2, 0, 7}, 6, InetAddress.getLoopbackAddress(), local.getLocalPort()));
            assertArrayEquals(new byte[] {0, 7}, data.poll(5, TimeUnit.SECONDS));
        } finally {
            udp.close();
        }
    }

    @Test
    public void aListenerThatThrowsStaysForLaterEvents() {
        engine.addEventListener(EsMessageType.PluginMessageEvent, this, "failing", EsMessage.class);
        // The listener throws on both dispatches, yet dispatchEvent does not pass the exception
        // on, and the second event still reaches the listener, so failures is 2.
        engine.dispatchEvent(new EsPluginMessageEvent());
        engine.dispatchEvent(new EsPluginMessageEvent());
        assertEquals(2, failures);
    }

    @Test
    public void loadAndConnectReadsTheSettingsFile() throws Exception {
        try {
            // A missing file gives an IOException and adds no server.
            es.loadAndConnect(new File(tmp.getRoot(), "missing.xml").getPath());
            fail("no error");
        } catch (IOException expected) {
            assertTrue(engine.getServers().isEmpty());
        }
        File settings = tmp.newFile("settings.xml");
        // One server "s" with a single BinaryTCP connection to the stub.
        Files.write(settings.toPath(), ("<Settings><Server id=\"s\"><Connection host=\"127.0.0.1\" port=\"" + stub.port()
                + "\" transport=\"BinaryTCP\"/></Server></Settings>").getBytes());
        es.loadAndConnect(settings.getPath());
        assertTrue(this.<EsConnectionResponse>next(EsMessageType.ConnectionResponse).isSuccessful());
        assertEquals("s", engine.getServers().get(0).getServerId());

        // The helper is taken before the connection closes; after the close, getManagerHelper
        // returns a different object.
        ManagerHelper helper = es.getManagerHelper();
        stub.closeClients();
        next(EsMessageType.ConnectionClosedEvent);
        assertFalse(engine.isConnected());
        assertNotSame(helper, es.getManagerHelper());
    }
}
