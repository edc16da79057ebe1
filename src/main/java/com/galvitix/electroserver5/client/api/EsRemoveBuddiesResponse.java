/*
 * Response tagged RemoveBuddiesResponse, built on the same ThriftBuddyNames payload type as
 * EsAddBuddiesResponse.
 */
package com.galvitix.electroserver5.client.api;

import com.galvitix.electroserver5.client.api.helper.EsMessage;
import com.galvitix.electroserver5.client.api.thrift.ThriftBuddyNames;

import java.util.List;

public class EsRemoveBuddiesResponse extends EsMessage<ThriftBuddyNames> {

    public EsRemoveBuddiesResponse() {
        super(EsMessageType.RemoveBuddiesResponse, new ThriftBuddyNames());
    }

    /**
     * Reads the removed names from the payload created in the constructor.
     */
    public List<String> getBuddiesRemoved() {
        return thrift.getNames();
    }
}
