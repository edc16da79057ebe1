/*
 * Picture size choices, looked up by ordinal id.
 */
package com.h5g.ugplib.social.fb;

public enum FacebookPictureType {
    Square,
    HiRes;


    public static FacebookPictureType forId(int id){
        FacebookPictureType[] types = FacebookPictureType.values();
        // Any id of 2 or more falls back to Square; a negative id throws.
        return (id < types.length)? types[id] : Square;
    }
}
