/*
 * Request message tagged GatewayKickUserRequest; this class sets no payload of its own.
 */
package com.galvitix.electroserver5.client.api;

import com.galvitix.electroserver5.client.api.helper.EsMessage;

public class EsGatewayKickUserRequest extends EsMessage {

    public EsGatewayKickUserRequest() {
        super(EsMessageType.GatewayKickUserRequest);
    }
}
