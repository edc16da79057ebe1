/*
 * Response tagged AddBuddiesResponse whose ThriftBuddyNames payload supplies the list of buddy
 * names the server reports as added.
 */
package com.galvitix.electroserver5.client.api;

import com.galvitix.electroserver5.client.api.helper.EsMessage;
import com.galvitix.electroserver5.client.api.thrift.ThriftBuddyNames;

import java.util.List;

public class EsAddBuddiesResponse extends EsMessage<ThriftBuddyNames> {

    public EsAddBuddiesResponse() {
        // Each instance gets a fresh ThriftBuddyNames payload, and getBuddiesAdded reads from it.
        super(EsMessageType.AddBuddiesResponse, new ThriftBuddyNames());
    }

    public List<String> getBuddiesAdded() {
        return thrift.getNames();
    }
}
