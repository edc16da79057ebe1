package com.h5g.ugplib.social.fb;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps the profile JSON object without copying it. Getters read it with opt*, and setters write
 * into that same object, so the caller's object changes too.
 */
public class FacebookMe {

    private final JSONObject me;
    private final String pictureUrl;


    public FacebookMe(JSONObject me, String pictureUrl){
        this.me = me;
        this.pictureUrl = pictureUrl;
    }


    /**
     * Shortcut to get the entity's applications scoped user id.
     *
     * @return The entity's applications scoped user id.
     */
    public String getId() {
        // optString returns an empty string for a missing key, never null; the same holds for
        // every string getter here.
        return me.optString("id");
    }


    public void setId(String id){
        try {
            // putOpt ignores a null value, so passing null never clears a field; removeProperty
            // does that. All setters below behave alike.
            me.putOpt("id", id);
        } catch (JSONException e) {
            // A failure is only printed, and the previous value stays in place.
            e.printStackTrace();
        }
    }


    /**
     * Shortcut to get the entity's name.
     *
     * @return The entity's name.
     */
    public String getName() {
        return me.optString("name");
    }


    public void setName(String name){
        try {
            me.putOpt("name", name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Shortcut to get the entity's first name.
     *
     * @return The entity's first name.
     */
    public String getFirstName() {
        return me.optString("first_name");
    }


    public void setFirstName(String firstName){
        try {
            me.putOpt("first_name", firstName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Shortcut to get the entity's middle name.
     *
     * @return The entity's middle name.
     */
    public String getMiddleName() {
        return me.optString("middle_name");
    }


    public void setMiddleName(String middleName){
        try {
            me.putOpt("middle_name", middleName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Shortcut to get the entity's last name.
     *
     * @return The entity's last name.
     */
    public String getLastName() {
        return me.optString("last_name");
    }


    public void setLastName(String lastName){
        try {
            me.putOpt("last_name", lastName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Shortcut to get a link to the entity's profile.
     *
     * @return The link to the entity's profile.
     */
    public String getLink() {
        return me.optString("link");
    }


    public void setLink(String link){
        try {
            me.putOpt("link", link);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Shortcut to get the entity's user name.
     *
     * @return The entity's user name.
     */
    public String getUsername() {
        return me.optString("user_name");
    }


    public void setUsername(String username){
        try {
            me.putOpt("user_name", username);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Get a property of this entity by name. This is a convenience method for accessing values that
     * are not directly exposed in this interface.
     *
     * @param propertyName
     *            The name of the property to get.
     * @return The value of the property.
     */
    public Object getProperty(String propertyName) {
        // Returns null when the property is absent.
        return me.opt(propertyName);
    }


    public String getBirthday(){
        return me.optString("user_birthday");
    }


    public void setBirthday(String birthday){
        try{
            me.putOpt("user_birthday", birthday);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Set a property for this entity by name. This is a convenience method for setting values that
     * are not directly exposed in this interface.
     *
     * @param propertyName
     *            The name of the property to set.
     * @param value
     *            The value of the property.
     */
    public void setProperty(String propertyName, Object value) {
        try {
            me.putOpt(propertyName, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Remove a property of this entity by name. This is a convenience method for removing values
     * that are not directly exposed in this interface.
     *
     * @param propertyName
     *            The name of the property to remove.
     */
    public void removeProperty(String propertyName) {
        me.remove(propertyName);
    }


    public GraphPlace getLocation(){
        // Returns null when "location" is missing or is not a JSON object.
        JSONObject location = me.optJSONObject("location");
        if(location == null){
            return null;
        }

        // Missing id or name inside the location become empty strings.
        return new GraphPlace(location.optString("id"), location.optString("name"));
    }


    /**
     * Replaces the whole location object; null id or name are left out of it. A null place throws.
     */
    public void setLocation(GraphPlace place){
        try {
            JSONObject location = new JSONObject();
            location.putOpt("id", place.id);
            location.putOpt("name", place.name);

            me.putOpt("location", location);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Fixed at construction and kept outside the JSON, so property edits never change it.
     */
    public String getPictureUrl(){
        return pictureUrl;
    }


    public String getGender(){
        return me.optString("gender");
    }


    public String getLocale(){
        return me.optString("locale");
    }


    public String getEmail(){
        return me.optString("email");
    }
}
