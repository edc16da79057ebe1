/*
 * Carries one connection event: its type, the connection it came from, and for received data the
 * message bytes.
 */
package com.galvitix.electroserver5.client.events;

import com.galvitix.electroserver5.client.connection.Connection;

public class ConnectionEvent implements Event {

    public enum ConnectionEventType {
        DATA_RECEIVED, CONNECTION_ESTABLISHED, CONNECTION_CLOSED, CONNECTION_FAILED
    }

    private final ConnectionEventType type;
    private final Connection connection;
    /**
     * Null until setData is called; HttpConnection sets it to one message's bytes on DATA_RECEIVED
     * events.
     */
    private byte[] data;

    public ConnectionEvent(ConnectionEventType type, Connection connection) {
        this.type = type;
        this.connection = connection;
    }

    @Override
    public ConnectionEventType getType() {
        return type;
    }

    public Connection getConnection() {
        return connection;
    }

    public byte[] getData() {
        return data;
    }

    /**
     * Stores the caller's array itself, so later writes to that array show through getData.
     */
    public void setData(byte[] data) {
        this.data = data;
    }
}
