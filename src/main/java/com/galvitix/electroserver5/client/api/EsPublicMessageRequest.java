/*
 * Request message tagged PublicMessageRequest; this class sets no payload of its own.
 */
package com.galvitix.electroserver5.client.api;

import com.galvitix.electroserver5.client.api.helper.EsMessage;

public class EsPublicMessageRequest extends EsMessage {

    public EsPublicMessageRequest() {
        super(EsMessageType.PublicMessageRequest);
    }
}
