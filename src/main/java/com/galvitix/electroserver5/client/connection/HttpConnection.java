/*
 * Runs one HTTP session on a background thread. connect starts the thread, which posts to connect,
 * stores the returned session id and then polls in a loop. Each poll answer is split into messages
 * and dispatched. send and close post from the caller's thread. Any IO failure after the session
 * opens closes the connection, and close is guarded so it posts and reports only once.
 */
package com.galvitix.electroserver5.client.connection;

import com.galvitix.electroserver5.client.events.ConnectionEvent;
import com.galvitix.electroserver5.client.events.ConnectionEvent.ConnectionEventType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The BinaryHTTP transport: POST /connect opens a session and answers its id; POST /send/ID
 * carries framed messages to the server; POST /poll/ID waits briefly and answers the framed
 * messages the server has for the client; POST /close/ID ends the session.
 */
public class HttpConnection extends Connection implements Runnable {

    /**
     * Null until the connect answer arrives, which is why the first post has no id in its path.
     */
    private String sessionId;
    /**
     * Volatile because close, on another thread, clears it to stop the poll loop.
     */
    private volatile boolean open;

    public HttpConnection(AvailableConnection availableConnection) {
        super(availableConnection);
        setPrimaryCapable(true);
    }

    @Override
    public void connect() {
        // Returns at once; success or failure arrives later as an event.
        new Thread(this, "HttpConnection").start();
    }

    @Override
    public void run() {
        try {
            // The whole response body, read as UTF-8, becomes the session id.
            sessionId = new String(post("connect", null), "UTF-8");
        } catch (IOException e) {
            // The session never opened, so no CLOSED event follows.
            dispatchEvent(new ConnectionEvent(ConnectionEventType.CONNECTION_FAILED, this));
            return;
        }
        // Set before the ESTABLISHED event, so a listener that calls close while handling it is
        // not stopped by close's guard.
        open = true;
        setConnected(true);
        dispatchEvent(new ConnectionEvent(ConnectionEventType.CONNECTION_ESTABLISHED, this));
        try {
            // Each pass blocks in post until the server answers, so the loop is paced by the
            // server.
            while (open) {
                byte[] body = post("poll", null);
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(body));
                // Each frame is a 4-byte big-endian length, then that many bytes. A 7-byte body of
                // 0,0,0,3 then three bytes gives one 3-byte message. A truncated frame throws
                // EOFException, which closes the connection.
                while (in.available() > 0) {
                    byte[] message = new byte[in.readInt()];
                    in.readFully(message);
                    ConnectionEvent e = new ConnectionEvent(ConnectionEventType.DATA_RECEIVED, this);
                    e.setData(message);
                    dispatchEvent(e);
                }
            }
        } catch (IOException e) {
            // Any read or HTTP failure while polling ends the session, with one CLOSED event.
            close();
        }
    }

    private byte[] post(String action, byte[] body) throws IOException {
        // With no session id the path is "/connect"; after that it is, for example, "/poll/"
        // followed by the id.
        String path = "/" + action + (sessionId == null ? "" : "/" + sessionId);
        HttpURLConnection http = (HttpURLConnection) new URL("http", getHost(), getPort(), path).openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/octet-stream");
        OutputStream out = http.getOutputStream();
        if (body != null) {
            out.write(body);
        }
        out.close();
        // Any status but 200 counts as failure.
        if (http.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + http.getResponseCode());
        }
        InputStream in = http.getInputStream();
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        // Read until end of stream, which read signals with -1.
        while ((n = in.read(buf)) > 0) {
            result.write(buf, 0, n);
        }
        in.close();
        return result.toByteArray();
    }

    @Override
    public synchronized void send(byte[] data) {
        try {
            post("send", data);
        } catch (IOException e) {
            close();
        }
    }

    @Override
    public synchronized void close() {
        // Makes repeated calls harmless: only the first posts, clears the connected flag and
        // dispatches CONNECTION_CLOSED.
        if (!open) {
            return;
        }
        // Cleared before the post, so the poll loop exits after its current request.
        open = false;
        try {
            post("close", null);
        } catch (IOException e) {
            // the session is gone already
        }
        setConnected(false);
        dispatchEvent(new ConnectionEvent(ConnectionEventType.CONNECTION_CLOSED, this));
    }
}
