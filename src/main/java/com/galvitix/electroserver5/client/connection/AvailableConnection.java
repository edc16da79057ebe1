/*
 * Describes one way to reach a server: a fixed remote host, port and transport, plus a server id
 * and a local address to bind. The local fields can be changed after construction.
 */
package com.galvitix.electroserver5.client.connection;

/** Where and how a server can be reached; UDP connections also bind a local address. */
public class AvailableConnection {

    private final String host;
    private final int port;
    private final TransportType transport;
    private String serverId;
    /**
     * Defaults to the wildcard address, which standard sockets read as any local interface.
     */
    private String localHost = "0.0.0.0";
    /**
     * Stays 0 unless set.
     */
    private int localPort;

    public AvailableConnection(String host, int port, TransportType transport) {
        this.host = host;
        this.port = port;
        this.transport = transport;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public TransportType getTransport() {
        return transport;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getLocalHost() {
        return localHost;
    }

    public void setLocalHost(String localHost) {
        this.localHost = localHost;
    }

    public int getLocalPort() {
        return localPort;
    }

    public void setLocalPort(int localPort) {
        this.localPort = localPort;
    }
}
