/*
 * Request message tagged RegistryConnectToPreferredGatewayRequest; this class adds no payload
 * fields of its own.
 */
package com.galvitix.electroserver5.client.api;

import com.galvitix.electroserver5.client.api.helper.EsMessage;

public class EsRegistryConnectToPreferredGatewayRequest extends EsMessage {

    public EsRegistryConnectToPreferredGatewayRequest() {
        super(EsMessageType.RegistryConnectToPreferredGatewayRequest);
    }
}
