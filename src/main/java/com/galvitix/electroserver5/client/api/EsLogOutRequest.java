/*
 * Request message tagged LogOutRequest; this class sets no payload.
 */
package com.galvitix.electroserver5.client.api;

import com.galvitix.electroserver5.client.api.helper.EsMessage;

public class EsLogOutRequest extends EsMessage {

    public EsLogOutRequest() {
        super(EsMessageType.LogOutRequest);
    }
}
