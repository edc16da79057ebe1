package com.galvitix.electroserver5.client.user;

import java.util.HashMap;
import java.util.Map;

/**
 * The users the client knows by name: those in joined rooms (and itself) and the buddies, who stay
 * known while they are buddies.
 */
public class UserManager {

    private final Map<String, User> users = new HashMap<String, User>();
    private final Map<String, User> buddies = new HashMap<String, User>();

    /** Adds the user unless one of that name is known, and gives back the one kept. */
    public User addUser(User user) {
        User known = userByName(user.getUserName());
        if (known == null) {
            known = user;
        }
        users.put(known.getUserName(), known);
        return known;
    }

    public void removeUser(String userName) {
        users.remove(userName);
    }

    public User userByName(String userName) {
        User user = users.get(userName);
        return user != null ? user : buddies.get(userName);
    }

    public User addBuddy(User user) {
        user.setIsBuddy(true);
        buddies.put(user.getUserName(), user);
        return user;
    }

    public void removeBuddy(User user) {
        user.setIsBuddy(false);
        buddies.remove(user.getUserName());
    }
}
