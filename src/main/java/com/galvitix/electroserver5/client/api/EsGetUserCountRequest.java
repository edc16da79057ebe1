/*
 * Request message tagged GetUserCountRequest; this class sets no payload of its own.
 */
package com.galvitix.electroserver5.client.api;

import com.galvitix.electroserver5.client.api.helper.EsMessage;

public class EsGetUserCountRequest extends EsMessage {

    public EsGetUserCountRequest() {
        super(EsMessageType.GetUserCountRequest);
    }
}
