/*
 * Event message tagged PublicMessageEvent; this class sets no payload of its own.
 */
package com.galvitix.electroserver5.client.api;

import com.galvitix.electroserver5.client.api.helper.EsMessage;

public class EsPublicMessageEvent extends EsMessage {

    public EsPublicMessageEvent() {
        super(EsMessageType.PublicMessageEvent);
    }
}
