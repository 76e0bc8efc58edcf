// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), which no registry here
// serves: only what the app calls. A load always succeeds; a shown ad closes at once and, like an
// unpaid purchase, grants no reward unless a test has called grantRewardsForTest(true).
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd {

    private static boolean grantRewards = false;

    /** Test hook: whether a shown ad counts as watched to the end. */
    public static void grantRewardsForTest(boolean grant) {
        grantRewards = grant;
    }

    public static void load(Context context, String adUnitId, AdRequest request,
                            RewardedAdLoadCallback callback) {
        callback.onAdLoaded(new RewardedAd());
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        if (grantRewards) {
            listener.onUserEarnedReward(new RewardItem() {
            });
        }
    }
}
