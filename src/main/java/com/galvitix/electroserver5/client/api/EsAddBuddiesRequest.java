/*
 * Request message tagged AddBuddiesRequest; this class sets no payload of its own.
 */
package com.galvitix.electroserver5.client.api;

import com.galvitix.electroserver5.client.api.helper.EsMessage;

public class EsAddBuddiesRequest extends EsMessage {

    public EsAddBuddiesRequest() {
        super(EsMessageType.AddBuddiesRequest);
    }
}
