package com.h5g.ugplib.util;

/** Base64 encoding, shared with the ElectroServer client's. */
public class Base64 extends com.galvitix.electroserver5.client.util.Base64 {

    public static String encode(byte[] bytes) {
        return encodeBytes(bytes);
    }
}
