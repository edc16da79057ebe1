/*
 * Keeps zones by the id each has when added; adding a zone with the same id replaces the older
 * one, and an unknown id gives null.
 */
package com.galvitix.electroserver5.client.zone;

import java.util.HashMap;
import java.util.Map;

/** The zones the client has joined, by id. */
public class ZoneManager {

    private final Map<Integer, Zone> zones = new HashMap<Integer, Zone>();

    public void addZone(Zone zone) {
        zones.put(zone.getId(), zone);
    }

    public void removeZone(int zoneId) {
        zones.remove(zoneId);
    }

    public Zone zoneById(int zoneId) {
        return zones.get(zoneId);
    }
}
