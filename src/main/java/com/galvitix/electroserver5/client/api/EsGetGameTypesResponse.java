/*
 * Response message tagged GetGameTypesResponse; this class sets no payload of its own.
 */
package com.galvitix.electroserver5.client.api;

import com.galvitix.electroserver5.client.api.helper.EsMessage;

public class EsGetGameTypesResponse extends EsMessage {

    public EsGetGameTypesResponse() {
        super(EsMessageType.GetGameTypesResponse);
    }
}
