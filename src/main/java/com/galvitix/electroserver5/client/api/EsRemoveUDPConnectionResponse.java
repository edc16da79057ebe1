/*
 * Defines the remove-UDP-connection response, whose body is an empty Thrift struct with no
 * readable fields.
 */
package com.galvitix.electroserver5.client.api;

import com.galvitix.electroserver5.client.api.helper.EsMessage;

public class EsRemoveUDPConnectionResponse extends EsMessage {

    public EsRemoveUDPConnectionResponse() {
        super(EsMessageType.RemoveUDPConnectionResponse);
    }
}
