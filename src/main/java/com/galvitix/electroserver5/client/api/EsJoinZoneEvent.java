/*
 * Event tagged JoinZoneEvent that reads a zone id, a zone name and a room list from its
 * ThriftJoinZoneEvent payload.
 */
package com.galvitix.electroserver5.client.api;

import com.galvitix.electroserver5.client.api.helper.EsMessage;
import com.galvitix.electroserver5.client.api.thrift.ThriftJoinZoneEvent;

import java.util.List;

public class EsJoinZoneEvent extends EsMessage<ThriftJoinZoneEvent> {

    public EsJoinZoneEvent() {
        super(EsMessageType.JoinZoneEvent, new ThriftJoinZoneEvent());
    }

    public int getZoneId() {
        return thrift.getZoneId();
    }

    public String getZoneName() {
        return thrift.getZoneName();
    }

    /**
     * Unlike the lists in EsJoinRoomEvent, rooms are returned straight from the payload with no
     * conversion step.
     */
    public List<EsRoomListEntry> getRooms() {
        return thrift.getRooms();
    }
}
