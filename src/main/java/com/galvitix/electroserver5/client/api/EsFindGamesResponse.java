/*
 * Response message tagged FindGamesResponse; this class sets no payload of its own.
 */
package com.galvitix.electroserver5.client.api;

import com.galvitix.electroserver5.client.api.helper.EsMessage;

public class EsFindGamesResponse extends EsMessage {

    public EsFindGamesResponse() {
        super(EsMessageType.FindGamesResponse);
    }
}
