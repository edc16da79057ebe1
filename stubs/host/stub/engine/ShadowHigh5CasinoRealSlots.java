/* Engine stand-in: the main Activity's natives, routed to Engine. */
package stub.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(className = "com.h5g.high5casino.High5CasinoRealSlots")
public class ShadowHigh5CasinoRealSlots extends ShadowActivity {
    private static final String OWNER = "High5CasinoRealSlots";

    @Implementation protected static void InitializeAll() { Engine.call(OWNER, "InitializeAll"); }
    /**
     * Reports false until a run calls Engine.answer for this name, as Launcher does at frame
     * three.
     */
    @Implementation protected static boolean AppInitialize() { return Engine.ask(OWNER, "AppInitialize", false); }
    @Implementation protected static void update() { Engine.call(OWNER, "update"); }
    @Implementation protected static void AppUpdateAll() { Engine.call(OWNER, "AppUpdateAll"); }
    @Implementation protected static void AppRenderAll() { Engine.call(OWNER, "AppRenderAll"); }
    @Implementation protected static void AppSetWindowDimensions(int width, int height) { Engine.call(OWNER, "AppSetWindowDimensions", width, height); }
    @Implementation protected static void AppSetViewDimensions(double width, double height, double x, double y) { Engine.call(OWNER, "AppSetViewDimensions", width, height, x, y); }
    @Implementation protected static void destroyTextures() { Engine.call(OWNER, "destroyTextures"); }
    @Implementation protected static void restart() { Engine.call(OWNER, "restart"); }
    /**
     * These fallbacks (1, false, false, DEV, local-project) are fixed, not worked out by an
     * engine; Engine.answer overrides each.
     */
    @Implementation protected static byte GetAlphaMode() { return Engine.ask(OWNER, "GetAlphaMode", (byte) 1); }
    @Implementation protected static boolean IsLiveEnv() { return Engine.ask(OWNER, "IsLiveEnv", false); }
    @Implementation protected static boolean IsStagingEnv() { return Engine.ask(OWNER, "IsStagingEnv", false); }
    @Implementation protected static String GetEnv() { return Engine.ask(OWNER, "GetEnv", "DEV"); }
    @Implementation protected static String getFirebaseProjectId() { return Engine.ask(OWNER, "getFirebaseProjectId", "local-project"); }
    @Implementation protected static void CallWebViewCallback(String message) { Engine.call(OWNER, "CallWebViewCallback", message); }
    @Implementation protected static void CppLog(String level, String className, String msg) { Engine.call(OWNER, "CppLog", level, className, msg); }
    @Implementation protected static void RequestRewardedAd(int eventType) { Engine.call(OWNER, "RequestRewardedAd", eventType); }
    @Implementation protected static void DownloadAdCallback(int eventType, boolean success) { Engine.call(OWNER, "DownloadAdCallback", eventType, success); }
    @Implementation protected static void AdMobInitialized() { Engine.call(OWNER, "AdMobInitialized"); }
}
