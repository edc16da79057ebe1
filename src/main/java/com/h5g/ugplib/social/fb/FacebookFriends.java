package com.h5g.ugplib.social.fb;

import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.h5g.ugplib.log.Log;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;

/**
 * Stores all Facebook friends following a successful connection.
 */
public class FacebookFriends {
    private static final String TAG = "[FacebookFriends.java]:";
    private static final String FQL = "/fql";
    private static final String[] DefaultFields = {
            "uid", "name",
            "first_name", "last_name",
            "sex", "locale", "pic", "pic_square",
            "is_app_user"
    };

    /**
     * Keyed by friend id; putIfAbsent keeps the first friend seen for each id.
     */
    private ConcurrentMap<String, FacebookFriend> friendsById = new ConcurrentHashMap<String, FacebookFriend>();
    private AtomicBoolean loaded = new AtomicBoolean(false);


    /**
     * Compiles a request for the friend's responses and updates our mappings with their results.
     */
    public void loadFriends(final FacebookCallback<Set<FacebookFriend>> callback){

        String query = newFriendsFql(Arrays.asList(DefaultFields));

        Bundle parameters = new Bundle();
        parameters.putString("q", query);

        // A reload clears earlier results and marks the list unloaded until the new response
        // arrives. The map is cleared only if a previous load finished.
        if(loaded.compareAndSet(true, false)){
            friendsById.clear();
        }

        /*
         * Execute the friend request by calling the friend's edge with the current access token.
         */
        AccessToken token = AccessToken.getCurrentAccessToken();
        GraphRequest request = GraphRequest.newMyFriendsRequest(token, new GraphRequest.GraphJSONArrayCallback() {
            @Override
            public void onCompleted(JSONArray array, GraphResponse response) {
                // On error the loaded flag stays false and the map keeps whatever it held, which
                // is empty after a reload cleared it.
                if(response.getError() != null){
                    if(callback != null){
                        callback.onError(response.getError().getErrorMessage());
                    }
                }
                else{
                    Log.i(TAG, "Friend request Results: " + response.toString());
                    // Parse problems give an empty or partial set, and it is still reported as
                    // success.
                    Set<FacebookFriend> friends = FacebookFriend.fromFqlResult(response);
                    for(FacebookFriend f : friends){
                        // Duplicate ids are only logged; the existing entry is kept.
                        if(!addFriend(f))
                            Log.w(TAG, "Already a friend for id: " + f.getId());
                    }

                    // The flag is set before the callback, so the callback already sees
                    // areLoaded() as true.
                    loaded.set(true);

                    if(callback != null) {
                        callback.onComplete(friends);
                    }
                }
            }
        });
        request.setParameters(parameters);

        // Returns at once; the callback fires later, when the response arrives.
        GraphRequest.executeBatchAsync(request);
    }

    /**
     * Adds a friend to the the mapping for friend lookups
     * @return True if the friend has been added
     */
    private boolean addFriend(FacebookFriend friend){
        return friendsById.putIfAbsent(friend.getId(), friend) == null;
    }

    /**
     * Looks up a loaded friend by id.
     * @param id - Id of the friend.
     * @return - The FacebookFriend for the specified id, or null if none is loaded
     */
    public FacebookFriend byId(String id){
        return friendsById.get(id);
    }

    /**
     * Returns all loaded friends.
     * @return A set of all FacebookFriend instances
     */
    public Set<FacebookFriend> all(){
        // A copy, so callers cannot change the stored friends through it.
        return new HashSet<FacebookFriend>(friendsById.values());
    }

    /**
     * Checks to see if the user's Facebook friends have been fully loaded.
     * @return True if the friends list is loaded.
     */
    public boolean areLoaded(){
        return loaded.get();
    }

    /**
     * Creates an FQL query with the arguments for a friend selection.
     * @param fields Fields to select; "uid" and "is_app_user" are added if missing
     * @return The FQL query string
     */
    private static String newFriendsFql(List<String> fields){
        // The list must be modifiable whenever a field is missing; a list from Arrays.asList
        // throws on add.
        if(!fields.contains("uid"))
            fields.add(0, "uid");

        if(!fields.contains("is_app_user"))
            fields.add("is_app_user");

        // Fields are joined with commas, e.g. [uid, name] gives "SELECT uid,name FROM user ...".
        return String.format("SELECT %s FROM user WHERE uid IN (SELECT uid2 FROM friend WHERE uid1=me()) AND is_app_user=1", TextUtils.join(",", fields));
    }
}
