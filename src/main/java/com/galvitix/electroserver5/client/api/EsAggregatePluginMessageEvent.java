/*
 * Event tagged AggregatePluginMessageEvent that reads a plugin name, origin zone and room ids, and
 * a list of EsObjects from its ThriftAggregatePluginMessageEvent payload.
 */
package com.galvitix.electroserver5.client.api;

import com.galvitix.electroserver5.client.api.helper.EsMessage;
import com.galvitix.electroserver5.client.api.thrift.ThriftAggregatePluginMessageEvent;
import com.galvitix.electroserver5.client.extensions.api.value.EsObjectRO;

import java.util.List;

public class EsAggregatePluginMessageEvent extends EsMessage<ThriftAggregatePluginMessageEvent> {

    public EsAggregatePluginMessageEvent() {
        super(EsMessageType.AggregatePluginMessageEvent, new ThriftAggregatePluginMessageEvent());
    }

    public String getPluginName() {
        return thrift.getPluginName();
    }

    public int getOriginZoneId() {
        return thrift.getOriginZoneId();
    }

    public int getOriginRoomId() {
        return thrift.getOriginRoomId();
    }

    /**
     * Converts the payload's stored list through the inherited esObjects helper, so callers get
     * EsObjectRO values instead of the payload's own form.
     */
    public List<EsObjectRO> getEsObjects() {
        return esObjects(thrift.getEsObjects());
    }
}
