/*
 * Draws a circular gauge made of a thick fixed track spanning 270 degrees with its gap at the
 * bottom, two arcs drawn over it, a centred count, and a label below the count. Callers set the
 * geometry with setLayoutWidth and supply percentUsed, displayedCount and the angle; the next draw
 * shows whatever those fields hold, and reset zeroes them. The constructor builds initial
 * rectangles from the layout_width and layout_height attributes, and setLayoutWidth later replaces
 * them with square ones.
 */
package com.torlenex.fidgetyspinner;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ArcView extends View {
    private int strokeWidth;
    private int innerInset;
    private Paint trackPaint;
    private Paint arcPaint, textPaint;
    private Paint innerArcPaint;
    private RectF outerRect, innerRect, trackRect;
    /**
     * percentUsed is a whole percentage; displayedCount is the number drawn in the centre, and it
     * is drawn only while it does not exceed percentUsed, so a caller can count it up toward that
     * target.
     */
    public int percentUsed, displayedCount = 0;
    private int margin, textSize;
    private float angle;
    private int labelSize;
    private Paint labelPaint;
    /**
     * Text of the label drawn under the count; it stays empty until setStorageType is called.
     */
    private String storageType = "";

    public ArcView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int[] attributeLayoutWidth_Height = {android.R.attr.layout_width,
                android.R.attr.layout_height};
        TypedArray a = context.obtainStyledAttributes(attrs, attributeLayoutWidth_Height);
        // -1 is used when an attribute is missing, and the rectangles below are then built from
        // -1.
        int layoutWidth = a.getDimensionPixelSize(0, -1);
        int layoutHeight = a.getDimensionPixelSize(1, -1);
        a.recycle();
        strokeWidth = dpToPx(3, context);
        margin = dpToPx(10, context);
        // innerInset is the margin plus the stroke width, 10 dp plus 3 dp, and also serves as the
        // track's stroke width.
        innerInset = margin + strokeWidth;
        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(strokeWidth);
        arcPaint.setColor(0xFF00FF60);
        arcPaint.setAlpha(255);
        trackPaint = new Paint();
        trackPaint.setAntiAlias(true);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(innerInset);
        trackPaint.setColor(0xFFF900FF);
        innerArcPaint = new Paint();
        innerArcPaint.setAntiAlias(true);
        innerArcPaint.setStyle(Paint.Style.STROKE);
        innerArcPaint.setStrokeWidth(margin);
        innerArcPaint.setColor(0xFF36A8FF);
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textSize = dpToPx(46, context);
        textPaint.setTextSize(textSize);
        textPaint.setStrokeWidth(dpToPx(5, context));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
        textPaint.setColor(0xFF000000);
        labelPaint = new Paint();
        labelPaint.setAntiAlias(true);
        labelSize = dpToPx(11, context);
        labelPaint.setTextSize(textSize);
        labelPaint.setStrokeWidth(dpToPx(2, context));
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setFakeBoldText(false);
        labelPaint.setColor(0xFF00502D);
        labelPaint.setAlpha(180);
        textPaint.setStrokeWidth(strokeWidth);
        // These starting rectangles come from the layout attributes; setLayoutWidth rebuilds all
        // three from a single width.
        outerRect = new RectF(innerInset + (int) (strokeWidth * .5),
                innerInset + (int) (strokeWidth * .5),
                layoutWidth - innerInset - (int) (strokeWidth * .5),
                layoutHeight - innerInset - (int) (strokeWidth * .5));
        trackRect = new RectF(innerInset + strokeWidth + (innerInset / 2),
                innerInset + strokeWidth + (innerInset / 2),
                layoutWidth - innerInset - strokeWidth - (innerInset / 2),
                layoutHeight - innerInset - strokeWidth - (innerInset / 2));
        innerRect = new RectF(innerInset / 2, innerInset / 2, layoutWidth
                - (innerInset / 2), layoutHeight - (innerInset / 2));
        angle = 0;
    }

    /**
     * Multiplies by densityDpi / 160, then adds 0.5 before rounding; at 320 dpi, 3 dp gives 6.0,
     * then 6.5, which rounds to 7.
     */
    public static int dpToPx(float dp, Context context) {
        float px = dp
                * (context.getResources().getDisplayMetrics().densityDpi / 160f);
        return Math.round(px + 0.5f);
    }

    /**
     * Clears only the value fields; geometry and label are kept, and no redraw is requested.
     */
    public void reset() {
        percentUsed = 0;
        displayedCount = 0;
        angle = 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Angles are measured clockwise from the right-hand side, so starting at 135 the 270
        // degree track runs from lower left over the top to lower right; both value arcs start at
        // the same point and sweep angle degrees.
        canvas.drawArc(trackRect, 135, 270, false, trackPaint);
        canvas.drawArc(outerRect, 135, angle, false, arcPaint);
        canvas.drawArc(innerRect, 135, angle, false, innerArcPaint);
        if (displayedCount <= percentUsed)
            canvas.drawText(String.valueOf(displayedCount), innerRect.centerX(),
                    innerRect.centerY(), textPaint);
        // The label sits below the centre by textSize / 1.4, for example 71 px lower when the text
        // size is 100.
        canvas.drawText(storageType, innerRect.centerX(), innerRect.centerY() + (int) (textSize / 1.4),
                labelPaint);
    }

    /**
     * Uses layoutWidth for both dimensions, so the gauge becomes square; the text is a quarter of
     * the width and the label half of that, so 400 px gives 100 px text and a 50 px label;
     * postInvalidate allows calls from outside the UI thread.
     */
    public void setLayoutWidth(int layoutWidth) {

        outerRect = new RectF(margin + (int) (strokeWidth * .5), margin
                + (int) (strokeWidth * .5), layoutWidth - margin - (int)
                (strokeWidth * .5), layoutWidth - margin - (int) (strokeWidth * .5));
        trackRect = new RectF(innerInset / 2, innerInset / 2, layoutWidth
                - (innerInset / 2), layoutWidth - (innerInset / 2));
        innerRect = new RectF(margin / 2, margin / 2, layoutWidth
                - (margin / 2), layoutWidth - (margin / 2));
        textSize = (int) (layoutWidth * .25);
        labelSize = (int) (textSize * .5);
        textPaint.setTextSize(textSize);
        labelPaint.setTextSize(labelSize);

        postInvalidate();
    }

    public void setPercentUsed(float percent) {
        // A fraction becomes a rounded percentage, for example 0.425 becomes 43.
        percentUsed = Math.round(percent * 100);
    }

    public float getAngle() {
        return angle;
    }

    /**
     * Sweep in degrees for both value arcs, with 270 matching the full track; it appears on the
     * next draw, since this method requests no invalidate.
     */
    public void setAngle(float angle) {
        this.angle = angle;
    }

    public void setStorageType(String storageType) {
        this.storageType = storageType;
    }
}
