/*
 * Request tagged DHSharedModulusRequest that stores one BigInteger as bytes in a ThriftDHNumber
 * payload.
 */
package com.galvitix.electroserver5.client.api;

import com.galvitix.electroserver5.client.api.helper.EsMessage;
import com.galvitix.electroserver5.client.api.thrift.ThriftDHNumber;

import java.math.BigInteger;

public class EsDHSharedModulusRequest extends EsMessage<ThriftDHNumber> {

    public EsDHSharedModulusRequest() {
        super(EsMessageType.DHSharedModulusRequest, new ThriftDHNumber());
    }

    public void setNumber(BigInteger number) {
        // toByteArray writes the minimal two's complement form, so 255 becomes {0x00, 0xFF} and
        // BigInteger(byte[]) restores 255. A null number throws NullPointerException.
        thrift.setNumber(number.toByteArray());
    }
}
