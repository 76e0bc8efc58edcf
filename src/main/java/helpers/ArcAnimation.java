package helpers;

import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.torlenex.fidgetyspinner.ArcView;

/**
 * Sweeps an ArcView's arcs from the angle they have to newAngle and steps its count up to the
 * score as a percentage, never past percentUsed (ArcView draws the count only up to it).
 */
public class ArcAnimation extends Animation {
    private final ArcView arcView;
    private final float startAngle;
    private final int newAngle;
    private final int percent;

    public ArcAnimation(ArcView arcView, int newAngle, float score) {
        this.arcView = arcView;
        this.startAngle = arcView.getAngle();
        this.newAngle = newAngle;
        this.percent = Math.round(score * 100);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        arcView.setAngle(startAngle + (newAngle - startAngle) * interpolatedTime);
        arcView.displayedCount = Math.min(Math.round(percent * interpolatedTime), arcView.percentUsed);
        // ArcView's setters do not redraw.
        arcView.invalidate();
    }
}
