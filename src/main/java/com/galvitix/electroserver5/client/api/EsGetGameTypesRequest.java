/*
 * Request message tagged GetGameTypesRequest; this class sets no payload of its own.
 */
package com.galvitix.electroserver5.client.api;

import com.galvitix.electroserver5.client.api.helper.EsMessage;

public class EsGetGameTypesRequest extends EsMessage {

    public EsGetGameTypesRequest() {
        super(EsMessageType.GetGameTypesRequest);
    }
}
