/*
 * Exposes a user change in a room, such as a join or a leave, reading each field from the Thrift
 * body.
 */
package com.galvitix.electroserver5.client.api;

import com.galvitix.electroserver5.client.api.helper.EsMessage;
import com.galvitix.electroserver5.client.api.thrift.ThriftUserUpdateEvent;

import java.util.List;

public class EsUserUpdateEvent extends EsMessage<ThriftUserUpdateEvent> {

    public EsUserUpdateEvent() {
        super(EsMessageType.UserUpdateEvent, new ThriftUserUpdateEvent());
    }

    public int getZoneId() {
        return thrift.getZoneId();
    }

    public int getRoomId() {
        return thrift.getRoomId();
    }

    public String getUserName() {
        return thrift.getUserName();
    }

    public EsUserUpdateAction getAction() {
        return thrift.getAction();
    }

    /**
     * Builds a new list of converted variables on every call; a body with no variables gives an
     * empty list.
     */
    public List<EsUserVariable> getUserVariables() {
        return EsUserVariable.list(thrift.getUserVariables());
    }

    public String getVideoStreamName() {
        return thrift.getVideoStreamName();
    }
}
