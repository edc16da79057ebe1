/* Stand-in for AdMob's reward listener (see com.google.android.gms.ads.rewarded.RewardedAd). */
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(RewardItem reward);
}
