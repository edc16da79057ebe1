/* Engine stand-in: JniBridge's natives, routed to Engine. */
package stub.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.h5g.ugplib.jnibridge.JniBridge")
public class ShadowJniBridge {
    private static final String OWNER = "JniBridge";

    /**
     * The five getters give fixed fallbacks (false, 0, false, false, 0) unless a run sets answers.
     */
    @Implementation protected static boolean isNewServerPlatform() { return Engine.ask(OWNER, "isNewServerPlatform", false); }
    @Implementation protected static int getApplicationId() { return Engine.ask(OWNER, "getApplicationId", 0); }
    @Implementation protected static boolean isCGP() { return Engine.ask(OWNER, "isCGP", false); }
    @Implementation protected static boolean isDebugBuild() { return Engine.ask(OWNER, "isDebugBuild", false); }
    @Implementation protected static int getUserId() { return Engine.ask(OWNER, "getUserId", 0); }
    /**
     * Messages to the client are only recorded; nothing answers them.
     */
    @Implementation protected static void SendXMLToClient(String strXML) { Engine.call(OWNER, "SendXMLToClient", strXML); }
    @Implementation protected static void SendMessageToClient(String szDelegate, String szMessage) { Engine.call(OWNER, "SendMessageToClient", szDelegate, szMessage); }
    @Implementation protected static void SendResponseToClient(String strMsgID, int nStatusCode, String szMessage) { Engine.call(OWNER, "SendResponseToClient", strMsgID, nStatusCode, szMessage); }
    @Implementation protected static void callCppElectroConnectionCallback(boolean isConnected) { Engine.call(OWNER, "callCppElectroConnectionCallback", isConnected); }
    @Implementation protected void init() { Engine.call(OWNER, "init"); }
    @Implementation protected void uriDeepLink() { Engine.call(OWNER, "uriDeepLink"); }
    @Implementation protected static void pushDeepLink(String[] params) { Engine.call(OWNER, "pushDeepLink", (Object) params); }
    @Implementation protected void setFunctions() { Engine.call(OWNER, "setFunctions"); }
}
