/*
 * Response message tagged GetUsersInRoomResponse; this class sets no payload of its own.
 */
package com.galvitix.electroserver5.client.api;

import com.galvitix.electroserver5.client.api.helper.EsMessage;

public class EsGetUsersInRoomResponse extends EsMessage {

    public EsGetUsersInRoomResponse() {
        super(EsMessageType.GetUsersInRoomResponse);
    }
}
