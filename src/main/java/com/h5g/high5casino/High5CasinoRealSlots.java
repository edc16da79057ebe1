package com.h5g.high5casino;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.h5g.ugplib.jnibridge.JniBridge;
import com.h5g.ugplib.log.Log;
import com.h5g.ugplib.social.fb.H5GFacebook;
import com.h5g.ugplib.tracker.FBAppEvent;
import com.h5g.ugplib.tracker.KochavaTracker;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * The app's only Activity. It builds the screen (the GL view over the splash image), joins the
 * services and serves the engine what Android does: files, orientation, the browser, permissions
 * and crash logging. The engine's own work is behind the native methods.
 */
public class High5CasinoRealSlots extends Activity {

    private static final String TAG = "[High5CasinoRealSlots.java]:";
    static final int FILE_CHOOSER_REQUEST = 9002;
    private static final int CAMERA_PERMISSION_REQUEST = 9003;
    private static final int MAX_TEXTURES = 1024;

    public static High5CasinoRealSlots mThis;
    public static GLView s_glView;
    public static FrameLayout s_mainFrame;
    public static ImageView s_splash;
    public static Handler activityHandler;
    public static H5GFacebook s_facebook;
    /** Set when the GL context is lost; the next context creation sends the engine back to the lobby. */
    public static boolean goBackToLobbyOnOpenGLContextCreation = false;
    private static JniBridge s_jniBridge;

    // GL texture names by engine texture index; s_typeTextures tells RGBA (one name in
    // s_tTextures) from YUVA (one plane each in the y, u, v and a arrays). The engine fills them.
    public static int[] s_tTextures = new int[MAX_TEXTURES];
    public static int[] s_yTextures = new int[MAX_TEXTURES];
    public static int[] s_uTextures = new int[MAX_TEXTURES];
    public static int[] s_vTextures = new int[MAX_TEXTURES];
    public static int[] s_aTextures = new int[MAX_TEXTURES];
    public static int[] s_typeTextures = new int[MAX_TEXTURES];

    private ValueCallback<Uri[]> mFilePathCallback;

    public static class ShaderInfo {
        public int program;
        public HashMap<String, Integer> locs = new HashMap<>();
    }

    public static class SpriteMatInput {
        public int inputType;
        public float[] fVal;
        public int texVal;
    }

    public enum UIOrientation { PORTRAIT, ANY }

    /** Sends a web view's console messages to the engine's log, at the level adjustLevel picks. */
    public static class CppLoggerWebChromeClient extends WebChromeClient {
        private final String m_className;

        public CppLoggerWebChromeClient(String className) {
            m_className = className;
        }

        protected String adjustLevel(String levelName, String msg) {
            return levelName;
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            String msg = consoleMessage.message();
            CppLog(adjustLevel(consoleMessage.messageLevel().name(), msg), m_className, msg);
            return true;
        }
    }

    // The engine
    public static native void InitializeAll();
    public static native boolean AppInitialize();
    public static native void update();
    public static native void AppUpdateAll();
    public static native void AppRenderAll();
    public static native void AppSetWindowDimensions(int width, int height);
    public static native void AppSetViewDimensions(double width, double height, double x, double y);
    public static native void destroyTextures();
    public static native void restart();
    public static native byte GetAlphaMode();
    public static native boolean IsLiveEnv();
    public static native boolean IsStagingEnv();
    public static native String GetEnv();
    public static native String getFirebaseProjectId();
    public static native void CallWebViewCallback(String message);
    public static native void CppLog(String level, String className, String msg);
    public static native void RequestRewardedAd(int eventType);
    public static native void DownloadAdCallback(int eventType, boolean success);
    public static native void AdMobInitialized();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mThis = this;
        activityHandler = new Handler(Looper.getMainLooper());

        JniBridge.setAppContext(getApplicationContext(), this);
        s_jniBridge = new JniBridge();
        s_jniBridge.init();
        s_jniBridge.setFunctions();
        Log.init(JniBridge.isDebugBuild());
        TouchInput.Init();

        s_mainFrame = new FrameLayout(this);
        s_splash = new ImageView(this);
        s_splash.setImageResource(R.drawable.splash);
        s_splash.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        s_mainFrame.addView(s_splash);
        s_glView = new GLView(this);
        s_mainFrame.addView(s_glView);
        setContentView(s_mainFrame);

        // Services: each joins here.
        new FBAppEvent(this).activateApp();
        PurchaseManager.OnCreate(this);
        H5GAdMob.sharedInstance().initRewardedAd(getApplicationContext());
        H5GAdMob.sharedInstance().verifyEUConsent(false);
        s_facebook = new H5GFacebook(this)
                .setSessionStateCallback(new H5GFacebookCallback<>(H5GFacebookCallback.SESSION_STATE))
                .setLoadMeCallback(new H5GFacebookCallback<>(H5GFacebookCallback.LOAD_ME));
        GoogleSignInManager.INSTANCE.initialize(this);
        FirebaseAuthentication.INSTANCE.initialize(this);
        FirebaseDB.Init();

        handleDeepLink(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleDeepLink(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        s_glView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The GL context goes with the pause: the next one needs the program again and the
        // engine's textures reloaded from the lobby.
        s_glView.onPause();
        MainRenderer.resetFirstCallFlag();
        goBackToLobbyOnOpenGLContextCreation = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        s_facebook.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FILE_CHOOSER_REQUEST && mFilePathCallback != null) {
            Uri uri = (resultCode == RESULT_OK && data != null) ? data.getData() : null;
            mFilePathCallback.onReceiveValue(uri != null ? new Uri[]{uri} : null);
            mFilePathCallback = null;
        }
    }

    /** A link such as high5casino://open?promo=7 hands the engine its query as name, value pairs. */
    private void handleDeepLink(Intent intent) {
        Uri uri = intent != null ? intent.getData() : null;
        if (uri == null || uri.isOpaque()) {
            return;
        }
        ArrayList<String> params = new ArrayList<>();
        for (String name : uri.getQueryParameterNames()) {
            params.add(name);
            params.add(uri.getQueryParameter(name));
        }
        Log.i(TAG, "Deep link: " + uri);
        JniBridge.pushDeepLink(params.toArray(new String[0]));
        s_jniBridge.uriDeepLink();
    }

    public void setFilePath(ValueCallback<Uri[]> filePathCallback) {
        if (mFilePathCallback != null) {
            mFilePathCallback.onReceiveValue(null);
        }
        mFilePathCallback = filePathCallback;
    }

    public void requestForCameraPermission() {
        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST);
        }
    }

    public static void GracefulExit() {
        Log.e(TAG, "Exiting");
        mThis.runOnUiThread(mThis::finish);
    }

    public static boolean isDisplayLarge() {
        int size = mThis.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static void SetOrientation(int orientation) {
        // ANY gives the rotation back to the user's own setting.
        mThis.setRequestedOrientation(orientation == UIOrientation.PORTRAIT.ordinal()
                ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_USER);
    }

    public static void OpenBrowser(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mThis.startActivity(intent);
    }

    public static void crashlyticsLog(String msg) {
        FirebaseCrashlytics.getInstance().log(msg);
    }

    public static void setCrashlyticsContextInt(String key, int value) {
        FirebaseCrashlytics.getInstance().setCustomKey(key, value);
    }

    /**
     * Shows the ad loaded for the event over the Activity; with none it does nothing. A reward
     * sets the fulfilled flag that the engine reads and tells Kochava. A shown ad is used up, so
     * its slot is emptied and the engine asked for the next one.
     */
    public static void ShowRewardedAd(final int eventType) {
        final H5GAdMob adMob = H5GAdMob.sharedInstance();
        final RewardedAd ad = adMob.getAdByEventType(eventType);
        if (ad == null) return;
        final String adUnitID = adMob.getAdUnitIDByEventType(eventType);
        mThis.runOnUiThread(() -> {
            ad.show(mThis, reward -> {
                adMob.setRewardedAdFulfilled(true);
                KochavaTracker.eventForRewardedAd(adUnitID);
            });
            adMob.resetRewardedAd(eventType);
            s_glView.queueEvent(() -> RequestRewardedAd(eventType));
        });
    }

    // Files and assets. The engine names a file by a path: "RO/..." is in the read-only assets, an
    // absolute path is a file, and any other path lies under the root that SetRoot chose (in the
    // assets, or in the writable folder for ROOT_RW).

    static final int ROOT_RW = 1;
    private static String s_root = "";
    private static int s_rootType = ROOT_RW;
    // The roots that SetRoot replaced, newest first, so that nested SetRoot/ResetRootToPrev pairs
    // (Sound.Play's inside the engine's) each restore their own.
    private static final ArrayDeque<Object[]> s_prevRoots = new ArrayDeque<>();

    /** An absolute file path, or else the asset's name. */
    private static String resolve(String path) {
        if (path.startsWith("RO/")) return path.substring(3);
        if (path.startsWith("/")) return path;
        if (!s_root.isEmpty()) path = s_root + "/" + path;
        return s_rootType == ROOT_RW ? mThis.getFilesDir() + "/" + path : path;
    }

    /** The folder's entries, sorted, as paths that start with the given one. */
    public static String[] FileListArray(String path, boolean upperCase) {
        String where = resolve(path);
        String[] names;
        try {
            names = where.startsWith("/") ? new File(where).list() : mThis.getAssets().list(where);
        } catch (IOException e) {
            names = null;
        }
        if (names == null) return new String[0];
        Arrays.sort(names);
        for (int i = 0; i < names.length; i++) {
            names[i] = path + "/" + names[i];
            if (upperCase) names[i] = names[i].toUpperCase();
        }
        return names;
    }

    public static boolean FileExists(String path) {
        InputStream in = openForRead(path, false);
        if (in == null) return false;
        try {
            in.close();
        } catch (IOException e) { }
        return true;
    }

    public static boolean IsRWDir() {
        return s_rootType == ROOT_RW;
    }

    /** Puts the full path in place of a path in the writable folder; false leaves an asset's path. */
    public static boolean checkFilePathForRWPrepend(StringBuffer path) {
        String where = resolve(path.toString());
        if (!where.startsWith("/")) return false;
        path.replace(0, path.length(), where);
        return true;
    }

    /** A FileInputStream for a file, an asset's stream, or null. The path alone tells which. */
    public static InputStream openForRead(String path, boolean isRWPath) {
        String where = resolve(path);
        try {
            return where.startsWith("/") ? new FileInputStream(where) : mThis.getAssets().open(where);
        } catch (IOException e) {
            return null;
        }
    }

    public static AssetFileDescriptor GetAssetFileDescriptor(String path) {
        try {
            return mThis.getAssets().openFd(resolve(path));
        } catch (IOException e) {
            Log.w(TAG, "No asset " + path);
            return null;
        }
    }

    public static void SetRoot(String root, int rootType) {
        s_prevRoots.push(new Object[]{s_root, s_rootType});
        s_root = root;
        s_rootType = rootType;
    }

    public static void ResetRootToPrev() {
        Object[] prev = s_prevRoots.poll();
        if (prev != null) {
            s_root = (String) prev[0];
            s_rootType = (Integer) prev[1];
        }
    }
}
