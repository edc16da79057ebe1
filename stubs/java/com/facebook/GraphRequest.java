/*
 * Stand-in for Facebook's Graph requests: a run sets the body that the Graph answers for a path
 * ("me", "me/friends"); a path with no answer, or a request without a valid token, answers with an
 * error. Answers arrive later on the main thread; a run reads the parameters each path was last sent.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONObject;

public class GraphRequest {
    private static final Map<String, JSONObject> answers = new ConcurrentHashMap<>();
    private static final Map<String, Bundle> sent = new ConcurrentHashMap<>();
    private final AccessToken token;
    private final String path;
    private final Consumer<GraphResponse> callback;
    private Bundle parameters = new Bundle();

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    private GraphRequest(AccessToken token, String path, Consumer<GraphResponse> callback) {
        this.token = token;
        this.path = path;
        this.callback = callback;
    }

    public static void answer(String path, JSONObject body) {
        answers.put(path, body);
    }

    public static void clearAnswers() {
        answers.clear();
        sent.clear();
    }

    public static Bundle sent(String path) {
        return sent.get(path);
    }

    public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
        return new GraphRequest(token, "me", r -> callback.onCompleted(r.getJSONObject(), r));
    }

    public static GraphRequest newMyFriendsRequest(AccessToken token, GraphJSONArrayCallback callback) {
        return new GraphRequest(token, "me/friends",
                r -> callback.onCompleted(r.getError() == null ? r.getJSONObject().optJSONArray("data") : null, r));
    }

    public Bundle getParameters() {
        return parameters;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Each request is answered separately on the main looper, with no network call and no real
     * batch.
     */
    public static void executeBatchAsync(GraphRequest... requests) {
        Handler main = new Handler(Looper.getMainLooper());
        for (GraphRequest request : requests) {
            main.post(() -> request.callback.accept(request.execute()));
        }
    }

    private GraphResponse execute() {
        sent.put(path, parameters);
        if (token == null || token.isExpired()) {
            return new GraphResponse(null, new FacebookRequestError("An active access token must be used"));
        }
        JSONObject body = answers.get(path);
        if (body == null) {
            return new GraphResponse(null, new FacebookRequestError("No answer for /" + path));
        }
        return new GraphResponse(body, null);
    }
}
