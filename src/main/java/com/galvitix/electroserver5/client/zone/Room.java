/*
 * Mutable record of one room: id, name, description, flags, capacity and user count, plus users by
 * user name and room variables by variable name, each in first-added order. userCount is stored as
 * given and not counted from the users map, so the two can differ. The purge methods empty a map
 * but leave the room's other fields.
 */
package com.galvitix.electroserver5.client.zone;

import com.galvitix.electroserver5.client.api.EsRoomVariable;
import com.galvitix.electroserver5.client.user.User;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/** A room of a zone, with its users and room variables once joined. */
public class Room {

    private int id;
    private String name;
    private String description;
    private boolean hasPassword;
    private boolean isHidden;
    private int capacity;
    private int userCount;
    /**
     * Keyed by user name; adding the same name again replaces the User but keeps its place.
     */
    private final Map<String, User> users = new LinkedHashMap<String, User>();
    private final Map<String, EsRoomVariable> roomVariables = new LinkedHashMap<String, EsRoomVariable>();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setHasPassword(boolean hasPassword) {
        this.hasPassword = hasPassword;
    }

    public void setIsHidden(boolean isHidden) {
        this.isHidden = isHidden;
    }

    public int getCapacity() {
        return capacity;
    }

    public void setCapacity(int capacity) {
        this.capacity = capacity;
    }

    public void setUserCount(int userCount) {
        this.userCount = userCount;
    }

    public Collection<User> getUsers() {
        // A live view: it shows later additions, and removing through it removes from the room.
        return users.values();
    }

    public void addUser(User user) {
        users.put(user.getUserName(), user);
    }

    public void removeUser(String userName) {
        // A name not present leaves the map unchanged.
        users.remove(userName);
    }

    public void purgeUsers() {
        // Empties the users only; userCount keeps its last set value.
        users.clear();
    }

    public void addRoomVariable(EsRoomVariable roomVariable) {
        // Keyed by the variable's own name, so a later variable of the same name replaces the
        // earlier one.
        roomVariables.put(roomVariable.getName(), roomVariable);
    }

    public void removeRoomVariable(String name) {
        roomVariables.remove(name);
    }

    public EsRoomVariable roomVariableByName(String name) {
        // Gives null when no variable of that name is held.
        return roomVariables.get(name);
    }

    public void purgeRoomVariables() {
        roomVariables.clear();
    }
}
