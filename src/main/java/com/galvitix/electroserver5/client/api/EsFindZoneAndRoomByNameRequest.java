/*
 * Request message tagged FindZoneAndRoomByNameRequest; this class adds no payload fields of its
 * own.
 */
package com.galvitix.electroserver5.client.api;

import com.galvitix.electroserver5.client.api.helper.EsMessage;

public class EsFindZoneAndRoomByNameRequest extends EsMessage {

    public EsFindZoneAndRoomByNameRequest() {
        super(EsMessageType.FindZoneAndRoomByNameRequest);
    }
}
