/*
 * Response message tagged GetServerLocalTimeResponse; this class adds no payload fields of its
 * own.
 */
package com.galvitix.electroserver5.client.api;

import com.galvitix.electroserver5.client.api.helper.EsMessage;

public class EsGetServerLocalTimeResponse extends EsMessage {

    public EsGetServerLocalTimeResponse() {
        super(EsMessageType.GetServerLocalTimeResponse);
    }
}
