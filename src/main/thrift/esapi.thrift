// Enums and the room list entry of the ElectroServer client's API (package api), as the message bodies carry them.
namespace java com.galvitix.electroserver5.client.api

enum EsErrorType { ConnectionFailed }
enum EsUserUpdateAction { AddUser, DeleteUser, SendingVideoStream, StoppingVideoStream }
enum EsZoneUpdateAction { AddRoom, DeleteRoom, UpdateRoom }
enum EsRoomVariableUpdateAction { VariableCreated, VariableDeleted, VariableUpdated }
enum EsUserVariableUpdateAction { VariableCreated, VariableDeleted, VariableUpdated }
enum EsBuddyStatusUpdateAction { LoggedIn, LoggedOut }

struct EsRoomListEntry {
  1: i32 roomId, 2: string roomName, 3: string roomDescription, 4: i32 capacity, 5: i32 userCount,
  6: bool hasPassword
}
