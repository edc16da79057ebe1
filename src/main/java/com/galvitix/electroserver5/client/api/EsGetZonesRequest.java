/*
 * Request message tagged GetZonesRequest; this class sets no payload.
 */
package com.galvitix.electroserver5.client.api;

import com.galvitix.electroserver5.client.api.helper.EsMessage;

public class EsGetZonesRequest extends EsMessage {

    public EsGetZonesRequest() {
        super(EsMessageType.GetZonesRequest);
    }
}
