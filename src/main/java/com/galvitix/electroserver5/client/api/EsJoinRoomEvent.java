/*
 * Event tagged JoinRoomEvent that exposes a joined room's details from a ThriftJoinRoomEvent
 * payload: zone and room ids, name, description, password and hidden flags, capacity, room
 * variables and users.
 */
package com.galvitix.electroserver5.client.api;

import com.galvitix.electroserver5.client.api.helper.EsMessage;
import com.galvitix.electroserver5.client.api.thrift.ThriftJoinRoomEvent;

import java.util.List;

public class EsJoinRoomEvent extends EsMessage<ThriftJoinRoomEvent> {

    public EsJoinRoomEvent() {
        super(EsMessageType.JoinRoomEvent, new ThriftJoinRoomEvent());
    }

    public int getZoneId() {
        return thrift.getZoneId();
    }

    public int getRoomId() {
        return thrift.getRoomId();
    }

    public String getRoomName() {
        return thrift.getRoomName();
    }

    public String getRoomDescription() {
        return thrift.getRoomDescription();
    }

    public boolean isHasPassword() {
        return thrift.isHasPassword();
    }

    public int getCapacity() {
        return thrift.getCapacity();
    }

    public boolean isHidden() {
        return thrift.isHidden();
    }

    /**
     * Payload lists pass through static list helpers on EsRoomVariable and EsUserListEntry, so
     * every call runs the conversion again.
     */
    public List<EsRoomVariable> getRoomVariables() {
        return EsRoomVariable.list(thrift.getRoomVariables());
    }

    public List<EsUserListEntry> getUsers() {
        return EsUserListEntry.list(thrift.getUsers());
    }
}
