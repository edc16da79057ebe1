/*
 * Defines the remove-room-operator request, whose body is an empty Thrift struct with no fields to
 * set.
 */
package com.galvitix.electroserver5.client.api;

import com.galvitix.electroserver5.client.api.helper.EsMessage;

public class EsRemoveRoomOperatorRequest extends EsMessage {

    public EsRemoveRoomOperatorRequest() {
        super(EsMessageType.RemoveRoomOperatorRequest);
    }
}
