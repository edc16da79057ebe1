/*
 * Response tagged GenericErrorResponse that reads an error type and extra data from its
 * ThriftGenericErrorResponse payload.
 */
package com.galvitix.electroserver5.client.api;

import com.galvitix.electroserver5.client.api.helper.EsMessage;
import com.galvitix.electroserver5.client.api.thrift.ThriftGenericErrorResponse;
import com.galvitix.electroserver5.client.extensions.api.value.EsObject;

public class EsGenericErrorResponse extends EsMessage<ThriftGenericErrorResponse> {

    public EsGenericErrorResponse() {
        super(EsMessageType.GenericErrorResponse, new ThriftGenericErrorResponse());
    }

    public EsErrorType getErrorType() {
        return thrift.getErrorType();
    }

    /**
     * Builds the EsObject on each call through the inherited esObject helper, from the payload's
     * stored extra data.
     */
    public EsObject getExtraData() {
        return esObject(thrift.getExtraData());
    }
}
