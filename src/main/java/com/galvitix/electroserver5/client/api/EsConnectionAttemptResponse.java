/*
 * Response tagged ConnectionAttemptResponse whose setters fill a ThriftConnectionAttemptResponse
 * payload with a success flag, a connection id and an error type.
 */
package com.galvitix.electroserver5.client.api;

import com.galvitix.electroserver5.client.api.helper.EsMessage;
import com.galvitix.electroserver5.client.api.thrift.ThriftConnectionAttemptResponse;

public class EsConnectionAttemptResponse extends EsMessage<ThriftConnectionAttemptResponse> {

    public EsConnectionAttemptResponse() {
        super(EsMessageType.ConnectionAttemptResponse, new ThriftConnectionAttemptResponse());
    }

    public boolean isSuccessful() {
        return thrift.isSuccessful();
    }

    public void setSuccessful(boolean successful) {
        thrift.setSuccessful(successful);
    }

    /**
     * The connection id and the error can be written but not read back through this class; only
     * the success flag has a getter.
     */
    public void setConnectionId(int connectionId) {
        thrift.setConnectionId(connectionId);
    }

    public void setError(EsErrorType error) {
        thrift.setError(error);
    }
}
