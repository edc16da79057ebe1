/*
 * Response tagged DHSharedModulusResponse that shares the ThriftDHNumber payload type with the
 * request and decodes its bytes on read.
 */
package com.galvitix.electroserver5.client.api;

import com.galvitix.electroserver5.client.api.helper.EsMessage;
import com.galvitix.electroserver5.client.api.thrift.ThriftDHNumber;

import java.math.BigInteger;

public class EsDHSharedModulusResponse extends EsMessage<ThriftDHNumber> {

    public EsDHSharedModulusResponse() {
        super(EsMessageType.DHSharedModulusResponse, new ThriftDHNumber());
    }

    public BigInteger getNumber() {
        // Each call constructs a new BigInteger, so two calls return equal but distinct objects.
        return new BigInteger(thrift.getNumber());
    }
}
