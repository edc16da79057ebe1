/*
 * Request message tagged AggregatePluginRequest; this class sets no payload of its own.
 */
package com.galvitix.electroserver5.client.api;

import com.galvitix.electroserver5.client.api.helper.EsMessage;

public class EsAggregatePluginRequest extends EsMessage {

    public EsAggregatePluginRequest() {
        super(EsMessageType.AggregatePluginRequest);
    }
}
