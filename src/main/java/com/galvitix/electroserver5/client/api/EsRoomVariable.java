/*
 * Holds a room variable's name, EsObject value and two flags, and turns the Thrift room variables
 * in a server message into these plain objects. The flags can be set but not read back here.
 */
package com.galvitix.electroserver5.client.api;

import com.galvitix.electroserver5.client.api.helper.EsMessage;
import com.galvitix.electroserver5.client.api.thrift.ThriftRoomVariable;
import com.galvitix.electroserver5.client.extensions.api.value.EsObject;

import java.util.ArrayList;
import java.util.List;

/** A named EsObject that a room carries, which can be locked and can outlive the room's users. */
public class EsRoomVariable {

    private String name;
    private EsObject value;
    private boolean locked;
    private boolean persistent;

    /**
     * Builds a new list and never returns null: a null input gives an empty list. Each value is
     * unflattened through EsMessage.esObject, so a variable with no value gets a null value.
     */
    static List<EsRoomVariable> list(List<ThriftRoomVariable> thrifts) {
        List<EsRoomVariable> result = new ArrayList<EsRoomVariable>();
        if (thrifts != null) {
            for (ThriftRoomVariable thrift : thrifts) {
                EsRoomVariable v = new EsRoomVariable();
                v.name = thrift.getName();
                v.value = EsMessage.esObject(thrift.getValue());
                v.locked = thrift.isLocked();
                v.persistent = thrift.isPersistent();
                result.add(v);
            }
        }
        return result;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public EsObject getValue() {
        return value;
    }

    public void setValue(EsObject value) {
        this.value = value;
    }

    /**
     * Only stores the flag; no getter for it is declared in this class.
     */
    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setPersistent(boolean persistent) {
        this.persistent = persistent;
    }
}
