/*
 * Defines the remove-UDP-connection request, whose body is an empty Thrift struct with no fields
 * to set.
 */
package com.galvitix.electroserver5.client.api;

import com.galvitix.electroserver5.client.api.helper.EsMessage;

public class EsRemoveUDPConnectionRequest extends EsMessage {

    public EsRemoveUDPConnectionRequest() {
        super(EsMessageType.RemoveUDPConnectionRequest);
    }
}
