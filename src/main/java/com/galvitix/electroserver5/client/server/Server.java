/*
 * Holds the per-server state: the connections it can use, those open now, a counter for the
 * expected message number, and queued messages keyed by their number. Callers move the counter
 * through increment, decrement and reset, and add to the queue through queueMessage. The getters
 * return the live list and map, so changes made through them change this server.
 */
package com.galvitix.electroserver5.client.server;

import com.galvitix.electroserver5.client.api.helper.EsMessage;
import com.galvitix.electroserver5.client.connection.AvailableConnection;
import com.galvitix.electroserver5.client.connection.Connection;
import com.galvitix.electroserver5.client.connection.QueuedMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A server the client can reach: its available connections, the ones active now, and the number
 * of the next message it is expected to send, with the messages that came ahead of it.
 */
public class Server {

    private final String serverId;
    private final List<AvailableConnection> availableConnections = new ArrayList<AvailableConnection>();
    private final List<Connection> activeConnections = new ArrayList<Connection>();
    /**
     * Keyed by message number, so a second message with the same number replaces the first.
     */
    private final Map<Integer, QueuedMessage> queuedMessages = new HashMap<Integer, QueuedMessage>();
    /**
     * Starts at 0, the same value reset sets; nothing bounds it, so a decrement from 0 gives -1.
     */
    private int expectedMessageNumber;

    public Server(String serverId) {
        this.serverId = serverId;
    }

    public String getServerId() {
        return serverId;
    }

    public List<AvailableConnection> getAvailableConnections() {
        return availableConnections;
    }

    public void addAvailableConnection(AvailableConnection connection) {
        availableConnections.add(connection);
    }

    public void addActiveConnection(Connection connection) {
        activeConnections.add(connection);
    }

    public void removeActiveConnection(Connection connection) {
        // Removes the first equal connection only; a connection not in the list leaves it
        // unchanged.
        activeConnections.remove(connection);
    }

    public int getExpectedMessageNumber() {
        return expectedMessageNumber;
    }

    public void incrementExpectedMessageNumber() {
        expectedMessageNumber++;
    }

    public void decrementExpectedMessageNumber() {
        expectedMessageNumber--;
    }

    public void resetExpectedMessageNumber() {
        expectedMessageNumber = 0;
    }

    public void queueMessage(EsMessage message, Connection connection) {
        // The key is the message's own number, and the stored pair also keeps the connection
        // passed in.
        queuedMessages.put(message.getMessageNumber(), new QueuedMessage(message, connection));
    }

    public Map<Integer, QueuedMessage> getQueuedMessages() {
        return queuedMessages;
    }
}
