/*
 * Exposes a room variable change the server reports, reading each field straight from the Thrift
 * body that fromThrift installs.
 */
package com.galvitix.electroserver5.client.api;

import com.galvitix.electroserver5.client.api.helper.EsMessage;
import com.galvitix.electroserver5.client.api.thrift.ThriftRoomVariableUpdateEvent;
import com.galvitix.electroserver5.client.extensions.api.value.EsObject;

public class EsRoomVariableUpdateEvent extends EsMessage<ThriftRoomVariableUpdateEvent> {

    public EsRoomVariableUpdateEvent() {
        super(EsMessageType.RoomVariableUpdateEvent, new ThriftRoomVariableUpdateEvent());
    }

    public int getZoneId() {
        return thrift.getZoneId();
    }

    public int getRoomId() {
        return thrift.getRoomId();
    }

    public String getName() {
        return thrift.getName();
    }

    public EsRoomVariableUpdateAction getAction() {
        return thrift.getAction();
    }

    /**
     * Unflattens the body's value again on every call; returns null when the body carries no
     * value.
     */
    public EsObject getValue() {
        return esObject(thrift.getValue());
    }

    public boolean isLocked() {
        return thrift.isLocked();
    }

    public boolean isPersistent() {
        return thrift.isPersistent();
    }

    /**
     * Tells whether the lock state itself changed, as distinct from isLocked, which gives the
     * current state.
     */
    public boolean isLockStatusChanged() {
        return thrift.isLockStatusChanged();
    }

    public boolean isValueChanged() {
        return thrift.isValueChanged();
    }
}
