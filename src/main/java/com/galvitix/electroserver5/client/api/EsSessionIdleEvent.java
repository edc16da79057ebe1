/*
 * Defines the session idle event, whose body is an empty Thrift struct with no fields.
 */
package com.galvitix.electroserver5.client.api;

import com.galvitix.electroserver5.client.api.helper.EsMessage;

public class EsSessionIdleEvent extends EsMessage {

    public EsSessionIdleEvent() {
        super(EsMessageType.SessionIdleEvent);
    }
}
