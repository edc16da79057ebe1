/*
 * Request message tagged PrivateMessageRequest; this class sets no payload of its own.
 */
package com.galvitix.electroserver5.client.api;

import com.galvitix.electroserver5.client.api.helper.EsMessage;

public class EsPrivateMessageRequest extends EsMessage {

    public EsPrivateMessageRequest() {
        super(EsMessageType.PrivateMessageRequest);
    }
}
