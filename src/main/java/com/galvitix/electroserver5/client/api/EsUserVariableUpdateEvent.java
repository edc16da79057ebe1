/*
 * Exposes a change to one user's variable. Each read of the variable builds a new EsUserVariable
 * from the Thrift body.
 */
package com.galvitix.electroserver5.client.api;

import com.galvitix.electroserver5.client.api.helper.EsMessage;
import com.galvitix.electroserver5.client.api.thrift.ThriftUserVariableUpdateEvent;

public class EsUserVariableUpdateEvent extends EsMessage<ThriftUserVariableUpdateEvent> {

    public EsUserVariableUpdateEvent() {
        super(EsMessageType.UserVariableUpdateEvent, new ThriftUserVariableUpdateEvent());
    }

    public String getUserName() {
        return thrift.getUserName();
    }

    /**
     * Builds a new wrapper on each call, so edits to the returned object do not reach the body.
     */
    public EsUserVariable getVariable() {
        return new EsUserVariable(thrift.getVariable());
    }

    public EsUserVariableUpdateAction getAction() {
        return thrift.getAction();
    }

    /**
     * Writes straight into the Thrift body that toThrift returns.
     */
    public void setAction(EsUserVariableUpdateAction action) {
        thrift.setAction(action);
    }
}
