/*
 * Exercises the static JniBridge helpers under Robolectric: locale and time-zone queries, IP
 * lookup, network and vibration checks, the key-value registry and its clearing, and forwarding
 * events to the Kochava tracker and the app events logger. Most tests first call start, which
 * hands an Activity's application context and the Activity itself to JniBridge.setAppContext. The
 * context-dependent calls read that shared static state, so it must be set before them. Tests also
 * change the JVM default Locale and TimeZone, which are process-wide.
 */
package com.h5g.ugplib.jnibridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;

import com.facebook.appevents.AppEventsLogger;
import com.h5g.high5casino.High5CasinoRealSlots;
import com.h5g.ugplib.tracker.KochavaTracker;
import com.kochava.tracker.Tracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import stub.engine.Engine;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JniBridgeTest {

    /**
     * Builds and fully sets up a plain Activity, then registers it with JniBridge so later calls
     * that need a Context or Activity find one. The Activity is returned so tests can reach its
     * system services and data folders.
     */
    private Activity start() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        JniBridge.setAppContext(activity.getApplicationContext(), activity);
        return activity;
    }

    @Test
    public void localeLanguageAndCurrencyFallBackToUsEnglish() {
        // With a French-Canadian default locale, country and language come back upper-cased, and
        // the currency follows the country: CA gives CAD.
        Locale.setDefault(new Locale("fr", "CA"));
        assertEquals("CA", JniBridge.getLocale());
        assertEquals("FR", JniBridge.getLanguage());
        assertEquals("CAD", JniBridge.getLocaleCurrency());

        // An empty locale has no country or language, so all three fall back to the US English
        // defaults.
        Locale.setDefault(new Locale("", ""));
        assertEquals("US", JniBridge.getLocale());
        assertEquals("EN", JniBridge.getLanguage());
        assertEquals("USD", JniBridge.getLocaleCurrency());
    }

    @Test
    public void timeZoneIsTheCurrentOffsetInMinutes() {
        // Kolkata is five and a half hours ahead of UTC, so the offset is 5 * 60 + 30 = 330
        // minutes; UTC gives 0.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        assertEquals(330, JniBridge.getTimeZone());
        assertEquals("Asia/Kolkata", JniBridge.getTimeZoneName());
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        assertEquals(0, JniBridge.getTimeZone());
    }

    @Test
    public void ipAddressIsANonLoopbackAddressOfTheAskedFamily() throws Exception {
        String v4 = JniBridge.getIpAddress(true);
        // The address is parsed and checked only when something other than the sentinel text comes
        // back.
        if (!v4.equals("Uninitialized IP address")) {
            InetAddress address = InetAddress.getByName(v4);
            assertTrue(address instanceof Inet4Address && !address.isLoopbackAddress());
        }
        // An address of the other family must not carry a % zone suffix.
        assertFalse(JniBridge.getIpAddress(false).contains("%"));
    }

    @Test
    public void networkAndVibrationNeedTheContext() {
        // With the stored context cleared, both checks report false instead of failing.
        JniBridge.setAppContext(null, null);
        assertFalse(JniBridge.isNetworkAvailable());
        assertFalse(JniBridge.vibrateSupported());

        Activity activity = start();
        assertTrue(JniBridge.isNetworkAvailable());
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // The shadow vibrator reports hardware only when told to, so vibrateSupported turns true
        // only after this.
        shadowOf(vibrator).setHasVibrator(true);
        assertTrue(JniBridge.vibrateSupported());

        // While vibration is disabled, playVibration must not start the vibrator. Toggling turns
        // it back on, and playVibrate then runs it for 500 ms.
        JniBridge.disableVibration();
        JniBridge.playVibration();
        assertFalse(shadowOf(vibrator).isVibrating());
        JniBridge.toggleVibration();
        assertTrue(JniBridge.isVibrationOn());
        JniBridge.playVibrate();
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(500, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void registryKeepsValuesAndClearingKeepsKochavaKeysAndLib() throws Exception {
        Activity activity = start();
        // Every registry call here passes a trailing 0. Values are stored as strings, and a
        // deleted key reads back as null.
        JniBridge.RegistrySet("coins", "100", 0);
        JniBridge.RegistrySet("com.kochava.device", "kept", 0);
        assertEquals("100", JniBridge.RegistryFind("coins", 0));
        JniBridge.RegistryDelete("coins", 0);
        assertNull(JniBridge.RegistryFind("coins", 0));

        JniBridge.RegistrySet("coins", "5", 0);
        // The app data folder is the parent of the cache folder. A lib folder and a file nested
        // under files are made so the clear can be checked against both.
        File dataDir = activity.getCacheDir().getParentFile();
        File lib = new File(dataDir, "lib");
        File files = new File(dataDir, "files/nested");
        assertTrue(lib.mkdirs() && files.mkdirs());
        assertTrue(new File(files, "save.dat").createNewFile());

        JniBridge.ClearRegistryAndCache();
        // Idling the main looper runs any work the clear posted there before the checks read the
        // results.
        ShadowLooper.idleMainLooper();
        assertNull(JniBridge.RegistryFind("coins", 0));
        // Keys starting with com.kochava survive the clear, and so does the lib folder, while
        // files is removed along with its contents.
        assertEquals("kept", JniBridge.RegistryFind("com.kochava.device", 0));
        assertTrue(lib.exists());
        assertFalse(new File(dataDir, "files").exists());
    }

    @Test
    public void eventsReachTheTrackers() {
        // Engine.answer sets the user id and application id that the tracker reads when its
        // session starts. The tracker's sent list is emptied so that only this test's calls are
        // compared.
        Engine.answer("getUserId", 77);
        Engine.answer("getApplicationId", 3);
        Locale.setDefault(Locale.US);
        Activity activity = start();
        Tracker.getInstance().sent.clear();

        KochavaTracker.startSession(activity, "guid-1");
        JniBridge.logEvent("purchase", "{\"amount\":5}");
        KochavaTracker.eventForRewardedAd("coin_store");
        Map<String, String> ids = new LinkedHashMap<>();
        ids.put("Email", "a@b.c");
        JniBridge.linkIdentity(ids);
        // startSession first links UserID 77 and Login 3, then adds the USD currency and US store
        // locale taken from the default locale, and then starts with the guid. The logged event,
        // the rewarded-ad view with its placement, and the extra Email identity follow in call
        // order.
        assertEquals("[identityLink:UserID=77, identityLink:Login=3, customDeviceIdentifier:CurrencyLocale=USD,"
                + " customDeviceIdentifier:StoreLocale=US, start:guid-1, event:purchase={\"amount\":5},"
                + " event:AD_VIEW=AdMob,rewarded,coin_store, identityLink:Email=a@b.c]", Tracker.getInstance().sent.toString());

        // Building the game Activity activates the app events logger for that Activity's
        // Application, which the last assertion checks.
        Activity app = Robolectric.buildActivity(High5CasinoRealSlots.class).setup().get();
        AppEventsLogger.logged.clear();
        Bundle data = new Bundle();
        data.putString("level", "3");
        JniBridge.appLogEvent("level_up", data);
        // An event with a null Bundle is not logged, so only level_up reaches the logger.
        JniBridge.appLogEvent("no_data", null);
        assertEquals(1, AppEventsLogger.logged.size());
        assertTrue(AppEventsLogger.logged.get(0).startsWith("level_up Bundle"));
        assertEquals(app.getApplication(), AppEventsLogger.activatedApp);
    }
}
