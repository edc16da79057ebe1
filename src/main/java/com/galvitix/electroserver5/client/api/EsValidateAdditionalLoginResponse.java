/*
 * Defines the validate-additional-login response, whose body is an empty Thrift struct with no
 * readable fields.
 */
package com.galvitix.electroserver5.client.api;

import com.galvitix.electroserver5.client.api.helper.EsMessage;

public class EsValidateAdditionalLoginResponse extends EsMessage {

    public EsValidateAdditionalLoginResponse() {
        super(EsMessageType.ValidateAdditionalLoginResponse);
    }
}
