/*
 * Request tagged PingRequest whose two setters put a ping request id and a session key into a
 * ThriftPingRequest payload.
 */
package com.galvitix.electroserver5.client.api;

import com.galvitix.electroserver5.client.api.helper.EsMessage;
import com.galvitix.electroserver5.client.api.thrift.ThriftPingRequest;

public class EsPingRequest extends EsMessage<ThriftPingRequest> {

    public EsPingRequest() {
        super(EsMessageType.PingRequest, new ThriftPingRequest());
    }

    public void setPingRequestId(int pingRequestId) {
        thrift.setPingRequestId(pingRequestId);
    }

    /**
     * Takes an int key, the same type EsRegisterUDPConnectionResponse returns from getSessionKey.
     */
    public void setSessionKey(int sessionKey) {
        thrift.setSessionKey(sessionKey);
    }
}
