/*
 * Event tagged LeaveRoomEvent that reads zone and room ids from a ThriftLeaveEvent, the same
 * payload type EsLeaveZoneEvent uses.
 */
package com.galvitix.electroserver5.client.api;

import com.galvitix.electroserver5.client.api.helper.EsMessage;
import com.galvitix.electroserver5.client.api.thrift.ThriftLeaveEvent;

public class EsLeaveRoomEvent extends EsMessage<ThriftLeaveEvent> {

    public EsLeaveRoomEvent() {
        super(EsMessageType.LeaveRoomEvent, new ThriftLeaveEvent());
    }

    public int getZoneId() {
        return thrift.getZoneId();
    }

    public int getRoomId() {
        return thrift.getRoomId();
    }
}
