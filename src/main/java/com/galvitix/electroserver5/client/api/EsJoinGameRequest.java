/*
 * Request message tagged JoinGameRequest; this class sets no payload.
 */
package com.galvitix.electroserver5.client.api;

import com.galvitix.electroserver5.client.api.helper.EsMessage;

public class EsJoinGameRequest extends EsMessage {

    public EsJoinGameRequest() {
        super(EsMessageType.JoinGameRequest);
    }
}
