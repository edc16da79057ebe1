package com.h5g.ugplib.social.fb;

import com.facebook.GraphResponse;
import com.h5g.ugplib.log.Log;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A wrapper class for a {@link org.json.JSONObject} that is returned from a social graph response.
 * This object can parse a JSONObject and store some of the data for quick and easy access related
 * to the Facebook data provided by the user.
 */
public class FacebookFriend {
    private static final String TAG = "[FacebookFriend.java]:";


    /**
     * Converts a graph response to a set of FacebookFriend objects.
     * @param response Graph response from calling /me/friends
     * @return Set of all FacebookFriend instances converted from the response.
     */
    public static Set<FacebookFriend> fromFqlResult(GraphResponse response){
        // An error response gives an empty immutable set, never null.
        if(response.getError() != null){
            Log.w(TAG, "FQL Response contained error. Friends parsing failed.");
            return Collections.emptySet();
        }

        JSONObject friends = response.getJSONObject();
        Set<FacebookFriend> parsedFriends = new HashSet<FacebookFriend>();

        try {
            // If "data" is missing, the exception is printed and an empty set is returned. A
            // failure partway through returns the friends parsed so far.
            JSONArray data = friends.getJSONArray("data");

            for(int i = 0; i < data.length(); i++){
                FacebookFriend f = FacebookFriend.fromJson(data.getJSONObject(i));
                if(f != null){
                    // Equality is by id, so for repeated ids only the first parsed friend is kept.
                    parsedFriends.add(f);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return parsedFriends;
    }


    /**
     * Converts a JSONObject to a FacebookFriend.
     * Expected keys from the object:
     *      uid, is_app_user, name, first_name, last_name, sex, locale, pic, pic_square
     * @param json JSON object to convert into a FacebookFriend
     * @return FacebookFriend object or null if the json object is null
     */
    public static FacebookFriend fromJson(JSONObject json){
        if(json == null){
            return null;
        }

        try {
            // "uid" wins over "id". Friends with neither share one empty id, so only one of them
            // survives in a set.
            String id = json.has("uid")? json.getString("uid") : null;
            if(id == null){
                id = json.has("id")? json.getString("id") : "";
            }

            boolean isInstalled;
            // "is_app_user" is checked before "installed"; with neither, the friend counts as not
            // installed.
            if(json.has("is_app_user")){
                isInstalled = json.getBoolean("is_app_user");
            }
            else if(json.has("installed")){
                isInstalled = json.getBoolean("installed");
            }
            else{
                isInstalled = false;
            }

            String name = json.has("name")? json.getString("name") : "";
            String first = json.has("first_name")? json.getString("first_name") : "";
            String last = json.has("last_name")? json.getString("last_name") : "";
            String gender = json.has("sex")? json.getString("sex") : "";
            // Locale defaults to en_US; the other text fields default to empty strings.
            String locale = json.has("locale")? json.getString("locale") : "en_US";
            String squarePicture = json.has("pic_square")? json.getString("pic_square") : "";
            String picture = json.has("pic")? json.getString("pic") : "";

            return new FacebookFriend(id, name, first, last, gender, locale, isInstalled, squarePicture, picture);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }


    private final String id;
    private final String name;
    private final String firstName;
    private final String lastName;
    private final String gender;
    private final String locale;
    private final boolean installed;
    private final String squarePictureUrl;
    private final String pictureUrl;


    public FacebookFriend(String id, String name,
                           String firstName, String lastName,
                           String gender, String locale, boolean installed,
                           String squarePictureUrl, String picture){
        this.id = id;
        this.name = name;
        this.firstName = firstName;
        this.lastName = lastName;
        this.gender = gender;
        this.locale = locale;
        this.installed = installed;
        this.squarePictureUrl = squarePictureUrl;
        this.pictureUrl = picture;
    }


    public String getId() {
        return id;
    }


    public String getName() {
        return name;
    }


    public String getFirstName() {
        return firstName;
    }


    public String getLastName() {
        return lastName;
    }


    public String getGender() {
        return gender;
    }


    public String getLocale() {
        return locale;
    }


    public boolean isInstalled() {
        return installed;
    }


    public String getSquarePictureUrl() {
        return squarePictureUrl;
    }


    public String getPictureUrl() {
        return pictureUrl;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        FacebookFriend other = (FacebookFriend) obj;
        if (id == null) {
            if (other.id != null)
                return false;
        } else if (!id.equals(other.id))
            return false;
        return true;
    }
}
