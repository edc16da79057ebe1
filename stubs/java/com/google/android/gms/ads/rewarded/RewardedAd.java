/*
 * Stand-in for AdMob's rewarded ad, which can't be had here: a load answers later on the main
 * thread, with an ad only from a unit that a run says has one. show shows nothing; the user earns
 * the reward only when a run sets watchedToReward (by default the ad is closed before it).
 */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class RewardedAd {
    /** Setting: the ad units that have an ad to give. */
    public static final Set<String> unitsWithAds = ConcurrentHashMap.newKeySet();
    /** Each ad unit asked for, in order. */
    public static final List<String> requested = new CopyOnWriteArrayList<>();
    /** Setting: whether the user watches a shown ad to its reward. */
    public static boolean watchedToReward = false;

    private ServerSideVerificationOptions options;

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
        requested.add(adUnitId);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (unitsWithAds.contains(adUnitId)) callback.onAdLoaded(new RewardedAd());
            else callback.onAdFailedToLoad(new LoadAdError(3, "No ad to show."));
        });
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        if (watchedToReward) listener.onUserEarnedReward(new RewardItem() {});
    }

    public void setServerSideVerificationOptions(ServerSideVerificationOptions options) {
        this.options = options;
    }

    public ServerSideVerificationOptions getServerSideVerificationOptions() {
        return options;
    }
}
