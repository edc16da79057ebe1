/*
 * Response tagged CrossDomainResponse, a constant name shorter than this class's name; it has no
 * payload.
 */
package com.galvitix.electroserver5.client.api;

import com.galvitix.electroserver5.client.api.helper.EsMessage;

public class EsCrossDomainPolicyResponse extends EsMessage {

    public EsCrossDomainPolicyResponse() {
        super(EsMessageType.CrossDomainResponse);
    }
}
