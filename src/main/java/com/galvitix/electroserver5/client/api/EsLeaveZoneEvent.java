/*
 * Event tagged LeaveZoneEvent; it shares ThriftLeaveEvent with EsLeaveRoomEvent but exposes only
 * the zone id.
 */
package com.galvitix.electroserver5.client.api;

import com.galvitix.electroserver5.client.api.helper.EsMessage;
import com.galvitix.electroserver5.client.api.thrift.ThriftLeaveEvent;

public class EsLeaveZoneEvent extends EsMessage<ThriftLeaveEvent> {

    public EsLeaveZoneEvent() {
        super(EsMessageType.LeaveZoneEvent, new ThriftLeaveEvent());
    }

    public int getZoneId() {
        return thrift.getZoneId();
    }
}
