/*
 * Bridges native game code and Android. The native methods are implemented outside Java, while the
 * static Java methods supply device locale, currency, time zone, IP and network facts, vibration,
 * a key-value store backed by SharedPreferences, analytics forwarding and a data wipe. All state
 * sits in static fields, so setAppContext must run first. Without it, network and vibration calls
 * quietly return false or do nothing, while the registry methods and the wipe dereference the
 * activity directly and throw.
 */
package com.h5g.ugplib.jnibridge;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Vibrator;

import com.h5g.ugplib.log.Log;
import com.h5g.ugplib.tracker.FBAppEvent;
import com.h5g.ugplib.tracker.KochavaTracker;
import com.h5g.ugplib.util.Internet;

import java.io.File;
import java.util.Currency;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class JniBridge {
    /**
     * Name of the SharedPreferences file that the registry methods read and write and that
     * ClearRegistryAndCache empties.
     */
    static public final String PREFERENCES = "MyPreferences";
    private static final int VIBRATE_DURATION = 500;
    /**
     * Starts false, so nothing vibrates until enableVibration or toggleVibration turns it on.
     */
    private static boolean mVibrate = false;
    private static Context mAppContext;
    private static Activity mAppActivity;

    public static native boolean isNewServerPlatform();

    public static native int getApplicationId();

    public static native boolean isCGP();

    public static native boolean isDebugBuild();

    public static native int getUserId();

    public static native void SendXMLToClient (String strXML);
    public static native void SendMessageToClient (String szDelegate, String szMessage);
    public static native void SendResponseToClient(String strMsgID, int nStatusCode, String szMessage);

    public static native void callCppElectroConnectionCallback(boolean isConnected);

    public native void init();

    public native void uriDeepLink();

    public static native void pushDeepLink(String[] params);

    public native void setFunctions();

    /**
     * Both references are held for the life of the process. The registry methods reach preferences
     * through the activity; everything else uses the context.
     */
    public static void setAppContext(Context appContext, Activity activity){
        mAppContext = appContext;
        mAppActivity = activity;
    }

    public static void logEvent(String title, String eventParameters) {
        Log.i("[JniBridge.java/logEvent()]:", "title = "+title+", data = "+eventParameters);
        KochavaTracker.event(title, eventParameters);
    }

    public static void linkIdentity(Map<String, String> identityMap) {
        Log.i("[JniBridge.java/linkIdentity()]:", "linkIdentity = "+identityMap);
        KochavaTracker.linkIdentity(identityMap);
    }

    public static void appLogEvent(String eventName, Bundle eventParameters) {
        Log.i("[JniBridge.java/appLogEvent()]:", "eventName = "+eventName);
        // Events with a null bundle are logged but never forwarded.
        if (eventParameters != null){
            FBAppEvent.appLogEvent(eventName, eventParameters);
        }
    }

    public static void commonTrackerRegisterEvent(String eventName, Map<String, String> eventParameters){
        Log.i("[JniBridge.java/commonTrackerRegisterEvent()]:", "eventName = "+eventName);
    }

    public static void flurryTrackerRegisterEvent(String eventName, Map<String, String> eventParameters){
        Log.i("[JniBridge.java/flurryTrackerRegisterEvent()]:", "eventName = "+eventName);
    }

    /**
     * Returns the upper-cased country code of the default locale. A locale with no country, such
     * as plain "en", yields "US".
     */
    public static String getLocale() {
        String res = Locale.getDefault().getCountry();
        if (res.equals(""))
            res = "US";

        return res.toUpperCase();
    }

    /**
     * Returns the language code upper-cased, so "en" becomes "EN". An empty language also falls
     * back to "EN".
     */
    public static String getLanguage() {
        String res = Locale.getDefault().getLanguage();
        if (res.equals(""))
            res = "EN";

        return res.toUpperCase();
    }

    public static String getLocaleCurrency() {
        String res;

        Currency currency;

        try {
            // Currency.getInstance throws for a locale without a supported country, such as plain
            // "en", and the fallback then uses the en_US currency.
            currency = Currency.getInstance(Locale.getDefault());
        } catch (Exception e) {
            Log.e("[JniBridge] getLocaleCurrency","unable to use default locale to fetch currency, default to USD:" + e);
            currency = Currency.getInstance(new Locale("en","US"));
        }

        String currSymb = currency.getSymbol();
        // toString gives the ISO 4217 code, which is replaced by "USD" only when the symbol is
        // empty.
        res = currency.toString();

        if (currSymb.equals("")){
            res = "USD";
        }

        return res;
    }

    public static int getTimeZone() {
        TimeZone timeZone = TimeZone.getDefault();
        // The offset is taken at the current instant, so daylight saving is included. Example: a
        // +05:30 zone gives 19800000 ms, which is 330 minutes, and integer division truncates
        // toward zero.
        int offsetMillis = timeZone.getOffset(new Date().getTime());
        // By dividing by 60000, this transforms milliseconds to minutes.
        int gmtOffset = offsetMillis / 60000;
        return gmtOffset;
    }

    public static String getTimeZoneName() {
        TimeZone tz = TimeZone.getDefault();
        return tz.getID();
    }

    public static String getIpAddress(boolean useIPv4) {
        return Internet.getIPAddress(useIPv4);
    }

    public static boolean isNetworkAvailable() {
        if (mAppContext == null) {
            return false;
        }

        ConnectivityManager cm = (ConnectivityManager) mAppContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();

        // A network that is still connecting counts as available.
        return ((netInfo != null) && netInfo.isConnectedOrConnecting());
    }

    public static void toggleVibration() {
        mVibrate = !mVibrate;
    }

    public static boolean isVibrationOn() {
        return mVibrate;
    }

    public static void enableVibration() {
        mVibrate = true;
    }

    public static void disableVibration() {
        mVibrate = false;
    }

    public static void playVibration() {

        // Three guards must all pass before a 500 ms vibration: the flag is on, a context is set
        // and the device has a vibrator.
        if (mVibrate) {

            if (mAppContext == null) {
                return;
            }

            Vibrator v = (Vibrator) mAppContext.getSystemService(Context.VIBRATOR_SERVICE);

            if (v == null) {
                return;
            }

            if (v.hasVibrator() == false) {
                return;
            }

            v.vibrate(VIBRATE_DURATION);
        }
    }

    /**
     * Behaves exactly like playVibration.
     */
    public static void playVibrate() {

        if (mVibrate) {

            if (mAppContext == null) {
                return;
            }

            // Get instance of Vibrator from current Context
            Vibrator v = (Vibrator) mAppContext.getSystemService(Context.VIBRATOR_SERVICE);

            if (v == null) {
                return;
            }

            if (v.hasVibrator() == false) {
                return;
            }

            v.vibrate(VIBRATE_DURATION);
        }
    }

    /**
     * Reports hardware support regardless of the mVibrate flag.
     */
    public static boolean vibrateSupported() {

        if (mAppContext == null) {
            return false;
        }

        Vibrator v = (Vibrator) mAppContext.getSystemService(Context.VIBRATOR_SERVICE);

        if (v != null) {
            return v.hasVibrator();
        }
        return false;
    }

    public static void RegistrySet(String key, String value, int subId)
    {

        SharedPreferences prefs = mAppActivity.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);

        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a following RegistryFind already sees the value.
        editor.apply();
    }

    public static String RegistryFind(String key, int subId)
    {

        SharedPreferences prefs = mAppActivity.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        // Returns null when the key is absent.
        return prefs.getString(key, null);
    }

    public static void RegistryDelete(String key, int subId)
    {

        SharedPreferences prefs = mAppActivity.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(key);

        editor.apply();
    }

    public static void ClearRegistryAndCache(){

        // Clear preferences, keeping Kochava entries
        SharedPreferences prefs = mAppActivity.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        Map<String, ?> sharedPrefs = prefs.getAll();
        for (Map.Entry<String, ?> entry: sharedPrefs.entrySet()) {
            String key = entry.getKey();
            // Only keys whose name contains that text survive. apply runs before the files below
            // are deleted.
            if (!key.contains("com.kochava"))
                editor.remove(key);
        }
        editor.apply();

        try {
            File myCacheDir = mAppContext.getCacheDir();
            // The parent of the cache dir is the app's data directory, so everything there but
            // "lib" and the preferences kept above is deleted: files, databases and the cache
            // itself. Any exception stops the loop and is only logged.
            File dir = new File(myCacheDir.getParent());

            if (dir.exists()) {
                // If the listing fails, list returns null and the loop throws, ending in the catch
                // below.
                String[] children = dir.list();
                for (String child: children) {
                    if (!child.equals("lib") && !child.equals("shared_prefs"))
                        deleteDir(new File(dir, child));
                }
            }
        } catch (Exception e) {
            Log.d("DeleteCache", "Exception = " + e.getMessage());
        }
    }

    /**
     * Deletes depth-first, because File.delete removes only empty directories. It returns false
     * for null or for a path that is neither file nor directory, and it stops at the first
     * failure, leaving whatever was already removed gone. Example: a directory holding one file
     * deletes the file, then the directory, and returns true.
     */
    public static boolean deleteDir(File dir) {

        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if (dir!= null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }
}
