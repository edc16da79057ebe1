package com.galvitix.electroserver5.client.connection;

import com.galvitix.electroserver5.client.api.helper.EsMessage;

/** A message that arrived ahead of its number, with the connection it came on. */
public class QueuedMessage {

    private final EsMessage message;
    private final Connection connection;

    public QueuedMessage(EsMessage message, Connection connection) {
        this.message = message;
        this.connection = connection;
    }

    public EsMessage getMessage() {
        return message;
    }

    public Connection getConnection() {
        return connection;
    }
}
