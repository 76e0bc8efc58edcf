package helpers;

import android.app.Activity;
import android.preference.PreferenceManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.Date;

/**
 * Loads the rewarded ad and shows it when the user asks to change spinners. Earning the reward
 * stores its time under "fid_rwd_Time", which MainActivity.setSpinner reads: spinners can be
 * changed for 12 hours after it.
 */
public class AdManager {
    // Google's sample rewarded ad unit, which serves test ads only.
    private static final String REWARDED_AD_UNIT_ID = "ca-app-pub-3940256099942544/5224354917";

    private final Activity activity;
    private RewardedAd rewardedAd;

    public AdManager(Activity activity) {
        this.activity = activity;
    }

    public void loadAds() {
        RewardedAd.load(activity, REWARDED_AD_UNIT_ID, new AdRequest.Builder().build(),
                new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(RewardedAd ad) {
                        rewardedAd = ad;
                    }
                });
    }

    /**
     * Shows the loaded ad, if any, and loads the next one.
     */
    public void showRewardedAd() {
        if (rewardedAd != null) {
            RewardedAd ad = rewardedAd;
            rewardedAd = null;
            ad.show(activity, rewardItem -> PreferenceManager.getDefaultSharedPreferences(
                    activity.getApplicationContext()).edit()
                    .putLong("fid_rwd_Time", new Date().getTime()).commit());
        }
        loadAds();
    }
}
