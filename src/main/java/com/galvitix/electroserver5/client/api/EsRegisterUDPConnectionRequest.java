/*
 * Request tagged RegisterUDPConnectionRequest whose one setter puts a port number into its
 * payload; nothing here checks the port's range.
 */
package com.galvitix.electroserver5.client.api;

import com.galvitix.electroserver5.client.api.helper.EsMessage;
import com.galvitix.electroserver5.client.api.thrift.ThriftRegisterUDPConnectionRequest;

public class EsRegisterUDPConnectionRequest extends EsMessage<ThriftRegisterUDPConnectionRequest> {

    public EsRegisterUDPConnectionRequest() {
        super(EsMessageType.RegisterUDPConnectionRequest, new ThriftRegisterUDPConnectionRequest());
    }

    public void setPort(int port) {
        thrift.setPort(port);
    }
}
