/*
 * Request message tagged AddRoomOperatorRequest; this class adds no payload fields of its own.
 */
package com.galvitix.electroserver5.client.api;

import com.galvitix.electroserver5.client.api.helper.EsMessage;

public class EsAddRoomOperatorRequest extends EsMessage {

    public EsAddRoomOperatorRequest() {
        super(EsMessageType.AddRoomOperatorRequest);
    }
}
