/*
 * Request message tagged GetRoomsInZoneRequest; this class sets no payload of its own.
 */
package com.galvitix.electroserver5.client.api;

import com.galvitix.electroserver5.client.api.helper.EsMessage;

public class EsGetRoomsInZoneRequest extends EsMessage {

    public EsGetRoomsInZoneRequest() {
        super(EsMessageType.GetRoomsInZoneRequest);
    }
}
