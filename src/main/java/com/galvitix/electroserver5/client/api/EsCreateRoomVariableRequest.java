/*
 * Request message tagged CreateRoomVariableRequest; this class adds no payload fields of its own.
 */
package com.galvitix.electroserver5.client.api;

import com.galvitix.electroserver5.client.api.helper.EsMessage;

public class EsCreateRoomVariableRequest extends EsMessage {

    public EsCreateRoomVariableRequest() {
        super(EsMessageType.CreateRoomVariableRequest);
    }
}
