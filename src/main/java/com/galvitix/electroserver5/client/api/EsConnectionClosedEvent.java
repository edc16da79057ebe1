/*
 * Event tagged ConnectionClosedEvent whose one setter stores the closed connection's id in a
 * ThriftConnectionClosedEvent payload; nothing here reads it back.
 */
package com.galvitix.electroserver5.client.api;

import com.galvitix.electroserver5.client.api.helper.EsMessage;
import com.galvitix.electroserver5.client.api.thrift.ThriftConnectionClosedEvent;

public class EsConnectionClosedEvent extends EsMessage<ThriftConnectionClosedEvent> {

    public EsConnectionClosedEvent() {
        super(EsMessageType.ConnectionClosedEvent, new ThriftConnectionClosedEvent());
    }

    public void setConnectionId(int connectionId) {
        thrift.setConnectionId(connectionId);
    }
}
