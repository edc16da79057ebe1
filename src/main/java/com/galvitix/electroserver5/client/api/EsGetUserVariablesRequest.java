/*
 * Request message tagged GetUserVariablesRequest; this class adds no payload fields of its own.
 */
package com.galvitix.electroserver5.client.api;

import com.galvitix.electroserver5.client.api.helper.EsMessage;

public class EsGetUserVariablesRequest extends EsMessage {

    public EsGetUserVariablesRequest() {
        super(EsMessageType.GetUserVariablesRequest);
    }
}
