/*
 * Request message tagged EvictUserFromRoomRequest; this class adds no payload fields of its own.
 */
package com.galvitix.electroserver5.client.api;

import com.galvitix.electroserver5.client.api.helper.EsMessage;

public class EsEvictUserFromRoomRequest extends EsMessage {

    public EsEvictUserFromRoomRequest() {
        super(EsMessageType.EvictUserFromRoomRequest);
    }
}
