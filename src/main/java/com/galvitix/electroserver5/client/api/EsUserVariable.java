/*
 * Holds a user variable's name and EsObject value. It is built either by the application, through
 * setters, or from a Thrift variable, whose flattened value is unflattened on construction.
 */
package com.galvitix.electroserver5.client.api;

import com.galvitix.electroserver5.client.api.helper.EsMessage;
import com.galvitix.electroserver5.client.api.thrift.ThriftUserVariable;
import com.galvitix.electroserver5.client.extensions.api.value.EsObject;

import java.util.ArrayList;
import java.util.List;

/** A named EsObject that a user carries. */
public class EsUserVariable {

    private String name;
    private EsObject value;

    /**
     * Leaves name and value null until the setters fill them.
     */
    public EsUserVariable() {
    }

    /**
     * Copies the name and unflattens the value once, so later changes to the struct are not seen;
     * a missing value becomes null.
     */
    EsUserVariable(ThriftUserVariable thrift) {
        name = thrift.getName();
        value = EsMessage.esObject(thrift.getValue());
    }

    /**
     * A null input gives an empty list, never null.
     */
    static List<EsUserVariable> list(List<ThriftUserVariable> thrifts) {
        List<EsUserVariable> result = new ArrayList<EsUserVariable>();
        if (thrifts != null) {
            for (ThriftUserVariable thrift : thrifts) {
                result.add(new EsUserVariable(thrift));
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
}
