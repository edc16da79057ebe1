/*
 * Response message tagged GetUserVariablesResponse; this class adds no payload fields of its own.
 */
package com.galvitix.electroserver5.client.api;

import com.galvitix.electroserver5.client.api.helper.EsMessage;

public class EsGetUserVariablesResponse extends EsMessage {

    public EsGetUserVariablesResponse() {
        super(EsMessageType.GetUserVariablesResponse);
    }
}
