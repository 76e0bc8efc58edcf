/*
 * Runs ArcAnimation by hand on a new ArcView. sweep sets the cap with setPercentUsed, starts the
 * animation at time 0 with a 2000 ms duration, and samples it at 1000 and 2000 ms, checking that
 * the angle is halfway at the midpoint. The two tests then check the count's cap and a sweep past
 * 270.
 */
package helpers;

import static org.junit.Assert.assertEquals;

import android.view.animation.Transformation;

import com.torlenex.fidgetyspinner.ArcView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ArcAnimationTest {

    private static ArcView sweep(float percentUsed, int newAngle, float score) {
        ArcView arcView = new ArcView(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().build());
        arcView.setPercentUsed(percentUsed);
        ArcAnimation animation = new ArcAnimation(arcView, newAngle, score);
        animation.setDuration(2000);
        // initialize must run before getTransformation; ArcAnimation's transformation ignores the
        // sizes given here.
        animation.initialize(100, 100, 100, 100);
        animation.setStartTime(0);
        animation.getTransformation(1000, new Transformation());
        // At 1000 of 2000 ms the interpolated time is 0.5, so from a start angle of 0 the arc sits
        // at half of newAngle, 67.5 for 135.
        assertEquals(newAngle / 2f, arcView.getAngle(), 0.01f);
        animation.getTransformation(2000, new Transformation());
        return arcView;
    }

    @Test
    public void countStopsAtPercentUsed() {
        // A score of 0.5 gives 50 percent, but the count stops at 30, set by setPercentUsed(0.3f),
        // while the angle still reaches 135.
        ArcView arcView = sweep(0.3f, 135, 0.5f);
        assertEquals(30, arcView.displayedCount);
        assertEquals(135, arcView.getAngle(), 0.01f);
    }

    @Test
    public void scoreAboveOneSweepsPast270() {
        // A score of 1.5 rounds to 150 and the cap from setPercentUsed(1.5f) allows it, so the
        // angle ends at 405.
        ArcView arcView = sweep(1.5f, 405, 1.5f);
        assertEquals(150, arcView.displayedCount);
        assertEquals(405, arcView.getAngle(), 0.01f);
    }
}
