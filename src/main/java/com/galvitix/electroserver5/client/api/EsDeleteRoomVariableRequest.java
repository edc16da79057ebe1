/*
 * Request message tagged DeleteRoomVariableRequest; this class adds no payload fields of its own.
 */
package com.galvitix.electroserver5.client.api;

import com.galvitix.electroserver5.client.api.helper.EsMessage;

public class EsDeleteRoomVariableRequest extends EsMessage {

    public EsDeleteRoomVariableRequest() {
        super(EsMessageType.DeleteRoomVariableRequest);
    }
}
