/*
 * Defines the update-user-variable request, whose body is an empty Thrift struct with no fields to
 * set.
 */
package com.galvitix.electroserver5.client.api;

import com.galvitix.electroserver5.client.api.helper.EsMessage;

public class EsUpdateUserVariableRequest extends EsMessage {

    public EsUpdateUserVariableRequest() {
        super(EsMessageType.UpdateUserVariableRequest);
    }
}
