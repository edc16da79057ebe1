/*
 * Manages rewarded video ads behind a user-consent step. verifyEUConsent() leads to
 * requestConsentInfoUpdate(), which fetches the consent status, shows the consent form when it is
 * required, and then calls initAdMob(). initAdMob() configures and starts the ads SDK and, once
 * that completes, asks the game to request the coin store, low credit and harvest ads.
 * loadRewardedAd() keeps one ad, ad unit ID, retry count and download flag per AdEvent slot, and
 * the getters and resetRewardedAd() read and clear those slots. Results meant for the native game
 * are posted to the GL thread with queueEvent().
 */
package com.h5g.high5casino;

import android.app.Activity;
import android.content.Context;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.ads.rewarded.ServerSideVerificationOptions;
import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.h5g.ugplib.jnibridge.JniBridge;
import com.h5g.ugplib.log.Log;

import java.util.Arrays;
import java.util.List;

public class H5GAdMob {

    /**
     * Used in place of the caller's ad unit ID for the test event and outside the live and staging
     * environments.
     */
    public static final String GLOBAL_TEST_ADUNITID       = "ca-app-pub-3940256099942544/5224354917";

    /**
     * Static, though an instance method sets it; it is the activity passed to the consent request.
     */
    private static Activity _activity = null;
    private static H5GAdMob _sharedAdMob = null;
    private ConsentInformation _consentInformation = null;
    /**
     * Parallel arrays indexed by AdEvent ordinal, with one slot per event type; a non-null ad in a
     * slot makes loadRewardedAd() skip that slot until resetRewardedAd() clears it.
     */
    private RewardedAd[] _rewardedAd                      = new RewardedAd[AdEvent.NUM_AD_EVENTS.ordinal()];
    private String[] _adUnitID                            = new String[AdEvent.NUM_AD_EVENTS.ordinal()];
    /**
     * Counts failed loads per slot: 0 allows one automatic retry, and 1 means the retry has been
     * used.
     */
    private int[] _retryCounter                           = new int[AdEvent.NUM_AD_EVENTS.ordinal()];
    private boolean[] _isDownloading                      = new boolean[AdEvent.NUM_AD_EVENTS.ordinal()];
    private boolean _isRewardedAdFulfilled                = false;
    private boolean _verifyConsent                        = true; // Should always be triggered at the first time.
    /**
     * Set true on the first initAdMob() call even when ads cannot be requested, so later consent
     * callbacks do not start the SDK again; initRewardedAd() sets it back to false.
     */
    private boolean _isAdMobInitialized                   = false;
    private Context _context                              = null;

    private H5GAdMob() { //This will prevent anybody else from instantiating
        _activity = null;
    }

    /**
     * Creates the instance on the first call; later calls return the same object.
     */
    public static H5GAdMob sharedInstance() {
        if(_sharedAdMob == null) { //check whether it is instantiated
            _sharedAdMob = new H5GAdMob();
        }
        return _sharedAdMob;
    }

    public boolean isAdMobInitialized() {
        return _isAdMobInitialized;
    }

    /*
     * Initialize all the Rewarded Video Ads
     */

    public void initRewardedAd(Context context) {
        // Stores the context and activity that the consent request reads, so this must run before
        // verifyEUConsent().
        _context = context;
        _activity = High5CasinoRealSlots.mThis;
        _isAdMobInitialized = false;
        try
        {
            // AdMob is initialized from the UMP onConsentInfoUpdateSuccess() callback (see requestConsentInfoUpdate()).
            Log.d("[AdMob/initRewardedAd]", "Early Initialization is disabled.");
        }
        catch(Exception e)
        {
           Log.d("[AdMob/initRewardedAd]", "Exception: " + e.toString());
        }
    }

    public void verifyEUConsent(boolean isResetConsent) {
        try
        {
            // A reset clears the stored consent and re-arms _verifyConsent so the request below
            // runs again; if no consent request has been made yet, _consentInformation is still
            // null, and the exception is caught and logged below without a request.
            if (isResetConsent) {
                _consentInformation.reset();
                _verifyConsent = true;
            }
            // The request runs at most once per arming: the flag starts true and is cleared right
            // after the asynchronous request is issued.
            if (_verifyConsent) {
                requestConsentInfoUpdate();
                _verifyConsent = false;
            }
        } catch (Exception e) {
            Log.d("[AdMob/verifyEUConsent]", "Exception: " + e.toString());
        }
    }

    void initAdMob() {
        // This should run only once.
        if(!_isAdMobInitialized)
        {
            _isAdMobInitialized = true;
            // Without permission to request ads the method stops here, and because the flag is
            // already set, later calls do not retry until initRewardedAd() clears it.
            if (!_consentInformation.canRequestAds()) {
                return;
            }

            // Reached only when canRequestAds() is true, so the AppLovin consent flag is set as
            // granted.
            AppLovinPrivacySettings.setHasUserConsent(true, _context);

            List<String> testDeviceIds = Arrays.asList(
                    "9B48FDA115FD4C276883F86F8DA10217",
                    "9F534C4F80B87CC7EB7D57D88C3A8BC9",
                    "FD9D3C59F8BF39D2B1559F3CDCB2425A",
                    "0926532034A2CB27C44A96FB5E7E76A0",
                    "32AB97241699113060558300D5B52316",
                    "A8ED25091B496B48ED381FA783AB50EE",
                    "F2C238AB7EE5CAE2E1478CC6C3D695FD",
                    "7C4A803FBC9421963B7CE27D87CBEFCA",
                    "9CAD04DE1382B5424978D2A86E4C4F59",
                    "31CF243FDF3AFDEC707DD3C8ECF34F0A",
                    "3471F54F027DA11F3A7EEB0D1C34119E",
                    "4B56EEEC8BD417C971C3570BAA96E688"
            );
            // Registers the listed device IDs as test devices before initialization, so the SDK
            // serves test ads to those devices.
            RequestConfiguration configuration = new RequestConfiguration.Builder()
                    .setTestDeviceIds(testDeviceIds).build();
            MobileAds.setRequestConfiguration(configuration);

            MobileAds.initialize(_context, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                    // The SDK completion callback hands the work to the GL thread, where the game
                    // requests the three rewarded ads.
                    High5CasinoRealSlots.s_glView.queueEvent(new Runnable() {
                        public void run() {
                            // Load all the Rewarded Video Ads
                            High5CasinoRealSlots.RequestRewardedAd(AdEvent.AD_EVENT_COINSTORE.ordinal());
                            High5CasinoRealSlots.RequestRewardedAd(AdEvent.AD_EVENT_LOWCREDIT.ordinal());
                            High5CasinoRealSlots.RequestRewardedAd(AdEvent.AD_EVENT_HARVEST.ordinal());
                        }
                    });
                }
            });
            // Queued right after initialize() starts, so the game may be told AdMob is initialized
            // before the completion callback has fired.
            High5CasinoRealSlots.s_glView.queueEvent(new Runnable() {
                public void run() {
                    High5CasinoRealSlots.AdMobInitialized();
                }
            });
        }
    }

    public void loadRewardedAd(final int eventType, String adUnitID, final String userID, final String customData)
    {
        // Validate if the eventType passed in by user is valid
        final int eventTypeFinal;
        // Out-of-range types fall back to AD_EVENT_TEST; for example, eventType -1 or
        // NUM_AD_EVENTS loads into the test slot with the global test ad unit ID.
        if (eventType < 0 || eventType >= AdEvent.NUM_AD_EVENTS.ordinal())
        {
            eventTypeFinal = AdEvent.AD_EVENT_TEST.ordinal(); // default eventType is AD_EVENT_TEST
        }
        else
        {
            eventTypeFinal = eventType;
        }
        // Use global test ad unit ID outside the live and staging environments (or when it is test event).
        if(eventTypeFinal == AdEvent.AD_EVENT_TEST.ordinal() || (!High5CasinoRealSlots.IsLiveEnv() && !High5CasinoRealSlots.IsStagingEnv()))
        {
            Log.d("[AdMob]", "Rewarded video ad uses Global Test Ad Unit ID.");
            adUnitID = GLOBAL_TEST_ADUNITID;
        }
        final String adUnitIDFinal =  adUnitID;
        // Returns early when the slot already holds an ad or a load is in flight, so repeated
        // requests for one event do not stack up.
        if (_rewardedAd[eventTypeFinal] != null || _isDownloading[eventTypeFinal])
        {
            return;
        }

        // The ad unit ID is stored before the consent check, so getAdUnitIDByEventType() returns
        // it even when no load starts.
        _adUnitID[eventTypeFinal] = adUnitIDFinal;
        // Loads only when consent is OBTAINED or NOT_REQUIRED; otherwise the slot stays empty and
        // is not marked as downloading.
        if (_consentInformation.getConsentStatus() != ConsentInformation.ConsentStatus.OBTAINED &&
                _consentInformation.getConsentStatus() != ConsentInformation.ConsentStatus.NOT_REQUIRED)
        {
            return;
        }

        // Marks the slot busy before the asynchronous load, so a second call during the load
        // returns at the check above.
        _isDownloading[eventTypeFinal] = true;

        final AdRequest adRequest = getAdRequestBasedOnContentStatus();

        RewardedAd.load(_context, adUnitIDFinal, adRequest,
                new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(RewardedAd ad) {
                        Log.d("[AdMob]", "Rewarded Ad loaded successfully. Ad Unit ID = " + adUnitIDFinal);
                        _rewardedAd[eventTypeFinal] = ad;
                        // Success clears the retry counter, so a later failure in this slot gets a
                        // fresh retry.
                        _retryCounter[eventTypeFinal] = 0;
                        _isDownloading[eventTypeFinal] = false;

                        // Set the server-side verification options with user_id and custom_data
                        ServerSideVerificationOptions options = new ServerSideVerificationOptions.Builder()
                                .setUserId(userID)
                                .setCustomData(customData)
                                .build();

                        // Attaches the user ID and custom data to the loaded ad so they go with
                        // the server-side reward verification.
                        _rewardedAd[eventTypeFinal].setServerSideVerificationOptions(options);

                        // Let the front-end know if this is the ad type used for Harvest
                        if( eventTypeFinal == AdEvent.AD_EVENT_HARVEST.ordinal() )
                        {
                            // Only the harvest slot reports a successful load to the native game.
                            High5CasinoRealSlots.s_glView.queueEvent(new Runnable() {
                                @Override
                                public void run() {
                                    High5CasinoRealSlots.DownloadAdCallback(eventTypeFinal,true);
                                }
                            });
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.d("[AdMob]", "Rewarded Ad failed to load (" + loadAdError.getCode() + "): " + loadAdError.getMessage());
                        // The busy flag is cleared before the retry so that the recursive
                        // loadRewardedAd() call gets past its early-return check.
                        _isDownloading[eventTypeFinal] = false;

                        _rewardedAd[eventTypeFinal] = null;
                        // Retry downloading and creating the ad when we hit the error. The retry will be stopped in two cases:
                        // 1. Download was succeeded.
                        // 2. Already retried once.
                        if (_retryCounter[eventTypeFinal] == 0)
                        {
                            // Trace: the first failure sees a counter of 0, sets it to 1 and
                            // reloads with the same ad unit, user and data; a second failure sees
                            // 1 and stops.
                            _retryCounter[eventTypeFinal]++;
                            loadRewardedAd(eventTypeFinal, adUnitIDFinal, userID, customData);
                        }
                        else
                        {
                            // If the retry failed, do not retry the download anymore.
                            // Let the front-end know that the retrieval of ad failed,
                            // only if the ad type is for Harvest
                            if( eventTypeFinal == AdEvent.AD_EVENT_HARVEST.ordinal() )
                            {
                                // The harvest slot is reported as failed only after its retry has
                                // failed; other slots fail without a callback.
                                High5CasinoRealSlots.s_glView.queueEvent(new Runnable() {
                                    @Override
                                    public void run() {
                                        High5CasinoRealSlots.DownloadAdCallback(eventTypeFinal,false);
                                    }
                                });
                            }
                        }
                    }
                });
    }

    /**
     * Returns the loaded ad for a slot, or null while nothing is loaded or after
     * resetRewardedAd().
     */
    public RewardedAd getAdByEventType(int eventType)
    {
        // Validate if the eventType passed in by user is valid
        if (eventType < 0 || eventType >= AdEvent.NUM_AD_EVENTS.ordinal())
        {
            eventType = 0; // default eventType is 0
        }

        return _rewardedAd[eventType];
    }

    public String getAdUnitIDByEventType(int eventType)
    {
        // Validate if the eventType passed in by user is valid
        if (eventType < 0 || eventType >= AdEvent.NUM_AD_EVENTS.ordinal())
        {
            eventType = 0; // default eventType is 0
        }

        return _adUnitID[eventType];
    }

    // Reset the rewarded ad and adUnitID.
    public void resetRewardedAd(int eventType)
    {
        // Validate if the eventType passed in by user is valid
        if (eventType < 0 || eventType >= AdEvent.NUM_AD_EVENTS.ordinal())
        {
            eventType = 0; // default eventType is 0
        }

        // Clearing the ad and the busy flag lets the next loadRewardedAd() for this slot start a
        // new load, and the counter reset restores its one retry.
        _rewardedAd[eventType] = null;
        _adUnitID[eventType] = "";
        // Reset the control variables for ad download.
        _retryCounter[eventType] = 0;
        _isDownloading[eventType] = false;
    }

    // Set flag that rewarded ad has been fulfilled
    public void setRewardedAdFulfilled(boolean isRewardedAdFulfilled)
    {
        // Only stored and returned here; nothing in this class reads it.
        _isRewardedAdFulfilled = isRewardedAdFulfilled;
    }

    public boolean isRewardedAdFulfilled() { return _isRewardedAdFulfilled; }

    void requestConsentInfoUpdate()
    {
        ConsentRequestParameters.Builder paramsBuilder = new ConsentRequestParameters.Builder();
        // Debug builds force the EEA debug geography, so the consent flow behaves as it does for a
        // user who must give consent.
        if(JniBridge.isDebugBuild())
        {
            ConsentDebugSettings debugSettings = new ConsentDebugSettings.Builder(_context)
                    .setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA)
                    .build();
            paramsBuilder.setConsentDebugSettings(debugSettings);
        }
        // Set tag for under age of consent.
        // Here false means users are not under age.
        ConsentRequestParameters params = paramsBuilder
                .setTagForUnderAgeOfConsent(false)
                .build();
        // The consent information object is first set here, and loadRewardedAd() and initAdMob()
        // read it, so this must have run before them.
        _consentInformation = UserMessagingPlatform.getConsentInformation(_context);

        _consentInformation.requestConsentInfoUpdate(_activity, params,
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    @Override
                    public void onConsentInfoUpdateSuccess() {
                        if (_consentInformation.isConsentFormAvailable()) {
                            // Records in the native registry whether a consent form exists, as "1"
                            // or "0".
                            JniBridge.RegistrySet("ADMOB_CONSENT_FORM_AVAILABLE", "1", 0);
                            // When consent is REQUIRED, AdMob starts only after the form is
                            // dismissed; in every other case it starts at once.
                            if (_consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
                                collectEUConsentForm();
                            } else {
                                initAdMob();
                            }
                        } else {
                            // When the Consent Form is not available, initialize AdMob here.
                            JniBridge.RegistrySet("ADMOB_CONSENT_FORM_AVAILABLE", "0", 0);
                            initAdMob();
                        }
                    }
                },
                // Handle the error.
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    @Override
                    public void onConsentInfoUpdateFailure(FormError formError) {
                        // On failure nothing else happens: AdMob is not initialized, and since
                        // _verifyConsent is already false, only verifyEUConsent(true) asks again.
                        Log.e("[AdMob]", "Consent update failed. Error: " + formError.getMessage());
                    }
                });

    }

    AdRequest getAdRequestBasedOnContentStatus()
    {
        // Returns a plain request with no extras, whatever the consent status.
        return new AdRequest.Builder().build();
    }

    void collectEUConsentForm()
    {
        // Shows the form only while consent is still REQUIRED.
        if (_consentInformation.getConsentStatus() != ConsentInformation.ConsentStatus.REQUIRED)
        {
            return;
        }

        UserMessagingPlatform.loadConsentForm(High5CasinoRealSlots.mThis, new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
            @Override
            public void onConsentFormLoadSuccess(ConsentForm consentForm) {
                consentForm.show(
                        High5CasinoRealSlots.mThis,
                        new ConsentForm
                                .OnConsentFormDismissedListener() {
                            @Override
                            public void onConsentFormDismissed(FormError formError) {
                                // Initializes AdMob on dismissal whether or not formError is set;
                                // initAdMob() itself checks canRequestAds().
                                initAdMob();
                            }
                        }
                );
            }
        }, new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
            @Override
            public void onConsentFormLoadFailure(FormError formError) {
                // A failed form load is only logged, which leaves AdMob uninitialized.
                Log.e("[AdMob]", "Loading Consent Form failed. Error: " + formError.getMessage());
            }
        });
    }

}
