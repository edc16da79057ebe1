/*
 * Message kinds, one constant per message type. Each message class passes one of these constants
 * to its EsMessage superclass. Requests, responses and events are listed in loose groups, followed
 * by registry, gateway, RTMP, key exchange, UDP, ping and idle warning kinds.
 */
package com.galvitix.electroserver5.client.api;

/** Every message type that EsUtility gives an indicator. */
public enum EsMessageType {
    /**
     * Constant names need not match class names: EsQuickJoinGameRequest passes
     * CreateOrJoinGameRequest and EsCrossDomainPolicyRequest passes CrossDomainRequest, so trace a
     * class by the constant it passes.
     */
    CrossDomainRequest, CreateRoomRequest, JoinRoomRequest, LoginRequest, LogOutRequest,
    ValidateAdditionalLoginRequest, ValidateAdditionalLoginResponse, PublicMessageRequest,
    PrivateMessageRequest, LeaveRoomRequest, CreateRoomVariableRequest, DeleteRoomVariableRequest,
    UpdateRoomVariableRequest, GetZonesRequest, GetRoomsInZoneRequest, UpdateRoomDetailsRequest,
    AddRoomOperatorRequest, RemoveRoomOperatorRequest, FindZoneAndRoomByNameRequest,
    GetUsersInRoomRequest, DeleteUserVariableRequest, UpdateUserVariableRequest, AddBuddiesRequest,
    RemoveBuddiesRequest, EvictUserFromRoomRequest, GetUserCountRequest, PluginRequest,
    CreateOrJoinGameRequest, JoinGameRequest, FindGamesRequest, GetUserVariablesRequest,
    AggregatePluginRequest, GetServerLocalTimeRequest, GetGameTypesRequest, ConnectionResponse,
    CrossDomainResponse, LoginResponse, GetZonesResponse, GetRoomsInZoneResponse,
    GenericErrorResponse, FindZoneAndRoomByNameResponse, GetUsersInRoomResponse,
    GetUserCountResponse, CreateOrJoinGameResponse, FindGamesResponse, GetUserVariablesResponse,
    AddBuddiesResponse, RemoveBuddiesResponse, GetServerLocalTimeResponse, GetGameTypesResponse,
    PublicMessageEvent, PrivateMessageEvent, SessionIdleEvent, JoinRoomEvent, JoinZoneEvent,
    UserUpdateEvent, ZoneUpdateEvent, LeaveRoomEvent, LeaveZoneEvent, RoomVariableUpdateEvent,
    /**
     * EsBuddyStatusUpdateEvent passes BuddyStatusUpdatedEvent; the word Updated appears only in
     * the constant.
     */
    UpdateRoomDetailsEvent, BuddyStatusUpdatedEvent, UserEvictedFromRoomEvent,
    UserVariableUpdateEvent, PluginMessageEvent, AggregatePluginMessageEvent,
    RegistryConnectToPreferredGatewayRequest, DisconnectedEvent, GatewayStartupExceptionsMessage,
    RegistryLoginResponse, RegistryConnectionResponse, GatewayKickUserRequest, ServerKickUserEvent,
    UdpBackchannelEvent, Unknown, RtmpPlayVideo, RtmpEventResponse, RtmpRecordVideo,
    RtmpPublishVideo, RtmpUnpublishVideo, RtmpAppendVideo, RtmpStreamingStart, RtmpStreamingStop,
    /**
     * EsDHInitiateKeyExchangeRequest and EsDHPublicNumbersResponse pass DHInitiate and
     * DHPublicNumbers, and the shared modulus request and response both use a ThriftDHNumber
     * payload.
     */
    DHInitiate, DHPublicNumbers, DHSharedModulusRequest, DHSharedModulusResponse,
    EncryptionStateChange, ConnectionAttemptResponse, ConnectionClosedEvent,
    RegisterUDPConnectionRequest, RegisterUDPConnectionResponse, RemoveUDPConnectionRequest,
    RemoveUDPConnectionResponse, PingRequest, PingResponse, IdleTimeoutWarningEvent,
    MarkGatewayClientLoggedInMessage
}
