/*
 * Response tagged RegisterUDPConnectionResponse that reads a success flag and a session key from
 * its ThriftRegisterUDPConnectionResponse payload.
 */
package com.galvitix.electroserver5.client.api;

import com.galvitix.electroserver5.client.api.helper.EsMessage;
import com.galvitix.electroserver5.client.api.thrift.ThriftRegisterUDPConnectionResponse;

public class EsRegisterUDPConnectionResponse extends EsMessage<ThriftRegisterUDPConnectionResponse> {

    public EsRegisterUDPConnectionResponse() {
        super(EsMessageType.RegisterUDPConnectionResponse, new ThriftRegisterUDPConnectionResponse());
    }

    public boolean isSuccessful() {
        return thrift.isSuccessful();
    }

    /**
     * Returns an int key, the type that setSessionKey takes on EsPingRequest and EsPluginRequest.
     */
    public int getSessionKey() {
        return thrift.getSessionKey();
    }
}
