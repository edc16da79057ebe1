/*
 * Response tagged ConnectionResponse that wraps a ThriftConnectionResponse payload. It lets the
 * success flag be read and written and the error type be written, and it exposes the protocol
 * configuration and server version.
 */
package com.galvitix.electroserver5.client.api;

import com.galvitix.electroserver5.client.api.helper.EsMessage;
import com.galvitix.electroserver5.client.api.thrift.ThriftConnectionResponse;
import com.galvitix.electroserver5.client.api.thrift.ThriftProtocolConfiguration;

public class EsConnectionResponse extends EsMessage<ThriftConnectionResponse> {

    public EsConnectionResponse() {
        super(EsMessageType.ConnectionResponse, new ThriftConnectionResponse());
    }

    public boolean isSuccessful() {
        return thrift.isSuccessful();
    }

    public void setSuccessful(boolean successful) {
        thrift.setSuccessful(successful);
    }

    public void setError(EsErrorType error) {
        thrift.setError(error);
    }

    /**
     * Returns the Thrift-generated configuration type as it is, so callers depend on that Thrift
     * class directly.
     */
    public ThriftProtocolConfiguration getProtocolConfiguration() {
        return thrift.getProtocolConfiguration();
    }

    public String getServerVersion() {
        return thrift.getServerVersion();
    }
}
