/* Stand-in for a Facebook Graph response: its body or its error. */
package com.facebook;

import org.json.JSONObject;

/**
 * Only a body and an error here; the SDK's response also holds its request.
 */
public class GraphResponse {
    private final JSONObject body;
    private final FacebookRequestError error;

    GraphResponse(JSONObject body, FacebookRequestError error) {
        this.body = body;
        this.error = error;
    }

    public JSONObject getJSONObject() {
        return body;
    }

    public FacebookRequestError getError() {
        return error;
    }

    @Override
    public String toString() {
        return "{GraphResponse: " + (error != null ? error.getErrorMessage() : body) + "}";
    }
}
