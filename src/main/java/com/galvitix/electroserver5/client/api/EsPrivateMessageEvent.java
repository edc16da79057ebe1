/*
 * Event message tagged PrivateMessageEvent; this class sets no payload of its own.
 */
package com.galvitix.electroserver5.client.api;

import com.galvitix.electroserver5.client.api.helper.EsMessage;

public class EsPrivateMessageEvent extends EsMessage {

    public EsPrivateMessageEvent() {
        super(EsMessageType.PrivateMessageEvent);
    }
}
