/*
 * Event that reads a buddy's user name, a status action and an EsObject from its
 * ThriftBuddyStatusUpdateEvent payload.
 */
package com.galvitix.electroserver5.client.api;

import com.galvitix.electroserver5.client.api.helper.EsMessage;
import com.galvitix.electroserver5.client.api.thrift.ThriftBuddyStatusUpdateEvent;
import com.galvitix.electroserver5.client.extensions.api.value.EsObject;

public class EsBuddyStatusUpdateEvent extends EsMessage<ThriftBuddyStatusUpdateEvent> {

    public EsBuddyStatusUpdateEvent() {
        // The tag is BuddyStatusUpdatedEvent, spelled differently from this class name.
        super(EsMessageType.BuddyStatusUpdatedEvent, new ThriftBuddyStatusUpdateEvent());
    }

    public String getUserName() {
        return thrift.getUserName();
    }

    public EsBuddyStatusUpdateAction getAction() {
        return thrift.getAction();
    }

    /**
     * Returns an EsObject, not an EsObjectRO, which the inherited esObject helper builds from the
     * payload's stored form.
     */
    public EsObject getEsObject() {
        return esObject(thrift.getEsObject());
    }
}
