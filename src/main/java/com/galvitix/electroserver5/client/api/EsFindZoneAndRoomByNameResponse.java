/*
 * Response message tagged FindZoneAndRoomByNameResponse; this class adds no payload fields of its
 * own.
 */
package com.galvitix.electroserver5.client.api;

import com.galvitix.electroserver5.client.api.helper.EsMessage;

public class EsFindZoneAndRoomByNameResponse extends EsMessage {

    public EsFindZoneAndRoomByNameResponse() {
        super(EsMessageType.FindZoneAndRoomByNameResponse);
    }
}
