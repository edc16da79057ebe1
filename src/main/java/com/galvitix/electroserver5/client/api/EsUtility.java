/*
 * Keeps the fixed translation tables between message types, their short indicator numbers and the
 * message classes that represent them, all built once in a static initializer when the class is
 * first used. Two maps hold the same indicator and type pairs in opposite directions, so
 * getMessageType turns a number into a type and getMessageTypeIndicator turns a type back into its
 * number. A third map links a type to its message class and is read through getApiClass. A caller
 * holding only an indicator therefore calls getMessageType first and passes the result to
 * getApiClass. Nothing in this class changes the maps after initialization.
 */
package com.galvitix.electroserver5.client.api;

import com.galvitix.electroserver5.client.api.helper.EsMessage;

import java.util.HashMap;

/**
 * All state is static and set up when the class is initialized. Static field initializers and the
 * static block run in textual order, so the three maps are created before the block fills them.
 */
public class EsUtility {

    /**
     * A compile-time constant: classes that read VERSION get the literal copied in when they are
     * compiled, so a change here only reaches them once they are recompiled as well.
     */
    public static final String VERSION = "5.4.3";
    /**
     * Type to message class. Every type given a class in the static block also has an indicator,
     * but several indicated types have no class here, and lookups for those return null.
     */
    private static HashMap<EsMessageType, Class<? extends EsMessage>> messageTypeToApiClass = new HashMap<EsMessageType, Class<? extends EsMessage>>();
    /**
     * Indicator to type. Keys are boxed Short values compared with equals and hashCode, so any
     * short with the same value finds the entry, including values above 127 such as 144 that Short
     * does not cache.
     */
    private static HashMap<Short, EsMessageType> messageTypeIndicatorToMessageType = new HashMap<Short, EsMessageType>();
    /**
     * Type to indicator, the exact inverse of the map above. The static block fills the two pair
     * by pair; editing one without the other breaks the round trip through getMessageType and
     * getMessageTypeIndicator.
     */
    private static HashMap<EsMessageType, Short> messageTypeToMessageTypeIndicator = new HashMap<EsMessageType, Short>();

	static {
		
		// Each entry follows the same steps: box the number in a local Short, then put it into
		// both maps. The int literal is narrowed to Short by the compiler only because it is a
		// constant in short range; a value outside -32768 to 32767 would not compile. Indicator
		// values must stay distinct: a second put with the same number would replace the earlier
		// type in messageTypeIndicatorToMessageType, while the inverse map would keep both types
		// pointing at that number.
		Short crossDomainRequestIndicator= 60;
		messageTypeIndicatorToMessageType.put(crossDomainRequestIndicator, EsMessageType.CrossDomainRequest);
		messageTypeToMessageTypeIndicator.put(EsMessageType.CrossDomainRequest, crossDomainRequestIndicator);

		Short createRoomRequestIndicator= 81;
		messageTypeIndicatorToMessageType.put(createRoomRequestIndicator, EsMessageType.CreateRoomRequest);
		messageTypeToMessageTypeIndicator.put(EsMessageType.CreateRoomRequest, createRoomRequestIndicator);

		Short joinRoomRequestIndicator= 74;
		messageTypeIndicatorToMessageType.put(joinRoomRequestIndicator, EsMessageType.JoinRoomRequest);
		messageTypeToMessageTypeIndicator.put(EsMessageType.JoinRoomRequest, joinRoomRequestIndicator);

		Short loginRequestIndicator= 76;
		messageTypeIndicatorToMessageType.put(loginRequestIndicator, EsMessageType.LoginRequest);
		messageTypeToMessageTypeIndicator.put(EsMessageType.LoginRequest, loginRequestIndicator);

		Short logOutRequestIndicator= 108;
		messageTypeIndicatorToMessageType.put(logOutRequestIndicator, EsMessageType.LogOutRequest);
		messageTypeToMessageTypeIndicator.put(EsMessageType.LogOutRequest, logOutRequestIndicator);

		Short validateAdditionalLoginRequestIndicator= 37;
		messageTypeIndicatorToMessageType.put(validateAdditionalLoginRequestIndicator, EsMessageType.ValidateAdditionalLoginRequest);
		messageTypeToMessageTypeIndicator.put(EsMessageType.ValidateAdditionalLoginRequest, validateAdditionalLoginRequestIndicator);

		Short validateAdditionalLoginResponseIndicator= 38;
		messageTypeIndicatorToMessageType.put(validateAdditionalLoginResponseIndicator, EsMessageType.ValidateAdditionalLoginResponse);
		messageTypeToMessageTypeIndicator.put(EsMessageType.ValidateAdditionalLoginResponse, validateAdditionalLoginResponseIndicator);

		// Public and private message requests (80 and 112) and the events with similar names (97
		// and 114) are four separate types. Each is given its own class in the class map, so none
		// of them shares a number or a class with another.
		Short publicMessageRequestIndicator= 80;
		messageTypeIndicatorToMessageType.put(publicMessageRequestIndicator, EsMessageType.PublicMessageRequest);
		messageTypeToMessageTypeIndicator.put(EsMessageType.PublicMessageRequest, publicMessageRequestIndicator);

		Short privateMessageRequestIndicator= 112;
		messageTypeIndicatorToMessageType.put(privateMessageRequestIndicator, EsMessageType.PrivateMessageRequest);
		messageTypeToMessageTypeIndicator.put(EsMessageType.PrivateMessageRequest, privateMessageRequestIndicator);

		Short leaveRoomRequestIndicator= 118;
		messageTypeIndicatorToMessageType.put(leaveRoomRequestIndicator, EsMessageType.LeaveRoomRequest);
		messageTypeToMessageTypeIndicator.put(EsMessageType.LeaveRoomRequest, leaveRoomRequestIndicator);

		// Room variables use three separate request types: create at 110, update at 111 and delete
		// at 78. RoomVariableUpdateEvent has its own number, 113, and each of the four has a class
		// entry.
		Short createRoomVariableRequestIndicator= 110;
		messageTypeIndicatorToMessageType.put(createRoomVariableRequestIndicator, EsMessageType.CreateRoomVariableRequest);
		messageTypeToMessageTypeIndicator.put(EsMessageType.CreateRoomVariableRequest, createRoomVariableRequestIndicator);

		Short deleteRoomVariableRequestIndicator= 78;
		messageTypeIndicatorToMessageType.put(deleteRoomVariableRequestIndicator, EsMessageType.DeleteRoomVariableRequest);
		messageTypeToMessageTypeIndicator.put(EsMessageType.DeleteRoomVariableRequest, deleteRoomVariableRequestIndicator);

		Short updateRoomVariableRequestIndicator= 111;
		messageTypeIndicatorToMessageType.put(updateRoomVariableRequestIndicator, EsMessageType.UpdateRoomVariableRequest);
		messageTypeToMessageTypeIndicator.put(EsMessageType.UpdateRoomVariableRequest, updateRoomVariableRequestIndicator);

		Short getZonesRequestIndicator= 115;
		messageTypeIndicatorToMessageType.put(getZonesRequestIndicator, EsMessageType.GetZonesRequest);
		messageTypeToMessageTypeIndicator.put(EsMessageType.GetZonesRequest, getZonesRequestIndicator);

		Short getRoomsInZoneRequestIndicator= 116;
		messageTypeIndicatorToMessageType.put(getRoomsInZoneRequestIndicator, EsMessageType.GetRoomsInZoneRequest);
		messageTypeToMessageTypeIndicator.put(EsMessageType.GetRoomsInZoneRequest, getRoomsInZoneRequestIndicator);

		Short updateRoomDetailsRequest = 104;
		messageTypeIndicatorToMessageType.put(updateRoomDetailsRequest, EsMessageType.UpdateRoomDetailsRequest);
		messageTypeToMessageTypeIndicator.put(EsMessageType.UpdateRoomDetailsRequest, updateRoomDetailsRequest);

		Short addRoomOperatorRequest = 65;
		messageTypeIndicatorToMessageType.put(addRoomOperatorRequest, EsMessageType.AddRoomOperatorRequest);
		messageTypeToMessageTypeIndicator.put(EsMessageType.AddRoomOperatorRequest, addRoomOperatorRequest);

		Short removeRoomOperatorRequest = 66;
		messageTypeIndicatorToMessageType.put(removeRoomOperatorRequest, EsMessageType.RemoveRoomOperatorRequest);
		messageTypeToMessageTypeIndicator.put(EsMessageType.RemoveRoomOperatorRequest, removeRoomOperatorRequest);

		Short findZoneAndRoomByNameRequest = 68;
		messageTypeIndicatorToMessageType.put(findZoneAndRoomByNameRequest, EsMessageType.FindZoneAndRoomByNameRequest);
		messageTypeToMessageTypeIndicator.put(EsMessageType.FindZoneAndRoomByNameRequest, findZoneAndRoomByNameRequest);

		Short getUsersInRoomRequest = 107;
		messageTypeIndicatorToMessageType.put(getUsersInRoomRequest, EsMessageType.GetUsersInRoomRequest);
		messageTypeToMessageTypeIndicator.put(EsMessageType.GetUsersInRoomRequest, getUsersInRoomRequest);

		Short deleteUserVariableRequest = 72;
		messageTypeIndicatorToMessageType.put(deleteUserVariableRequest, EsMessageType.DeleteUserVariableRequest);
		messageTypeToMessageTypeIndicator.put(EsMessageType.DeleteUserVariableRequest, deleteUserVariableRequest);

		Short updateUserVariableRequest = 73;
		messageTypeIndicatorToMessageType.put(updateUserVariableRequest, EsMessageType.UpdateUserVariableRequest);
		messageTypeToMessageTypeIndicator.put(EsMessageType.UpdateUserVariableRequest, updateUserVariableRequest);

		Short addBuddiesRequest = 75;
		messageTypeIndicatorToMessageType.put(addBuddiesRequest, EsMessageType.AddBuddiesRequest);
		messageTypeToMessageTypeIndicator.put(EsMessageType.AddBuddiesRequest, addBuddiesRequest);

		Short removeBuddiesRequest = 77;
		messageTypeIndicatorToMessageType.put(removeBuddiesRequest, EsMessageType.RemoveBuddiesRequest);
		messageTypeToMessageTypeIndicator.put(EsMessageType.RemoveBuddiesRequest, removeBuddiesRequest);

		Short evictUserFromRoomRequest = 83;
		messageTypeIndicatorToMessageType.put(evictUserFromRoomRequest, EsMessageType.EvictUserFromRoomRequest);
		messageTypeToMessageTypeIndicator.put(EsMessageType.EvictUserFromRoomRequest, evictUserFromRoomRequest);

		Short getUserCountRequest = 48;
		messageTypeIndicatorToMessageType.put(getUserCountRequest, EsMessageType.GetUserCountRequest);
		messageTypeToMessageTypeIndicator.put(EsMessageType.GetUserCountRequest, getUserCountRequest);

		// PluginRequest (67) and AggregatePluginRequest (51) are distinct types with distinct
		// classes. Events with similar names sit at 102 and 71.
		Short pluginRequest = 67;
		messageTypeIndicatorToMessageType.put(pluginRequest, EsMessageType.PluginRequest);
		messageTypeToMessageTypeIndicator.put(EsMessageType.PluginRequest, pluginRequest);

		// The local names here speak of quick join, but the stored constant is
		// CreateOrJoinGameRequest. Only the enum constant and the number 40 matter to the lookups,
		// and the same holds for the response stored at 95.
		Short quickJoinGameRequest = 40;
		messageTypeIndicatorToMessageType.put(quickJoinGameRequest, EsMessageType.CreateOrJoinGameRequest);
		messageTypeToMessageTypeIndicator.put(EsMessageType.CreateOrJoinGameRequest, quickJoinGameRequest);

		Short joinGameRequest = 52;
		messageTypeIndicatorToMessageType.put(joinGameRequest, EsMessageType.JoinGameRequest);
		messageTypeToMessageTypeIndicator.put(EsMessageType.JoinGameRequest, joinGameRequest);

		Short findGamesRequest = 42;
		messageTypeIndicatorToMessageType.put(findGamesRequest, EsMessageType.FindGamesRequest);
		messageTypeToMessageTypeIndicator.put(EsMessageType.FindGamesRequest, findGamesRequest);

		Short getUserVariablesRequest = 43;
		messageTypeIndicatorToMessageType.put(getUserVariablesRequest, EsMessageType.GetUserVariablesRequest);
		messageTypeToMessageTypeIndicator.put(EsMessageType.GetUserVariablesRequest, getUserVariablesRequest);

		Short aggregatePluginRequest = 51;
		messageTypeIndicatorToMessageType.put(aggregatePluginRequest, EsMessageType.AggregatePluginRequest);
		messageTypeToMessageTypeIndicator.put(EsMessageType.AggregatePluginRequest, aggregatePluginRequest);

		Short getServerLocalTimeRequest = 45;
		messageTypeIndicatorToMessageType.put(getServerLocalTimeRequest, EsMessageType.GetServerLocalTimeRequest);
		messageTypeToMessageTypeIndicator.put(EsMessageType.GetServerLocalTimeRequest, getServerLocalTimeRequest);

		Short getGameTypesRequest = 3;
		messageTypeIndicatorToMessageType.put(getGameTypesRequest, EsMessageType.GetGameTypesRequest);
		messageTypeToMessageTypeIndicator.put(EsMessageType.GetGameTypesRequest, getGameTypesRequest);

		Short connectionResponse = 99;
		messageTypeIndicatorToMessageType.put(connectionResponse, EsMessageType.ConnectionResponse);
		messageTypeToMessageTypeIndicator.put(EsMessageType.ConnectionResponse, connectionResponse);

		Short crossDomainResponse = 62;
		messageTypeIndicatorToMessageType.put(crossDomainResponse, EsMessageType.CrossDomainResponse);
		messageTypeToMessageTypeIndicator.put(EsMessageType.CrossDomainResponse, crossDomainResponse);

		// LoginRequest is 76 and LoginResponse is 109, so a response number cannot be computed
		// from its request number. Only the map gives it.
		Short loginResponse = 109;
		messageTypeIndicatorToMessageType.put(loginResponse, EsMessageType.LoginResponse);
		messageTypeToMessageTypeIndicator.put(EsMessageType.LoginResponse, loginResponse);

		Short getZonesResponse = 98;
		messageTypeIndicatorToMessageType.put(getZonesResponse, EsMessageType.GetZonesResponse);
		messageTypeToMessageTypeIndicator.put(EsMessageType.GetZonesResponse, getZonesResponse);

		Short getRoomsInZoneResponse = 100;
		messageTypeIndicatorToMessageType.put(getRoomsInZoneResponse, EsMessageType.GetRoomsInZoneResponse);
		messageTypeToMessageTypeIndicator.put(EsMessageType.GetRoomsInZoneResponse, getRoomsInZoneResponse);

		Short genericErrorResponse = 101;
		messageTypeIndicatorToMessageType.put(genericErrorResponse, EsMessageType.GenericErrorResponse);
		messageTypeToMessageTypeIndicator.put(EsMessageType.GenericErrorResponse, genericErrorResponse);

		Short findZoneAndRoomByNameResponse = 103;
		messageTypeIndicatorToMessageType.put(findZoneAndRoomByNameResponse, EsMessageType.FindZoneAndRoomByNameResponse);
		messageTypeToMessageTypeIndicator.put(EsMessageType.FindZoneAndRoomByNameResponse, findZoneAndRoomByNameResponse);

		Short getUsersInRoomResponse = 70;
		messageTypeIndicatorToMessageType.put(getUsersInRoomResponse, EsMessageType.GetUsersInRoomResponse);
		messageTypeToMessageTypeIndicator.put(EsMessageType.GetUsersInRoomResponse, getUsersInRoomResponse);

		Short getUserCountResponse = 49;
		messageTypeIndicatorToMessageType.put(getUserCountResponse, EsMessageType.GetUserCountResponse);
		messageTypeToMessageTypeIndicator.put(EsMessageType.GetUserCountResponse, getUserCountResponse);

		Short quickJoinGameResponse = 95;
		messageTypeIndicatorToMessageType.put(quickJoinGameResponse, EsMessageType.CreateOrJoinGameResponse);
		messageTypeToMessageTypeIndicator.put(EsMessageType.CreateOrJoinGameResponse, quickJoinGameResponse);

		Short findGamesResponse = 41;
		messageTypeIndicatorToMessageType.put(findGamesResponse, EsMessageType.FindGamesResponse);
		messageTypeToMessageTypeIndicator.put(EsMessageType.FindGamesResponse, findGamesResponse);

		Short getUserVariablesResponse = 61;
		messageTypeIndicatorToMessageType.put(getUserVariablesResponse, EsMessageType.GetUserVariablesResponse);
		messageTypeToMessageTypeIndicator.put(EsMessageType.GetUserVariablesResponse, getUserVariablesResponse);

		Short addBuddiesResponse = 92;
		messageTypeIndicatorToMessageType.put(addBuddiesResponse, EsMessageType.AddBuddiesResponse);
		messageTypeToMessageTypeIndicator.put(EsMessageType.AddBuddiesResponse, addBuddiesResponse);

		Short removeBuddiesResponse = 47;
		messageTypeIndicatorToMessageType.put(removeBuddiesResponse, EsMessageType.RemoveBuddiesResponse);
		messageTypeToMessageTypeIndicator.put(EsMessageType.RemoveBuddiesResponse, removeBuddiesResponse);

		Short getServerLocalTimeResponse = 44;
		messageTypeIndicatorToMessageType.put(getServerLocalTimeResponse, EsMessageType.GetServerLocalTimeResponse);
		messageTypeToMessageTypeIndicator.put(EsMessageType.GetServerLocalTimeResponse, getServerLocalTimeResponse);

		Short getGameTypesResponse = 4;
		messageTypeIndicatorToMessageType.put(getGameTypesResponse, EsMessageType.GetGameTypesResponse);
		messageTypeToMessageTypeIndicator.put(EsMessageType.GetGameTypesResponse, getGameTypesResponse);

		// Event entries start here. Events share one number space with requests and responses, so
		// a new value must differ from every indicator in the block, not just from the other
		// events.
		Short publicMessageEvent = 97;
		messageTypeIndicatorToMessageType.put(publicMessageEvent, EsMessageType.PublicMessageEvent);
		messageTypeToMessageTypeIndicator.put(EsMessageType.PublicMessageEvent, publicMessageEvent);

		Short privateMessageEvent = 114;
		messageTypeIndicatorToMessageType.put(privateMessageEvent, EsMessageType.PrivateMessageEvent);
		messageTypeToMessageTypeIndicator.put(EsMessageType.PrivateMessageEvent, privateMessageEvent);

		Short sessionIdleEvent = 105;
		messageTypeIndicatorToMessageType.put(sessionIdleEvent, EsMessageType.SessionIdleEvent);
		messageTypeToMessageTypeIndicator.put(EsMessageType.SessionIdleEvent, sessionIdleEvent);

		Short joinRoomEvent = 82;
		messageTypeIndicatorToMessageType.put(joinRoomEvent, EsMessageType.JoinRoomEvent);
		messageTypeToMessageTypeIndicator.put(EsMessageType.JoinRoomEvent, joinRoomEvent);

		Short joinZoneEvent = 90;
		messageTypeIndicatorToMessageType.put(joinZoneEvent, EsMessageType.JoinZoneEvent);
		messageTypeToMessageTypeIndicator.put(EsMessageType.JoinZoneEvent, joinZoneEvent);

		Short userUpdateEvent = 85;
		messageTypeIndicatorToMessageType.put(userUpdateEvent, EsMessageType.UserUpdateEvent);
		messageTypeToMessageTypeIndicator.put(EsMessageType.UserUpdateEvent, userUpdateEvent);

		Short zoneUpdateEvent = 86;
		messageTypeIndicatorToMessageType.put(zoneUpdateEvent, EsMessageType.ZoneUpdateEvent);
		messageTypeToMessageTypeIndicator.put(EsMessageType.ZoneUpdateEvent, zoneUpdateEvent);

		Short leaveRoomEvent = 87;
		messageTypeIndicatorToMessageType.put(leaveRoomEvent, EsMessageType.LeaveRoomEvent);
		messageTypeToMessageTypeIndicator.put(EsMessageType.LeaveRoomEvent, leaveRoomEvent);

		Short leaveZoneEvent = 88;
		messageTypeIndicatorToMessageType.put(leaveZoneEvent, EsMessageType.LeaveZoneEvent);
		messageTypeToMessageTypeIndicator.put(EsMessageType.LeaveZoneEvent, leaveZoneEvent);

		Short roomVariableUpdateEvent = 113;
		messageTypeIndicatorToMessageType.put(roomVariableUpdateEvent, EsMessageType.RoomVariableUpdateEvent);
		messageTypeToMessageTypeIndicator.put(EsMessageType.RoomVariableUpdateEvent, roomVariableUpdateEvent);

		Short updateRoomDetailsEvent = 69;
		messageTypeIndicatorToMessageType.put(updateRoomDetailsEvent, EsMessageType.UpdateRoomDetailsEvent);
		messageTypeToMessageTypeIndicator.put(EsMessageType.UpdateRoomDetailsEvent, updateRoomDetailsEvent);

		Short buddyStatusUpdatedEvent = 79;
		messageTypeIndicatorToMessageType.put(buddyStatusUpdatedEvent, EsMessageType.BuddyStatusUpdatedEvent);
		messageTypeToMessageTypeIndicator.put(EsMessageType.BuddyStatusUpdatedEvent, buddyStatusUpdatedEvent);

		Short userEvictedFromRoomEvent = 84;
		messageTypeIndicatorToMessageType.put(userEvictedFromRoomEvent, EsMessageType.UserEvictedFromRoomEvent);
		messageTypeToMessageTypeIndicator.put(EsMessageType.UserEvictedFromRoomEvent, userEvictedFromRoomEvent);

		Short userVariableUpdateEvent = 89;
		messageTypeIndicatorToMessageType.put(userVariableUpdateEvent, EsMessageType.UserVariableUpdateEvent);
		messageTypeToMessageTypeIndicator.put(EsMessageType.UserVariableUpdateEvent, userVariableUpdateEvent);

		Short pluginMessageEvent = 102;
		messageTypeIndicatorToMessageType.put(pluginMessageEvent, EsMessageType.PluginMessageEvent);
		messageTypeToMessageTypeIndicator.put(EsMessageType.PluginMessageEvent, pluginMessageEvent);

		Short aggregatePluginMessageEvent = 71;
		messageTypeIndicatorToMessageType.put(aggregatePluginMessageEvent, EsMessageType.AggregatePluginMessageEvent);
		messageTypeToMessageTypeIndicator.put(EsMessageType.AggregatePluginMessageEvent, aggregatePluginMessageEvent);

		// The local name and the constant differ. The number 50 is stored for
		// RegistryConnectToPreferredGatewayRequest, which the class map links to
		// EsRegistryConnectToPreferredGatewayRequest.
		Short updatePreferredGatewayRequest = 50;
		messageTypeIndicatorToMessageType.put(updatePreferredGatewayRequest, EsMessageType.RegistryConnectToPreferredGatewayRequest);
		messageTypeToMessageTypeIndicator.put(EsMessageType.RegistryConnectToPreferredGatewayRequest, updatePreferredGatewayRequest);

		// DisconnectedEvent (122) has an indicator but no class entry, so
		// getApiClass(EsMessageType.DisconnectedEvent) returns null. The same holds for
		// GatewayStartupExceptionsMessage, RegistryLoginResponse and RegistryConnectionResponse,
		// which follow.
		Short disconnectEvent = 122;
		messageTypeIndicatorToMessageType.put(disconnectEvent, EsMessageType.DisconnectedEvent);
		messageTypeToMessageTypeIndicator.put(EsMessageType.DisconnectedEvent, disconnectEvent);

		Short gatewayStartupExceptionsMessage = 35;
		messageTypeIndicatorToMessageType.put(gatewayStartupExceptionsMessage, EsMessageType.GatewayStartupExceptionsMessage);
		messageTypeToMessageTypeIndicator.put(EsMessageType.GatewayStartupExceptionsMessage, gatewayStartupExceptionsMessage);

		Short registryLoginResponse = 121;
		messageTypeIndicatorToMessageType.put(registryLoginResponse, EsMessageType.RegistryLoginResponse);
		messageTypeToMessageTypeIndicator.put(EsMessageType.RegistryLoginResponse, registryLoginResponse);

		Short registryConnectionResponse = 33;
		messageTypeIndicatorToMessageType.put(registryConnectionResponse, EsMessageType.RegistryConnectionResponse);
		messageTypeToMessageTypeIndicator.put(EsMessageType.RegistryConnectionResponse, registryConnectionResponse);

		Short gatewayKickUserRequestIndicator = 94;
		messageTypeIndicatorToMessageType.put(gatewayKickUserRequestIndicator, EsMessageType.GatewayKickUserRequest);
		messageTypeToMessageTypeIndicator.put(EsMessageType.GatewayKickUserRequest, gatewayKickUserRequestIndicator);

		// ServerKickUserEvent takes 1. With 0 and 2 near the end and 3 and 4 for the game type
		// messages, every value from 0 to 4 is in use.
		Short serverKickUserEvent = 1;
		messageTypeIndicatorToMessageType.put(serverKickUserEvent, EsMessageType.ServerKickUserEvent);
		messageTypeToMessageTypeIndicator.put(EsMessageType.ServerKickUserEvent, serverKickUserEvent);

		Short udpBackchannelEvent = 63;
		messageTypeIndicatorToMessageType.put(udpBackchannelEvent, EsMessageType.UdpBackchannelEvent);
		messageTypeToMessageTypeIndicator.put(EsMessageType.UdpBackchannelEvent, udpBackchannelEvent);

		// Unknown is registered like any other type, so getMessageType((short) 117) returns
		// Unknown, while an unregistered number such as 5 returns null. Neither Unknown nor
		// UdpBackchannelEvent above has a class entry, so getApiClass gives null for both.
		Short unknownEvent = 117;
		messageTypeIndicatorToMessageType.put(unknownEvent, EsMessageType.Unknown);
		messageTypeToMessageTypeIndicator.put(EsMessageType.Unknown, unknownEvent);

		// The run from 144 to 151 holds the Rtmp types. None of them is given a class in
		// messageTypeToApiClass, so getApiClass returns null for each.
		Short rtmpPlayVideo = 144;
		messageTypeIndicatorToMessageType.put(rtmpPlayVideo, EsMessageType.RtmpPlayVideo);
		messageTypeToMessageTypeIndicator.put(EsMessageType.RtmpPlayVideo, rtmpPlayVideo);

		Short rtmpEventResponse = 145;
		messageTypeIndicatorToMessageType.put(rtmpEventResponse, EsMessageType.RtmpEventResponse);
		messageTypeToMessageTypeIndicator.put(EsMessageType.RtmpEventResponse, rtmpEventResponse);

		Short rtmpRecordVideo = 146;
		messageTypeIndicatorToMessageType.put(rtmpRecordVideo, EsMessageType.RtmpRecordVideo);
		messageTypeToMessageTypeIndicator.put(EsMessageType.RtmpRecordVideo, rtmpRecordVideo);

		Short rtmpPublishVideo = 147;
		messageTypeIndicatorToMessageType.put(rtmpPublishVideo, EsMessageType.RtmpPublishVideo);
		messageTypeToMessageTypeIndicator.put(EsMessageType.RtmpPublishVideo, rtmpPublishVideo);

		Short rtmpUnpublishVideo = 148;
		messageTypeIndicatorToMessageType.put(rtmpUnpublishVideo, EsMessageType.RtmpUnpublishVideo);
		messageTypeToMessageTypeIndicator.put(EsMessageType.RtmpUnpublishVideo, rtmpUnpublishVideo);

		Short rtmpAppendVideo = 149;
		messageTypeIndicatorToMessageType.put(rtmpAppendVideo, EsMessageType.RtmpAppendVideo);
		messageTypeToMessageTypeIndicator.put(EsMessageType.RtmpAppendVideo, rtmpAppendVideo);

		Short rtmpStreamingStart = 150;
		messageTypeIndicatorToMessageType.put(rtmpStreamingStart, EsMessageType.RtmpStreamingStart);
		messageTypeToMessageTypeIndicator.put(EsMessageType.RtmpStreamingStart, rtmpStreamingStart);

		Short rtmpStreamingStop = 151;
		messageTypeIndicatorToMessageType.put(rtmpStreamingStop, EsMessageType.RtmpStreamingStop);
		messageTypeToMessageTypeIndicator.put(EsMessageType.RtmpStreamingStop, rtmpStreamingStop);

		// The numbers 152 to 155 hold the key exchange messages. Their classes carry longer names
		// than the constants: DHInitiate maps to EsDHInitiateKeyExchangeRequest, and
		// DHPublicNumbers maps to EsDHPublicNumbersResponse.
		Short dhInitiate = 152;
		messageTypeIndicatorToMessageType.put(dhInitiate, EsMessageType.DHInitiate);
		messageTypeToMessageTypeIndicator.put(EsMessageType.DHInitiate, dhInitiate);

		Short dhPublicNumbers = 153;
		messageTypeIndicatorToMessageType.put(dhPublicNumbers, EsMessageType.DHPublicNumbers);
		messageTypeToMessageTypeIndicator.put(EsMessageType.DHPublicNumbers, dhPublicNumbers);

		Short dhSharedModulusRequest = 154;
		messageTypeIndicatorToMessageType.put(dhSharedModulusRequest, EsMessageType.DHSharedModulusRequest);
		messageTypeToMessageTypeIndicator.put(EsMessageType.DHSharedModulusRequest, dhSharedModulusRequest);

		Short dhSharedModulusResponse = 155;
		messageTypeIndicatorToMessageType.put(dhSharedModulusResponse, EsMessageType.DHSharedModulusResponse);
		messageTypeToMessageTypeIndicator.put(EsMessageType.DHSharedModulusResponse, dhSharedModulusResponse);

		// EncryptionStateChange (156) is paired with EsEncryptionStateChangeEvent.
		// ConnectionAttemptResponse (157) and ConnectionClosedEvent (158), which follow, also have
		// classes, unlike the Rtmp run before them.
		Short encryptionStateChange = 156;
		messageTypeIndicatorToMessageType.put(encryptionStateChange, EsMessageType.EncryptionStateChange);
		messageTypeToMessageTypeIndicator.put(EsMessageType.EncryptionStateChange, encryptionStateChange);

		Short connectionAttemptResponse = 157;
		messageTypeIndicatorToMessageType.put(connectionAttemptResponse, EsMessageType.ConnectionAttemptResponse);
		messageTypeToMessageTypeIndicator.put(EsMessageType.ConnectionAttemptResponse, connectionAttemptResponse);

		Short connectionClosedEvent = 158;
		messageTypeIndicatorToMessageType.put(connectionClosedEvent, EsMessageType.ConnectionClosedEvent);
		messageTypeToMessageTypeIndicator.put(EsMessageType.ConnectionClosedEvent, connectionClosedEvent);

		// UDP registration uses 53 and 54, but removal uses 57 for the request and 46 for the
		// response. A response number therefore cannot be found by adding one to its request
		// number.
		Short registerUDPConnectionRequest = 53;
		messageTypeIndicatorToMessageType.put(registerUDPConnectionRequest, EsMessageType.RegisterUDPConnectionRequest);
		messageTypeToMessageTypeIndicator.put(EsMessageType.RegisterUDPConnectionRequest, registerUDPConnectionRequest);

		Short registerUDPConnectionResponse = 54;
		messageTypeIndicatorToMessageType.put(registerUDPConnectionResponse, EsMessageType.RegisterUDPConnectionResponse);
		messageTypeToMessageTypeIndicator.put(EsMessageType.RegisterUDPConnectionResponse, registerUDPConnectionResponse);

		Short removeUDPConnectionRequest = 57;
		messageTypeIndicatorToMessageType.put(removeUDPConnectionRequest, EsMessageType.RemoveUDPConnectionRequest);
		messageTypeToMessageTypeIndicator.put(EsMessageType.RemoveUDPConnectionRequest, removeUDPConnectionRequest);

		Short removeUDPConnectionResponse = 46;
		messageTypeIndicatorToMessageType.put(removeUDPConnectionResponse, EsMessageType.RemoveUDPConnectionResponse);
		messageTypeToMessageTypeIndicator.put(EsMessageType.RemoveUDPConnectionResponse, removeUDPConnectionResponse);

		// Indicator 55 is PingRequest and 56 is PingResponse, in both maps. getApiClass then gives
		// EsPingRequest for 55 and EsPingResponse for 56.
		Short pingRequest = 55;
		messageTypeIndicatorToMessageType.put(pingRequest, EsMessageType.PingRequest);
		messageTypeToMessageTypeIndicator.put(EsMessageType.PingRequest, pingRequest);

		Short pingResponse = 56;
		messageTypeIndicatorToMessageType.put(pingResponse, EsMessageType.PingResponse);
		messageTypeToMessageTypeIndicator.put(EsMessageType.PingResponse, pingResponse);

		// 0 is a real indicator here, so a zero short does not mean that no type applies:
		// getMessageType((short) 0) returns IdleTimeoutWarningEvent.
		Short idleTimeoutWarningEvent = 0;
		messageTypeIndicatorToMessageType.put(idleTimeoutWarningEvent, EsMessageType.IdleTimeoutWarningEvent);
		messageTypeToMessageTypeIndicator.put(EsMessageType.IdleTimeoutWarningEvent, idleTimeoutWarningEvent);

		// The entry is stored under the constant MarkGatewayClientLoggedInMessage even though the
		// local name ends in Event. It has no class entry below.
		Short markGatewayClientLoggedInEvent = 2;
		messageTypeIndicatorToMessageType.put(markGatewayClientLoggedInEvent, EsMessageType.MarkGatewayClientLoggedInMessage);
		messageTypeToMessageTypeIndicator.put(EsMessageType.MarkGatewayClientLoggedInMessage, markGatewayClientLoggedInEvent);

		// Class entries are independent of the indicator maps, and their order does not matter.
		// Each put replaces any earlier class for the same type. For the full path from an
		// indicator to a class to work, a new message type needs an entry in all three maps.
		messageTypeToApiClass.put(EsMessageType.UserUpdateEvent, EsUserUpdateEvent.class);
		messageTypeToApiClass.put(EsMessageType.RegisterUDPConnectionResponse, EsRegisterUDPConnectionResponse.class);
		messageTypeToApiClass.put(EsMessageType.AddBuddiesResponse, EsAddBuddiesResponse.class);
		messageTypeToApiClass.put(EsMessageType.SessionIdleEvent, EsSessionIdleEvent.class);
		messageTypeToApiClass.put(EsMessageType.LoginResponse, EsLoginResponse.class);
		messageTypeToApiClass.put(EsMessageType.LeaveRoomRequest, EsLeaveRoomRequest.class);
		messageTypeToApiClass.put(EsMessageType.LogOutRequest, EsLogOutRequest.class);
		messageTypeToApiClass.put(EsMessageType.RegisterUDPConnectionRequest, EsRegisterUDPConnectionRequest.class);
		messageTypeToApiClass.put(EsMessageType.GenericErrorResponse, EsGenericErrorResponse.class);
		messageTypeToApiClass.put(EsMessageType.UpdateUserVariableRequest, EsUpdateUserVariableRequest.class);
		messageTypeToApiClass.put(EsMessageType.AggregatePluginMessageEvent, EsAggregatePluginMessageEvent.class);
		messageTypeToApiClass.put(EsMessageType.RoomVariableUpdateEvent, EsRoomVariableUpdateEvent.class);
		messageTypeToApiClass.put(EsMessageType.AddBuddiesRequest, EsAddBuddiesRequest.class);
		messageTypeToApiClass.put(EsMessageType.JoinZoneEvent, EsJoinZoneEvent.class);
		messageTypeToApiClass.put(EsMessageType.GetUserVariablesRequest, EsGetUserVariablesRequest.class);
		messageTypeToApiClass.put(EsMessageType.RemoveUDPConnectionRequest, EsRemoveUDPConnectionRequest.class);
		messageTypeToApiClass.put(EsMessageType.GatewayKickUserRequest, EsGatewayKickUserRequest.class);
		// CrossDomainRequest and CrossDomainResponse map to classes whose names include Policy:
		// EsCrossDomainPolicyRequest and EsCrossDomainPolicyResponse.
		messageTypeToApiClass.put(EsMessageType.CrossDomainRequest, EsCrossDomainPolicyRequest.class);
		messageTypeToApiClass.put(EsMessageType.JoinRoomEvent, EsJoinRoomEvent.class);
		messageTypeToApiClass.put(EsMessageType.ConnectionAttemptResponse, EsConnectionAttemptResponse.class);
		messageTypeToApiClass.put(EsMessageType.RegistryConnectToPreferredGatewayRequest, EsRegistryConnectToPreferredGatewayRequest.class);
		messageTypeToApiClass.put(EsMessageType.ServerKickUserEvent, EsServerKickUserEvent.class);
		messageTypeToApiClass.put(EsMessageType.GetUsersInRoomRequest, EsGetUsersInRoomRequest.class);
		messageTypeToApiClass.put(EsMessageType.CrossDomainResponse, EsCrossDomainPolicyResponse.class);
		messageTypeToApiClass.put(EsMessageType.GetGameTypesRequest, EsGetGameTypesRequest.class);
		messageTypeToApiClass.put(EsMessageType.PrivateMessageEvent, EsPrivateMessageEvent.class);
		messageTypeToApiClass.put(EsMessageType.JoinRoomRequest, EsJoinRoomRequest.class);
		messageTypeToApiClass.put(EsMessageType.DHInitiate, EsDHInitiateKeyExchangeRequest.class);
		messageTypeToApiClass.put(EsMessageType.LeaveZoneEvent, EsLeaveZoneEvent.class);
		messageTypeToApiClass.put(EsMessageType.PublicMessageRequest, EsPublicMessageRequest.class);
		messageTypeToApiClass.put(EsMessageType.FindZoneAndRoomByNameRequest, EsFindZoneAndRoomByNameRequest.class);
		messageTypeToApiClass.put(EsMessageType.EvictUserFromRoomRequest, EsEvictUserFromRoomRequest.class);
		messageTypeToApiClass.put(EsMessageType.FindGamesRequest, EsFindGamesRequest.class);
		messageTypeToApiClass.put(EsMessageType.EncryptionStateChange, EsEncryptionStateChangeEvent.class);
		messageTypeToApiClass.put(EsMessageType.AggregatePluginRequest, EsAggregatePluginRequest.class);
		messageTypeToApiClass.put(EsMessageType.GetUserVariablesResponse, EsGetUserVariablesResponse.class);
		messageTypeToApiClass.put(EsMessageType.CreateRoomVariableRequest, EsCreateRoomVariableRequest.class);
		messageTypeToApiClass.put(EsMessageType.AddRoomOperatorRequest, EsAddRoomOperatorRequest.class);
		messageTypeToApiClass.put(EsMessageType.ConnectionResponse, EsConnectionResponse.class);
		messageTypeToApiClass.put(EsMessageType.RemoveRoomOperatorRequest, EsRemoveRoomOperatorRequest.class);
		messageTypeToApiClass.put(EsMessageType.UserEvictedFromRoomEvent, EsUserEvictedFromRoomEvent.class);
		messageTypeToApiClass.put(EsMessageType.PingRequest, EsPingRequest.class);
		messageTypeToApiClass.put(EsMessageType.DHSharedModulusRequest, EsDHSharedModulusRequest.class);
		messageTypeToApiClass.put(EsMessageType.ValidateAdditionalLoginRequest, EsValidateAdditionalLoginRequest.class);
		messageTypeToApiClass.put(EsMessageType.GetZonesRequest, EsGetZonesRequest.class);
		messageTypeToApiClass.put(EsMessageType.PingResponse, EsPingResponse.class);
		messageTypeToApiClass.put(EsMessageType.GetZonesResponse, EsGetZonesResponse.class);
		messageTypeToApiClass.put(EsMessageType.PrivateMessageRequest, EsPrivateMessageRequest.class);
		messageTypeToApiClass.put(EsMessageType.GetUserCountResponse, EsGetUserCountResponse.class);
		// The class name uses Update where the constant uses Updated. The lookup is keyed by the
		// constant, so the difference has no effect on it.
		messageTypeToApiClass.put(EsMessageType.BuddyStatusUpdatedEvent, EsBuddyStatusUpdateEvent.class);
		messageTypeToApiClass.put(EsMessageType.DHPublicNumbers, EsDHPublicNumbersResponse.class);
		messageTypeToApiClass.put(EsMessageType.RemoveUDPConnectionResponse, EsRemoveUDPConnectionResponse.class);
		messageTypeToApiClass.put(EsMessageType.ValidateAdditionalLoginResponse, EsValidateAdditionalLoginResponse.class);
		messageTypeToApiClass.put(EsMessageType.GetRoomsInZoneRequest, EsGetRoomsInZoneRequest.class);
		messageTypeToApiClass.put(EsMessageType.PluginRequest, EsPluginRequest.class);
		messageTypeToApiClass.put(EsMessageType.RemoveBuddiesResponse, EsRemoveBuddiesResponse.class);
		messageTypeToApiClass.put(EsMessageType.ZoneUpdateEvent, EsZoneUpdateEvent.class);
		messageTypeToApiClass.put(EsMessageType.DHSharedModulusResponse, EsDHSharedModulusResponse.class);
		messageTypeToApiClass.put(EsMessageType.GetGameTypesResponse, EsGetGameTypesResponse.class);
		messageTypeToApiClass.put(EsMessageType.UserVariableUpdateEvent, EsUserVariableUpdateEvent.class);
		messageTypeToApiClass.put(EsMessageType.GetServerLocalTimeRequest, EsGetServerLocalTimeRequest.class);
		messageTypeToApiClass.put(EsMessageType.GetServerLocalTimeResponse, EsGetServerLocalTimeResponse.class);
		messageTypeToApiClass.put(EsMessageType.CreateRoomRequest, EsCreateRoomRequest.class);
		messageTypeToApiClass.put(EsMessageType.GetUsersInRoomResponse, EsGetUsersInRoomResponse.class);
		messageTypeToApiClass.put(EsMessageType.DeleteRoomVariableRequest, EsDeleteRoomVariableRequest.class);
		messageTypeToApiClass.put(EsMessageType.LoginRequest, EsLoginRequest.class);
		messageTypeToApiClass.put(EsMessageType.ConnectionClosedEvent, EsConnectionClosedEvent.class);
		messageTypeToApiClass.put(EsMessageType.CreateOrJoinGameResponse, EsCreateOrJoinGameResponse.class);
		messageTypeToApiClass.put(EsMessageType.PluginMessageEvent, EsPluginMessageEvent.class);
		messageTypeToApiClass.put(EsMessageType.FindGamesResponse, EsFindGamesResponse.class);
		messageTypeToApiClass.put(EsMessageType.RemoveBuddiesRequest, EsRemoveBuddiesRequest.class);
		messageTypeToApiClass.put(EsMessageType.LeaveRoomEvent, EsLeaveRoomEvent.class);
		messageTypeToApiClass.put(EsMessageType.UpdateRoomDetailsEvent, EsUpdateRoomDetailsEvent.class);
		messageTypeToApiClass.put(EsMessageType.UpdateRoomDetailsRequest, EsUpdateRoomDetailsRequest.class);
		// The request constant CreateOrJoinGameRequest maps to EsQuickJoinGameRequest, while the
		// response CreateOrJoinGameResponse maps to EsCreateOrJoinGameResponse. A search by class
		// name alone will not reveal that the two belong together.
		messageTypeToApiClass.put(EsMessageType.CreateOrJoinGameRequest, EsQuickJoinGameRequest.class);
		messageTypeToApiClass.put(EsMessageType.GetUserCountRequest, EsGetUserCountRequest.class);
		messageTypeToApiClass.put(EsMessageType.PublicMessageEvent, EsPublicMessageEvent.class);
		messageTypeToApiClass.put(EsMessageType.JoinGameRequest, EsJoinGameRequest.class);
		messageTypeToApiClass.put(EsMessageType.FindZoneAndRoomByNameResponse, EsFindZoneAndRoomByNameResponse.class);
		messageTypeToApiClass.put(EsMessageType.IdleTimeoutWarningEvent, EsIdleTimeoutWarningEvent.class);
		messageTypeToApiClass.put(EsMessageType.DeleteUserVariableRequest, EsDeleteUserVariableRequest.class);
		messageTypeToApiClass.put(EsMessageType.GetRoomsInZoneResponse, EsGetRoomsInZoneResponse.class);
		messageTypeToApiClass.put(EsMessageType.UpdateRoomVariableRequest, EsUpdateRoomVariableRequest.class);

	}
	
	/**
	 * Returns the class registered for type, or null when the type has no class entry (for example
	 * any Rtmp type). It also returns null when type is null, since HashMap accepts a null key and
	 * none was stored. The result is a Class object, not an instance; creating the message is left
	 * to the caller.
	 */
	public static Class<? extends EsMessage> getApiClass(EsMessageType type){
		return messageTypeToApiClass.get(type);
	}
	
	/**
	 * The short argument is boxed to Short before the lookup, and the match relies on
	 * Short.equals. An unregistered value such as 5, or any negative number, returns null rather
	 * than Unknown. Passing that null on to getApiClass just returns null again.
	 */
	public static EsMessageType getMessageType(short indicator) {
		return messageTypeIndicatorToMessageType.get(indicator);
	}

	/**
	 * The stored Short is unboxed to the short return value. For a type with no indicator, or for
	 * null, get returns null and the unboxing throws NullPointerException instead of returning a
	 * default. Every type put in the static block round trips: LoginRequest gives 76, and
	 * getMessageType((short) 76) gives LoginRequest back.
	 */
	public static short getMessageTypeIndicator(EsMessageType type) {
		return messageTypeToMessageTypeIndicator.get(type);
	}
}
