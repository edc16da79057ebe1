/*
 * Defines the update-room-variable request, whose body is an empty Thrift struct with no fields to
 * set.
 */
package com.galvitix.electroserver5.client.api;

import com.galvitix.electroserver5.client.api.helper.EsMessage;

public class EsUpdateRoomVariableRequest extends EsMessage {

    public EsUpdateRoomVariableRequest() {
        super(EsMessageType.UpdateRoomVariableRequest);
    }
}
