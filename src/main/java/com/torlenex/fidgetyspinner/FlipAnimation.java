/*
 * Flips a view about its centre in 3D with a Camera, turning around the Y axis for left and right
 * and around the X axis for up and down, while moving it along the depth axis and fading it. The
 * phases pair up: FROM_DEGREES_0 turns from 0 to plus or minus 90 degrees, and TO_DEGREES_0 turns
 * from the opposite 90 back to 0, so two views shown in turn continue one rotation. Duration,
 * interpolator, pivot and camera are set in initialize, which the framework calls before
 * applyTransformation.
 */
package com.torlenex.fidgetyspinner;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;

public class FlipAnimation extends Animation {
    private final FlipDirection direction;
    private final FlipPhase phase;
    private final int duration;
    /**
     * True selects AccelerateInterpolator, false DecelerateInterpolator.
     */
    private final boolean accelerate;
    private float fromDegrees;
    private float toDegrees;
    private Camera camera;
    private float pivotX;
    private float pivotY;
    /**
     * Selects the fade and the depth term: false fades from 1.0 to 0.2 while moving away as ratio
     * grows, true fades from 0 to 1 while moving back.
     */
    private boolean reverse;
    /**
     * Depth of this instance, set by its constructor.
     */
    private float flipDepth = 250;

    public FlipAnimation(FlipDirection direction, FlipPhase phase, int duration, boolean accelerate, boolean reverse, float depth) {
        this.direction = direction;
        this.phase = phase;
        this.duration = duration;
        this.accelerate = accelerate;
        this.reverse = reverse;
        flipDepth = depth;
    }

    @Override
    protected void applyTransformation(float ratio, Transformation transformation) {
        final Camera camera = this.camera;
        final Matrix matrix = transformation.getMatrix();
        // Save the camera before transformations are applied
        camera.save();

        // The phase depth and the reverse-based depth below are both added, so FROM_DEGREES_0
        // without reverse at ratio 0.5 and depth 250 moves the camera 125 + 125 = 250 along z.
        if (phase == FlipPhase.FROM_DEGREES_0) {
            camera.translate(0, 0, flipDepth * ratio);
        } else if (phase == FlipPhase.TO_DEGREES_0) {
            camera.translate(0, 0, flipDepth * (1 - ratio));
        }

        float alphaStart = reverse ? 0.0f : 1.0f;
        float alphaEnd = reverse ? 1.0f : 0.2f;
        camera.translate(0, 0, flipDepth * (reverse ? (1 - ratio) : ratio));

        // Linear in ratio; without reverse, ratio 0.5 gives 1.0 + (0.2 - 1.0) * 0.5 = 0.6.
        float alpha = alphaStart + (alphaEnd - alphaStart) * ratio;
        transformation.setAlpha(alpha);

        // ratio has already been shaped by the interpolator, so the angle speeds up or slows down
        // with it.
        final float degrees = fromDegrees + ((toDegrees - fromDegrees) * ratio);

        // Apply rotation based on the flip direction
        switch (direction) {
            case RIGHT:
            case LEFT:
                camera.rotateY(degrees); // Rotate around the Y-axis for left/right flip
                break;

            case UP:
            case DOWN:
                camera.rotateX(degrees); // Rotate around the X-axis for up/down flip
                break;
        }

        // Write the transformation matrix for the camera
        camera.getMatrix(matrix);

        // Restore the camera
        camera.restore();

        // Adjust the matrix to center the view
        matrix.preTranslate(-pivotX, -pivotY);
        // Together with the preTranslate, this moves the rotation origin from the view's top-left
        // corner to its centre.
        matrix.postTranslate(pivotX, pivotY);
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);

        // The constructor's duration and interpolator are applied here, replacing any set on the
        // instance before initialize runs.
        super.setDuration(duration);
        super.setInterpolator(accelerate ? new AccelerateInterpolator() : new DecelerateInterpolator());

        // A new Camera on each initialize; save and restore in applyTransformation keep each frame
        // independent of the one before.
        camera = new Camera();
        pivotX = width / 2.0f;
        pivotY = height / 2.0f;

        // Set the initial and final degrees based on the flip direction
        if (phase == FlipPhase.FROM_DEGREES_0) {
            fromDegrees = 0;
            // The signs pair with the TO_DEGREES_0 case: RIGHT goes from 0 to 90 and then from -90
            // to 0, so both halves turn the same way.
            switch (direction) {
                case RIGHT:
                case UP:
                    toDegrees = 90;
                    break;

                case LEFT:
                case DOWN:
                    toDegrees = -90;
                    break;
            }
        } else if (phase == FlipPhase.TO_DEGREES_0) {
            toDegrees = 0;
            switch (direction) {
                case RIGHT:
                case UP:
                    fromDegrees = -90;
                    break;

                case LEFT:
                case DOWN:
                    fromDegrees = 90;
                    break;
            }
        } else if (phase == FlipPhase.MAKE_FULL_ROTATION) {
            // Only the start angle is set here; toDegrees keeps its current value, which is 0 on a
            // fresh instance, so the turn runs from 180 to 0 whatever the direction.
            fromDegrees = 180;
        }
    }

    public enum FlipDirection {
        UP, DOWN, LEFT, RIGHT
    }

    public enum FlipPhase {
        FROM_DEGREES_0, TO_DEGREES_0, MAKE_FULL_ROTATION
    }
}
