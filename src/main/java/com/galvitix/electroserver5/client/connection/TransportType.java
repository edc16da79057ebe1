/*
 * Names the three transports that an AvailableConnection can specify, all binary: over TCP, HTTP
 * or UDP.
 */
package com.galvitix.electroserver5.client.connection;

public enum TransportType {
    BinaryTCP, BinaryHTTP, BinaryUDP
}
