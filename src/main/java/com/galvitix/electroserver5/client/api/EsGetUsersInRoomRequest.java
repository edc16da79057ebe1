/*
 * Request message tagged GetUsersInRoomRequest; this class sets no payload of its own.
 */
package com.galvitix.electroserver5.client.api;

import com.galvitix.electroserver5.client.api.helper.EsMessage;

public class EsGetUsersInRoomRequest extends EsMessage {

    public EsGetUsersInRoomRequest() {
        super(EsMessageType.GetUsersInRoomRequest);
    }
}
