/*
 * Response message tagged GetRoomsInZoneResponse; this class sets no payload of its own.
 */
package com.galvitix.electroserver5.client.api;

import com.galvitix.electroserver5.client.api.helper.EsMessage;

public class EsGetRoomsInZoneResponse extends EsMessage {

    public EsGetRoomsInZoneResponse() {
        super(EsMessageType.GetRoomsInZoneResponse);
    }
}
