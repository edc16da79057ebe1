/* Stand-in for AdMob's reward item (see RewardedAd); nothing of it is read. */
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
