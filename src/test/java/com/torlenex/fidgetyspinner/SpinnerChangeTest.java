/*
 * Tests the gate on changing spinners. Tapping a spinner icon shows an offer dialog unless a
 * reward time saved under fid_rwd_Time is less than 12 hours old, and the offer's yes button shows
 * a rewarded ad through AdManager. RewardedAd, as used here, calls the reward listener only after
 * grantRewardsForTest(true) has set a static flag, so each test sets the flag as it needs and
 * unpaidAgain clears it. tapIconForOffer checks that a new dialog appeared and that the spinner
 * type is still 1.
 */
package com.torlenex.fidgetyspinner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.ImageView;

import com.google.android.gms.ads.rewarded.RewardedAd;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Changing spinners, opened for 12 hours by a rewarded ad. */
@RunWith(RobolectricTestRunner.class)
public class SpinnerChangeTest {

    /**
     * The flag is static, so it would otherwise carry into later tests in the same run.
     */
    @After
    public void unpaidAgain() {
        RewardedAd.grantRewardsForTest(false);
    }

    private static Dialog tapIconForOffer(MainActivity activity, int iconId) {
        // Comparing with the dialog recorded before the tap proves the tap opened a new dialog
        // rather than leaving an earlier one as the latest.
        Dialog before = ShadowDialog.getLatestDialog();
        activity.findViewById(iconId).performClick();
        Dialog offer = ShadowDialog.getLatestDialog();
        assertNotSame(before, offer);
        assertTrue(offer.isShowing());
        assertEquals(1, activity.fidgetView.spinnerType);
        return offer;
    }

    @Test
    public void rewardedAdOpensSpinnerChanging() {
        MainActivity activity = AppStartTest.launchMain();

        Dialog offer = tapIconForOffer(activity, R.id.blue_icon);
        offer.findViewById(R.id.no_button).performClick();
        assertFalse(offer.isShowing());
        // Declining stores no reward time.
        assertFalse(activity.preferences.contains("fid_rwd_Time"));

        RewardedAd.grantRewardsForTest(true);
        offer = tapIconForOffer(activity, R.id.blue_icon);
        offer.findViewById(R.id.yes_button).performClick();
        assertFalse(offer.isShowing());
        long rewarded = activity.preferences.getLong("fid_rwd_Time", 0);
        // AdManager stores new Date().getTime() when the reward is earned, so the saved time is
        // within a minute of now.
        assertTrue(Math.abs(System.currentTimeMillis() - rewarded) < 60_000);

        activity.findViewById(R.id.pink_icon).performClick();
        // With a fresh reward no new dialog appears, and the latest is still the earlier offer;
        // spinning is off during the change, and within five seconds it is back on with type 2 and
        // its center piece.
        assertSame(offer, ShadowDialog.getLatestDialog());
        assertFalse(activity.fidgetView.spinEnabled);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertTrue(activity.fidgetView.spinEnabled);
        assertEquals(2, activity.fidgetView.spinnerType);
        ImageView centerPiece = activity.findViewById(R.id.center_piece);
        assertEquals(R.drawable.transparent_center_piece,
                shadowOf(centerPiece.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aRewardOlderThan12HoursOrAnUnpaidAdBringsTheOfferBack() {
        MainActivity activity = AppStartTest.launchMain();
        // Thirteen hours back is past the 12-hour window, so this reward no longer allows
        // changing.
        long thirteenHoursAgo = System.currentTimeMillis() - TimeUnit.HOURS.toMillis(13);
        activity.preferences.edit().putLong("fid_rwd_Time", thirteenHoursAgo).commit();
        Dialog offer = tapIconForOffer(activity, R.id.ying_yang_icon);

        offer.findViewById(R.id.yes_button).performClick();
        // Without granted rewards, the yes button shows an ad that pays nothing, so the old time
        // stays and the next tap brings the offer again.
        assertEquals(thirteenHoursAgo, activity.preferences.getLong("fid_rwd_Time", 0));
        tapIconForOffer(activity, R.id.ying_yang_icon);
    }
}
