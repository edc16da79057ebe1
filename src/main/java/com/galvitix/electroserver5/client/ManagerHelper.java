package com.galvitix.electroserver5.client;

import com.galvitix.electroserver5.client.api.EsAddBuddiesResponse;
import com.galvitix.electroserver5.client.api.EsBuddyStatusUpdateEvent;
import com.galvitix.electroserver5.client.api.EsJoinRoomEvent;
import com.galvitix.electroserver5.client.api.EsJoinZoneEvent;
import com.galvitix.electroserver5.client.api.EsLeaveRoomEvent;
import com.galvitix.electroserver5.client.api.EsLeaveZoneEvent;
import com.galvitix.electroserver5.client.api.EsLoginResponse;
import com.galvitix.electroserver5.client.api.EsMessageType;
import com.galvitix.electroserver5.client.api.EsRemoveBuddiesResponse;
import com.galvitix.electroserver5.client.api.EsRoomListEntry;
import com.galvitix.electroserver5.client.api.EsRoomVariable;
import com.galvitix.electroserver5.client.api.EsRoomVariableUpdateEvent;
import com.galvitix.electroserver5.client.api.EsUpdateRoomDetailsEvent;
import com.galvitix.electroserver5.client.api.EsUserListEntry;
import com.galvitix.electroserver5.client.api.EsUserUpdateEvent;
import com.galvitix.electroserver5.client.api.EsUserVariable;
import com.galvitix.electroserver5.client.api.EsUserVariableUpdateAction;
import com.galvitix.electroserver5.client.api.EsUserVariableUpdateEvent;
import com.galvitix.electroserver5.client.api.EsZoneUpdateEvent;
import com.galvitix.electroserver5.client.extensions.api.value.EsObject;
import com.galvitix.electroserver5.client.extensions.api.value.EsObjectRO;
import com.galvitix.electroserver5.client.user.User;
import com.galvitix.electroserver5.client.user.UserManager;
import com.galvitix.electroserver5.client.zone.Room;
import com.galvitix.electroserver5.client.zone.Zone;
import com.galvitix.electroserver5.client.zone.ZoneManager;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps the client-side UserManager and ZoneManager in step with server events. setEs must be
 * called before any event arrives, since that is where every handler is registered and how the
 * engine is reached.
 */
public class ManagerHelper {

    private static final Logger log = LoggerFactory.getLogger(ManagerHelper.class);
    private ElectroServer es;
    private UserManager userManager = new UserManager();
    private ZoneManager zoneManager = new ZoneManager();

    /**
     * Registers listeners with the engine. These listeners are going to
     * maintain the <code>User</code> and <code>Room</code> map indexes.
     *
     */
    private void registerListeners() {
        // Each handler is named by string, so renaming any of the private methods below means
        // updating the matching argument here.
        this.es.getEngine().addEventListener(EsMessageType.LoginResponse, this, "onLoginResponse", EsLoginResponse.class, Integer.MAX_VALUE);

        this.es.getEngine().addEventListener(EsMessageType.JoinRoomEvent, this, "onJoinRoomEvent", EsJoinRoomEvent.class, Integer.MAX_VALUE);
        this.es.getEngine().addEventListener(EsMessageType.LeaveRoomEvent, this, "onLeaveRoomEvent", EsLeaveRoomEvent.class, Integer.MAX_VALUE);
        this.es.getEngine().addEventListener(EsMessageType.UserUpdateEvent, this, "onRoomUserUpdateEvent", EsUserUpdateEvent.class, Integer.MAX_VALUE);
        this.es.getEngine().addEventListener(EsMessageType.UpdateRoomDetailsEvent, this, "onUpdateRoomDetailsEvent", EsUpdateRoomDetailsEvent.class, Integer.MAX_VALUE);
        this.es.getEngine().addEventListener(EsMessageType.JoinZoneEvent, this, "onJoinZoneEvent", EsJoinZoneEvent.class, Integer.MAX_VALUE);
        this.es.getEngine().addEventListener(EsMessageType.LeaveZoneEvent, this, "onLeaveZoneEvent", EsLeaveZoneEvent.class, Integer.MAX_VALUE);
        this.es.getEngine().addEventListener(EsMessageType.ZoneUpdateEvent, this, "onZoneUpdateEvent", EsZoneUpdateEvent.class, Integer.MAX_VALUE);
        this.es.getEngine().addEventListener(EsMessageType.RoomVariableUpdateEvent, this, "onRoomVariableUpdateEvent", EsRoomVariableUpdateEvent.class, Integer.MAX_VALUE);
        this.es.getEngine().addEventListener(EsMessageType.UserVariableUpdateEvent, this, "onUserVariableUpdateEvent", EsUserVariableUpdateEvent.class, Integer.MAX_VALUE);
        this.es.getEngine().addEventListener(EsMessageType.BuddyStatusUpdatedEvent, this, "onBuddyStatusUpdatedEvent", EsBuddyStatusUpdateEvent.class, Integer.MAX_VALUE);
        this.es.getEngine().addEventListener(EsMessageType.AddBuddiesResponse, this, "onAddBuddiesResponse", EsAddBuddiesResponse.class, Integer.MAX_VALUE);
        this.es.getEngine().addEventListener(EsMessageType.RemoveBuddiesResponse, this, "onRemoveBuddiesResponse", EsRemoveBuddiesResponse.class, Integer.MAX_VALUE);
    }

    /**
     * Creates the current <code>User</code>.
     *
     * @param event the login response
     */
    private void onLoginResponse(EsLoginResponse event) {
        if (event.isSuccessful()) {
            User user = new User();
            user.setUserName(event.getUserName());
            user.setIsMe(true);
            // Each login variable is stored as a new EsObject filled from the event's read-only
            // one, not as the event object itself.
            for (String variableName : event.getUserVariables().keySet()) {
                EsObjectRO eo = event.getUserVariables().get(variableName);
                EsObject eo2 = new EsObject();
                eo2.addAll(eo);
                EsUserVariable userVariable = new EsUserVariable();
                userVariable.setName(variableName);
                userVariable.setValue(eo2);
                user.addUserVariable(userVariable);
            }
            this.userManager.addUser(user);

            // A buddy not yet seen in any room event is created with only its name. addBuddy runs
            // only for users not already flagged as buddies, so a user already flagged is not
            // added again.
            for (String buddyName : event.getBuddyListEntries().keySet()) {
                User buddy = this.getUserManager().userByName(buddyName);
                if (buddy == null) {
                    //need to put bare bones here in case the user didnt
                    //raise with any events
                    buddy = new User();
                    buddy.setUserName(buddyName);
                }
                EsObjectRO buddyVariable = event.getBuddyListEntries().get(buddyName);
                EsObject eo = new EsObject();
                eo.addAll(buddyVariable);
                buddy.setBuddyVariable(eo);
                if (!buddy.getIsBuddy()) {
                    this.getUserManager().addBuddy(buddy);
                }
            }
        }
    }

    /**
     * Adds a new <code>Room</code> to the <code>Zone</code> if it does not
     * already exist and adds the <code>User</code>s in the room to the
     * <code>Room</code>'s user list.
     *
     * The <code>User</code> object is going to be instantiated if it does not
     * already exist.
     *
     * @param event the event that is dispatched by the engine
     */
    private void onJoinRoomEvent(EsJoinRoomEvent event) {
        // The zone must already be known, because onJoinZoneEvent adds it and this handler does
        // not create one. An existing room keeps its identity and only its details are refreshed.
        Zone zone = this.zoneManager.zoneById(event.getZoneId());
        Room room = zone.roomById(event.getRoomId());
        if (room == null) {
            room = new Room();
            room.setId(event.getRoomId());
            room.setName(event.getRoomName());
            zone.addRoom(room);
        }
        room.setDescription(event.getRoomDescription());
        room.setHasPassword(event.isHasPassword());
        room.setCapacity(event.getCapacity());
        room.setIsHidden(event.isHidden());

        for (EsRoomVariable roomVariable : event.getRoomVariables()) {
            room.addRoomVariable(roomVariable);
        }

        // The room stores the User returned by addUser, and the entry's variables and video state
        // are merged into that object.
        for (EsUserListEntry userListEntry : event.getUsers()) {
            User user = new User();
            user.setUserName(userListEntry.getUserName());
            room.addUser(mergeUserListEntryToUser(userListEntry, userManager.addUser(user)));
        }
        zone.addJoinedRoom(room);
    }

    /**
     * Copies the details of a <code>EsUserListEntry</code> into an existing
     * <code>User</code> if both have the same user name.
     *
     * @param userListEntry <code>EsUserListEntry</code> bean that contains all
     * the user details, such as userVariables
     * @param user the user to update
     * @return the given <code>User</code>
     */
    private User mergeUserListEntryToUser(EsUserListEntry userListEntry, User user) {
        //are we really talking about this same user?
        if (!userListEntry.getUserName().equals(user.getUserName())) return user;

        // Reached only when the names match. Otherwise the user is returned unchanged.
        parseUserVariables(user, userListEntry.getUserVariables());
        user.setVideoStreamName(userListEntry.getVideoStreamName());
        user.setIsSendingVideo(userListEntry.isSendingVideo());
        return user;
    }

    /**
     * Creates a new <code>User</code>.
     *
     * @param userListEntry <code>EsUserListEntry</code> bean that contains all
     * the user details, such as userVariables
     * @return the new <code>User</code>
     */
    private User userListEntryToUser(EsUserListEntry userListEntry) {
        // Unlike mergeUserListEntryToUser, this always builds a fresh User and never consults the
        // UserManager.
        User user = new User();
        user.setUserName(userListEntry.getUserName());
        parseUserVariables(user, userListEntry.getUserVariables());
        user.setVideoStreamName(userListEntry.getVideoStreamName());
        user.setIsSendingVideo(userListEntry.isSendingVideo());
        return user;
    }

    /**
     * Adds all the user variables from the <code>List</code>
     * <<code>EsUserVariable</code>> to the <code>User</code>.
     *
     * @param user the user
     * @param userVariables the list of user variables that need to be added to
     * the user
     */
    private void parseUserVariables(User user, List<EsUserVariable> userVariables) {
        // Variables are added in list order, and an empty list leaves the user unchanged.
        for (EsUserVariable userVariable : userVariables) {
            user.addUserVariable(userVariable);
        }
    }

    /**
     * Removes the <code>Room</code> from the <code>Zone</code>'s joined rooms.
     *
     * All the <code>User</code>s of the room are removed from the
     * <code>UserManager</code>, and the room's users and room variables are
     * purged.
     *
     * @param event the event that is dispatched by the engine
     */
    private void onLeaveRoomEvent(EsLeaveRoomEvent event) {
        Zone zone = this.zoneManager.zoneById(event.getZoneId());
        if (zone != null) {
            Room room = zone.roomById(event.getRoomId());
            if (room != null) {
                // A room with no user collection is only removed from the joined rooms. Its
                // variables and user count are kept.
                if (room.getUsers() == null) {
                    zone.removeJoinedRoom(room);
                    return;
                }
                // The count is taken before the purge and is one less than the users held, so 4
                // users leave a count of 3.
                int userCount = room.getUsers().size() - 1;
                for (User user : room.getUsers()) {
                    // Users are removed from the UserManager by name, without checking other
                    // joined rooms.
                    userManager.removeUser(user.getUserName());
                }
                room.purgeUsers();
                room.purgeRoomVariables();
                room.setUserCount(userCount);
                zone.removeJoinedRoom(room);
            }
        }
    }

    /**
     * Adds, removes or updates a <code>User</code> in the <code>Room</code>'s
     * map index. The <code>User</code> object is going to be instantiated if
     * it is not already known.
     *
     * @param event the event that is dispatched by the engine
     */
    private void onRoomUserUpdateEvent(EsUserUpdateEvent event) {
        // Events for an unknown zone or room are ignored. An unknown user gets a new User, which
        // is kept only on AddUser; for the video actions it is dropped after the update.
        User user = userManager.userByName(event.getUserName());
        Zone zone = this.zoneManager.zoneById(event.getZoneId());
        if (zone != null) {
            Room room = zone.roomById(event.getRoomId());
            if (room != null) {
                if (user == null) {
                    user = new User();
                    user.setUserName(event.getUserName());
                }
                // Variables are applied before the action, so DeleteUser and the video actions
                // update them first as well.
                parseUserVariables(user, event.getUserVariables());
                switch (event.getAction()) {
                    case AddUser:
                        room.addUser(userManager.addUser(user));
                        break;
                    case DeleteUser:
                        userManager.removeUser(user.getUserName());//userManager could track rooms for this event
                        room.removeUser(event.getUserName());
                        break;
                    case SendingVideoStream:
                        user.setIsSendingVideo(true);
                        user.setVideoStreamName(event.getVideoStreamName());
                        break;
                    case StoppingVideoStream:
                        user.setIsSendingVideo(false);
                        user.setVideoStreamName(null);
                        break;
                }
            }
        }
    }

    /**
     * When the server sends out a <code>EsUpdateRoomDetailsEvent</code>, we
     * need to grab the event details and update the room. This method will be
     * called when that event happens, and then it will make the necessary
     * adjustments to the room that is affected.
     *
     * @param event the event that is dispatched by the engine
     */
    private void onUpdateRoomDetailsEvent(EsUpdateRoomDetailsEvent event) {
        Zone zone = this.zoneManager.zoneById(event.getZoneId());
        if (zone != null) {
            Room room = zone.roomById(event.getRoomId());
            if (room != null) {
                // Only the fields the event marks as updated are changed, and the others keep
                // their current values.
                if (event.isCapacityUpdated()) {
                    room.setCapacity(event.getCapacity());
                }
                if (event.isRoomDescriptionUpdated()) {
                    room.setDescription(event.getRoomDescription());
                }
                if (event.isHiddenUpdated()) {
                    room.setIsHidden(event.isHidden());
                }
                if (event.isHasPasswordUpdated()) {
                    room.setHasPassword(event.isHasPassword());
                }
                if (event.isRoomNameUpdated()) {
                    // The room is removed by id and added back after the new name is set, so the
                    // zone's map entry reflects the rename.
                    room.setName(event.getRoomName());
                    zone.removeRoom(room.getId());
                    zone.addRoom(room);//adds to the zone's room map
                }
            }
        }
    }

    /**
     * Creates the zone that the user joined if it does not exist and adds all
     * the provided rooms to that zone as new <code>Room</code> objects.
     *
     * @param event the event that is dispatched by the engine
     */
    private void onJoinZoneEvent(EsJoinZoneEvent event) {
        // An already known zone is reused, but each room entry still creates a new Room through
        // parseAndAddRoom.
        Zone zone = this.zoneManager.zoneById(event.getZoneId());
        if (zone == null) {
            zone = new Zone();
            zone.setId(event.getZoneId());
            zone.setName(event.getZoneName());
            this.zoneManager.addZone(zone);
        }
        for (EsRoomListEntry roomListEntry : event.getRooms()) {
            parseAndAddRoom(zone, roomListEntry);
        }
    }

    /**
     * Removes the <code>Zone</code> from the <code>ZoneManager</code>.
     *
     * @param event the event that is dispatched by the engine
     */
    private void onLeaveZoneEvent(EsLeaveZoneEvent event) {
        // Only the zone is removed here, and the UserManager is not touched.
        zoneManager.removeZone(event.getZoneId());
    }

    /**
     * Updates the <code>Room</code>'s and <code>Zone</code>'s index on the
     * events that indicate any changes to those.
     *
     * @param event the event that is dispatched by the engine
     */
    private void onZoneUpdateEvent(EsZoneUpdateEvent event) {
        Zone zone = this.zoneManager.zoneById(event.getZoneId());
        if (zone != null) {
            // The room is looked up before the switch and may be null, for example for AddRoom of
            // a new room.
            Room room = zone.roomById(event.getRoomId());
            switch (event.getAction()) {
                case AddRoom:
                    parseAndAddRoom(zone, event.getRoomListEntry());
                    break;
                case DeleteRoom:
                    zone.removeRoom(event.getRoomId());
                    break;
                case UpdateRoom:
                    // UpdateRoom changes only a known room. It takes the user count from the
                    // room list entry when one is present, else from getRoomCount.
                    if (room != null && event.getRoomListEntry() != null) {
                        room.setUserCount(event.getRoomListEntry().getUserCount());
                    } else if (room != null) {
                        room.setUserCount(event.getRoomCount());
                    }
            }
        }
    }

    /**
     * Creates a <code>Room</code> from a <code>EsRoomListEntry</code> and adds
     * it to the <code>Zone</code>'s map index.
     *
     * @param zone is the <code>Zone</code> that contains the
     * <code>Room</code>, needs to be instantiated
     * @param roomListEntry the <code>EsRoomListEntry</code> that contains the
     * information that is needed by the <code>Room</code> object
     */
    private void parseAndAddRoom(Zone zone, EsRoomListEntry roomListEntry) {
        // A new Room is built every time. Only the id, name, description, capacity, user count and
        // password flag are set here.
        Room room = new Room();
        room.setId(roomListEntry.getRoomId());
        room.setName(roomListEntry.getRoomName());
        room.setDescription(roomListEntry.getRoomDescription());
        room.setCapacity(roomListEntry.getCapacity());
        room.setUserCount(roomListEntry.getUserCount());
        room.setHasPassword(roomListEntry.isHasPassword());
        zone.addRoom(room);
    }

    /**
     * Creates, deletes or updates a room variable of the affected
     * <code>Room</code>.
     *
     * @param event the event that is dispatched by the engine
     */
    private void onRoomVariableUpdateEvent(EsRoomVariableUpdateEvent event) {
        Zone zone = this.zoneManager.zoneById(event.getZoneId());
        if (zone != null) {
            Room room = zone.roomById(event.getRoomId());
            if (room != null) {

                // An unknown name yields a new variable, which is stored only on VariableCreated.
                EsRoomVariable roomVariable = room.roomVariableByName(event.getName());
                if (roomVariable == null) {
                    roomVariable = new EsRoomVariable();
                }
                switch (event.getAction()) {
                    // Created on an existing name overwrites all four fields of the stored
                    // variable.
                    case VariableCreated:
                        roomVariable.setName(event.getName());
                        roomVariable.setValue(event.getValue());
                        roomVariable.setLocked(event.isLocked());
                        roomVariable.setPersistent(event.isPersistent());
                        room.addRoomVariable(roomVariable);
                        break;
                    case VariableDeleted:
                        room.removeRoomVariable(event.getName());
                        break;
                    case VariableUpdated:
                        // Only the changes the event flags are applied, and an update never
                        // changes the persistent flag.
                        if (event.isLockStatusChanged()) {
                            roomVariable.setLocked(event.isLocked());
                        }
                        if (event.isValueChanged()) {
                            roomVariable.setValue(event.getValue());
                        }
                }
            }
        }
    }

    /**
     * Creates, deletes or updates a user variable of the affected
     * <code>User</code>. An update of an unknown variable is treated as a
     * creation.
     *
     * @param event the event that is dispatched by the engine
     */
    private void onUserVariableUpdateEvent(EsUserVariableUpdateEvent event) {
        User user = this.userManager.userByName(event.getUserName());

        EsUserVariable tempUserVariable = event.getVariable();

        // The user must already be known to the UserManager, because this handler does not create
        // one.
        EsUserVariable userVariable = user.userVariableByName(tempUserVariable.getName());
        if (userVariable == null) {
            // An update of an unknown variable is handled as a creation. The action is rewritten
            // on the event object itself, so any later reader of this event sees VariableCreated.
            if (event.getAction() == EsUserVariableUpdateAction.VariableUpdated) {
                event.setAction(EsUserVariableUpdateAction.VariableCreated);
            }
            userVariable = tempUserVariable;
        }
        switch (event.getAction()) {
            case VariableCreated:
                user.addUserVariable(userVariable);
                break;
            case VariableDeleted:
                user.removeUserVariable(userVariable.getName());
                break;
            case VariableUpdated:
                // An update changes only the value of the stored variable.
                userVariable.setValue(tempUserVariable.getValue());
                break;
        }
    }

    /**
     * Marks the user as a buddy if needed and updates its logged-in state and
     * buddy variable.
     *
     * @param event the event that is dispatched by the engine
     */
    private void onBuddyStatusUpdatedEvent(EsBuddyStatusUpdateEvent event) {
        User user = this.userManager.userByName(event.getUserName());
        if (user == null) {
            user = new User();
            user.setUserName(event.getUserName());
        }
        // The value addBuddy returns replaces the local reference, so the status below is written
        // to that User.
        if (!user.getIsBuddy()) {
            user = this.userManager.addBuddy(user);
        }
        switch (event.getAction()) {
            case LoggedIn:
                user.setIsLoggedIn(true);
                // LoggedIn always sets the buddy variable, even to null. LoggedOut keeps the
                // previous one when the event carries none.
                user.setBuddyVariable(event.getEsObject());
                break;
            case LoggedOut:
                user.setIsLoggedIn(false);
                if (event.getEsObject() != null) {
                    user.setBuddyVariable(event.getEsObject());
                }
        }
    }

    /**
     * Adds each added buddy to the <code>UserManager</code>'s buddies.
     *
     * @param event the response that is dispatched by the engine
     */
    private void onAddBuddiesResponse(EsAddBuddiesResponse event) {
        // Each added name becomes a buddy, with a name-only User for names not yet known. Users
        // already flagged as buddies are skipped.
        for (String buddyName : event.getBuddiesAdded()) {
            User buddy = this.getUserManager().userByName(buddyName);
            if (buddy == null) {
                buddy = new User();
                buddy.setUserName(buddyName);
            }
            if (!buddy.getIsBuddy()) {
                this.getUserManager().addBuddy(buddy);
            }
        }
    }

    /**
     * Removes each known removed buddy from the <code>UserManager</code>'s
     * buddies.
     *
     * @param event the response that is dispatched by the engine
     */
    private void onRemoveBuddiesResponse(EsRemoveBuddiesResponse event) {
        // Names not known to the UserManager are skipped.
        for (String buddyName : event.getBuddiesRemoved()) {
            User buddy = this.getUserManager().userByName(buddyName);
            if (buddy != null) {
                this.getUserManager().removeBuddy(buddy);
            }
        }
    }

    /**
     * Gets the <code>UserManager</code>.
     *
     * @return the <code>UserManager</code>
     */
    public UserManager getUserManager() {
        return userManager;
    }

    /**
     * Sets the ElectroServer and registers the listeners with its engine.
     *
     * @param es the ElectroServer to set
     */
    public void setEs(ElectroServer es) {
        // Each call registers the full set of listeners again with the given ElectroServer's
        // engine.
        this.es = es;
        registerListeners();
    }

    /**
     * Gets the <code>ZoneManager</code>.
     *
     * @return the <code>ZoneManager</code>
     */
    public ZoneManager getZoneManager() {
        return zoneManager;
    }
}
