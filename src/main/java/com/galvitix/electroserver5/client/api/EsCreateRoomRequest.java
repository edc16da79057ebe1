/*
 * Request message tagged CreateRoomRequest; this class sets no payload of its own.
 */
package com.galvitix.electroserver5.client.api;

import com.galvitix.electroserver5.client.api.helper.EsMessage;

public class EsCreateRoomRequest extends EsMessage {

    public EsCreateRoomRequest() {
        super(EsMessageType.CreateRoomRequest);
    }
}
