/*
 * Package-private holder for a plugin name, status code, data string and response type, all set
 * once in the constructor.
 */
package com.h5g.ugplib.server;

class H5GServerResponse {
    public final String plugin;
    public final int responseCode;
    public final String data;
    public final H5GServerResponseType type;

    public H5GServerResponse(String plugin, int responseCode, String data, H5GServerResponseType type) {
        this.plugin = plugin;
        this.responseCode = responseCode;
        this.data = data;
        this.type = type;
    }
}
