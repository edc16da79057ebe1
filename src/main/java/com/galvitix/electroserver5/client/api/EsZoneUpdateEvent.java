/*
 * Exposes a change to a zone's room list, reading each field from the Thrift body.
 */
package com.galvitix.electroserver5.client.api;

import com.galvitix.electroserver5.client.api.helper.EsMessage;
import com.galvitix.electroserver5.client.api.thrift.ThriftZoneUpdateEvent;

public class EsZoneUpdateEvent extends EsMessage<ThriftZoneUpdateEvent> {

    public EsZoneUpdateEvent() {
        super(EsMessageType.ZoneUpdateEvent, new ThriftZoneUpdateEvent());
    }

    public int getZoneId() {
        return thrift.getZoneId();
    }

    public int getRoomId() {
        return thrift.getRoomId();
    }

    public EsZoneUpdateAction getAction() {
        return thrift.getAction();
    }

    /**
     * Returns the object the body holds, not a copy.
     */
    public EsRoomListEntry getRoomListEntry() {
        return thrift.getRoomListEntry();
    }

    public int getRoomCount() {
        return thrift.getRoomCount();
    }
}
