/* Engine stand-in: H5GFacebook's natives, routed to Engine. */
package stub.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.h5g.ugplib.social.fb.H5GFacebook")
public class ShadowH5GFacebook {
    private static final String OWNER = "H5GFacebook";

    @Implementation protected static void RegisterFriendInvites(Object[] recipientArray) { Engine.call(OWNER, "RegisterFriendInvites", (Object) recipientArray); }
    /**
     * Both getters give an empty string unless a run sets an answer.
     */
    @Implementation protected static String GetShareActionEnvironment() { return Engine.ask(OWNER, "GetShareActionEnvironment", ""); }
    @Implementation protected static String SocialGetShareURL() { return Engine.ask(OWNER, "SocialGetShareURL", ""); }
}
