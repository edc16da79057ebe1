package com.galvitix.electroserver5.client.api.helper;

import com.galvitix.electroserver5.client.api.EsMessageType;

/** A message whose type indicator the client does not know. */
public class EsUnknownMessage extends EsMessage {

    public EsUnknownMessage() {
        super(EsMessageType.Unknown);
    }
}
