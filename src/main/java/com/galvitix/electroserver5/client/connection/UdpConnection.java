/*
 * Sends and receives datagrams between a bound local address and the server's host and port, with
 * receiving done on a thread started by connect. That thread reports CONNECTION_ESTABLISHED as
 * soon as it starts, with no exchange with the server. It then dispatches each datagram's bytes
 * after a 4-byte header as DATA_RECEIVED, until receive fails and close is called.
 */
package com.galvitix.electroserver5.client.connection;

import com.galvitix.electroserver5.client.events.ConnectionEvent;
import com.galvitix.electroserver5.client.events.ConnectionEvent.ConnectionEventType;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UdpConnection extends Connection implements Runnable {

    private static final Logger log = LoggerFactory.getLogger(UdpConnection.class);
    /**
     * Stored and returned only; nothing here reads it.
     */
    private int sessionKey;
    private DatagramSocket socket;
    private InetAddress remoteAddress;
    private boolean failed = false;

    public UdpConnection(AvailableConnection availableConnection) {
        super(availableConnection);
        setPrimaryCapable(false);
    }

    @Override
    public void connect() {
        try {
            remoteAddress = InetAddress.getByName(getHost());
            InetSocketAddress localAddress = new InetSocketAddress(getLocalHost(), getLocalPort());
            // Created unbound so the address from getLocalHost and getLocalPort can be bound
            // explicitly.
            socket = new DatagramSocket(null);
            socket.bind(localAddress);
            new Thread(this).start();
        } catch (IOException e) {
            log.error("Connection failed: IOException", e);
            e.printStackTrace();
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

    @Override
    public void run() {
        try {
            setConnected(true);
            dispatchEvent(new ConnectionEvent(ConnectionEventType.CONNECTION_ESTABLISHED, this));
            // One 66560-byte buffer is reused for every packet, and each message is copied out
            // before the next receive overwrites it. A datagram larger than the buffer is cut to
            // its length.
            byte[] receiveData = new byte[66560];
            while (true) {
                DatagramPacket receivePacket = new DatagramPacket(receiveData, receiveData.length);
                socket.receive(receivePacket);
                // the datagram's first 4 bytes are its length header
                int length = receivePacket.getLength() - 4;
                // Example: a 104-byte datagram gives a 100-byte message, while one shorter than 4
                // bytes gives a negative size whose exception ends the loop and closes the
                // connection.
                byte[] message = new byte[length];
                System.arraycopy(receiveData, 4, message, 0, length);
                ConnectionEvent e = new ConnectionEvent(ConnectionEventType.DATA_RECEIVED, this);
                e.setData(message);
                dispatchEvent(e);
            }
        } catch (Exception e) {
            e.printStackTrace();
            close();
        }
    }

    @Override
    public void send(byte[] data) {
        try {
            // The data goes out as one datagram exactly as given, with no header added here.
            DatagramPacket sendPacket = new DatagramPacket(data, data.length, remoteAddress, getPort());
            socket.send(sendPacket);
        } catch (IOException e) {
            onClose();
        }
    }

    @Override
    public void close() {
        // the receive thread fails on the socket closed here and calls close again
        if (socket.isClosed()) {
            return;
        }
        socket.close();
        onClose();
    }

    public int getSessionKey() {
        return sessionKey;
    }

    public void setSessionKey(int sessionKey) {
        this.sessionKey = sessionKey;
    }
}
