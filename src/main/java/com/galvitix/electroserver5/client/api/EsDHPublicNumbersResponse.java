/*
 * Response tagged DHPublicNumbers that decodes a base and a prime from payload byte arrays into
 * BigIntegers.
 */
package com.galvitix.electroserver5.client.api;

import com.galvitix.electroserver5.client.api.helper.EsMessage;
import com.galvitix.electroserver5.client.api.thrift.ThriftDHPublicNumbersResponse;

import java.math.BigInteger;

public class EsDHPublicNumbersResponse extends EsMessage<ThriftDHPublicNumbersResponse> {

    public EsDHPublicNumbersResponse() {
        super(EsMessageType.DHPublicNumbers, new ThriftDHPublicNumbersResponse());
    }

    public BigInteger getBaseNumber() {
        // Bytes are read as big-endian two's complement, so {0x01, 0x00} gives 256 and {0xFF}
        // gives -1. An empty array throws NumberFormatException.
        return new BigInteger(thrift.getBaseNumber());
    }

    public BigInteger getPrimeNumber() {
        return new BigInteger(thrift.getPrimeNumber());
    }
}
