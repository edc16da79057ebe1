/*
 * Request message tagged GetServerLocalTimeRequest; this class adds no payload fields of its own.
 */
package com.galvitix.electroserver5.client.api;

import com.galvitix.electroserver5.client.api.helper.EsMessage;

public class EsGetServerLocalTimeRequest extends EsMessage {

    public EsGetServerLocalTimeRequest() {
        super(EsMessageType.GetServerLocalTimeRequest);
    }
}
