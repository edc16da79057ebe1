// Bodies of the ElectroServer messages, which MessageTranslator writes with Thrift's binary protocol.
include "esobject.thrift"
include "esapi.thrift"
namespace java com.galvitix.electroserver5.client.api.thrift

typedef esobject.ThriftFlattenedEsObject EsObj

// every message type that carries no field
struct ThriftEmptyMessage {}

struct ThriftProtocolConfiguration { 1: i32 messageCompressionThreshold }
struct ThriftConnectionResponse {
  1: bool successful, 2: esapi.EsErrorType error, 3: ThriftProtocolConfiguration protocolConfiguration,
  4: string serverVersion
}
struct ThriftConnectionAttemptResponse { 1: bool successful, 2: i32 connectionId, 3: esapi.EsErrorType error }
struct ThriftConnectionClosedEvent { 1: i32 connectionId }
struct ThriftGenericErrorResponse { 1: esapi.EsErrorType errorType, 2: EsObj extraData }

struct ThriftLoginRequest {
  1: string userName, 2: string password, 3: string sharedSecret, 4: EsObj esObject, 5: string clientType,
  6: string clientVersion
}
struct ThriftLoginResponse {
  1: bool successful, 2: string userName, 3: map<string, EsObj> userVariables,
  4: map<string, EsObj> buddyListEntries
}

struct ThriftPluginRequest { 1: string pluginName, 2: EsObj parameters, 3: i32 sessionKey }
struct ThriftPluginMessageEvent {
  1: string pluginName, 2: EsObj parameters, 3: i32 originZoneId, 4: i32 originRoomId, 5: bool roomLevelPlugin
}
struct ThriftAggregatePluginMessageEvent {
  1: string pluginName, 2: i32 originZoneId, 3: i32 originRoomId, 4: list<EsObj> esObjects
}

struct ThriftPingRequest { 1: i32 pingRequestId, 2: i32 sessionKey }
struct ThriftRegisterUDPConnectionRequest { 1: i32 port }
struct ThriftRegisterUDPConnectionResponse { 1: bool successful, 2: i32 sessionKey }

// Diffie-Hellman numbers as BigInteger.toByteArray writes them
struct ThriftDHPublicNumbersResponse { 1: binary baseNumber, 2: binary primeNumber }
struct ThriftDHNumber { 1: binary number }
struct ThriftEncryptionStateChangeEvent { 1: bool encryptionOn }

struct ThriftUserVariable { 1: string name, 2: EsObj value }
struct ThriftRoomVariable { 1: string name, 2: EsObj value, 3: bool persistent, 4: bool locked }
struct ThriftUserListEntry {
  1: string userName, 2: list<ThriftUserVariable> userVariables, 3: bool sendingVideo, 4: string videoStreamName
}
struct ThriftJoinZoneEvent { 1: i32 zoneId, 2: string zoneName, 3: list<esapi.EsRoomListEntry> rooms }
// the leave room and leave zone events
struct ThriftLeaveEvent { 1: i32 zoneId, 2: i32 roomId }
struct ThriftJoinRoomEvent {
  1: i32 zoneId, 2: i32 roomId, 3: string roomName, 4: string roomDescription, 5: bool hasPassword,
  6: i32 capacity, 7: bool hidden, 8: list<ThriftRoomVariable> roomVariables, 9: list<ThriftUserListEntry> users
}
struct ThriftUserUpdateEvent {
  1: i32 zoneId, 2: i32 roomId, 3: string userName, 4: esapi.EsUserUpdateAction action,
  5: list<ThriftUserVariable> userVariables, 6: string videoStreamName
}
struct ThriftUpdateRoomDetailsEvent {
  1: i32 zoneId, 2: i32 roomId, 3: bool capacityUpdated, 4: i32 capacity, 5: bool roomDescriptionUpdated,
  6: string roomDescription, 7: bool hiddenUpdated, 8: bool hidden, 9: bool hasPasswordUpdated,
  10: bool hasPassword, 11: bool roomNameUpdated, 12: string roomName
}
struct ThriftZoneUpdateEvent {
  1: i32 zoneId, 2: i32 roomId, 3: esapi.EsZoneUpdateAction action, 4: esapi.EsRoomListEntry roomListEntry,
  5: i32 roomCount
}
struct ThriftRoomVariableUpdateEvent {
  1: i32 zoneId, 2: i32 roomId, 3: string name, 4: esapi.EsRoomVariableUpdateAction action, 5: EsObj value,
  6: bool locked, 7: bool persistent, 8: bool lockStatusChanged, 9: bool valueChanged
}
struct ThriftUserVariableUpdateEvent {
  1: string userName, 2: ThriftUserVariable variable, 3: esapi.EsUserVariableUpdateAction action
}
struct ThriftBuddyStatusUpdateEvent { 1: string userName, 2: esapi.EsBuddyStatusUpdateAction action, 3: EsObj esObject }
// the add and remove buddies responses
struct ThriftBuddyNames { 1: list<string> names }
