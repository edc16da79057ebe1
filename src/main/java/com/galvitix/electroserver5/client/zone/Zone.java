/*
 * Holds a zone's id and name and two insertion-ordered maps of rooms by room id: every known room,
 * and the joined ones. The maps are separate, so a room added to or removed from one stays as it
 * was in the other.
 */
package com.galvitix.electroserver5.client.zone;

import java.util.LinkedHashMap;
import java.util.Map;

/** A zone with the rooms the client knows of and those it has joined. */
public class Zone {

    private int id;
    private String name;
    private final Map<Integer, Room> rooms = new LinkedHashMap<Integer, Room>();
    private final Map<Integer, Room> joinedRooms = new LinkedHashMap<Integer, Room>();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void addRoom(Room room) {
        // The key is the id the room has now; if its id changes later, it stays under the old key.
        rooms.put(room.getId(), room);
    }

    public void removeRoom(int roomId) {
        rooms.remove(roomId);
    }

    public Room roomById(int roomId) {
        return rooms.get(roomId);
    }

    public void addJoinedRoom(Room room) {
        joinedRooms.put(room.getId(), room);
    }

    public void removeJoinedRoom(Room room) {
        // Removes by the room's current id, so it finds the room only if that id is unchanged
        // since it was added.
        joinedRooms.remove(room.getId());
    }

}
