/*
 * Response message tagged CreateOrJoinGameResponse; this class adds no payload fields of its own.
 */
package com.galvitix.electroserver5.client.api;

import com.galvitix.electroserver5.client.api.helper.EsMessage;

public class EsCreateOrJoinGameResponse extends EsMessage {

    public EsCreateOrJoinGameResponse() {
        super(EsMessageType.CreateOrJoinGameResponse);
    }
}
