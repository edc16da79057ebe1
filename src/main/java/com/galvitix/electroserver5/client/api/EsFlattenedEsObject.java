/*
 * Holds an encoded byte array and moves it to and from a ThriftFlattenedEsObject; toThrift builds
 * a new Thrift object on each call.
 */
package com.galvitix.electroserver5.client.api;

import com.galvitix.electroserver5.client.api.thrift.ThriftFlattenedEsObject;

/** An EsObject in the encoded form that EsObjectCodec writes, as messages carry it. */
public class EsFlattenedEsObject {

    /**
     * The getter and setter pass this same array reference without copying it, so edits a caller
     * makes to the array change this object's bytes.
     */
    private byte[] encodedEntries;

    public byte[] getEncodedEntries() {
        return encodedEntries;
    }

    public void setEncodedEntries(byte[] encodedEntries) {
        this.encodedEntries = encodedEntries;
    }

    public ThriftFlattenedEsObject toThrift() {
        return new ThriftFlattenedEsObject().setEncodedEntries(encodedEntries);
    }

    public void fromThrift(ThriftFlattenedEsObject thrift) {
        encodedEntries = thrift.getEncodedEntries();
    }
}
