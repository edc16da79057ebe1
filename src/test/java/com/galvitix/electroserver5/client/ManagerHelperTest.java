/*
 * Tests that the client's user and zone managers follow the login answer and the events the server
 * pushes, keeping users, buddies, zones, rooms and their variables in step. Each test starts a
 * stub server, registers one listener for every message type, connects over BinaryTCP on loopback
 * and waits for the connection response. The stub sends an event, the engine handles it, and the
 * listener records its type in seen. await removes that record, and only then does the test read
 * the managers. Because await removes one record per call, every push is matched by exactly one
 * handled message.
 */
package com.galvitix.electroserver5.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.galvitix.electroserver5.client.api.EsBuddyStatusUpdateAction;
import com.galvitix.electroserver5.client.api.EsLoginRequest;
import com.galvitix.electroserver5.client.api.EsMessageType;
import com.galvitix.electroserver5.client.api.EsRoomListEntry;
import com.galvitix.electroserver5.client.api.EsRoomVariableUpdateAction;
import com.galvitix.electroserver5.client.api.EsUserUpdateAction;
import com.galvitix.electroserver5.client.api.EsUserVariableUpdateAction;
import com.galvitix.electroserver5.client.api.EsZoneUpdateAction;
import com.galvitix.electroserver5.client.api.helper.EsMessage;
import com.galvitix.electroserver5.client.api.thrift.ThriftBuddyNames;
import com.galvitix.electroserver5.client.api.thrift.ThriftBuddyStatusUpdateEvent;
import com.galvitix.electroserver5.client.api.thrift.ThriftFlattenedEsObject;
import com.galvitix.electroserver5.client.api.thrift.ThriftJoinRoomEvent;
import com.galvitix.electroserver5.client.api.thrift.ThriftJoinZoneEvent;
import com.galvitix.electroserver5.client.api.thrift.ThriftLeaveEvent;
import com.galvitix.electroserver5.client.api.thrift.ThriftLoginResponse;
import com.galvitix.electroserver5.client.api.thrift.ThriftRoomVariable;
import com.galvitix.electroserver5.client.api.thrift.ThriftRoomVariableUpdateEvent;
import com.galvitix.electroserver5.client.api.thrift.ThriftUpdateRoomDetailsEvent;
import com.galvitix.electroserver5.client.api.thrift.ThriftUserListEntry;
import com.galvitix.electroserver5.client.api.thrift.ThriftUserUpdateEvent;
import com.galvitix.electroserver5.client.api.thrift.ThriftUserVariable;
import com.galvitix.electroserver5.client.api.thrift.ThriftUserVariableUpdateEvent;
import com.galvitix.electroserver5.client.api.thrift.ThriftZoneUpdateEvent;
import com.galvitix.electroserver5.client.connection.AvailableConnection;
import com.galvitix.electroserver5.client.connection.TransportType;
import com.galvitix.electroserver5.client.extensions.api.value.EsObject;
import com.galvitix.electroserver5.client.server.Server;
import com.galvitix.electroserver5.client.user.User;
import com.galvitix.electroserver5.client.user.UserManager;
import com.galvitix.electroserver5.client.zone.Room;
import com.galvitix.electroserver5.client.zone.Zone;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.thrift.TBase;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stub.es.StubElectroServer;

public class ManagerHelperTest {

    /**
     * Stub server; the tests set its login answer and push events through it, and the client
     * connects to the port it reports.
     */
    private StubElectroServer stub;
    private ElectroServer es;
    /**
     * Types of handled messages, added by the listener and removed by await; a copy-on-write list,
     * so the adding and the removing need no shared lock.
     */
    private final List<EsMessageType> seen = new CopyOnWriteArrayList<>();

    @Before
    public void connect() throws Exception {
        stub = StubElectroServer.start(0);
        es = new ElectroServer();
        // Registered before connecting, so the ConnectionResponse is recorded too; the engine
        // finds the listener by the method name "on" and the EsMessage parameter type.
        for (EsMessageType t : EsMessageType.values()) {
            es.getEngine().addEventListener(t, this, "on", EsMessage.class);
        }
        // One server with a single BinaryTCP connection to the stub on loopback; the connection
        // carries the same server id "s" as the server it is added to.
        Server server = new Server("s");
        AvailableConnection c = new AvailableConnection("127.0.0.1", stub.port(), TransportType.BinaryTCP);
        c.setServerId("s");
        server.addAvailableConnection(c);
        es.getEngine().addServer(server);
        es.getEngine().connect(null, null);
        // Each test starts from a connection the stub has already answered.
        await(EsMessageType.ConnectionResponse);
    }

    @After
    public void close() {
        // The client is closed before the stub stops.
        es.getEngine().close();
        stub.stop();
    }

    private void on(EsMessage m) {
        seen.add(m.getMessageType());
    }

    /**
     * Polls every 10 ms and gives up when wait reaches 500, about 5 seconds in all. remove takes
     * out one record only, so two pushes of the same type need two awaits.
     */
    private void await(EsMessageType type) throws InterruptedException {
        for (int wait = 0; !seen.remove(type); wait++) {
            if (wait == 500) {
                throw new AssertionError("no " + type);
            }
            Thread.sleep(10);
        }
    }

    /** Pushes the event and waits until the client has handled it. */
    private void push(EsMessageType type, TBase body) throws InterruptedException {
        stub.push(type, body);
        await(type);
    }

    /**
     * Logs in as "me"; the answer is whatever the test last gave setLoginAnswer.
     */
    private void login() throws InterruptedException {
        EsLoginRequest login = new EsLoginRequest();
        login.setUserName("me");
        es.getEngine().send(login);
        await(EsMessageType.LoginResponse);
    }

    /**
     * Wraps text under the key "v" in the flattened form that Thrift events carry; the tests read
     * it back with getString("v").
     */
    private static ThriftFlattenedEsObject value(String text) {
        EsObject o = new EsObject();
        o.setString("v", text);
        return EsMessage.flatten(o);
    }

    @Test
    public void loginAndBuddyEventsKeepMeAndTheBuddies() throws Exception {
        // The login answer carries one user variable for "me" and one buddy, "ann", whose buddy
        // variable is "friend".
        stub.setLoginAnswer(new ThriftLoginResponse().setSuccessful(true).setUserName("me")
                .setUserVariables(Collections.singletonMap("level", value("3")))
                .setBuddyListEntries(Collections.singletonMap("ann", value("friend"))));
        login();
        UserManager users = es.getManagerHelper().getUserManager();
        assertEquals("3", users.userByName("me").userVariableByName("level").getValue().getString("v"));
        // The buddy is a User in the same manager as the logged-in user.
        User ann = users.userByName("ann");
        assertTrue(ann.getIsBuddy());
        assertEquals("friend", ann.getBuddyVariable().getString("v"));

        // The status update changes the User object already held in ann, so no second lookup is
        // needed.
        push(EsMessageType.BuddyStatusUpdatedEvent, new ThriftBuddyStatusUpdateEvent().setUserName("ann")
                .setAction(EsBuddyStatusUpdateAction.LoggedIn));
        assertTrue(ann.getIsLoggedIn());
        // The list also names a user the client does not know; the test still goes on, and ann is
        // both no longer a buddy and gone from the manager.
        push(EsMessageType.RemoveBuddiesResponse, new ThriftBuddyNames().setNames(Arrays.asList("ann", "nobody")));
        assertFalse(ann.getIsBuddy());
        assertNull(users.userByName("ann"));
        // Adding a buddy the client has never seen creates the user.
        push(EsMessageType.AddBuddiesResponse, new ThriftBuddyNames().setNames(Arrays.asList("bob")));
        assertTrue(users.userByName("bob").getIsBuddy());
    }

    @Test
    public void zoneAndRoomEventsKeepRoomsUsersAndVariablesInStep() throws Exception {
        login();
        UserManager users = es.getManagerHelper().getUserManager();
        // Joining a zone builds its rooms from the room list: zone 1 gets room 2, named "Hall".
        push(EsMessageType.JoinZoneEvent, new ThriftJoinZoneEvent().setZoneId(1).setZoneName("Lobby")
                .setRooms(Arrays.asList(new EsRoomListEntry().setRoomId(2).setRoomName("Hall"))));
        Zone zone = es.getManagerHelper().getZoneManager().zoneById(1);
        Room room = zone.roomById(2);
        assertEquals("Hall", room.getName());

        // The join names a room the zone already lists, with one room variable and one user "bob"
        // who has a user variable.
        push(EsMessageType.JoinRoomEvent, new ThriftJoinRoomEvent().setZoneId(1).setRoomId(2).setRoomName("Hall")
                .setRoomVariables(Arrays.asList(new ThriftRoomVariable().setName("topic").setValue(value("news"))))
                .setUsers(Arrays.asList(new ThriftUserListEntry().setUserName("bob")
                        .setUserVariables(Arrays.asList(new ThriftUserVariable().setName("x").setValue(value("1")))))));
        // The join fills in the existing Room rather than replacing it, and the room holds the
        // very User the UserManager returns for bob.
        assertSame(room, zone.roomById(2));
        assertSame(users.userByName("bob"), room.getUsers().iterator().next());
        assertEquals("1", users.userByName("bob").userVariableByName("x").getValue().getString("v"));

        // carl is added and bob deleted; afterwards the manager no longer knows bob and the room
        // has only carl.
        push(EsMessageType.UserUpdateEvent, new ThriftUserUpdateEvent().setZoneId(1).setRoomId(2).setUserName("carl")
                .setAction(EsUserUpdateAction.AddUser));
        push(EsMessageType.UserUpdateEvent, new ThriftUserUpdateEvent().setZoneId(1).setRoomId(2).setUserName("bob")
                .setAction(EsUserUpdateAction.DeleteUser));
        assertNull(users.userByName("bob"));
        assertEquals(1, room.getUsers().size());

        // With valueChanged set, the update replaces the variable's value, from "news" to
        // "sports".
        push(EsMessageType.RoomVariableUpdateEvent, new ThriftRoomVariableUpdateEvent().setZoneId(1).setRoomId(2)
                .setName("topic").setAction(EsRoomVariableUpdateAction.VariableUpdated).setValueChanged(true).setValue(value("sports")));
        assertEquals("sports", room.roomVariableByName("topic").getValue().getString("v"));
        // an update of a variable the user does not have yet creates it
        push(EsMessageType.UserVariableUpdateEvent, new ThriftUserVariableUpdateEvent().setUserName("carl")
                .setVariable(new ThriftUserVariable().setName("score").setValue(value("9")))
                .setAction(EsUserVariableUpdateAction.VariableUpdated));
        assertEquals("9", users.userByName("carl").userVariableByName("score").getValue().getString("v"));

        // Only the room name is flagged as updated, so the name changes while the capacity stays 0
        // despite the 50 sent.
        push(EsMessageType.UpdateRoomDetailsEvent, new ThriftUpdateRoomDetailsEvent().setZoneId(1).setRoomId(2)
                .setRoomNameUpdated(true).setRoomName("Big Hall").setCapacity(50));
        assertEquals("Big Hall", room.getName());
        assertEquals(0, room.getCapacity());
        // AddRoom puts a new room, "Annex" with id 5, into the zone.
        push(EsMessageType.ZoneUpdateEvent, new ThriftZoneUpdateEvent().setZoneId(1).setRoomId(5)
                .setAction(EsZoneUpdateAction.AddRoom).setRoomListEntry(new EsRoomListEntry().setRoomId(5).setRoomName("Annex")));
        assertEquals("Annex", zone.roomById(5).getName());
        // an update of a room this client does not know leaves the later zone updates working
        push(EsMessageType.ZoneUpdateEvent, new ThriftZoneUpdateEvent().setZoneId(1).setRoomId(9)
                .setAction(EsZoneUpdateAction.UpdateRoom).setRoomListEntry(new EsRoomListEntry().setRoomId(9).setUserCount(3)));
        // DeleteRoom removes room 5 again.
        push(EsMessageType.ZoneUpdateEvent, new ThriftZoneUpdateEvent().setZoneId(1).setRoomId(5).setAction(EsZoneUpdateAction.DeleteRoom));
        assertNull(zone.roomById(5));

        // Leaving the room empties its user list and room variables, and carl, who was only in
        // that room, is gone from the manager.
        push(EsMessageType.LeaveRoomEvent, new ThriftLeaveEvent().setZoneId(1).setRoomId(2));
        assertTrue(room.getUsers().isEmpty());
        assertNull(room.roomVariableByName("topic"));
        assertNull(users.userByName("carl"));
        // Leaving the zone removes it from the zone manager.
        push(EsMessageType.LeaveZoneEvent, new ThriftLeaveEvent().setZoneId(1));
        assertNull(es.getManagerHelper().getZoneManager().zoneById(1));
    }
}
