/*
 * Request tagged LoginRequest whose setters fill a ThriftLoginRequest with a user name, password,
 * client type and version, and a flattened EsObject. The shared secret has only a getter, so this
 * class never sets it.
 */
package com.galvitix.electroserver5.client.api;

import com.galvitix.electroserver5.client.api.helper.EsMessage;
import com.galvitix.electroserver5.client.api.thrift.ThriftLoginRequest;
import com.galvitix.electroserver5.client.extensions.api.value.EsObject;

public class EsLoginRequest extends EsMessage<ThriftLoginRequest> {

    public EsLoginRequest() {
        super(EsMessageType.LoginRequest, new ThriftLoginRequest());
    }

    public void setUserName(String userName) {
        thrift.setUserName(userName);
    }

    public void setPassword(String password) {
        thrift.setPassword(password);
    }

    public String getSharedSecret() {
        return thrift.getSharedSecret();
    }

    /**
     * Stores the output of the inherited flatten helper, not the EsObject passed in.
     */
    public void setEsObject(EsObject esObject) {
        thrift.setEsObject(flatten(esObject));
    }

    public void setClientType(String clientType) {
        thrift.setClientType(clientType);
    }

    public void setClientVersion(String clientVersion) {
        thrift.setClientVersion(clientVersion);
    }
}
