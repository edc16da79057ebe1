/*
 * Runs a client connection on a non-blocking SocketChannel that is registered with a shared
 * NioSocketConnectionProcessor, while handleConnectable and handleReadable handle the channel
 * becoming connected and readable. handleReadable skips a header ending in a zero byte, then cuts
 * the stream into bodies each preceded by a 4-byte length and dispatches them as DATA_RECEIVED.
 * Connection state changes are dispatched as ConnectionEvents in the same way.
 */
package com.galvitix.electroserver5.client.connection;

import com.galvitix.electroserver5.client.events.ConnectionEvent;
import com.galvitix.electroserver5.client.events.ConnectionEvent.ConnectionEventType;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NioSocketConnection extends Connection {

    private boolean failed = false;
    private SocketChannel socket;
    private static NioSocketConnectionProcessor processor;
    private static final Logger log = LoggerFactory.getLogger(NioSocketConnection.class);
    private ByteBuffer buf;
    /**
     * Body length of the message being assembled, or -1 while its 4-byte length is still unread;
     * it is kept across reads.
     */
    private int messageLength = -1;
    private boolean handledPolicyFile;

    public NioSocketConnection(AvailableConnection availableConnection) {
        super(availableConnection);
        setPrimaryCapable(true);
    }
    
	@Override
	public void connect() {
		try {
			synchronized (getClass()) {
				// One processor is shared by all instances; once its count() exceeds 1000, a new
				// one is created for this and later connections.
				if (processor == null || processor.count() > 1000) {
					processor = new NioSocketConnectionProcessor();
				}
			}
			buf = ByteBuffer.allocate(4096);
			socket = SocketChannel.open();
			socket.socket().setSoTimeout(0);
			socket.configureBlocking(false);
			processor.register(this, socket);
			socket.connect(new InetSocketAddress(getHost(), getPort()));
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
		dispatchEvent(new ConnectionEvent(ConnectionEventType.CONNECTION_CLOSED, this));
	}

	public void handleConnectable() {
		try {
			// Does nothing unless a connect is in progress.
			if (!socket.isConnectionPending()) {
				return;
			}
			socket.finishConnect();
			setConnected(true);
			dispatchEvent(new ConnectionEvent(ConnectionEventType.CONNECTION_ESTABLISHED,this));
		} catch (IOException e) {
			e.printStackTrace();
			connectionFailed();
		}
	}

	public void handleReadable() {
		try {
			if (socket.read(buf) < 0) {
				close();
				return;
			}
		} catch (IOException e) {
			e.printStackTrace();
			close();
			return;
		}
		((Buffer) buf).flip();

		// skip the policy file header, which ends with a zero byte
		if (!handledPolicyFile) {
			while (buf.hasRemaining()) {
				byte b = buf.get();
				if (b == 0) {
					handledPolicyFile = true;
					break;
				}
			}
		}
		while (buf.hasRemaining()) {
			if (messageLength == -1 && buf.remaining() >= 4) {
				// asIntBuffer reads at the current position in the buffer's default big-endian
				// order without moving that position, hence the explicit skip of 4 below.
				messageLength = buf.asIntBuffer().get();
				if (messageLength < 0) {
					close();
					return;
				}
				
				((Buffer) buf).position(buf.position() + 4);
			}
			// Example: after a length of 10 with only 6 body bytes present, the loop breaks,
			// compact keeps the 6 bytes, and messageLength stays 10 for the next read.
			if (messageLength != -1 && buf.remaining() >= messageLength) {
				ConnectionEvent e = new ConnectionEvent(ConnectionEventType.DATA_RECEIVED,this);
				byte[] b = new byte[messageLength];
				buf.get(b);
				messageLength = -1;
				e.setData(b);
				dispatchEvent(e);
			} else {
				break;
			}
		}
		buf.compact();
		// Only a body longer than the buffer leaves it full; a buffer twice the size takes more.
		if (!buf.hasRemaining()) {
			((Buffer) buf).flip();
			// Doubles the capacity, for example 4096 to 8192, and copies the kept bytes into the
			// new buffer, which is left ready for the next read.
			buf = ByteBuffer.allocate(buf.capacity() * 2).put(buf);
		}
	}
	
	@Override
	public void send(byte[] data) {
		try {
			ByteBuffer b = ByteBuffer.wrap(data);
			// the non-blocking channel may take only part of the data at a time
			while (b.hasRemaining()) {
				socket.write(b);
			}
		} catch (IOException e) {
			close();
		}
	}
	
	@Override
	public void close() {
		try {
			socket.close();
		} catch (IOException e) {}
		onClose();
	}
}
