/*
 * Response message tagged PingResponse; this class sets no payload.
 */
package com.galvitix.electroserver5.client.api;

import com.galvitix.electroserver5.client.api.helper.EsMessage;

public class EsPingResponse extends EsMessage {

    public EsPingResponse() {
        super(EsMessageType.PingResponse);
    }
}
