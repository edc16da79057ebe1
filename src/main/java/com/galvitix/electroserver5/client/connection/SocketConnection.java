/*
 * Connects with a blocking java.net.Socket and reads on a thread started by connect. That thread
 * skips a header ending in a zero byte and reports CONNECTION_ESTABLISHED. It then loops, reading
 * a big-endian 4-byte length and that many body bytes, and dispatches each body as DATA_RECEIVED.
 * Any read failure ends the loop through close, which reports CONNECTION_CLOSED.
 */
package com.galvitix.electroserver5.client.connection;

import com.galvitix.electroserver5.client.events.ConnectionEvent;
import com.galvitix.electroserver5.client.events.ConnectionEvent.ConnectionEventType;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SocketConnection extends Connection implements Runnable {
	private static final Logger log = LoggerFactory.getLogger(SocketConnection.class);
	private Socket socket;
	private DataOutputStream out;
	private DataInputStream in;
	private boolean handledPolicyFile;
	public SocketConnection(AvailableConnection availableConnection) {
		super(availableConnection);
		setPrimaryCapable(true);
	}
	
	/**
	 * Makes CONNECTION_FAILED fire at most once per instance.
	 */
	private boolean failed = false;

	@Override
	public void connect() {
		try {
			// The Socket constructor connects before returning, so connect blocks its caller until
			// the connection is made or fails.
			socket = new Socket(getHost(), getPort());
			socket.setSoTimeout(0);
			in = new DataInputStream(socket.getInputStream());
			out = new DataOutputStream(socket.getOutputStream());
			new Thread(this).start();
		} catch (IOException e) {
			log.error("Connection failed: IOException", e);
			connectionFailed();
		}
	}
	
	private void connectionFailed() {
		if (!failed) {
			failed = true;
			dispatchEvent(new ConnectionEvent(ConnectionEventType.CONNECTION_FAILED, this));
		}
	}

	private void onClose() {
		setConnected(false);
		dispatchEvent(new ConnectionEvent(ConnectionEventType.CONNECTION_CLOSED,this));
	}

	@Override
	public void run() {
		try {
			readCrossDomain();
			handledPolicyFile = true;
			// Connected is set only after the whole header has been read.
			setConnected(true);
			dispatchEvent(new ConnectionEvent(ConnectionEventType.CONNECTION_ESTABLISHED,this));
			while (true) {
				int length = in.readInt();
				if (length < 0) {
					throw new IOException("Invalid message length: " + length);
				}
				byte[] b = readMessage(length);
				ConnectionEvent e = new ConnectionEvent(ConnectionEventType.DATA_RECEIVED,this);
				e.setData(b);
				dispatchEvent(e);
			}
		} catch (Exception e) {
			// Any failure, including end of stream inside the policy header, readInt or readMessage,
			// ends the reader thread and closes the connection.
			close();
		}
	}
	
	// reads a message body in chunks, so memory grows only with the bytes actually received
	private byte[] readMessage(int length) throws IOException {
		// Example: a length of 10000 is read with at most 4096 bytes per call, and a length of 0
		// returns an empty array without reading.
		ByteArrayOutputStream message = new ByteArrayOutputStream(Math.min(length, 4096));
		byte[] chunk = new byte[4096];
		int remaining = length;
		while (remaining > 0) {
			int read = in.read(chunk, 0, Math.min(remaining, chunk.length));
			if (read < 0) {
				throw new EOFException();
			}
			message.write(chunk, 0, read);
			remaining -= read;
		}
		return message.toByteArray();
	}

	// skips the policy file header, which ends with a zero byte
	void readCrossDomain() throws Exception {
		int b;
		// Bytes are read one at a time; end of stream returns -1, which becomes an EOFException
		// when it comes before a zero byte.
		while ((b = in.read()) != 0) {
			if (b < 0) {
				throw new EOFException();
			}
		}
	}
	

	@Override
	public void send(byte[] data) {
		try {
			// The flush sends the bytes right away, and any write failure closes the connection.
			out.write(data);
			out.flush();
		} catch (IOException e) {
			close();
		}
	}
	
	@Override
	public void close() {
		// the reader thread fails on the socket closed here and calls close again
		if (socket.isClosed()) {
			return;
		}
		try {
			socket.close();
		} catch (IOException e) {}
		onClose();
	}
}
