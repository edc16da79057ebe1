/*
 * Connection states, with ids taken from their ordinals.
 */
package com.h5g.ugplib.social;

public enum SocialState {
    SOCIAL_DISCONNECTED,
    SOCIAL_CONNECTING,
    SOCIAL_CONNECTED;

    public int id(){
        return this.ordinal();
    }
}
