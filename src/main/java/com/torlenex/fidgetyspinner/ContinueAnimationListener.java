/*
 * Finishes the score panel's exit once its slide-out ends: hides and detaches the panel,
 * re-enables spinning and the settings button, and fades the pink curtain out. When the slide
 * starts, it plays the activity's swoosh player if one exists.
 */
package com.torlenex.fidgetyspinner;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

class ContinueAnimationListener implements Animation.AnimationListener {

    final MainActivity mainActivity;

    final View achievementView;

    final RelativeLayout activityMain;

    ContinueAnimationListener(MainActivity mainActivity, View achievementView, RelativeLayout activityMain) {
        this.mainActivity = mainActivity;
        this.achievementView = achievementView;
        this.activityMain = activityMain;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Set outside the try, so the settings button comes back even if a later step throws.
        mainActivity.settingsButton.setClickable(true);
        try {
            this.achievementView.clearAnimation();
            this.achievementView.setVisibility(View.GONE);
            mainActivity.fidgetView.spinEnabled = true;
            mainActivity.pinkCurtain.clearAnimation();
            Animation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
            alphaAnimation.setDuration(400L);
            alphaAnimation.setFillAfter(true);
            mainActivity.pinkCurtain.setOnTouchListener(null);
            mainActivity.pinkCurtain.startAnimation(alphaAnimation);
            // Detaches the panel held in the activity's field, so the next scored spin finds it
            // missing and re-adds it.
            this.activityMain.removeView(mainActivity.achievementHolder);
            mainActivity.findViewById(R.id.continue_button).setClickable(false);
        } catch (Exception unused) {
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // A null player is skipped, and playback errors are swallowed so the exit still runs.
        if (mainActivity.swooshPlayer != null) {
            try {
                mainActivity.swooshPlayer.start();
            } catch (Exception unused) {
            }
        }
    }
}
