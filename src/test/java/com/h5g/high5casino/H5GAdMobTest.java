/*
 * Tests H5GAdMob: a consent check through the UMP stubs decides whether AdMob starts, and rewarded
 * ads are then loaded into numbered event slots, shown, and reported to the engine. freshProcess
 * clears the singleton through reflection and resets the consent, RewardedAd and Engine stubs, so
 * each test acts as a new start. start builds the activity and returns sharedInstance. told lists
 * engine calls grouped by method, in the order of its method array, not in call order.
 */
package com.h5g.high5casino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.ServerSideVerificationOptions;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;
import com.h5g.ugplib.jnibridge.JniBridge;
import com.kochava.tracker.Tracker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stub.engine.Engine;

@RunWith(RobolectricTestRunner.class)
public class H5GAdMobTest {
    private static final String TEST_UNIT = H5GAdMob.GLOBAL_TEST_ADUNITID;

    @Before
    public void freshProcess() throws Exception {
        Engine.reset();
        Field shared = H5GAdMob.class.getDeclaredField("_sharedAdMob");
        shared.setAccessible(true);
        shared.set(null, null);
        UserMessagingPlatform.getConsentInformation(null).reset();
        // These stub statics drive the flow: the consent status found, whether a form exists, a
        // consent update error, which units have ads to load, which units were requested, and
        // whether showing an ad earns the reward.
        ConsentInformation.foundStatus = ConsentInformation.ConsentStatus.NOT_REQUIRED;
        ConsentInformation.formAvailable = false;
        ConsentInformation.updateError = null;
        RewardedAd.unitsWithAds.clear();
        RewardedAd.requested.clear();
        RewardedAd.watchedToReward = false;
    }

    private H5GAdMob start() {
        Robolectric.buildActivity(High5CasinoRealSlots.class).setup();
        return H5GAdMob.sharedInstance();
    }

    /** What the engine was told about ads, once the GL thread has run it. */
    private static List<String> told() throws InterruptedException {
        List<String> calls = new ArrayList<>();
        for (String m : new String[] {"RequestRewardedAd", "AdMobInitialized", "DownloadAdCallback"}) {
            for (Engine.Call c : PurchaseManagerTest.engine(m)) calls.add(c.toString().replace("High5CasinoRealSlots.", ""));
        }
        return calls;
    }

    private static String formAvailable() {
        // The consent flow writes this registry flag as "0" or "1"; it stays null when the consent
        // update fails.
        return JniBridge.RegistryFind("ADMOB_CONSENT_FORM_AVAILABLE", 0);
    }

    @Test
    public void startWithoutConsentNeededInitializesAdMobAndAsksForAds() throws Exception {
        start();
        assertEquals("0", formAvailable());
        // When consent is not required, slots 1 to 3 are requested before AdMobInitialized, and
        // AppLovin is given user consent.
        assertEquals(Arrays.asList("RequestRewardedAd(1)", "RequestRewardedAd(2)", "RequestRewardedAd(3)", "AdMobInitialized()"), told());
        assertTrue(AppLovinPrivacySettings.userConsent);
    }

    @Test
    public void requiredConsentShowsTheFormOnceUntilReset() throws Exception {
        // When consent is required and a form exists, the form is shown, the stub status becomes
        // OBTAINED, and the flag is "1".
        ConsentInformation.foundStatus = ConsentInformation.ConsentStatus.REQUIRED;
        ConsentInformation.formAvailable = true;
        H5GAdMob adMob = start();
        ConsentInformation consent = UserMessagingPlatform.getConsentInformation(null);
        assertEquals(ConsentInformation.ConsentStatus.OBTAINED, consent.getConsentStatus());
        assertEquals("1", formAvailable());
        assertTrue(told().contains("AdMobInitialized()"));

        ConsentInformation.formAvailable = false;
        // With false the earlier answer stands, even though the stub now has no form; with true
        // consent is checked again, so the flag drops to "0" and the status is REQUIRED once more.
        adMob.verifyEUConsent(false);
        assertEquals("1", formAvailable());
        adMob.verifyEUConsent(true);
        assertEquals("0", formAvailable());
        assertEquals(ConsentInformation.ConsentStatus.REQUIRED, consent.getConsentStatus());
    }

    @Test
    public void withoutConsentNothingLoads() throws Exception {
        // A failed consent update writes no flag and tells the engine nothing.
        ConsentInformation.updateError = "offline";
        H5GAdMob adMob = start();
        assertNull(formAvailable());
        assertTrue(told().isEmpty());

        ConsentInformation.updateError = null;
        ConsentInformation.foundStatus = ConsentInformation.ConsentStatus.REQUIRED;
        adMob.verifyEUConsent(true);
        assertEquals("0", formAvailable());
        // When consent is required but no form exists, a load requests nothing and tells the
        // engine nothing. The slot still records the unit it would use, the test unit outside
        // staging.
        adMob.loadRewardedAd(1, "unit-1", "user", "data");
        assertTrue(told().isEmpty());
        assertTrue(RewardedAd.requested.isEmpty());
        assertEquals(TEST_UNIT, adMob.getAdUnitIDByEventType(1));
    }

    @Test
    public void liveAndStagingUseTheirUnitsExceptForTheTestEvent() {
        H5GAdMob adMob = start();
        // Four loads give three requests: in staging event 1 keeps the unit it was given, and the
        // other two requests use the test unit.
        Engine.answer("IsStagingEnv", true);
        adMob.loadRewardedAd(1, "unit-1", "user", "data");
        adMob.loadRewardedAd(1, "unit-1", "user", "data");
        adMob.loadRewardedAd(0, "unit-0", "user", "data");
        Engine.answer("IsStagingEnv", false);
        adMob.loadRewardedAd(2, "unit-2", "user", "data");
        assertEquals(Arrays.asList("unit-1", TEST_UNIT, TEST_UNIT), RewardedAd.requested);
    }

    @Test
    public void loadedAdCarriesTheUserAndHarvestIsTold() throws Exception {
        RewardedAd.unitsWithAds.add(TEST_UNIT);
        H5GAdMob adMob = start();
        adMob.loadRewardedAd(3, "unit-3", "user-7", "data-7");
        ShadowLooper.idleMainLooper();
        // After the main looper runs, the loaded ad carries the user id and custom data given to
        // loadRewardedAd.
        ServerSideVerificationOptions options = adMob.getAdByEventType(3).getServerSideVerificationOptions();
        assertEquals("user-7 data-7", options.getUserId() + " " + options.getCustomData());
        assertTrue(told().contains("DownloadAdCallback(3, true)"));

        // The slot already holds an ad, so this load sends no new request.
        adMob.loadRewardedAd(3, "unit-3", "user-8", "data-8");
        assertEquals(1, RewardedAd.requested.size());
    }

    @Test
    public void shownAdRewardsOnlyWhenWatchedThenTheEngineAsksForTheNext() throws Exception {
        RewardedAd.unitsWithAds.add(TEST_UNIT);
        H5GAdMob adMob = start();
        List<String> sent = Tracker.getInstance().sent;
        sent.clear();
        for (boolean watched : new boolean[] {false, true}) {
            RewardedAd.watchedToReward = watched;
            adMob.loadRewardedAd(3, "unit-3", "user", "data");
            ShadowLooper.idleMainLooper();
            told();
            // Engine calls are cleared so that told below sees only what ShowRewardedAd caused.
            Engine.reset();
            High5CasinoRealSlots.ShowRewardedAd(3);
            assertEquals(watched, adMob.isRewardedAdFulfilled());
            // The AD_VIEW event is sent only in the watched round; sent is cleared once before the
            // loop, so the second round counts 1.
            assertEquals(watched ? 1 : 0, Collections.frequency(sent, "event:AD_VIEW=AdMob,rewarded," + TEST_UNIT));
            assertNull(adMob.getAdByEventType(3));
            // Whether or not it was watched, the slot is emptied and the engine is asked to
            // request slot 3 again.
            assertEquals(Arrays.asList("RequestRewardedAd(3)"), told());
        }
    }

    @Test
    public void failedLoadRetriesOnceThenHarvestIsTold() throws Exception {
        H5GAdMob adMob = start();
        adMob.loadRewardedAd(3, "unit-3", "user", "data");
        ShadowLooper.idleMainLooper();
        // No ad exists for the test unit, so the failure is retried once, giving two requests, and
        // only then is false reported.
        assertEquals(2, RewardedAd.requested.size());
        assertTrue(told().contains("DownloadAdCallback(3, false)"));
        assertNull(adMob.getAdByEventType(3));
    }

    @Test
    public void outOfRangeEventsUseSlotZero() {
        RewardedAd.unitsWithAds.add(TEST_UNIT);
        H5GAdMob adMob = start();
        // Event 9 is out of range, so it loads into slot 0; -1 and 4 also read slot 0, while 3 is
        // a slot of its own.
        adMob.loadRewardedAd(9, "unit-9", "user", "data");
        ShadowLooper.idleMainLooper();
        assertNotNull(adMob.getAdByEventType(-1));
        assertEquals(TEST_UNIT, adMob.getAdUnitIDByEventType(4));

        // Resetting the out-of-range event 5 clears slot 0, leaving no ad and an empty unit id.
        adMob.resetRewardedAd(5);
        assertNull(adMob.getAdByEventType(0));
        assertEquals("", adMob.getAdUnitIDByEventType(0));
        adMob.setRewardedAdFulfilled(true);
        assertTrue(adMob.isRewardedAdFulfilled());
    }
}
