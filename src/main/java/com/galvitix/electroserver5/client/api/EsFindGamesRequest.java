/*
 * Request message tagged FindGamesRequest; this class sets no payload of its own.
 */
package com.galvitix.electroserver5.client.api;

import com.galvitix.electroserver5.client.api.helper.EsMessage;

public class EsFindGamesRequest extends EsMessage {

    public EsFindGamesRequest() {
        super(EsMessageType.FindGamesRequest);
    }
}
