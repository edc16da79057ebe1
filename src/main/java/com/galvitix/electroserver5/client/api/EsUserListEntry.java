/*
 * Wraps one Thrift user list entry and reads its fields on demand instead of copying them. The
 * static list method turns a whole Thrift list into wrappers. User variables are converted into
 * new EsUserVariable objects on each request.
 */
package com.galvitix.electroserver5.client.api;

import com.galvitix.electroserver5.client.api.thrift.ThriftUserListEntry;

import java.util.ArrayList;
import java.util.List;

/** A user as a room's user list gives it. */
public class EsUserListEntry {

    /**
     * Kept by reference, so every getter reads the struct as it is now.
     */
    private final ThriftUserListEntry thrift;

    private EsUserListEntry(ThriftUserListEntry thrift) {
        this.thrift = thrift;
    }

    /**
     * Never returns null: a null input gives an empty list, and the wrappers share the given
     * structs.
     */
    static List<EsUserListEntry> list(List<ThriftUserListEntry> thrifts) {
        List<EsUserListEntry> result = new ArrayList<EsUserListEntry>();
        if (thrifts != null) {
            for (ThriftUserListEntry thrift : thrifts) {
                result.add(new EsUserListEntry(thrift));
            }
        }
        return result;
    }

    public String getUserName() {
        return thrift.getUserName();
    }

    /**
     * Converts again on each call and returns a fresh list, so changes to it do not reach the
     * entry.
     */
    public List<EsUserVariable> getUserVariables() {
        return EsUserVariable.list(thrift.getUserVariables());
    }

    public String getVideoStreamName() {
        return thrift.getVideoStreamName();
    }

    public boolean isSendingVideo() {
        return thrift.isSendingVideo();
    }
}
