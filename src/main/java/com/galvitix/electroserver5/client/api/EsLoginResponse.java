/*
 * Response tagged LoginResponse that reads a success flag, the user name, user variables and buddy
 * list entries from its ThriftLoginResponse payload.
 */
package com.galvitix.electroserver5.client.api;

import com.galvitix.electroserver5.client.api.helper.EsMessage;
import com.galvitix.electroserver5.client.api.thrift.ThriftLoginResponse;
import com.galvitix.electroserver5.client.extensions.api.value.EsObjectRO;

import java.util.Map;

public class EsLoginResponse extends EsMessage<ThriftLoginResponse> {

    public EsLoginResponse() {
        super(EsMessageType.LoginResponse, new ThriftLoginResponse());
    }

    public boolean isSuccessful() {
        return thrift.isSuccessful();
    }

    public String getUserName() {
        return thrift.getUserName();
    }

    /**
     * Both maps pass through the inherited esObjects helper, keyed by String, and give EsObjectRO
     * values instead of the payload's stored form.
     */
    public Map<String, EsObjectRO> getUserVariables() {
        return esObjects(thrift.getUserVariables());
    }

    public Map<String, EsObjectRO> getBuddyListEntries() {
        return esObjects(thrift.getBuddyListEntries());
    }
}
