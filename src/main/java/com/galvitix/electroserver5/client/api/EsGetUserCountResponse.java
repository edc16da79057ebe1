/*
 * Response message tagged GetUserCountResponse; this class sets no payload of its own.
 */
package com.galvitix.electroserver5.client.api;

import com.galvitix.electroserver5.client.api.helper.EsMessage;

public class EsGetUserCountResponse extends EsMessage {

    public EsGetUserCountResponse() {
        super(EsMessageType.GetUserCountResponse);
    }
}
