/*
 * Request message tagged LeaveRoomRequest; this class sets no payload of its own.
 */
package com.galvitix.electroserver5.client.api;

import com.galvitix.electroserver5.client.api.helper.EsMessage;

public class EsLeaveRoomRequest extends EsMessage {

    public EsLeaveRoomRequest() {
        super(EsMessageType.LeaveRoomRequest);
    }
}
