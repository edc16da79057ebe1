/*
 * Lists the ad trigger points, with a final entry that counts them.
 */
package com.h5g.high5casino;

enum AdEvent {
    AD_EVENT_TEST,
    AD_EVENT_COINSTORE,
    AD_EVENT_LOWCREDIT,
    AD_EVENT_HARVEST,
    NUM_AD_EVENTS
}
