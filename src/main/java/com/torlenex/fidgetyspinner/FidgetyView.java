/*
 * A square view showing a spinner image that the user turns by dragging and spins by flinging.
 * dispatchTouchEvent rotates the view with zero-length animations while a finger moves and
 * forwards every event to a gesture detector, whose onFling starts a decelerating rotation;
 * rotationAngle carries the end angle from one animation into the next. When a fling animation
 * ends, a DelayedSpinCallback runs 0.6 s later and reports the fling strength to the host context
 * through SpinListener. The host must implement SpinListener, and when it is a MainActivity the
 * view also reads its flags and drives its lightning, stars, popup, sound and vibration effects.
 */
package com.torlenex.fidgetyspinner;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import androidx.core.view.GestureDetectorCompat;
import androidx.core.view.MotionEventCompat;

import java.util.Random;

public class FidgetyView extends View implements GestureDetector.OnGestureListener {

    private Bitmap spinnerBitmap;
    private int viewWidth, viewHeight;
    private Context context;
    private SpinListener listener;
    /**
     * Angle in degrees where the last animation left the view; the modulo keeps it inside (-360,
     * 360), and each new animation starts from it.
     */
    private float rotationAngle = 0;
    private float lastTouchX, lastTouchY;
    private MainActivity mainActivity = null;
    private Rect spinnerRect;
    /**
     * Stays -1 when the host is not a MainActivity or the display could not be read; otherwise the
     * view is sized to a square of this many pixels.
     */
    private int screenWidth = -1;
    /**
     * Set in onMeasure; drag and fling code compares touch points with it to choose the direction
     * of rotation.
     */
    private float centerX, centerY;
    public boolean spinEnabled = true;
    public int spinnerType = 1;
    public DelayedSpinCallback spinTask;
    public Handler handler;
    /**
     * Incremented each time a fling animation starts.
     */
    public int spinCount = 0;
    public MediaPlayer spinSound;
    private GestureDetectorCompat gestureDetector;

    public FidgetyView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        // The host context must implement SpinListener, or this cast throws and the view cannot be
        // constructed.
        this.listener = (SpinListener) context;
        handler = new Handler();
        try {
            DisplayMetrics dimension = context.getResources().getDisplayMetrics();
            // If the host is not a MainActivity, the cast throws before screenWidth is set,
            // leaving mainActivity null and the size taken from the layout attributes.
            mainActivity = (MainActivity) this.context;
            mainActivity.getWindowManager().getDefaultDisplay().getMetrics(dimension);
            screenWidth = dimension.widthPixels;
        } catch (Exception e) {
            //not important;
        }

        gestureDetector = new GestureDetectorCompat(context, this);
        spinSound = MediaPlayer.create(context, R.raw.gear1);

        int[] attributeLayoutWidth_Height = {android.R.attr.layout_width,
                android.R.attr.layout_height};

        TypedArray a = context.obtainStyledAttributes(attrs, attributeLayoutWidth_Height);
        viewWidth = a.getDimensionPixelSize(0, -1);
        viewHeight = a.getDimensionPixelSize(1, -1);
        a.recycle();
        // With a known screen width, both dimensions become that width, for example 1080 x 1080
        // px.
        if (screenWidth != -1) viewWidth = viewHeight = screenWidth;
        // The initial reference point is the top centre until the first touch replaces it.
        lastTouchX = viewWidth / 2;
        lastTouchY = 0;

        // Load the spinner image and scale it to match the view size
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        Bitmap originalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.fidget_spinner, options);
        // Scaled once to the view size; setSpinnerType repeats this with another image.
        spinnerBitmap = Bitmap.createScaledBitmap(originalBitmap, viewWidth, viewHeight, true);
        spinnerRect = new Rect(0, 0, viewWidth, viewHeight);
    }

    /**
     * Inverse of the density scaling: at 480 dpi, 3000 px becomes 1000 dp.
     */
    public static float pxToDp(float px, Context context) {
        float dp = px / (context.getResources().getDisplayMetrics().densityDpi / 160f);
        return dp;
    }

    public int randomOffset(float distance) {

        // Adds a random skew to the spin distance and time.
        // It is only applied to full-length spins (8000).
        if (distance == 8000) {
            Random rand = new Random();
            // nextInt(1101) yields 0 through 1100, and onFling subtracts it, so a fling of 8000
            // ends up between 6900 and 8000.
            int skewDistance = rand.nextInt(1101);
            return skewDistance;
        } else {
            return 0;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // While spinning is disabled, every touch is consumed and ignored.
        if (!spinEnabled) return true;
        int action = MotionEventCompat.getActionMasked(event);
        float touchX = event.getX();
        float touchY = event.getY();
        // A down event only records the reference point; each move is measured from the previous
        // event.
        if (action == MotionEvent.ACTION_DOWN) {
            lastTouchX = event.getX();
            lastTouchY = event.getY();
        }

        if (action == MotionEvent.ACTION_MOVE) {
            float deltaTouchX = touchX - lastTouchX;
            // A horizontal drag across the full view width gives 180 degrees, so 108 px on a 1080
            // px view turns 18 degrees.
            float rotationDegrees = (deltaTouchX / viewWidth) * 180f; // Adjust the multiplier for rotation sensitivity
            float deltaTouchY = touchY - lastTouchY;
            float rotationDegreesY = (deltaTouchY / viewWidth) * 180f; // Adjust the multiplier for rotation sensitivity

            // The dominant axis decides the turn; a horizontal drag below the centre and a
            // vertical drag left of the centre are reversed, so the spinner follows the finger
            // around its rim.
            if (Math.abs(rotationDegrees) > Math.abs(rotationDegreesY)) {

                if (touchY > centerY) {
                    rotationDegrees *= -1;
                }
            } else {
                if (touchX < centerX) {
                    rotationDegreesY *= -1;
                }
                rotationDegrees = rotationDegreesY;
            }

            // A zero-duration animation with fill after applies the new angle at once and keeps
            // it, since the view's own rotation is never changed.
            Animation rotate = new RotateAnimation(rotationAngle, rotationAngle + rotationDegrees,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

            rotate.setInterpolator(new LinearInterpolator());
            rotate.setDuration(0);
            rotate.setFillAfter(true);
            rotate.setFillBefore(true);
            startAnimation(rotate);
            lastTouchX = touchX;
            lastTouchY = touchY;
            // Kept modulo 360, so 350 plus 30 becomes 20.
            rotationAngle = (rotationAngle + rotationDegrees) % 360;
        }

        // Every event reaches the detector; its result is ignored because this method always
        // reports the event as consumed.
        gestureDetector.onTouchEvent(event);

        return true;
    }

    /**
     * Returns 0 or 1 with equal chance; onFling uses it to choose between lightning and stars.
     */
    public int getRandomAnimation() {
        Random rand = new Random();
        int r2 = rand.nextInt(2);
        return r2;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Dismiss any popup that is still showing
        if (mainActivity != null && mainActivity.popupWindow != null) {
            if (mainActivity.popupWindow.isShowing()) {
                try {
                    mainActivity.popupWindow.dismiss();
                    mainActivity.popupWindow = null;
                } catch (Exception e2) {
                    // do no harm
                }
            }
        }
        // The return value changes nothing here, since dispatchTouchEvent discards the detector's
        // result.
        return false;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The bitmap is drawn unrotated; the visible turning comes from the view animations.
        canvas.drawBitmap(spinnerBitmap, null, spinnerRect, null);
        super.onDraw(canvas);

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

        // Stops any drag or earlier fling rotation before the new animation starts from
        // rotationAngle.
        clearAnimation();

        try {
            mainActivity = (MainActivity) this.context;
        } catch (Exception e) {
            // do nothing
        }

        float endX = e2.getX();
        float endY = e2.getY();
        float startX = e1.getX();
        float startY = e1.getY();

        // A fling turns 360 degrees per view width, twice the drag rate, with the same axis choice
        // and sign reversal as dragging, measured from the fling's start point.
        float rotationDegrees = ((endX - startX) / viewWidth) * 360;

        // Adjust the
        // multiplier for rotation sensitivity

        float rotationDegreesY = ((endY - startY) / viewWidth) * 360;
        // Adjust the
        // multiplier for rotation sensitivity

        int speed = 0;
        if (Math.abs(rotationDegrees) > Math.abs(rotationDegreesY)) {
            if (startY > centerY) {
                rotationDegrees *= -1;
            }
            // The speed is the magnitude of the velocity along the same dominant axis.
            speed = Math.abs((int) velocityX);
        } else {
            if (startX < centerX) {
                rotationDegreesY *= -1;
            }
            rotationDegrees = rotationDegreesY;
            speed = Math.abs((int) velocityY);
        }

        // Keep rotation consistent in different display densities
        int speedDpPerSecond = (int) pxToDp(speed, this.context);

        // Apply any random offset to distance and time (8000 only)
        int offset = randomOffset(speedDpPerSecond);
        speedDpPerSecond -= offset;
        final int spins = speedDpPerSecond;

        // Both angle and time grow linearly with the speed in dp per second; on a 1080 px view at
        // 480 dpi, a 540 px horizontal fling at 3000 px/s gives 180 degrees and 1000 dp/s, so 1080
        // degrees over 1000 * 1000 * 0.0005 * 3 = 1500 ms.
        rotationDegrees = rotationDegrees * spins * 0.002f * 3.0f; //.002 is just a correction
        double durationMillis = ((spins * 1000) * 0.0005);
        durationMillis *= 3.0;
        Animation rotate = new RotateAnimation(rotationAngle, rotationAngle + rotationDegrees,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        // Decelerating makes the turn start fast and slow to a stop.
        rotate.setInterpolator(new DecelerateInterpolator());
        rotate.setDuration(Math.abs((long) durationMillis));
        rotate.setFillAfter(true);
        rotate.setFillBefore(true);

        // Set up a listener to update the current angle after the animation
        // completes
        rotate.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationStart(Animation animation) {
                spinCount++;
            }

            public void onAnimationEnd(Animation animation) {
                try {
                    handler = new Handler();
                    // The listener later receives the fling speed in dp per second, not the angle
                    // turned.
                    spinTask = new DelayedSpinCallback(FidgetyView.this, spins);
                    handler.postDelayed(spinTask, 600); // wait for 0.6s
                } catch (Exception e) {
                    // do nothing
                }
            }

            public void onAnimationRepeat(Animation animation) {
            }
        });

        startAnimation(rotate);
        lastTouchX = endX;
        lastTouchY = endY;
        // Updated as soon as the animation starts, so the next drag or fling begins from this
        // planned end angle.
        rotationAngle = (rotationAngle + rotationDegrees) % 360;

        try {

            // --- do the lightning special effects and sounds
            if (mainActivity != null) {
                if (mainActivity.lightningOn == true) {
                    // Lightning and the pair of star runnables are alternatives, picked with equal
                    // chance on each fling.
                    int r2 = getRandomAnimation();

                    if (r2 == 1) {
                        mainActivity.lightningView.clearAnimation();
                        mainActivity.lightningAnimation.setVisible(true, true);
                        mainActivity.lightningView.setVisibility(VISIBLE);
                        mainActivity.lightningAnimation.start();
                    } else {
                        mainActivity.lightningView.setVisibility(GONE);
                        mainActivity.lightningAnimation.setVisible(false, true);
                        mainActivity.handler.post(new MainActivity.StarsLeftRunnable(mainActivity));
                        mainActivity.handler.post(new MainActivity.StarsRightRunnable(mainActivity));
                    }
                }

                if (mainActivity.soundOn == true) {
                    if (spinSound != null) {
                        // The player is released and recreated on every fling so the sound starts
                        // from its beginning; MediaPlayer.create may return null, hence the second
                        // check.
                        spinSound.release();
                        spinSound = MediaPlayer.create(context, R.raw.gear1);
                        if (spinSound != null) spinSound.start();
                    }
                }
            }
        } catch (Exception e) {
            //do nothing
        }
// -----------------------------------

        if (mainActivity != null && mainActivity.vibrationOn == true) {
            //vibrate for 100 milliseconds
            Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            // Vibrates for 100 ms only when the host's vibrationOn flag is set.
            v.vibrate(100);
        }

        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        // Long presses are ignored
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A known screen width overrides the parent's constraints with the fixed square size;
        // otherwise the sizes in the specs are taken as they are.
        if (screenWidth != -1) {
            setMeasuredDimension(viewWidth, viewHeight);
        } else {
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                    MeasureSpec.getSize(heightMeasureSpec));
        }
        // The centre is taken from the size just measured.
        centerX = getMeasuredWidth() / 2;
        centerY = getMeasuredHeight() / 2;
    }

    @Override

    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

        // Scrolling is handled through ACTION_MOVE in dispatchTouchEvent.
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
        //do nothing

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    /**
     * Types 0 to 3 each select an image and any other value falls back to the default image, but
     * the given number is still stored in spinnerType.
     */
    public void setSpinnerType(int type) {
        // Load the spinner image and scale it to match the view size
        Bitmap originalBitmap;
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;

        switch (type) {
            case 0:
                originalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.blue_fidget_spinner, options);
                break;

            case 1:
                originalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.fidget_spinner, options);
                break;

            case 2:
                originalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pink_spinner, options);
                break;

            case 3:
                originalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ying_yang_spinner, options);
                break;

            default:
                originalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.fidget_spinner, options);
                break;

        }
        spinnerType = type;
        spinnerBitmap = Bitmap.createScaledBitmap(originalBitmap, viewWidth, viewHeight, true);
        invalidate();

    }

    /**
     * Implemented by the host context; after each fling animation and the following delay, it
     * receives the fling speed in dp per second.
     */
    interface SpinListener {
        void onAngleChanged(float spins);
    }

    /**
     * Carries the view and the fling strength for the delayed report; its constructor is private,
     * so only FidgetyView creates instances.
     */
    public static class DelayedSpinCallback implements Runnable {
        private float spins;
        private FidgetyView v;

        private DelayedSpinCallback(FidgetyView v, float spins) {
            this.v = v;
            this.spins = spins;
        }

        @Override
        public void run() {
            // Activate this method after spin ends.
            try {
                // A popup still showing when the spin ends is closed before the listener is told,
                // and any exception is swallowed so spinning keeps working.
                if (v.mainActivity != null && v.mainActivity.popupWindow != null
                        && v.mainActivity.popupWindow.isShowing()) {
                    v.mainActivity.dismissPopups(null);
                }
                v.listener.onAngleChanged(spins);
            } catch (Exception e) {
                // do not harm spinning
            }
        }
    }
}
