/*
 * Mutable record of one user: name, flags, video stream name, buddy variable and user variables by
 * name. Each setter stores its value as given. setIsBuddy has package access, so the buddy flag
 * changes only from this package, as UserManager does when it adds or removes a buddy.
 */
package com.galvitix.electroserver5.client.user;

import com.galvitix.electroserver5.client.api.EsUserVariable;
import com.galvitix.electroserver5.client.extensions.api.value.EsObject;

import java.util.LinkedHashMap;
import java.util.Map;

/** A user the client knows of: itself, someone in a joined room, or a buddy. */
public class User {

    private String userName;
    private boolean isMe;
    private boolean isBuddy;
    private boolean isLoggedIn;
    private boolean isSendingVideo;
    private String videoStreamName;
    private EsObject buddyVariable;
    /**
     * Keyed by each variable's own name in first-added order; adding the same name again replaces
     * the value but keeps its place.
     */
    private final Map<String, EsUserVariable> userVariables = new LinkedHashMap<String, EsUserVariable>();

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setIsMe(boolean isMe) {
        this.isMe = isMe;
    }

    public boolean getIsBuddy() {
        return isBuddy;
    }

    /**
     * UserManager sets this together with its buddy map, so the flag matches whether the user is
     * kept there.
     */
    void setIsBuddy(boolean isBuddy) {
        this.isBuddy = isBuddy;
    }

    public boolean getIsLoggedIn() {
        return isLoggedIn;
    }

    public void setIsLoggedIn(boolean isLoggedIn) {
        this.isLoggedIn = isLoggedIn;
    }

    public void setIsSendingVideo(boolean isSendingVideo) {
        this.isSendingVideo = isSendingVideo;
    }

    public void setVideoStreamName(String videoStreamName) {
        this.videoStreamName = videoStreamName;
    }

    public EsObject getBuddyVariable() {
        return buddyVariable;
    }

    public void setBuddyVariable(EsObject buddyVariable) {
        this.buddyVariable = buddyVariable;
    }

    public void addUserVariable(EsUserVariable userVariable) {
        userVariables.put(userVariable.getName(), userVariable);
    }

    public void removeUserVariable(String name) {
        userVariables.remove(name);
    }

    public EsUserVariable userVariableByName(String name) {
        // Gives null when no variable of that name is held.
        return userVariables.get(name);
    }
}
