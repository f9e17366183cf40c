/*
 * Shows a draggable, resizable focus ring over an image and writes a soft-edged cut-out of that
 * image to a separate ImageView. configure supplies the inner radius, source bitmap and target
 * view. After that, onDraw draws a center dot, a solid inner ring and a dashed outer ring, then
 * calls applyBlurMask to rebuild the target image from the current center and radii. onTouchEvent
 * picks a mode on ACTION_DOWN, updates the center or radii on ACTION_MOVE, and on ACTION_UP starts
 * a two-second fade of the overlay, which the next ACTION_DOWN cancels.
 */
package com.peldezo.pottos.blur.image.customview;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class DrawerCircleView extends View {

    /**
     * Circle center in view pixels; while dragging, it is overwritten with the previous touch
     * point at the start of each touch event.
     */
    float centerX = 0;
    float centerY = 0;
    float blurBase;
    /**
     * Last touch position; a coordinate of 0 is treated as no touch recorded, so onDraw falls back
     * to the center.
     */
    float touchX = 0;
    float touchY = 0;

    Path path;
    public Paint fillPaint;
    public Paint strokePaint;
    public Paint dashPaint;

    /**
     * Touch handling keeps outerRadius more than 30 pixels above innerRadius, and keeps it below
     * maxRadius when the outer ring is dragged.
     */
    int innerRadius;
    int outerRadius;
    int maxRadius;

    Bitmap canvasBitmap;
    Bitmap sourceBitmap;
    ImageView targetView;
    float blurRadius;
    Context context;

    /**
     * Touch mode chosen on ACTION_DOWN: isDragging moves the center, isOutsideTouch drags the
     * outer ring and isResizing changes the inner ring; ACTION_UP clears all three.
     */
    boolean isDragging = false;
    boolean isOutsideTouch = false;
    boolean isResizing = false;

    public DrawerCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        path = new Path();

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setDither(true);
        fillPaint.setColor(Color.RED);
        fillPaint.setStyle(Paint.Style.FILL);

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        strokePaint.setColor(Color.RED);
        strokePaint.setStyle(Paint.Style.STROKE);

        dashPaint = new Paint();
        dashPaint.setAntiAlias(true);
        dashPaint.setDither(true);
        dashPaint.setColor(Color.RED);
        // Dashes of 5 pixels drawn and 5 skipped, starting 1 pixel into the pattern.
        dashPaint.setPathEffect(new DashPathEffect(new float[]{5, 5}, 1));
        dashPaint.setStyle(Paint.Style.STROKE);

        float edgeWidth = DimensUtils.dpToPx(context, 3);

        strokePaint.setStrokeWidth(edgeWidth);
        dashPaint.setStrokeWidth(edgeWidth);

        // onSizeChanged recomputes these same values once the view has its laid-out size.
        centerX = getWidth() / 2;
        centerY = getHeight() / 2;

        int halfWidth = getWidth() / 2;
        int halfHeight = getHeight() / 2;

        if (halfWidth > halfHeight) {
            maxRadius = halfWidth - DimensUtils.dpToPx(context, 10);
        } else {
            maxRadius = halfHeight - DimensUtils.dpToPx(context, 10);
        }
    }

    /**
     * Draws a filled circle of outerRadius with a blur of outerRadius minus innerRadius, then
     * draws the source over it with SRC_OUT, so the image survives only outside the circle and
     * fades in across the blurred edge. Example: inner 100 and outer 130 give a 30-pixel soft
     * edge.
     */
    private Bitmap applyBlurMask(float centerX, float centerY) {
        try {
            if (sourceBitmap != null) {
                blurRadius = outerRadius - innerRadius;

                Paint paint = new Paint();
                paint.setStyle(Paint.Style.FILL);
                paint.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL));
                paint.setAntiAlias(true);

                // The bitmap is allocated anew on every call, and the center is used unchanged as
                // a bitmap pixel position, so the hole lines up with the image only when view and
                // bitmap pixels match.
                Bitmap resultBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas resultCanvas = new Canvas(resultBitmap);

                Path circlePath = new Path();
                circlePath.addCircle(centerX, centerY, outerRadius, Path.Direction.CW);
                resultCanvas.drawPath(circlePath, paint);

                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
                paint.setMaskFilter(null);
                resultCanvas.drawBitmap(sourceBitmap, 0, 0, paint);

                targetView.setImageBitmap(resultBitmap);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return sourceBitmap;
    }

    public ValueAnimator fadeAnimator;

    private void startFadeAnimation() {
        // Alpha runs from opaque 255 down to 0 over 2000 ms; AlphaUpdateListener applies each
        // value to all three paints and redraws.
        fadeAnimator = ValueAnimator.ofInt(255, 0);
        fadeAnimator.setDuration(2000);
        fadeAnimator.addUpdateListener(new AlphaUpdateListener());
        fadeAnimator.start();
        fadeAnimator.addListener(new EmptyAnimatorListener());
    }

    class AlphaUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            strokePaint.setAlpha((Integer) animation.getAnimatedValue());
            dashPaint.setAlpha((Integer) animation.getAnimatedValue());
            fillPaint.setAlpha((Integer) animation.getAnimatedValue());
            invalidate();
        }
    }

    class EmptyAnimatorListener implements Animator.AnimatorListener {

        @Override
        public void onAnimationStart(Animator animator) {

        }

        @Override
        public void onAnimationEnd(Animator animator) {
        }

        @Override
        public void onAnimationCancel(Animator animator) {
        }

        @Override
        public void onAnimationRepeat(Animator animator) {

        }
    }

    @Override
    protected void onDraw(Canvas canvas) {

        float tempX, tempY;

        // While the center is dragged, the dot and inner ring follow the live touch, which runs
        // one event ahead of centerX and centerY.
        if (isDragging && !isResizing && !isOutsideTouch && touchX != 0 && touchY != 0) {
            canvas.drawCircle(touchX, touchY, DimensUtils.dpToPx(context, 10), fillPaint);
            canvas.drawCircle(touchX, touchY, innerRadius, strokePaint);
            tempX = touchX;
            tempY = touchY;
        } else {
            canvas.drawCircle(centerX, centerY, DimensUtils.dpToPx(context, 10), fillPaint);
            canvas.drawCircle(centerX, centerY, innerRadius, strokePaint);
            tempX = centerX;
            tempY = centerY;
        }
        canvas.drawCircle(tempX, tempY, outerRadius, dashPaint);

        // The cut-out always uses the committed center, not the live touch, and is rebuilt on
        // every redraw, including each fade frame.
        applyBlurMask(centerX, centerY);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldw, int oldh) {
        super.onSizeChanged(width, height, oldw, oldh);
        canvasBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        centerX = getWidth() / 2;
        centerY = getHeight() / 2;

        // The cap is the larger half-dimension less a 10dp margin; a 1080 by 1920 view gives 960
        // minus 10dp in pixels. Integer halving drops odd pixels, so a width of 1081 centers at
        // 540.
        int halfWidth = getWidth() / 2;
        int halfHeight = getHeight() / 2;

        if (halfWidth > halfHeight) {
            maxRadius = halfWidth - DimensUtils.dpToPx(context, 10);
        } else {
            maxRadius = halfHeight - DimensUtils.dpToPx(context, 10);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        double radius;
        // Commits the previous touch point as the center before reading this event, so a dragged
        // center trails the finger by one event.
        if (touchX != 0 && touchY != 0 && isDragging) {
            centerX = touchX;
            centerY = touchY;
        }

        touchX = event.getX();
        touchY = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch stops any running fade and makes the overlay fully opaque again.
                if (fadeAnimator != null) {
                    fadeAnimator.cancel();
                }
                strokePaint.setAlpha(255);
                dashPaint.setAlpha(255);
                fillPaint.setAlpha(255);
                float centerDiffX = touchX - centerX;
                float centerDiffY = touchY - centerY;
                radius = Math.sqrt(centerDiffX * centerDiffX + centerDiffY * centerDiffY);
                // A touch farther than 25 pixels minus 10dp and closer than 25 pixels plus 10dp
                // from the center grabs the circle for dragging.
                if (radius > 25 - DimensUtils.dpToPx(context, 10) && radius < (DimensUtils.dpToPx(context, 10) + 25)) {
                    centerX = touchX;
                    centerY = touchY;
                    isDragging = true;
                    isResizing = false;
                } else if ((radius <= innerRadius - DimensUtils.dpToPx(context, 10) || radius >= innerRadius + DimensUtils.dpToPx(context, 10))
                        && (radius > outerRadius - DimensUtils.dpToPx(context, 10) && radius < outerRadius + DimensUtils.dpToPx(context, 10))) {
                    // touch on the outer ring only
                    isDragging = false;
                    isOutsideTouch = true;
                    isResizing = false;
                    // Breaking here skips the reset below, so only this branch leaves
                    // isOutsideTouch set.
                    break;
                } else {
                    // Any other position, including one far from every ring, starts inner-ring
                    // resizing.
                    isDragging = false;
                    isResizing = true;
                }
                isOutsideTouch = false;
                break;

            case MotionEvent.ACTION_MOVE:
                strokePaint.setAlpha(255);
                dashPaint.setAlpha(255);
                fillPaint.setAlpha(255);
                float difX = touchX - centerX;
                float difY = touchY - centerY;
                radius = Math.sqrt(difX * difX + difY * difY);
                int newRadius = (int) radius;
                // Outer-ring mode: a distance between innerRadius+30 and maxRadius moves the outer
                // ring, and a distance under outerRadius-30 moves the inner ring; anything else
                // exits without redrawing. Example: inner 100, outer 130, max 900: a drag to 400
                // sets outer to 400, then a drag to 120 sets inner to 120.
                if (!isResizing && (isOutsideTouch || !isDragging)) {
                    if (maxRadius > newRadius && newRadius > (innerRadius + 30)) {
                        outerRadius = newRadius;
                    } else if ((outerRadius - 30) > newRadius) {
                        innerRadius = newRadius;
                    } else {
                        break;
                    }
                } else if (isResizing) {
                    // Inner-ring mode accepts a new inner radius only while it stays more than 30
                    // pixels inside the outer ring; otherwise nothing is redrawn.
                    if ((outerRadius - 30) > newRadius) {
                        innerRadius = newRadius;
                    } else {
                        break;
                    }
                }
                // Dragging mode reaches here with the radii unchanged, so only the cut-out and
                // overlay are redrawn.
                applyBlurMask(centerX, centerY);
                invalidate();
                break;

            case MotionEvent.ACTION_UP:
                if (isDragging) {
                    isDragging = false;
                }
                if (isResizing) {
                    isResizing = false;
                }
                if (isOutsideTouch) {
                    isOutsideTouch = false;
                }
                startFadeAnimation();
                break;
            default:
                break;
        }
        // Consuming every event keeps the rest of the gesture's move and up events coming to this
        // view.
        return true;
    }

    /**
     * Redrawing rebuilds the target image from the new source through onDraw.
     */
    public void setSourceBitmap(Bitmap sourceBitmap) {
        this.sourceBitmap = sourceBitmap;
        invalidate();
    }

    /**
     * Starts the rings 30 pixels apart and stores the ImageView that applyBlurMask writes to, so
     * this must be called before a cut-out can appear.
     */
    public void configure(int innerRadius, Bitmap sourceBitmap, ImageView targetImageView, float blurRadius, float blurBase) {
        this.innerRadius = innerRadius;
        outerRadius = innerRadius + 30;
        this.sourceBitmap = sourceBitmap;
        this.targetView = targetImageView;
        this.blurBase = blurBase;
        invalidate();
    }
}
