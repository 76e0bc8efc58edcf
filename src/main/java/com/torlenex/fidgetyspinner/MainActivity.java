/*
 * Runs the game screen: sizes the spinner, stars and score panel to the display, loads saved
 * switches from shared preferences, and asks for ad consent before loading ads. When FidgetyView
 * reports a spin through onAngleChanged and scoring is on, spinning stops, a pink curtain fades in
 * and a score panel slides in with arcs for this, best and previous spin; Continue or Back slides
 * it away and restores spinning. The panel view is kept in a field and added to and removed from
 * the root layout, so it sits in the view tree only while shown. Settings live in a popup whose
 * switches write straight to preferences and the matching fields.
 */
package com.torlenex.fidgetyspinner;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SwitchCompat;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import helpers.AdManager;
import helpers.ArcAnimation;

import java.util.Date;
import java.util.HashSet;

import v1.t_2;

public class MainActivity extends AppCompatActivity implements FidgetyView.SpinListener {
    /**
     * Previous scored spin, shown on the last-spin arc; held only in memory, so each new activity
     * instance starts it at zero.
     */
    public float lastScore = 0;
    /**
     * Its spinEnabled flag is cleared while the score panel or a spinner change is on screen and
     * set again when they end.
     */
    FidgetyView fidgetView;
    private ImageView centerPieceView;
    private int screenWidth;
    private int screenHeight;
    public Handler handler;
    /**
     * Swoosh for the panel's exit: created per scored spin in onAngleChanged while sound is on,
     * started by ContinueAnimationListener.
     */
    MediaPlayer swooshPlayer = null;
    /**
     * Looping background music, created in onResume or by the music switch, and released and
     * nulled in onPause or when the switch goes off.
     */
    private MediaPlayer musicPlayer = null;
    /**
     * Score panel kept after onCreate detaches it; onAngleChanged re-adds it to the root layout
     * and the exit paths remove it again.
     */
    RelativeLayout achievementHolder;
    /**
     * Loaded from preferences in onCreate and again each time the settings popup opens.
     */
    private boolean musicOn = false;
    private boolean scoringOn = false;
    public SharedPreferences preferences;
    /**
     * Decides whether onAngleChanged makes a new swoosh player; loaded in onCreate and changed by
     * the effects switch.
     */
    public boolean soundOn = false;
    public boolean vibrationOn = false;
    public boolean lightningOn = false;
    /**
     * Overlay faded in under the score panel and out when it leaves; both fades fill after, so it
     * holds the end opacity.
     */
    View pinkCurtain;
    /**
     * Null until showSettings first runs; set back to null by dismissPopups.
     */
    public PopupWindow popupWindow;
    public AnimationDrawable lightningAnimation;
    public ImageView lightningView;
    /**
     * Made unclickable while the score panel slides in, and clickable again when it leaves by
     * Continue or Back.
     */
    View settingsButton;
    /**
     * Created in onCreate, so initAds reuses this instance rather than making another.
     */
    public AdManager ads;
    /**
     * Holds the activity so hideSystemUiDelayed can reapply immersive mode after a delay.
     */
    public static class HideUiRunnable implements Runnable {
        MainActivity activity;
       public HideUiRunnable(MainActivity activity) {
           this.activity = activity;
       }
       @Override
       public void run() {
            activity.hideSystemUi();
        }
   }
    /**
     * One-shot burst on the right stars view: it grows from nothing to a quarter of its size
     * around its centre while drifting and fading out.
     */
    public static class StarsRightRunnable implements Runnable {
        private MainActivity activity;
        public StarsRightRunnable(MainActivity activity) {
            this.activity = activity;
        }
        @Override
        public void run() {
            View rightStars = activity.findViewById(R.id.stars2);
            // Clearing first restarts the burst if an earlier one is still running.
            rightStars.clearAnimation();
            // The false argument means the children keep their own interpolators instead of
            // sharing one.
            AnimationSet animSet = new AnimationSet(false);
            animSet.setFillAfter(false);
            Animation fadeOut = new AlphaAnimation(1, 0);
            fadeOut.setDuration(1200);
            fadeOut.setInterpolator(new AccelerateInterpolator());
            // The fade lasts 1200 ms against 1400 ms here, so the stars are fully transparent for
            // the last 200 ms of growth and drift.
            Animation scaleUp = new ScaleAnimation(
                    0f, .25f, 0f, .25f,
                    ScaleAnimation.RELATIVE_TO_SELF, .5f,
                    ScaleAnimation.RELATIVE_TO_SELF, .5f);
            scaleUp.setDuration(1400);
            scaleUp.setInterpolator(new DecelerateInterpolator());
            // Moves from 14% to 35% of its own width to the left and from 40% to 65% of its own
            // height downward.
            Animation slideAway = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF, -0.14f,
                    TranslateAnimation.RELATIVE_TO_SELF, -.35f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.4f,
                    TranslateAnimation.RELATIVE_TO_SELF, .65f);
            slideAway.setDuration(1400);
            slideAway.setInterpolator(new DecelerateInterpolator());
            animSet.addAnimation(fadeOut);
            animSet.addAnimation(scaleUp);
            animSet.addAnimation(slideAway);
            rightStars.startAnimation(animSet);
        }
    }
    /**
     * Mirror of StarsRightRunnable for the left stars view, with the same timing and scale but the
     * drift going right and up.
     */
    public static class StarsLeftRunnable implements Runnable {
        private MainActivity activity;

        public StarsLeftRunnable(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            View leftStars = activity.findViewById(R.id.stars);
            leftStars.clearAnimation();
            AnimationSet animSet = new AnimationSet(false);
            animSet.setFillAfter(false);
            Animation fadeOut = new AlphaAnimation(1, 0);
            fadeOut.setDuration(1200);
            fadeOut.setInterpolator(new AccelerateInterpolator());
            Animation scaleUp = new ScaleAnimation(
                    0f, .25f, 0f, .25f,
                    ScaleAnimation.RELATIVE_TO_SELF, .5f,
                    ScaleAnimation.RELATIVE_TO_SELF, .5f);
            scaleUp.setDuration(1400);
            scaleUp.setInterpolator(new DecelerateInterpolator());
            // Moves from 14% to 35% of its own width to the right and from 40% to 65% of its own
            // height upward.
            Animation slideAway = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF, 0.14f,
                    TranslateAnimation.RELATIVE_TO_SELF, .35f,
                    TranslateAnimation.RELATIVE_TO_SELF, -0.4f,
                    TranslateAnimation.RELATIVE_TO_SELF, -.65f);
            slideAway.setDuration(1400);
            slideAway.setInterpolator(new DecelerateInterpolator());
            animSet.addAnimation(fadeOut);
            animSet.addAnimation(scaleUp);
            animSet.addAnimation(slideAway);
            leftStars.startAnimation(animSet);
        }
    }

    /**
     * Asks the User Messaging Platform for a consent update, shows the consent form when the
     * platform says one is required, and loads ads once ads may be requested.
     */
    private void initAds() {
        if (ads == null) {
            ads = new AdManager(this);
        }
        ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(this);
        // Marks the request as not coming from a user under the age of consent.
        ConsentRequestParameters consentRequestParameters = new ConsentRequestParameters.Builder().setTagForUnderAgeOfConsent(false).build();
        consentInformation.requestConsentInfoUpdate(
                this,
                consentRequestParameters,
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    @Override
                    public void onConsentInfoUpdateSuccess() {
                        // Runs after a successful update; the dismiss listener then decides
                        // whether ads load.
                        UserMessagingPlatform.loadAndShowConsentFormIfRequired(MainActivity.this, new ConsentForm.OnConsentFormDismissedListener() {
                            @Override
                            public void onConsentFormDismissed(FormError error) {
                                // Checked again after the form closes, since the user's answer can
                                // change whether ads are allowed.
                                if (consentInformation.canRequestAds()) {
                                    ads.loadAds();
                                }
                            }
                        });
                    }
                }, new ConsentInformation.OnConsentInfoUpdateFailureListener() {@Override public void onConsentInfoUpdateFailure(FormError error) {}
                }
        );
        // loadAds may run here and again from the callback above when canRequestAds() holds at both
        // points.
        if (consentInformation.canRequestAds()) {
            ads.loadAds();
        }
    }

    /**
     * Scales by densityDpi over the 160 dpi baseline: 14 dp on a 480 dpi screen is 14 * 480 / 160
     * = 42 px. The result is not rounded, and callers cast it to int, which truncates.
     */
    public static float dpToPx(float dp, Context context) {
        return dp * ((float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    /**
     * Enters sticky immersive full screen and installs a listener that reapplies the same flags
     * whenever the status bar comes back.
     */
    private void hideSystemUi() {
        final View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);

        decorView.setOnSystemUiVisibilityChangeListener
                (new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {

                        // A missing fullscreen bit means the system bars were shown again; any
                        // other visibility change is ignored.
                        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                            decorView.setSystemUiVisibility(
                                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                            | View.SYSTEM_UI_FLAG_FULLSCREEN);
                        }
                    }
                });
    }

    private static void ignoreReviewResult(Task task) {
    }

    private void launchReviewFlow(ReviewManager reviewManager, Task task) {
        // Acts only when task.isSuccessful() holds. The follow-up result goes to ignoreReviewResult,
        // which has an empty body.
        if (task.isSuccessful()) {
            // The cast relies on the task coming from requestReviewFlow in onPostCreate, whose
            // result is a ReviewInfo.
            reviewManager.launchReviewFlow(this, (ReviewInfo) task.getResult())
                    .addOnCompleteListener(completedTask -> ignoreReviewResult(completedTask));
        }
    }

    /**
     * Called by FidgetyView through SpinListener. The spins value is turned into a score only when
     * the slide-in ends, so nothing is scored if that animation never finishes.
     */
    @Override
    public void onAngleChanged(final float spins) {
        // With scoring off, no curtain or panel appears and spinning stays enabled.
        if (!scoringOn) {
            return;
        }
        // Clearing any running curtain fade lets the new fade-in start from fully transparent.
        pinkCurtain.clearAnimation();
        Animation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setDuration(400);
        fadeIn.setFillAfter(true);
        pinkCurtain.startAnimation(fadeIn);
        if (soundOn) {
            // A new swoosh player is created for each scored spin while sound is on, after the
            // previous one is released. It starts when the panel leaves and releases itself on
            // completion.
            if (swooshPlayer != null) {
                try {
                    swooshPlayer.release();
                } catch (Exception e) {
                }
            }
            swooshPlayer = MediaPlayer.create(this, R.raw.swoosh);
        }
        if (swooshPlayer != null) {
            swooshPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    try {
                        mediaPlayer.release();
                    } catch (Exception e) {
                    }
                }
            });
        }

        final RelativeLayout activityMain = findViewById(R.id.activity_main);
        // Spinning stays off until the panel leaves through Continue or Back.
        fidgetView.spinEnabled = false;
        // Re-added only when absent, so a scored spin while the panel is already shown does not
        // add it twice; Continue becomes clickable with it.
        if (activityMain.findViewById(R.id.achievement_holder) == null) {
            activityMain.addView(achievementHolder);
            findViewById(R.id.continue_button).setClickable(true);
        }
        // This local shadows the field; the rest of this method works on the view found by id.
        final View achievementHolder = findViewById(R.id.achievement_holder);
        final ArcView thisSpin = findViewById(R.id.this_spin);
        // Each arc is reset and a layout requested before the slide-in; the new values are set
        // only when the slide ends.
        thisSpin.reset();
        thisSpin.requestLayout();
        final ArcView maxSpin = findViewById(R.id.max_spin);
        maxSpin.reset();
        maxSpin.requestLayout();
        final ArcView lastSpin = findViewById(R.id.last_spin);
        lastSpin.reset();
        lastSpin.requestLayout();
        // Replaced on every scored spin, so Continue always acts on this call's panel and root
        // layout.
        findViewById(R.id.continue_button).setOnClickListener(
                v -> {
                    fadeOutAchievement(achievementHolder, activityMain, v);
                }
        );
        fadeIn.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // Cancels any panel animation still running before the slide-in replaces it.
        achievementHolder.clearAnimation();
        achievementHolder.setVisibility(View.VISIBLE);
        // Starts half the parent's width to the right and bounces into its laid-out position over
        // 700 ms.
        Animation slideIn = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.f,
                Animation.RELATIVE_TO_SELF, 0.f,
                Animation.RELATIVE_TO_SELF, 0.f
        );
        slideIn.setDuration(700);
        slideIn.setInterpolator(new BounceInterpolator());
        thisSpin.reset();
        slideIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Settings cannot open while the panel moves in or is shown; both exit paths make
                // the button clickable again.
                settingsButton.setClickable(false);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Any exception here is swallowed, leaving the panel on screen with whatever arc
                // values were already set.
                try {
                    // The stored best defaults to 0, so the first spin with a positive score
                    // becomes the best.
                    float lastMax = preferences.getFloat("maxScore", 0);
                    // Score is the fling's spin speed divided by 8000, and each arc sweeps score
                    // times 270 degrees. A speed of 4000 gives 0.5 and a 135 degree arc. A speed
                    // of 12000 gives 1.5 and a 405 degree arc, since nothing caps the score at 1.
                    float thisScore = spins / 8000f;
                    // Only a strictly higher score replaces the best; commit writes it
                    // synchronously before the arcs animate.
                    if (thisScore > lastMax) {
                        lastMax = thisScore;
                        preferences.edit().putFloat("maxScore", lastMax).commit();
                    }
                    thisSpin.clearAnimation();
                    // Values are set before the animations start. Each animation gets the score
                    // times 270 truncated to an int: a score of 0.333 gives 89.91, so 89 degrees.
                    thisSpin.setPercentUsed(thisScore);
                    maxSpin.clearAnimation();
                    maxSpin.setPercentUsed(lastMax);
                    // lastScore still holds the previous spin here; it is overwritten only after
                    // all three animations have started.
                    lastSpin.setPercentUsed(lastScore);
                    final ArcAnimation thisSpinAnim = new ArcAnimation(thisSpin, (int) (thisScore * 270f), thisScore);
                    thisSpinAnim.setInterpolator(new BounceInterpolator());
                    thisSpinAnim.setDuration(2000);
                    thisSpin.startAnimation(thisSpinAnim);
                    final ArcAnimation maxSpinAnim = new ArcAnimation(maxSpin, (int) (lastMax * 270f), lastMax);
                    maxSpinAnim.setInterpolator(new BounceInterpolator());
                    maxSpinAnim.setDuration(2000);
                    maxSpin.startAnimation(maxSpinAnim);
                    final ArcAnimation lastSpinAnim = new ArcAnimation(lastSpin, (int) (lastScore * 270f), lastScore);
                    lastSpinAnim.setInterpolator(new BounceInterpolator());
                    lastSpinAnim.setDuration(2000);
                    lastSpin.startAnimation(lastSpinAnim);
                    thisSpinAnim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    // Updated last, so the next scored spin shows this one on the last-spin arc;
                    // if an earlier step throws, the catch skips this line and lastScore keeps its
                    // old value.
                    lastScore = thisScore;
                } catch (Exception e) {
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        achievementHolder.startAnimation(slideIn);
    }

    /**
     * Closes the settings popup, then opens the page in whichever app handles ACTION_VIEW for it.
     */
    public void linkToFacebook(View view) {
        dismissPopups(null);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/YOUR_PAGE_ID/"));
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        v1.f_2.c(this);
        // Created before initAds runs at the end of onCreate, so initAds finds it non-null.
        ads = new AdManager(this);
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The resources' metrics object is refilled from the default display; the pixel width and
        // height are read once here and used for all later sizing.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        handler = new Handler();
        fidgetView = findViewById(R.id.fidget_view);
        centerPieceView = findViewById(R.id.center_piece);
        pinkCurtain = findViewById(R.id.pink_curtain);
        settingsButton = findViewById(R.id.settings_button);
        RelativeLayout activityMain = findViewById(R.id.activity_main);
        lightningView = findViewById(R.id.lightning);
        achievementHolder = findViewById(R.id.achievement_holder);
        // Posted to run on the UI thread after onCreate returns, once the root layout is attached.
        activityMain.post(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) centerPieceView
                        .getLayoutParams();
                // The centre piece, lightning overlay and both star views are squares as wide as
                // the screen.
                layoutParams.width = layoutParams.height = screenWidth;
                centerPieceView.setLayoutParams(layoutParams);

                layoutParams = (RelativeLayout.LayoutParams) lightningView
                        .getLayoutParams();
                layoutParams.width = layoutParams.height = screenWidth;
                lightningView.setLayoutParams(layoutParams);

                View leftStars = findViewById(R.id.stars);
                View rightStars = findViewById(R.id.stars2);
                layoutParams = (RelativeLayout.LayoutParams) leftStars.getLayoutParams();
                layoutParams.width = layoutParams.height = screenWidth;
                leftStars.setLayoutParams(layoutParams);

                layoutParams = (RelativeLayout.LayoutParams) rightStars.getLayoutParams();
                layoutParams.width = layoutParams.height = screenWidth;
                rightStars.setLayoutParams(layoutParams);

                // Scale achievementHolder
                layoutParams = (RelativeLayout.LayoutParams) achievementHolder
                        .getLayoutParams();
                // The panel is 75% of the screen height at a 476:684 width-to-height ratio. On a
                // 1920 px tall screen that is 1440 px high and 1440 * 476 / 684 = 1002 px wide.
                layoutParams.height = (int) (screenHeight * 0.75);
                layoutParams.width =
                        (int) (layoutParams.height * 476D / 684D);
                achievementHolder.setLayoutParams(layoutParams);

                // scale arcViews (this spin)
                ArcView thisSpin = findViewById(R.id.this_spin);

                LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) thisSpin.getLayoutParams();
                // The this-spin arc is a square 30% of the panel height and the other two are 20%;
                // for a 1440 px panel that is 432 and 288 px.
                int dimension = (int) (.3 * layoutParams.height);
                lParams.height = dimension;
                lParams.width = dimension;
                // The arc's own width value and its layout params get the same dimension.
                thisSpin.setLayoutWidth(dimension);
                thisSpin.setLayoutParams(lParams);
                // last spin
                ArcView lastSpin = findViewById(R.id.last_spin);
                lParams = (LinearLayout.LayoutParams) lastSpin.getLayoutParams();
                dimension = (int) (.2 * layoutParams.height);
                lParams.height = dimension;
                lParams.width = dimension;
                lastSpin.setLayoutWidth(dimension);
                lastSpin.setLayoutParams(lParams);
                // max spin
                ArcView maxSpin = findViewById(R.id.max_spin);
                lParams = (LinearLayout.LayoutParams) maxSpin.getLayoutParams();
                dimension = (int) (.2 * layoutParams.height);
                lParams.height = dimension;
                lParams.width = dimension;
                maxSpin.setLayoutWidth(dimension);
                maxSpin.setLayoutParams(lParams);
                // The panel is sized while attached and then detached. The field keeps the sized
                // view so onAngleChanged can re-add it with these dimensions. Continue, which lives
                // in the panel, is made unclickable before the panel leaves the screen.
                findViewById(R.id.continue_button).setClickable(false);
                activityMain.removeView(achievementHolder);
            }
        });
        // The lightning view's background must be an AnimationDrawable, or this cast throws.
        lightningAnimation = (AnimationDrawable) lightningView.getBackground();

        // Each switch reads as off when it has never been saved.
        soundOn = preferences.getBoolean("soundOn", false);
        musicOn = preferences.getBoolean("musicOn", false);
        vibrationOn = preferences.getBoolean("vibrationOn", false);
        lightningOn = preferences.getBoolean("lightningOn", false);
        scoringOn = preferences.getBoolean("scoringOn", false);

        View onMoreButton = findViewById(R.id.settings_dots);
        // The overflow menu opens About for its about item; any other item is consumed without
        // action.
        PopupMenu popupMenu = new PopupMenu(this, onMoreButton);
        popupMenu.inflate(R.menu.privacy_menu);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (menuItem.getItemId() == R.id.about) {
                    Intent intent = new Intent(MainActivity.this, AboutActivity.class);
                    startActivity(intent);
                }
                return true;
            }
        });
        onMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupMenu.show();
            }
        });
        initAds();
    }

    /**
     * Closes the settings popup, then sends plain text through the system chooser.
     */
    public void shareApp(View view) {
        dismissPopups(null);
        Intent share_intent = new Intent(Intent.ACTION_SEND);
        share_intent.setType("text/plain");
        share_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        share_intent.putExtra(Intent.EXTRA_SUBJECT, "Great fidget spinner");
        share_intent.putExtra(Intent.EXTRA_TEXT, "I like this fidget spinner I got on Google Play.  " +
                "I think you will like it, too."
                + "  Check it out.\n\nYou can get the Super Spinner free on Google Play at:"
                + "\n\nhttps://play.google.com/store/apps/details?id=YOUR_APP_ID");
        startActivity(Intent.createChooser(share_intent, "Share App"));
    }

    /**
     * Releases the spinner sound and swoosh player, drops the panel reference, removes the
     * spinner's pending spin task from its handler, and closes the settings popup.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (fidgetView.spinSound != null) {
            try {
                fidgetView.spinSound.release();
            } catch (Exception e) {
            }
        }
        achievementHolder = null;
        if (swooshPlayer != null) {
            try {
                swooshPlayer.release();
            } catch (Exception e) {
            }
        }

        if (fidgetView.handler != null) {
            if (fidgetView.spinTask != null) {
                // A null token removes every queued post of spinTask, whatever token it was posted
                // with.
                fidgetView.handler.removeCallbacks(fidgetView.spinTask, null);
            }
        }
        dismissPopups(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (popupWindow != null) {
                // Back closes things in this order: an open settings popup, then a visible score
                // panel, and only then is the exit dialog shown. Each case consumes the key.
                if (popupWindow.isShowing()) {
                    dismissPopups(null);
                    return true;
                }
            }
            // Found by id, so it is null whenever the panel is detached; then Back goes straight
            // to the exit dialog.
            final View achievementHolder = findViewById(R.id.achievement_holder);
            if (achievementHolder != null) {
                if (achievementHolder.getVisibility() == View.VISIBLE) {
                    AnimationSet animationSet = new AnimationSet(false);
                    // Slides from its place one own width to the left while a parallel fade takes
                    // it to transparent, both over 280 ms. Continue's exit slides right instead.
                    Animation animation = new TranslateAnimation(
                            Animation.RELATIVE_TO_PARENT, 0.f,
                            Animation.RELATIVE_TO_SELF, -1.f,
                            Animation.RELATIVE_TO_SELF, 0.f,
                            Animation.RELATIVE_TO_SELF, 0.f
                    );
                    animation.setDuration(280);
                    animation.setInterpolator(new AccelerateInterpolator());
                    animation.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            try {
                                // Repeats ContinueAnimationListener's cleanup, but no swoosh plays
                                // on this path.
                                achievementHolder.setVisibility(View.GONE);
                                ViewGroup activityMain = findViewById(R.id.activity_main);
                                fidgetView.spinEnabled = true;
                                pinkCurtain.clearAnimation();
                                Animation fadeOut = new AlphaAnimation(1, 0);
                                fadeOut.setDuration(400);
                                fadeOut.setFillAfter(true);
                                pinkCurtain.startAnimation(fadeOut);
                                pinkCurtain.setOnTouchListener(null);
                                settingsButton.setClickable(true);
                                findViewById(R.id.continue_button).setClickable(false);
                                // Removes the field's view, not the local one, from the root
                                // layout.
                                activityMain.removeView(MainActivity.this.achievementHolder);
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    Animation fadeOut = new AlphaAnimation(1, 0);
                    fadeOut.setDuration(280);
                    fadeOut.setInterpolator(new AccelerateInterpolator());
                    animationSet.addAnimation(fadeOut);
                    animationSet.addAnimation(animation);
                    achievementHolder.startAnimation(animationSet);
                    return true;
                }
            }
            // Reached when neither the popup nor the panel is showing. Back is always consumed
            // here, so the default back handling never runs.
            showExitDialog();
            return true;
        }

        // Keys other than Back get the default handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Music stops and its player is freed whenever the activity leaves the foreground; onResume
     * makes a fresh player if music is on.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (musicPlayer != null) {
            try {
                musicPlayer.release();
                musicPlayer = null;
            } catch (Exception e) {
            }
        }
    }

    /**
     * Requests review info on every creation; launchReviewFlow starts the flow only when that
     * request succeeded.
     */
    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        ReviewManager reviewManager = ReviewManagerFactory.create(this);
        reviewManager.requestReviewFlow().addOnCompleteListener(task -> launchReviewFlow(reviewManager, task));
    }

    /**
     * Shows an empty toast, enters immersive mode now and again after 2000 ms, and starts looping
     * music if it is enabled.
     */
    @Override
    public void onResume() {
        super.onResume();
        suppressToast();
        hideSystemUi();
        hideSystemUiDelayed(2000);
        if (musicOn) {
            musicPlayer = MediaPlayer.create(this, R.raw.game);
            if (musicPlayer != null) {
                try {
                    musicPlayer.setLooping(true);
                    musicPlayer.start();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Either offers the rewarded-ad dialog or flips the spinner and centre piece to the design
     * picked by the tapped icon's id.
     */
    public void setSpinner(View view) {
        dismissPopups(null);
        if (preferences == null) {
            preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        }
        // With no stored time, the default is Long.MAX_VALUE. Now minus that is a large negative
        // number whose absolute value far exceeds 12 hours, so the dialog shows.
        long timeLastRewarded = preferences.getLong("fid_rwd_Time", Long.MAX_VALUE);
        long now = new Date().getTime();
        // Math.abs also counts a stored time in the future as elapsed time.
        long elapsed = Math.abs(now - timeLastRewarded);

        // Offer the rewarded dialog if more than 12 hours have passed.
        if (elapsed > 43200000) {
            AlertDialog.Builder customAlertBuilder =
                    new AlertDialog.Builder(MainActivity.this, R.style.AlertDialogThemeAnimated);
            ViewGroup innerLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.rewarded_dialog_layout,
                    null);
            // Set the view in the dialog.
            customAlertBuilder.setView(innerLayout);
            // Create (but don't show yet) the dialog with above specifications.
            final AlertDialog dialog = customAlertBuilder.create();
            innerLayout.findViewById(R.id.yes_button).setOnClickListener(v -> onRewardAccepted(dialog,
                    v));
            innerLayout.findViewById(R.id.no_button)
                    .setOnClickListener(v -> onRewardDeclined(dialog, v));
            // Get rid of rectangular borders around the dialog
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            // Show the dialog.
            dialog.show();
            // manually size the dialog
            int height = (int) dpToPx(420.45f, this);
            // The dialog is 300 by 420.45 dp; on a 480 dpi screen that is 900 by 1261 px after
            // truncation.
            int width = (int) dpToPx(300, this);
            dialog.getWindow().setLayout(width, height);
            // Returns without changing the spinner, so the tapped icon's choice is not applied.
            return;
        }

        int viewId = view.getId();
        // Both views get the same two-stage flip, so the spinner and its centre piece turn
        // together.
        final View[] views = {findViewById(R.id.fidget_view), findViewById(R.id.center_piece)};
        // Spinning is off from the start of the flip-out until a flip-in ends.
        fidgetView.spinEnabled = false;
        for (int i = 0; i < 2; i++) {
            float depth;
            final View animatedView = views[i];
            // Camera depth of 1200 dp in pixels, used for both flip phases.
            depth = dpToPx(1200,this);
            FlipAnimation flipOut = new FlipAnimation(FlipAnimation.FlipDirection.LEFT,
                    FlipAnimation.FlipPhase.MAKE_FULL_ROTATION, 2000,
                    false, false, depth);
            flipOut.setFillAfter(true);
            final AnimationSet flipOutSet = new AnimationSet(true);
            flipOutSet.addAnimation(flipOut);
            flipOutSet.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The new design is applied at the end of the flip-out, before the flip back
                    // in. An id outside these four cases leaves the design unchanged, but the view
                    // still flips back.
                    switch (viewId) {
                        case R.id.blue_icon:
                            fidgetView.setSpinnerType(0);
                            centerPieceView.setImageResource(R.drawable.blue_center_piece);
                            break;
                        case R.id.orange_icon:
                            fidgetView.setSpinnerType(1);
                            centerPieceView.setImageResource(R.drawable.center_piece);
                            break;
                        case R.id.pink_icon:
                            fidgetView.setSpinnerType(2);
                            centerPieceView.setImageResource(R.drawable.transparent_center_piece);
                            break;
                        case R.id.ying_yang_icon:
                            fidgetView.setSpinnerType(3);
                            centerPieceView.setImageResource(R.drawable.ying_yang_center);
                            break;
                    }
                    FlipAnimation flipIn = new FlipAnimation(FlipAnimation.FlipDirection.RIGHT,
                            FlipAnimation.FlipPhase.MAKE_FULL_ROTATION, 2000,
                            false, true, depth);
                    flipIn.setFillAfter(true);
                    final AnimationSet flipInSet = new AnimationSet(true);
                    flipInSet.addAnimation(flipIn);
                    flipInSet.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Both views' flip-ins set this, so spinning returns when the first
                            // one ends.
                            fidgetView.spinEnabled = true;
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    animatedView.startAnimation(flipInSet);

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            animatedView.startAnimation(flipOutSet);
        }
    }

    /**
     * Closes the dialog, then shows the rewarded ad if the ad manager exists.
     */
    private void onRewardAccepted(AlertDialog dialog, View view) {
        dialog.dismiss();
        if (ads != null) {
            ads.showRewardedAd();
        }
    }

    private static void onRewardDeclined(AlertDialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * Only a showing popup is dismissed and forgotten; a popup that is already hidden stays
     * referenced. The View parameter is ignored.
     */
    public void dismissPopups(View view) {
        if (popupWindow != null) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
                popupWindow = null;
            }
        }
    }

    /**
     * Each call makes a new Handler on the calling thread's looper, and the runnable holds the
     * activity until it runs.
     */
    public void hideSystemUiDelayed(int delay) {
        Handler handler = new Handler();
        Runnable runnable = new HideUiRunnable(this);
        handler.postDelayed(runnable, delay);
    }

    /**
     * Continue's exit: the panel slides one own width to the right while fading out over 280 ms,
     * then ContinueAnimationListener finishes the cleanup.
     */
    private void fadeOutAchievement(View achievementView, RelativeLayout activityMain,
                                    View continueButton) {
        achievementView.clearAnimation();
        AnimationSet animationSet = new AnimationSet(false);
        Animation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.f,
                Animation.RELATIVE_TO_SELF, 1.f,
                Animation.RELATIVE_TO_SELF, 0.f,
                Animation.RELATIVE_TO_SELF, 0.f
        );
        animation.setDuration(280);
        animation.setInterpolator(new AccelerateInterpolator());
        // The listener sits on the translate child, so its callbacks mark the slide's start and
        // end.
        animation.setAnimationListener(new ContinueAnimationListener(this, achievementView,
                activityMain));
        Animation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setDuration(280);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        animationSet.addAnimation(fadeOut);
        animationSet.addAnimation(animation);
        achievementView.startAnimation(animationSet);
    }

    public void showExitDialog() {
        final Dialog dialog = new Dialog(this, R.style.CustomDialogTheme);
        // Not cancelable, so only its buttons close it; dismissal by any of them reapplies
        // immersive mode through the listener below.
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.closing_dialog_layout);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                suppressToast();
                hideSystemUi();
            }
        });
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int displayWidth = metrics.widthPixels;
        ImageView banner = dialog.findViewById(R.id.banner);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) banner.getLayoutParams();
        // The banner is 90% of the display width minus 8 dp, with a 492:240 width-to-height ratio.
        // On a 1080 px, 480 dpi screen that is 972 - 24 = 948 px wide and 948 * 240 / 492 = 462 px
        // high.
        params.width = (int) (displayWidth * 0.9) - (int) dpToPx(8, this);
        params.height = params.width * 240 / 492;
        WindowManager.LayoutParams params2 = dialog.getWindow().getAttributes();
        // Dialog width is 90% of the display width, and its height wraps its content.
        params2.width = (int) (displayWidth * 0.9);
        params2.height = WindowManager.LayoutParams.WRAP_CONTENT;
        Button exit = dialog.findViewById(R.id.exit);
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                t_2 request = t_2.b();
                request.f();
                HashSet<String> topics = new HashSet<>();
                topics.add("game");
                topics.add("Game");
                topics.add("games");
                topics.add("Games");
                v1.d_2 constraints =
                        v1.f_2.a();
                constraints.b(request.a(topics));
                constraints.a(MainActivity.this);
                // Dismissing runs the dismiss listener before finish closes the activity.
                dialog.dismiss();
                finish();
            }
        });
        Button rate = dialog.findViewById(R.id.rate);
        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the store page, then dismisses the dialog and finishes the activity; the
                // next button does the same for its page.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com" +
                        "/store/apps/details?id=YOUR_APP_ID"));
                startActivity(intent);
                dialog.dismiss();
                finish();
            }
        });

        Button facebook = dialog.findViewById(R.id.facebook_invite);

        facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com" +
                        "/YOUR_PAGE_ID"));
                startActivity(intent);
                dialog.dismiss();
                finish();
            }

        });
        ImageView closure = dialog.findViewById(R.id.closure);
        closure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only closes the dialog; the activity stays open.
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Shows a short toast whose view is an empty TextView with zero width and height.
     */
    public void suppressToast() {
        Toast toast = new Toast(this);
        View view = new TextView(this);
        view.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Toggles lightning by the view's tag string: exactly "on" turns it off, and any other tag
     * turns it on. The tag flips to match, and the change is committed to preferences.
     */
    public void controlLightning(View view) {
        dismissPopups(null);
        if (((String) view.getTag()).equals("on")) {
            preferences.edit().putBoolean("lightningOn", false).commit();
            lightningOn = false;
            view.setTag("off");
        } else {
            preferences.edit().putBoolean("lightningOn", true).commit();
            lightningOn = true;
            view.setTag("on");
        }
    }

    /**
     * Toggles the settings popup: a showing one is dismissed, otherwise a new popup is built whose
     * switches show the saved preferences.
     */
    public void showSettings(View view) {
        // Close the popup window if it is already showing
        if (popupWindow != null) {
            if (popupWindow.isShowing()) {
                // Unlike dismissPopups, this keeps the field set; the next call finds it not
                // showing and builds a new popup.
                popupWindow.dismiss();
                return;
            }
        }
        // Inflate the popup window content
        ViewGroup contentView = (ViewGroup) getLayoutInflater()
                .inflate(R.layout.popup_window_layout, null);
        // Initiate a new PopupWindow object or instance.
        popupWindow = new PopupWindow(contentView);
        // Set the popup window width and height.
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        // Show the popup window 14dp below the anchor view
        popupWindow.showAsDropDown(view, 0, (int) dpToPx(14, this));
        // Fields are refreshed from preferences so each switch starts from the saved value.
        musicOn = preferences.getBoolean("musicOn", false);
        soundOn = preferences.getBoolean("soundOn", false);
        vibrationOn = preferences.getBoolean("vibrationOn", false);
        lightningOn = preferences.getBoolean("lightningOn", false);
        scoringOn = preferences.getBoolean("scoringOn", false);
        SwitchCompat musicSwitch = contentView.findViewById(R.id.music_switch);
        // The checked state is set before the listener is attached, so setting the initial state
        // does not trigger it.
        musicSwitch.setChecked(musicOn);
        musicSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    musicOn = true;
                    preferences.edit().putBoolean("musicOn", true).commit();
                    // Turning music on starts it at once instead of waiting for the next onResume.
                    musicPlayer = MediaPlayer.create(MainActivity.this, R.raw.game);
                    if (musicPlayer != null) {
                        try {
                            musicPlayer.setLooping(true);
                            musicPlayer.start();
                        } catch (Exception e) {
                        }
                    }
                } else {
                    musicOn = false;
                    preferences.edit().putBoolean("musicOn", false).commit();
                    if (musicPlayer != null) {
                        try {
                            musicPlayer.release();
                            musicPlayer = null;
                        } catch (Exception e) {
                        }
                    }
                }
            }
        });
        SwitchCompat soundSwitch = contentView.findViewById(R.id.effects_switch);
        soundSwitch.setChecked(soundOn);
        soundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    soundOn = true;
                    preferences.edit().putBoolean("soundOn", true).commit();
                } else {
                    soundOn = false;
                    preferences.edit().putBoolean("soundOn", false).commit();
                }
            }
        });
        SwitchCompat vibrationSwitch = contentView.findViewById(R.id.vibration_switch);
        vibrationSwitch.setChecked(vibrationOn);
        vibrationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    vibrationOn = true;
                    preferences.edit().putBoolean("vibrationOn", true).commit();
                } else {
                    vibrationOn = false;
                    preferences.edit().putBoolean("vibrationOn", false).commit();
                }
            }
        });
        SwitchCompat lightningSwitch = contentView.findViewById(R.id.lightning_switch);
        lightningSwitch.setChecked(lightningOn);

        lightningSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    preferences.edit().putBoolean("lightningOn", true).commit();
                    lightningOn = true;
                } else {
                    preferences.edit().putBoolean("lightningOn", false).commit();
                    lightningOn = false;
                }
            }
        });

        SwitchCompat scoringSwitch = contentView.findViewById(R.id.scoring_switch);
        scoringSwitch.setChecked(scoringOn);
        scoringSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    scoringOn = true;
                    preferences.edit().putBoolean("scoringOn", true).commit();
                } else {
                    scoringOn = false;
                    preferences.edit().putBoolean("scoringOn", false).commit();
                }
            }
        });

        SwitchCompat rateSwitch = contentView.findViewById(R.id.rate_switch);
        // Always starts off. Turning it on closes the popup and opens the store page; turning it
        // off does nothing.
        rateSwitch.setChecked(false);
        rateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com" +
                            "/store/apps/details?id=YOUR_APP_ID"));
                    // The popup is dismissed before leaving, so it is gone when the user returns.
                    dismissPopups(null);
                    startActivity(intent);
                }
            }
        });
    }
}
