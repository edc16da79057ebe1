/*
 * Request tagged PluginRequest whose setters fill a ThriftPluginRequest with a plugin name,
 * flattened parameters and a session key; nothing is read back.
 */
package com.galvitix.electroserver5.client.api;

import com.galvitix.electroserver5.client.api.helper.EsMessage;
import com.galvitix.electroserver5.client.api.thrift.ThriftPluginRequest;
import com.galvitix.electroserver5.client.extensions.api.value.EsObject;

public class EsPluginRequest extends EsMessage<ThriftPluginRequest> {

    public EsPluginRequest() {
        super(EsMessageType.PluginRequest, new ThriftPluginRequest());
    }

    public void setPluginName(String pluginName) {
        thrift.setPluginName(pluginName);
    }

    /**
     * Stores the inherited flatten helper's output, so the payload holds the flattened form, not
     * the EsObject itself.
     */
    public void setParameters(EsObject parameters) {
        thrift.setParameters(flatten(parameters));
    }

    public void setSessionKey(int sessionKey) {
        thrift.setSessionKey(sessionKey);
    }
}
