/*
 * Request tagged DHInitiate, a shorter constant name than this class's; it has no payload.
 */
package com.galvitix.electroserver5.client.api;

import com.galvitix.electroserver5.client.api.helper.EsMessage;

public class EsDHInitiateKeyExchangeRequest extends EsMessage {

    public EsDHInitiateKeyExchangeRequest() {
        super(EsMessageType.DHInitiate);
    }
}
