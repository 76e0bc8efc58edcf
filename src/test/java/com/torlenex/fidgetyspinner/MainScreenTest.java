/*
 * Drives the main screen with synthetic touch events and clicks on a MainActivity from
 * AppStartTest.launchMain. It then checks private state read through reflection, the shadows of
 * the vibrator, dialogs and started intents, and the saved preferences. touch builds each
 * MotionEvent with a down time of 0 and the given event time, so a run of calls forms one gesture
 * whose speed comes from its times and coordinates, which fling and the drag test rely on. back is
 * shared with ScorePanelTest. Several checks need ShadowLooper idling, because the spin's effects
 * and the score panel appear only after posted work runs.
 */
package com.torlenex.fidgetyspinner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.CompoundButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

/** The main screen: drag, fling, settings, lightning, sharing and back. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Dispatching straight to the view skips the window, so x and y are in the view's own frame;
     * metaState is 0.
     */
    private static void touch(View view, int action, long time, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, time, action, x, y, 0));
    }

    /**
     * getDeclaredField finds only fields declared on that exact class, which is why callers pass
     * the declaring class, such as RotateAnimation for mToDegrees.
     */
    private static float floatField(Class<?> type, Object object, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.getFloat(object);
    }

    private static float rotationAngle(FidgetyView view) throws Exception {
        return floatField(FidgetyView.class, view, "rotationAngle");
    }

    /**
     * Five moves 20 ms apart, 40 px each, then the up at 100 ms and 200 px from the down point: a
     * steady 2 px per ms to the right along y = 20.
     */
    private static void fling(View view) {
        touch(view, MotionEvent.ACTION_DOWN, 0, 60, 20);
        for (int step = 1; step <= 5; step++) {
            touch(view, MotionEvent.ACTION_MOVE, step * 20, 60 + step * 40, 20);
        }
        touch(view, MotionEvent.ACTION_UP, 100, 260, 20);
    }

    /**
     * onKeyDown is called directly, so only the down half of a press is sent; the return value
     * tells whether MainActivity consumed the key.
     */
    static boolean back(MainActivity activity) {
        return activity.onKeyDown(KeyEvent.KEYCODE_BACK,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void dragTurnsTheSpinnerWithTheFingerUnlessSpinningIsDisabled() throws Exception {
        FidgetyView spinner = AppStartTest.launchMain().fidgetView;
        // Down away from the top centre, then a quarter of the width to the right, above the
        // centre: 45 degrees clockwise, measured from where this touch went down.
        touch(spinner, MotionEvent.ACTION_DOWN, 0, 80, 10);
        touch(spinner, MotionEvent.ACTION_MOVE, 10, 160, 12);
        assertEquals(45, rotationAngle(spinner), 0.01f);
        // Down the right side: clockwise; then right below the centre: anticlockwise.
        touch(spinner, MotionEvent.ACTION_MOVE, 20, 240, 300);
        // The angle adds up across the moves of one touch: the move down the right side adds 162
        // to the first 45, giving 207.
        assertEquals(45 + 162, rotationAngle(spinner), 0.01f);
        touch(spinner, MotionEvent.ACTION_MOVE, 30, 320, 300);
        // The move to the right below the centre turns back 45 degrees, from 207 to 162.
        assertEquals(162, rotationAngle(spinner), 0.01f);

        float angle = rotationAngle(spinner);
        // With spinEnabled false, a move across to the left edge must leave the angle exactly as
        // it was, hence the zero tolerance.
        spinner.spinEnabled = false;
        touch(spinner, MotionEvent.ACTION_MOVE, 40, 0, 300);
        assertEquals(angle, rotationAngle(spinner), 0);
    }

    @Test
    public void flingSpinsVibratesFlashesAndReportsTheSpeed() throws Exception {
        // Vibration, lightning and scoring are saved as on, so one fling exercises all three
        // effects.
        MainActivity activity = AppStartTest.launchMain("vibrationOn", "lightningOn", "scoringOn");
        FidgetyView spinner = activity.fidgetView;
        fling(spinner);
        // Idling runs the work the fling posted, so the spin count, vibration and flash are in
        // place before the checks.
        ShadowLooper.idleMainLooper();
        assertEquals(1, spinner.spinCount);
        // The next drag starts where the fling's animation stops.
        float flingEnd = floatField(RotateAnimation.class, spinner.getAnimation(), "mToDegrees");
        assertEquals(flingEnd % 360, rotationAngle(spinner), 0.01f);
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // The vibration is expected to last 100 ms.
        assertEquals(100, shadowOf(vibrator).getMilliseconds());
        View stars = activity.findViewById(R.id.stars);
        // The test accepts either outcome: a visible lightning view or an animation started on the
        // stars view.
        assertTrue(activity.lightningView.getVisibility() == View.VISIBLE
                || !shadowOf(stars).getAnimations().isEmpty());
        // Right after the fling the score panel is not attached yet; after ten more seconds of
        // looper time it is, and spinning is off while it shows.
        assertNull(activity.findViewById(R.id.achievement_holder));

        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertNotNull(activity.findViewById(R.id.achievement_holder));
        assertFalse(spinner.spinEnabled);
    }

    @Test
    public void flingInAnotherHostSpinsWithoutTheMainScreenEffects() {
        // A context that is a SpinListener but not MainActivity; its onAngleChanged does nothing,
        // so only the view's own spin is checked.
        class Host extends ContextWrapper implements FidgetyView.SpinListener {
            Host() {
                super(RuntimeEnvironment.getApplication());
            }

            @Override
            public void onAngleChanged(float spins) {
            }
        }
        // The attribute set gives the view a 300dp square size, as a layout file would.
        AttributeSet size = Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.layout_width, "300dp")
                .addAttribute(android.R.attr.layout_height, "300dp").build();
        FidgetyView spinner = new FidgetyView(new Host(), size);
        fling(spinner);
        // The fling still starts a RotateAnimation when the host is not the main activity.
        assertTrue(spinner.getAnimation() instanceof RotateAnimation);
    }

    @Test
    public void settingsPopupShowsAndSavesEachSwitchAndRateOpensTheStore() {
        MainActivity activity = AppStartTest.launchMain("vibrationOn");
        View settings = activity.findViewById(R.id.settings_button);
        settings.performClick();
        assertTrue(activity.popupWindow.isShowing());
        View popup = activity.popupWindow.getContentView();
        int[] switches = {R.id.music_switch, R.id.effects_switch, R.id.vibration_switch,
                R.id.lightning_switch, R.id.scoring_switch};
        // keys[i] is the preference that switches[i] saves, in the same order.
        String[] keys = {"musicOn", "soundOn", "vibrationOn", "lightningOn", "scoringOn"};
        for (int i = 0; i < switches.length; i++) {
            CompoundButton toggle = popup.findViewById(switches[i]);
            // Only vibrationOn was saved by launchMain, so only its switch starts checked.
            boolean saved = keys[i].equals("vibrationOn");
            assertEquals(saved, toggle.isChecked());
            toggle.performClick();
            // Each getBoolean default is the opposite of the expected value, so a click that saved
            // nothing fails the check instead of matching the default.
            assertEquals(!saved, activity.preferences.getBoolean(keys[i], saved));
            toggle.performClick();
            assertEquals(saved, activity.preferences.getBoolean(keys[i], !saved));
        }

        // The rate item closes the popup, leaving popupWindow null, and starts an ACTION_VIEW
        // intent for the app's store page.
        popup.findViewById(R.id.rate_switch).performClick();
        assertNull(activity.popupWindow);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().startsWith("https://play.google.com/store/apps/details"));

        // The settings button toggles: one click shows a new popup and the next hides it.
        settings.performClick();
        assertTrue(activity.popupWindow.isShowing());
        settings.performClick();
        assertFalse(activity.popupWindow.isShowing());
    }

    @Test
    public void lightningToggleFlipsItsTagAndTheSavedSetting() {
        MainActivity activity = AppStartTest.launchMain();
        View toggle = activity.findViewById(R.id.lightning_toggle);
        toggle.performClick();
        // The tag switches between "on" and "off" together with the lightningOn field and the
        // saved setting.
        assertEquals("on", toggle.getTag());
        assertTrue(activity.lightningOn);
        assertTrue(activity.preferences.getBoolean("lightningOn", false));
        toggle.performClick();
        assertEquals("off", toggle.getTag());
        assertFalse(activity.lightningOn);
        assertFalse(activity.preferences.getBoolean("lightningOn", true));
    }

    @Test
    public void shareSendsTheStoreLinkAndPageOpensTheLink() {
        MainActivity activity = AppStartTest.launchMain();
        activity.findViewById(R.id.share_button).performClick();
        // The share button wraps an ACTION_SEND text intent in a chooser; the inner intent is read
        // back from EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store"));

        // The page button opens its link with an ACTION_VIEW intent.
        activity.findViewById(R.id.page_button).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertTrue(page.getDataString().startsWith("https://www.facebook.com/"));
    }

    @Test
    public void backClosesThePopupFirstThenOpensTheExitDialog() {
        MainActivity activity = AppStartTest.launchMain();
        activity.findViewById(R.id.settings_button).performClick();
        // The first back press is consumed by closing the popup, and no dialog opens yet.
        assertTrue(back(activity));
        assertNull(activity.popupWindow);
        assertNull(ShadowDialog.getLatestDialog());

        // A whole press, down then up, shows the exit dialog and leaves the activity open.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // dispatchKeyEvent sends a whole press, down then up, through the activity's normal key
        // path.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.isFinishing());
        Dialog exitDialog = ShadowDialog.getLatestDialog();
        assertTrue(exitDialog.isShowing());
        // The closure button only dismisses the exit dialog.
        exitDialog.findViewById(R.id.closure).performClick();
        assertFalse(exitDialog.isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void exitDialogButtonsFinishTheActivity() {
        // Each button is paired with the prefix its started intent's data must have; null means
        // the exit button starts nothing.
        int[] buttons = {R.id.exit, R.id.rate, R.id.facebook_invite};
        String[] links = {null, "https://play.google.com/", "https://www.facebook.com/"};
        for (int i = 0; i < buttons.length; i++) {
            // Every button finishes the activity it was clicked in, so each one gets a fresh
            // activity.
            MainActivity activity = AppStartTest.launchMain();
            back(activity);
            Dialog exitDialog = ShadowDialog.getLatestDialog();
            exitDialog.findViewById(buttons[i]).performClick();
            assertFalse(exitDialog.isShowing());
            assertTrue(activity.isFinishing());
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (links[i] == null) {
                assertNull(started);
            } else {
                assertTrue(started.getDataString().startsWith(links[i]));
            }
        }
    }
}
