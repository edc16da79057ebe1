/*
 * Response message tagged GetZonesResponse; this class sets no payload of its own.
 */
package com.galvitix.electroserver5.client.api;

import com.galvitix.electroserver5.client.api.helper.EsMessage;

public class EsGetZonesResponse extends EsMessage {

    public EsGetZonesResponse() {
        super(EsMessageType.GetZonesResponse);
    }
}
