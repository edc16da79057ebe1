/*
 * Request message tagged JoinRoomRequest; this class sets no payload.
 */
package com.galvitix.electroserver5.client.api;

import com.galvitix.electroserver5.client.api.helper.EsMessage;

public class EsJoinRoomRequest extends EsMessage {

    public EsJoinRoomRequest() {
        super(EsMessageType.JoinRoomRequest);
    }
}
