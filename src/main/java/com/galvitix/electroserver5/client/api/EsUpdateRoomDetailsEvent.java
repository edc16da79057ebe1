/*
 * Reports changed room details. Each detail pairs a flag with a value, and each getter reads
 * straight from the Thrift body. A value getter returns whatever the body holds, whether or not
 * its flag is set, so callers check the flag first.
 */
package com.galvitix.electroserver5.client.api;

import com.galvitix.electroserver5.client.api.helper.EsMessage;
import com.galvitix.electroserver5.client.api.thrift.ThriftUpdateRoomDetailsEvent;

public class EsUpdateRoomDetailsEvent extends EsMessage<ThriftUpdateRoomDetailsEvent> {

    public EsUpdateRoomDetailsEvent() {
        super(EsMessageType.UpdateRoomDetailsEvent, new ThriftUpdateRoomDetailsEvent());
    }

    public int getZoneId() {
        return thrift.getZoneId();
    }

    public int getRoomId() {
        return thrift.getRoomId();
    }

    /**
     * Check this before trusting getCapacity, whose value is read from the body regardless.
     */
    public boolean isCapacityUpdated() {
        return thrift.isCapacityUpdated();
    }

    public int getCapacity() {
        return thrift.getCapacity();
    }

    /**
     * Check this before trusting getRoomDescription.
     */
    public boolean isRoomDescriptionUpdated() {
        return thrift.isRoomDescriptionUpdated();
    }

    public String getRoomDescription() {
        return thrift.getRoomDescription();
    }

    public boolean isHiddenUpdated() {
        return thrift.isHiddenUpdated();
    }

    public boolean isHidden() {
        return thrift.isHidden();
    }

    /**
     * The flag says whether the password state was sent; isHasPassword gives that state.
     */
    public boolean isHasPasswordUpdated() {
        return thrift.isHasPasswordUpdated();
    }

    public boolean isHasPassword() {
        return thrift.isHasPassword();
    }

    /**
     * Check this before trusting getRoomName.
     */
    public boolean isRoomNameUpdated() {
        return thrift.isRoomNameUpdated();
    }

    public String getRoomName() {
        return thrift.getRoomName();
    }
}
