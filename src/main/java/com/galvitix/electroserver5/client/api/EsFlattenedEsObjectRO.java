package com.galvitix.electroserver5.client.api;

import com.galvitix.electroserver5.client.api.thrift.ThriftFlattenedEsObjectRO;

/** A read-only EsObject in the encoded form that EsObjectCodec writes, as messages carry it. */
public class EsFlattenedEsObjectRO {

    private byte[] encodedEntries;

    public byte[] getEncodedEntries() {
        return encodedEntries;
    }

    public void setEncodedEntries(byte[] encodedEntries) {
        this.encodedEntries = encodedEntries;
    }

    public ThriftFlattenedEsObjectRO toThrift() {
        return new ThriftFlattenedEsObjectRO().setEncodedEntries(encodedEntries);
    }

    public void fromThrift(ThriftFlattenedEsObjectRO thrift) {
        encodedEntries = thrift.getEncodedEntries();
    }
}
