/*
 * Event message tagged IdleTimeoutWarningEvent; this class adds no payload fields of its own.
 */
package com.galvitix.electroserver5.client.api;

import com.galvitix.electroserver5.client.api.helper.EsMessage;

public class EsIdleTimeoutWarningEvent extends EsMessage {

    public EsIdleTimeoutWarningEvent() {
        super(EsMessageType.IdleTimeoutWarningEvent);
    }
}
