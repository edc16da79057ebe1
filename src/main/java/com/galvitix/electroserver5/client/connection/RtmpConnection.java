package com.galvitix.electroserver5.client.connection;

/** A connection over RTMP; no transport type makes one, so EsEngine only tests for it. */
public abstract class RtmpConnection extends Connection {

    public RtmpConnection(AvailableConnection availableConnection) {
        super(availableConnection);
    }
}
