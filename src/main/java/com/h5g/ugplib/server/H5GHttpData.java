/*
 * Splits an ElectroServer EsObject holding an HTTP request into known fields and leftover data.
 * httpDataFor reads every entry of the source object and edits a shallow clone, so removals never
 * disturb the loop. Ignored headers and recognised keys are removed from the clone, and recognised
 * values are copied into fields. Keys that HttpDataKey maps to Custom stay in getData(). Example:
 * {username:"bob", format_json:false, score:5} gives username "bob", isFormatJSON true and data
 * {score:5}.
 */
package com.h5g.ugplib.server;

import com.galvitix.electroserver5.client.extensions.api.value.EsObject;
import com.galvitix.electroserver5.client.extensions.api.value.EsObjectEntry;

import java.util.Arrays;
import java.util.List;

public class H5GHttpData {
    /**
     * Control keys that are dropped from the data and never exposed through a getter.
     */
    private static final List<String> IgnoreHeaders = Arrays.asList(
            "http_mode",
            "http_queue",
            "http_token",
            "http_respond_400"
    );

    public static H5GHttpData httpDataFor(EsObject http) {
        // Only the clone is edited; the loop reads the original http.
        EsObject data = http.shallowClone();
        String username = null;
        String password = null;
        String applicationToken = null;
        String responseName = null;
        String[] languages = null;
        boolean isFormatJSON = false;

        for (final EsObjectEntry entry : http) {
            final String key = entry.getName();
            if (IgnoreHeaders.contains(key)) {
                data.removeVariable(key);
            } else {
                HttpDataKey httpKey = HttpDataKey.byKey(key);
                // Custom has no case here, so unrecognised keys are kept in data unchanged.
                switch (httpKey) {
                    case UserName:
                        username = entry.getString();
                        data.removeVariable(key);
                        break;

                    case Password:
                        password = entry.getString();
                        data.removeVariable(key);
                        break;

                    case ResponseName:
                        // Taken through getRawValue().toString(), so a non-string value is also
                        // accepted.
                        responseName = entry.getRawValue().toString();
                        data.removeVariable(key);
                        break;

                    // Only the key's presence matters: even a false value sets isFormatJSON to
                    // true.
                    case FormatJson:
                        data.removeVariable(key);
                        isFormatJSON = true;
                        break;

                    case ApplicationToken:
                        applicationToken = entry.getRawValue().toString();
                        data.removeVariable(key);
                        break;

                    case Languages:
                        languages = entry.getStringArray();
                        data.removeVariable(key);
                        break;

                }
            }
        }

        // Fields whose key was absent stay null, and isFormatJSON stays false.
        return new H5GHttpData(username, password, applicationToken, responseName, languages, isFormatJSON, data);
    }


    private final String username;
    private final String password;
    private final String applicationToken;
    private final String responseName;
    private final String[] languages;
    private final boolean isFormatJSON;
    private final EsObject data;


    private H5GHttpData(String username,
                        String password,
                        String applicationToken,
                        String responseName,
                        String[] languages,
                        boolean isFormatJSON,
                        EsObject data) {

        this.username = username;
        this.password = password;
        this.applicationToken = applicationToken;
        this.responseName = responseName;
        this.languages = languages;
        this.isFormatJSON = isFormatJSON;
        this.data = data;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getApplicationToken() {
        return applicationToken;
    }

    public String getResponseName() {
        return responseName;
    }

    public String[] getLanguages() {
        return languages;
    }

    public boolean isFormatJSON() {
        return isFormatJSON;
    }

    public EsObject getData() {
        return data;
    }
}
