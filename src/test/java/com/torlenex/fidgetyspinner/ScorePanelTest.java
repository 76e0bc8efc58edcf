/*
 * Feeds values straight to MainActivity.onAngleChanged instead of spinning, then idles the looper
 * long enough for the arc animations to end and reads each ArcView's displayedCount and angle. Two
 * spins in a row show how the three arcs relate: this spin, the best so far and the previous spin,
 * with the best kept as maxScore in the preferences. Closing the panel with the continue button or
 * with back must turn spinning back on.
 */
package com.torlenex.fidgetyspinner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The score panel after a scored spin, and closing it. */
@RunWith(RobolectricTestRunner.class)
public class ScorePanelTest {

    /**
     * Counts are compared exactly and angles within 0.1 degree.
     */
    private static void assertArc(MainActivity activity, int id, int count, float angle) {
        ArcView arc = activity.findViewById(id);
        assertEquals(count, arc.displayedCount);
        assertEquals(angle, arc.getAngle(), 0.1f);
    }

    @Test
    public void scoredSpinsShowThisBestAndLastScoreAndContinueOrBackClosesThePanel() {
        MainActivity activity = AppStartTest.launchMain("scoringOn");

        // 4000 leads to a score of 0.5: the count shows 50 percent and the arc sweeps 0.5 of 270,
        // which is 135 degrees.
        activity.onAngleChanged(4000);
        View panel = activity.findViewById(R.id.achievement_holder);
        assertSame(activity.achievementHolder, panel);
        assertFalse(activity.fidgetView.spinEnabled);
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertArc(activity, R.id.this_spin, 50, 135);
        assertArc(activity, R.id.max_spin, 50, 135);
        // There is no earlier spin yet, so the last-spin arc stays at a count of 0 and 0 degrees.
        assertArc(activity, R.id.last_spin, 0, 0);
        assertEquals(0.5f, activity.preferences.getFloat("maxScore", 0), 0);

        assertTrue(activity.findViewById(R.id.continue_button).performClick());
        // One second of looper time lets the panel finish closing before it is checked as
        // detached.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(activity.findViewById(R.id.achievement_holder));
        assertTrue(activity.fidgetView.spinEnabled);
        assertTrue(activity.settingsButton.isClickable());

        // 2000 gives 0.25: a count of 25 and 0.25 of 270 = 67.5, expected as 67; the best stays
        // 0.5, and the last-spin arc now shows the first spin.
        activity.onAngleChanged(2000);
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertArc(activity, R.id.this_spin, 25, 67);
        assertArc(activity, R.id.max_spin, 50, 135);
        assertArc(activity, R.id.last_spin, 50, 135);
        assertEquals(0.5f, activity.preferences.getFloat("maxScore", 0), 0);

        // Back closes the panel just as the continue button does.
        assertTrue(MainScreenTest.back(activity));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(activity.findViewById(R.id.achievement_holder));
        assertTrue(activity.fidgetView.spinEnabled);
    }

    @Test
    public void withScoringOffASpinBringsNoPanel() {
        MainActivity activity = AppStartTest.launchMain();
        // Without scoringOn saved, the same value brings no panel and spinning stays on.
        activity.onAngleChanged(4000);
        assertNull(activity.findViewById(R.id.achievement_holder));
        assertTrue(activity.fidgetView.spinEnabled);
    }
}
