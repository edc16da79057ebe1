/*
 * Request tagged CreateOrJoinGameRequest, a constant named differently from this class.
 */
package com.galvitix.electroserver5.client.api;

import com.galvitix.electroserver5.client.api.helper.EsMessage;

public class EsQuickJoinGameRequest extends EsMessage {

    public EsQuickJoinGameRequest() {
        super(EsMessageType.CreateOrJoinGameRequest);
    }
}
