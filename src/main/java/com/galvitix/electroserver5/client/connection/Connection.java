/*
 * Holds the state that every transport shares: the endpoint it was built from, an id, an outbound
 * message counter, flags for primary capability and connection state, the server version and an
 * encryption context. Subclasses implement connect, send and close and report progress as
 * ConnectionEvents. Listeners hear those events through dispatchEvent, which is synchronized on
 * the connection. The same monitor also guards the outbound counter.
 */
package com.galvitix.electroserver5.client.connection;

import com.galvitix.electroserver5.client.events.ConnectionEvent;
import com.galvitix.electroserver5.client.events.EventDispatcher;
import com.galvitix.electroserver5.client.util.DhAesEncryptionContext;

/**
 * One transport link to a server. Subclasses report CONNECTION_ESTABLISHED, DATA_RECEIVED (a
 * message without its length header), CONNECTION_CLOSED and CONNECTION_FAILED.
 */
public abstract class Connection extends EventDispatcher<ConnectionEvent.ConnectionEventType, ConnectionEvent> {

    /**
     * Supplies the host, port, transport, local address and server id through the getters below.
     */
    private final AvailableConnection availableConnection;
    private int connectionId;
    private int nextOutboundId;
    private boolean primaryCapable;
    /**
     * Volatile because a transport's reader thread writes it while other threads may read it.
     */
    private volatile boolean connected;
    private String serverVersion;
    /**
     * Null until set.
     */
    private DhAesEncryptionContext encryptionContext;

    public Connection(AvailableConnection availableConnection) {
        this.availableConnection = availableConnection;
    }

    public abstract void connect();

    public abstract void send(byte[] data);

    public abstract void close();

    public String getHost() {
        return availableConnection.getHost();
    }

    public int getPort() {
        return availableConnection.getPort();
    }

    public String getLocalHost() {
        return availableConnection.getLocalHost();
    }

    public int getLocalPort() {
        return availableConnection.getLocalPort();
    }

    public TransportType getTransportType() {
        return availableConnection.getTransport();
    }

    public String getServerId() {
        return availableConnection.getServerId();
    }

    public int getConnectionId() {
        return connectionId;
    }

    public void setConnectionId(int connectionId) {
        this.connectionId = connectionId;
    }

    /**
     * One event at a time: the application's close() or send() and a reader thread each dispatch
     * events, and the listeners that they run edit the same listener lists.
     */
    @Override
    public synchronized void dispatchEvent(ConnectionEvent event) {
        super.dispatchEvent(event);
    }

    /**
     * Post-increment: it returns the current value, then advances. From a fresh connection the
     * calls give 0, then 1, then 2.
     */
    public synchronized int getNextOutboundId() {
        return nextOutboundId++;
    }

    /**
     * Hands back the last id taken. After ids 0 and 1, this makes the next call give 1 again. It
     * shares the monitor with getNextOutboundId, so the two do not interleave.
     */
    public synchronized void decrementOutboundId() {
        nextOutboundId--;
    }

    public boolean isPrimaryCapable() {
        return primaryCapable;
    }

    /**
     * Protected, so only the transport decides; HttpConnection sets it true.
     */
    protected void setPrimaryCapable(boolean primaryCapable) {
        this.primaryCapable = primaryCapable;
    }

    protected void setConnected(boolean connected) {
        this.connected = connected;
    }

    public void setServerVersion(String serverVersion) {
        this.serverVersion = serverVersion;
    }

    public DhAesEncryptionContext getEncryptionContext() {
        return encryptionContext;
    }

    public void setEncryptionContext(DhAesEncryptionContext encryptionContext) {
        this.encryptionContext = encryptionContext;
    }
}
