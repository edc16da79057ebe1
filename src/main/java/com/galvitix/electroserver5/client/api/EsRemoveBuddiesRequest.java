/*
 * Request message tagged RemoveBuddiesRequest; this class sets no payload of its own.
 */
package com.galvitix.electroserver5.client.api;

import com.galvitix.electroserver5.client.api.helper.EsMessage;

public class EsRemoveBuddiesRequest extends EsMessage {

    public EsRemoveBuddiesRequest() {
        super(EsMessageType.RemoveBuddiesRequest);
    }
}
