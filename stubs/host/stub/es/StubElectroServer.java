// Stand-in for the game's ElectroServer (a game server, not rebuilt): answers the client's own wire protocol on loopback.
package stub.es;

import com.galvitix.electroserver5.client.api.EsMessageType;
import com.galvitix.electroserver5.client.api.EsUtility;
import com.galvitix.electroserver5.client.api.helper.EsMessage;
import com.galvitix.electroserver5.client.api.thrift.ThriftConnectionResponse;
import com.galvitix.electroserver5.client.api.thrift.ThriftDHNumber;
import com.galvitix.electroserver5.client.api.thrift.ThriftDHPublicNumbersResponse;
import com.galvitix.electroserver5.client.api.thrift.ThriftEmptyMessage;
import com.galvitix.electroserver5.client.api.thrift.ThriftEncryptionStateChangeEvent;
import com.galvitix.electroserver5.client.api.thrift.ThriftLoginResponse;
import com.galvitix.electroserver5.client.api.thrift.ThriftPluginMessageEvent;
import com.galvitix.electroserver5.client.api.thrift.ThriftPluginRequest;
import com.galvitix.electroserver5.client.api.thrift.ThriftProtocolConfiguration;
import com.galvitix.electroserver5.client.api.thrift.ThriftRegisterUDPConnectionResponse;
import com.galvitix.electroserver5.client.server.MessageTranslator;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.thrift.TBase;

/**
 * Listens on loopback: TCP on {@link #port()} (a run picks it; 0 takes a free one, the app uses
 * 9899), the HTTP transport on {@link #httpPort()} and UDP on {@link #udpPort()}. Each client gets
 * the policy header and a connection response, then answers: a login with the login answer set
 * here, a plugin request with a plugin message event to the same plugin carrying the request's
 * parameters, user counts, pings, UDP registration and the Diffie-Hellman exchange. A test pushes
 * any other message with {@link #push}. It stops itself after two minutes.
 */
public class StubElectroServer {

    private static final byte[] POLICY = "<cross-domain-policy/>\0".getBytes();
    private static final SecureRandom RNG = new SecureRandom();

    /** Every message the clients sent, in order of arrival. */
    public final BlockingQueue<EsMessage> received = new LinkedBlockingQueue<>();
    public final AtomicInteger compressedIn = new AtomicInteger();
    public final AtomicInteger compressedOut = new AtomicInteger();
    public final AtomicInteger encryptedIn = new AtomicInteger();

    private final ServerSocket tcp;
    private final DatagramSocket udp;
    private final HttpServer http;
    private final List<Session> sessions = new CopyOnWriteArrayList<>();
    private final Map<String, HttpSession> httpSessions = new ConcurrentHashMap<>();
    private final Timer timer = new Timer(true);
    private volatile int compressionThreshold = -1;
    private volatile ThriftLoginResponse loginAnswer = new ThriftLoginResponse().setSuccessful(true)
            .setUserName("player").setUserVariables(new HashMap<>()).setBuddyListEntries(new HashMap<>());
    private volatile boolean udpRegisters = true;
    private volatile boolean udpAnswersPings = true;

    public static StubElectroServer start(int port) throws IOException {
        return new StubElectroServer(port);
    }

    private StubElectroServer(int port) throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        // Binds to loopback only, so only clients on the same machine can reach it.
        tcp = new ServerSocket(port, 50, loopback);
        udp = new DatagramSocket(0, loopback);
        http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        http.createContext("/", this::onHttp);
        http.setExecutor(Executors.newCachedThreadPool(r -> daemon(r, false)));
        http.start();
        daemon(this::accept, true);
        daemon(this::receiveUdp, true);
        // Shuts the whole server down after two minutes, so a run that lasts longer loses its
        // clients, where a real server keeps running.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                stop();
            }
        }, 120_000);
    }

    public int port() {
        return tcp.getLocalPort();
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    public int udpPort() {
        return udp.getLocalPort();
    }

    /** Announced in the connection response: -1 never compresses, 0 always, else from that size. */
    public void setCompressionThreshold(int threshold) {
        compressionThreshold = threshold;
    }

    public void setLoginAnswer(ThriftLoginResponse answer) {
        loginAnswer = answer;
    }

    public void setUdp(boolean registers, boolean answersPings) {
        udpRegisters = registers;
        udpAnswersPings = answersPings;
    }

    /** Sends the message to every connected client. */
    public void push(EsMessageType type, TBase body) {
        for (Session s : sessions) {
            s.send(type, body);
        }
    }

    /** Sends two messages, the second one's number first. */
    public void pushOutOfOrder(EsMessageType type, TBase first, TBase second) {
        for (Session s : sessions) {
            s.sendOutOfOrder(type, first, second);
        }
    }

    public void closeClients() {
        for (Session s : sessions) {
            s.close();
        }
    }

    public void stop() {
        timer.cancel();
        closeClients();
        try {
            tcp.close();
        } catch (IOException e) {
            // closed already
        }
        udp.close();
        http.stop(0);
    }

    /** The next received message of the type, waiting up to five seconds. */
    public EsMessage await(EsMessageType type) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        for (long left = 5000; left > 0; left = end - System.currentTimeMillis()) {
            EsMessage m = received.poll(left, TimeUnit.MILLISECONDS);
            if (m != null && m.getMessageType() == type) {
                return m;
            }
        }
        throw new AssertionError("no " + type + " received");
    }

    private static Thread daemon(Runnable r, boolean start) {
        Thread t = new Thread(r, "StubElectroServer");
        t.setDaemon(true);
        if (start) {
            t.start();
        }
        return t;
    }

    private void accept() {
        try {
            while (true) {
                daemon(new TcpSession(tcp.accept()), true);
            }
        } catch (IOException e) {
            // stopped
        }
    }

    private void receiveUdp() {
        byte[] buf = new byte[65536];
        while (!udp.isClosed()) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                udp.receive(p);
                EsMessage m = decode(buf[4], Arrays.copyOfRange(buf, 5, p.getLength()));
                received.add(m);
                if (m.getMessageType() == EsMessageType.PingRequest && udpAnswersPings) {
                    byte[] f = frame((byte) 0, encode(EsMessageType.PingResponse, new ThriftEmptyMessage(), -1));
                    udp.send(new DatagramPacket(f, f.length, p.getSocketAddress()));
                }
            } catch (Exception e) {
                // closed, or a datagram that is no message
            }
        }
    }

    private void onHttp(HttpExchange x) throws IOException {
        String[] path = x.getRequestURI().getPath().split("/");
        byte[] body = x.getRequestBody().readAllBytes();
        HttpSession s = path.length > 2 ? httpSessions.get(path[2]) : null;
        byte[] answer = new byte[0];
        try {
            if (path[1].equals("connect")) {
                s = new HttpSession();
                answer = s.id.getBytes();
            } else if (s == null) {
                answer = null;
            } else if (path[1].equals("send")) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(body));
                while (in.available() > 0) {
                    byte[] data = new byte[in.readInt()];
                    in.readFully(data);
                    s.receive(data);
                }
            } else if (path[1].equals("poll")) {
                answer = s.poll();
            } else {
                s.close();
            }
        } catch (Exception e) {
            answer = null;
        }
        x.sendResponseHeaders(answer == null ? 404 : 200, answer == null || answer.length == 0 ? -1 : answer.length);
        if (answer != null && answer.length > 0) {
            x.getResponseBody().write(answer);
        }
        x.close();
    }

    private byte[] encode(EsMessageType type, TBase body, int number) throws Exception {
        EsMessage m = EsUtility.getApiClass(type).getDeclaredConstructor().newInstance();
        m.fromThrift(body);
        return MessageTranslator.toByteArray(m, number);
    }

    private EsMessage decode(byte flags, byte[] msg) throws Exception {
        if ((flags & 1) != 0) {
            compressedIn.incrementAndGet();
            msg = new InflaterInputStream(new ByteArrayInputStream(msg)).readAllBytes();
        }
        return MessageTranslator.toEsMessage(msg);
    }

    private static byte[] frame(byte flags, byte[] msg) {
        return ByteBuffer.allocate(msg.length + 5).putInt(msg.length + 1).put(flags).put(msg).array();
    }

    private static Cipher cipher(int mode, String keyHex, String ivHex) throws Exception {
        Cipher c = Cipher.getInstance("AES/CFB8/NoPadding");
        c.init(mode, new SecretKeySpec(DigestUtils.md5(keyHex), "AES"), new IvParameterSpec(DigestUtils.md5(ivHex)));
        return c;
    }

    /** One client: its message numbers, and its ciphers once the key exchange is done. */
    private abstract class Session {
        private int next;
        private BigInteger prime;
        private final BigInteger base = BigInteger.valueOf(2);
        private Cipher inCipher;
        private Cipher outCipher;
        private volatile boolean inOn;
        private boolean outOn;

        abstract void write(byte[] frame) throws IOException;

        void close() {
            sessions.remove(this);
        }

        void sendConnectionResponse() {
            // The server version is a fixed label, and the compression threshold is the only
            // protocol setting filled in.
            send(EsMessageType.ConnectionResponse, new ThriftConnectionResponse().setSuccessful(true)
                    .setServerVersion("stand-in").setProtocolConfiguration(
                            new ThriftProtocolConfiguration().setMessageCompressionThreshold(compressionThreshold)));
        }

        synchronized void send(EsMessageType type, TBase body) {
            send(type, body, next++);
        }

        synchronized void sendOutOfOrder(EsMessageType type, TBase first, TBase second) {
            send(type, second, next + 1);
            send(type, first, next);
            next += 2;
        }

        private synchronized void send(EsMessageType type, TBase body, int number) {
            try {
                byte[] msg = encode(type, body, number);
                byte flags = 0;
                int t = compressionThreshold;
                if (t == 0 || (t > 0 && msg.length >= t)) {
                    ByteArrayOutputStream z = new ByteArrayOutputStream();
                    DeflaterOutputStream out = new DeflaterOutputStream(z, new Deflater());
                    out.write(msg);
                    out.close();
                    msg = z.toByteArray();
                    flags = 1;
                    compressedOut.incrementAndGet();
                }
                if (outOn) {
                    outCipher.update(msg, 0, msg.length, msg);
                }
                write(frame(flags, msg));
            } catch (Exception e) {
                close();
            }
        }

        /** A frame without its length: the flags byte, then the message. */
        void receive(byte[] data) throws Exception {
            byte[] msg = Arrays.copyOfRange(data, 1, data.length);
            if (inOn) {
                inCipher.update(msg, 0, msg.length, msg);
                encryptedIn.incrementAndGet();
            }
            EsMessage m = decode(data[0], msg);
            received.add(m);
            answer(m);
        }

        private synchronized void answer(EsMessage m) throws Exception {
            switch (m.getMessageType()) {
                case LoginRequest:
                    if (!loginAnswer.isSuccessful()) {
                        next = 0;
                    }
                    send(EsMessageType.LoginResponse, loginAnswer);
                    break;
                case PluginRequest:
                    ThriftPluginRequest r = (ThriftPluginRequest) m.toThrift();
                    // Echoes the request's own parameters back under the same plugin name with
                    // origin zone and room -1, where a real server hands the request to
                    // server-side plugin code that decides the reply.
                    send(EsMessageType.PluginMessageEvent, new ThriftPluginMessageEvent().setPluginName(r.getPluginName())
                            .setParameters(r.getParameters()).setOriginZoneId(-1).setOriginRoomId(-1));
                    break;
                case GetUserCountRequest:
                    // The count response is empty, so no user counts reach the client.
                    send(EsMessageType.GetUserCountResponse, new ThriftEmptyMessage());
                    break;
                case PingRequest:
                    send(EsMessageType.PingResponse, new ThriftEmptyMessage());
                    break;
                case RegisterUDPConnectionRequest:
                    send(EsMessageType.RegisterUDPConnectionResponse,
                            new ThriftRegisterUDPConnectionResponse().setSuccessful(udpRegisters).setSessionKey(RNG.nextInt()));
                    break;
                case DHInitiate:
                    prime = BigInteger.probablePrime(1024, RNG);
                    send(EsMessageType.DHPublicNumbers, new ThriftDHPublicNumbersResponse()
                            .setBaseNumber(base.toByteArray()).setPrimeNumber(prime.toByteArray()));
                    break;
                case DHSharedModulusRequest:
                    BigInteger secret = new BigInteger(1024, RNG).add(BigInteger.ONE);
                    String shared = new BigInteger(((ThriftDHNumber) m.toThrift()).getNumber()).modPow(secret, prime).toString(16);
                    // the client's output is this side's input, and the other way round
                    inCipher = cipher(Cipher.DECRYPT_MODE, shared.substring(0, 32), shared.substring(32, 64));
                    outCipher = cipher(Cipher.ENCRYPT_MODE, shared.substring(64, 96), shared.substring(96, 128));
                    send(EsMessageType.DHSharedModulusResponse, new ThriftDHNumber().setNumber(base.modPow(secret, prime).toByteArray()));
                    break;
                case EncryptionStateChange:
                    boolean on = ((ThriftEncryptionStateChangeEvent) m.toThrift()).isEncryptionOn();
                    inOn = on;
                    send(EsMessageType.EncryptionStateChange, new ThriftEncryptionStateChangeEvent().setEncryptionOn(on));
                    outOn = on;
                    break;
                // Any other message type is only queued in received and gets no answer, unlike a
                // real server, which handles requests such as joining rooms; a test must push any
                // reply itself.
                default:
            }
        }
    }

    private class TcpSession extends Session implements Runnable {
        private final Socket socket;
        private final DataOutputStream out;

        TcpSession(Socket socket) throws IOException {
            this.socket = socket;
            out = new DataOutputStream(socket.getOutputStream());
        }

        @Override
        synchronized void write(byte[] frame) throws IOException {
            out.write(frame);
            out.flush();
        }

        @Override
        public void run() {
            try {
                write(POLICY);
                sessions.add(this);
                sendConnectionResponse();
                DataInputStream in = new DataInputStream(socket.getInputStream());
                while (true) {
                    byte[] data = new byte[in.readInt()];
                    in.readFully(data);
                    receive(data);
                }
            } catch (Exception e) {
                close();
            }
        }

        @Override
        void close() {
            super.close();
            try {
                socket.close();
            } catch (IOException e) {
                // closed already
            }
        }
    }

    private class HttpSession extends Session {
        private final String id = UUID.randomUUID().toString();
        private final BlockingQueue<byte[]> outbox = new LinkedBlockingQueue<>();

        HttpSession() {
            httpSessions.put(id, this);
            sessions.add(this);
            sendConnectionResponse();
        }

        @Override
        void write(byte[] frame) {
            outbox.add(frame);
        }

        byte[] poll() throws Exception {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            for (byte[] f = outbox.poll(500, TimeUnit.MILLISECONDS); f != null; f = outbox.poll()) {
                b.write(f);
            }
            return b.toByteArray();
        }

        @Override
        void close() {
            super.close();
            httpSessions.remove(id);
        }
    }
}
