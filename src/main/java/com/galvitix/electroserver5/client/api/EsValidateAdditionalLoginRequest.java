/*
 * Defines the validate-additional-login request, whose body is an empty Thrift struct with no
 * fields to set.
 */
package com.galvitix.electroserver5.client.api;

import com.galvitix.electroserver5.client.api.helper.EsMessage;

public class EsValidateAdditionalLoginRequest extends EsMessage {

    public EsValidateAdditionalLoginRequest() {
        super(EsMessageType.ValidateAdditionalLoginRequest);
    }
}
