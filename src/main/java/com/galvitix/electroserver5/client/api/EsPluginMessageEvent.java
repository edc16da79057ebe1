/*
 * Event tagged PluginMessageEvent on a ThriftPluginMessageEvent payload. The plugin name and
 * parameters can be both set and read. The origin zone and room ids and the room-level flag can
 * only be set.
 */
package com.galvitix.electroserver5.client.api;

import com.galvitix.electroserver5.client.api.helper.EsMessage;
import com.galvitix.electroserver5.client.api.thrift.ThriftPluginMessageEvent;
import com.galvitix.electroserver5.client.extensions.api.value.EsObject;

public class EsPluginMessageEvent extends EsMessage<ThriftPluginMessageEvent> {

    public EsPluginMessageEvent() {
        super(EsMessageType.PluginMessageEvent, new ThriftPluginMessageEvent());
    }

    public String getPluginName() {
        return thrift.getPluginName();
    }

    public void setPluginName(String pluginName) {
        thrift.setPluginName(pluginName);
    }

    /**
     * Reads from the flattened form that setParameters stored, converting it with the inherited
     * esObject helper, not from the EsObject passed to the setter.
     */
    public EsObject getParameters() {
        return esObject(thrift.getParameters());
    }

    public void setParameters(EsObject parameters) {
        thrift.setParameters(flatten(parameters));
    }

    /**
     * The origin ids are write-only here; EsAggregatePluginMessageEvent is the shown class that
     * reads origin ids.
     */
    public void setOriginZoneId(int originZoneId) {
        thrift.setOriginZoneId(originZoneId);
    }

    public void setOriginRoomId(int originRoomId) {
        thrift.setOriginRoomId(originRoomId);
    }

    public void setRoomLevelPlugin(boolean roomLevelPlugin) {
        thrift.setRoomLevelPlugin(roomLevelPlugin);
    }
}
