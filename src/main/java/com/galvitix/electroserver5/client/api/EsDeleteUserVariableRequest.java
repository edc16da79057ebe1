/*
 * Request message tagged DeleteUserVariableRequest; this class adds no payload fields of its own.
 */
package com.galvitix.electroserver5.client.api;

import com.galvitix.electroserver5.client.api.helper.EsMessage;

public class EsDeleteUserVariableRequest extends EsMessage {

    public EsDeleteUserVariableRequest() {
        super(EsMessageType.DeleteUserVariableRequest);
    }
}
