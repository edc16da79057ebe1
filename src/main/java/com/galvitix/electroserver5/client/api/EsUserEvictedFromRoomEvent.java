/*
 * Defines the user-evicted-from-room event, whose body is an empty Thrift struct with no readable
 * fields.
 */
package com.galvitix.electroserver5.client.api;

import com.galvitix.electroserver5.client.api.helper.EsMessage;

public class EsUserEvictedFromRoomEvent extends EsMessage {

    public EsUserEvictedFromRoomEvent() {
        super(EsMessageType.UserEvictedFromRoomEvent);
    }
}
