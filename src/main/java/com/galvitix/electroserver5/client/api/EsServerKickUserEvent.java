/*
 * Defines the server kick event, whose body is an empty Thrift struct with no fields.
 */
package com.galvitix.electroserver5.client.api;

import com.galvitix.electroserver5.client.api.helper.EsMessage;

public class EsServerKickUserEvent extends EsMessage {

    public EsServerKickUserEvent() {
        super(EsMessageType.ServerKickUserEvent);
    }
}
