/*
 * Defines the update-room-details request, whose body is an empty Thrift struct with no fields to
 * set.
 */
package com.galvitix.electroserver5.client.api;

import com.galvitix.electroserver5.client.api.helper.EsMessage;

public class EsUpdateRoomDetailsRequest extends EsMessage {

    public EsUpdateRoomDetailsRequest() {
        super(EsMessageType.UpdateRoomDetailsRequest);
    }
}
