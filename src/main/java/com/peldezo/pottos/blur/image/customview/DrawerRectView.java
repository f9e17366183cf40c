/*
 * A View that overlays a rotatable band and renders a soft-edged mask of it over a source image.
 * The band is centred on a movable point: an inner strip of half-height smallRadius sits inside an
 * outer band of half-height bigRadius, and both are turned by angle degrees. Each draw paints a
 * blurred copy of the outer band into a new bitmap, then draws sourceBitmap over it with SRC_OUT
 * and hands the result to imageView. So the image shows outside the band, fades at its edges and
 * is transparent inside it. Touch input moves the centre, rotates the band or drags one of the
 * four band edges. On release the outline fades out over 2000 ms. configure must supply
 * sourceBitmap and imageView before the first draw, because updateBlurredImage reads both.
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
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class DrawerRectView extends View {
    Path path;
    public Paint fillPaint, strokePaint, dashPaint;
    /**
     * Half-height of the inner strip, measured from the band's centre line; dragging keeps it at
     * 15 or more.
     */
    int smallRadius;
    /**
     * Half-height of the outer band; edge drags keep it at least smallRadius + 30.
     */
    int bigRadius;
    /**
     * Upper limit for dragging the upper outer edge: the larger half of the view size minus a
     * dpToPx(10) margin.
     */
    int maxRadius;
    /**
     * Only one of these four edge-drag flags is set by ACTION_DOWN, and ACTION_UP clears all of
     * them.
     */
    boolean bigBottomSelected = false;
    boolean bigUpSelected = false;
    boolean smallBottomSelected = false;
    boolean smallUpSelected = false;
    /**
     * Kept as a field so a new touch can cancel a fade that is still running.
     */
    public ValueAnimator animator;


    /**
     * Length of the view's diagonal, used to make the band strips long enough to reach past the
     * side edges.
     */
    double diagonal;
    Context context;
    /**
     * sourceBitmap is the image that gets masked; it is replaced through configure or
     * setSourceBitmap.
     */
    Bitmap sourceBitmap, canvasBitmap;

    /**
     * Receives each newly rendered masked bitmap.
     */
    ImageView imageView;

    public DrawerRectView(Context context, AttributeSet attrs) {

        super(context, attrs);
        this.context = context;
        path = new Path();
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setDither(true);
        fillPaint.setColor(Color.RED);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setStrokeJoin(Paint.Join.MITER);
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        strokePaint.setColor(Color.RED);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.MITER);

        dashPaint = new Paint();
        dashPaint.setAntiAlias(true);
        dashPaint.setDither(true);
        dashPaint.setColor(Color.RED);
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setStrokeJoin(Paint.Join.MITER);
        // Dash pattern of 5 on and 5 off, phase 1, used for the outline of the outer band.
        dashPaint.setPathEffect(new DashPathEffect(new float[]{5, 5}, 1));

        float strokeWidth = DimensUtils.dpToPx(context, 3);
        strokePaint.setStrokeWidth(strokeWidth);
        fillPaint.setStrokeWidth(strokeWidth);
        dashPaint.setStrokeWidth(strokeWidth);
        dashPaint.setAlpha(255);
        // The view has no size yet during construction, so these values come out as 0 and a
        // negative maxRadius; onSizeChanged recomputes them.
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
     * Band angle captured at ACTION_DOWN, the base from which angleOffset is computed.
     */
    double startAngle = 0;

    /**
     * Builds the mask in a bitmap the size of the source and sets it on imageView. The band is
     * drawn in view coordinates with a BlurMaskFilter, so its edges are feathered. The source is
     * then composited with SRC_OUT, which keeps it only where the mask is transparent. The
     * returned sourceBitmap is the input, not the rendered image.
     */
    private Bitmap updateBlurredImage(int degree) {

        // The blur width follows the gap between the two bands; for example, small 40 and big 100
        // give a blur radius of 60. Only when the radii are equal does it fall back to blurBase /
        // 10.
        if (bigRadius - smallRadius != 0) {
            blurRadius = bigRadius - smallRadius;
        } else {
            blurRadius = blurBase / 10;
        }
        Paint mGaussianBlurPaint = new Paint();
        mGaussianBlurPaint.setStyle(Paint.Style.FILL);
        mGaussianBlurPaint.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL));

        mGaussianBlurPaint.setAntiAlias(true);
        // A new bitmap is allocated on every call, so each frame renders into a fresh transparent
        // canvas.
        Bitmap image = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        Path path = new Path();
        canvas.save();
        // Rotating by -degree about the centre turns the band counterclockwise on screen. That
        // matches angles computed with atan2 and a flipped y axis.
        if (degree != 0) {
            canvas.rotate(-degree, centerX, centerY);
        }
        // For a 1080x1920 view the diagonal truncates to 2202, so the strip runs from x = -1122 to
        // 3324 and extends 1122 px past each side edge.
        path.addRect(-((int) diagonal - getWidth()), centerY - bigRadius, (int) diagonal + ((int) diagonal - getWidth()), centerY + bigRadius,
                Path.Direction.CW
        );
        /**
         * This path variable is your mask or clipped rect
         */
        canvas.drawPath(path, mGaussianBlurPaint);
        canvas.restore();

        // SRC_OUT draws the source only where the blurred band left no alpha; partly covered edge
        // pixels come out partly transparent.
        mGaussianBlurPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        mGaussianBlurPaint.setMaskFilter(null);
        canvas.drawBitmap(sourceBitmap, 0, 0, mGaussianBlurPaint);
        imageView.setImageBitmap(image);
        return sourceBitmap;
    }


    /**
     * Applies the animator's current 255-to-0 value to all three outline paints and redraws. This
     * fades only the outlines, not the masked image.
     */
    class AlphaUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            strokePaint.setAlpha((Integer) animation.getAnimatedValue());
            fillPaint.setAlpha((Integer) animation.getAnimatedValue());
            dashPaint.setAlpha((Integer) animation.getAnimatedValue());
            invalidate();
        }
    }

    /**
     * No-op callbacks registered on the fade animator.
     */
    class EmptyAnimatorListener implements Animator.AnimatorListener {

        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {

        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    }

    /**
     * Fades the outlines from fully opaque to invisible over 2000 ms; ACTION_DOWN cancels it and
     * restores alpha to 255.
     */
    private void startFadeAnimation() {
        animator = ValueAnimator.ofInt(255,
                0);
        animator.setDuration(2000);
        animator.addUpdateListener(new AlphaUpdateListener()
        );
        animator.start();
        animator.addListener(new EmptyAnimatorListener()
        );
    }


    /**
     * Hit-tests a thin strip around one edge of the inner strip, extending dpToPx(10) on each side
     * of the edge line. Any tag other than "CheckSmallUpRact" tests the lower edge.
     */
    private boolean isHitSmallRect(float x, float y, String tag) {
        boolean isHit = false;
        Path strip = new Path();
        if (tag.equals("CheckSmallUpRact")) {
            strip.addRect(-((int) diagonal - getWidth()), centerY - smallRadius - DimensUtils.dpToPx(context, 10),
                    (int) diagonal + ((int) diagonal - getWidth()), centerY - smallRadius + DimensUtils.dpToPx(context, 10), Path.Direction.CW);
        } else {

            strip.addRect(-((int) diagonal - getWidth()), centerY + smallRadius - DimensUtils.dpToPx(context, 10),
                    (int) diagonal + ((int) diagonal - getWidth()), centerY + smallRadius + DimensUtils.dpToPx(context, 10), Path.Direction.CW);

        }
        // Matrix.postRotate turns the same way as Canvas.rotate, so the test strip lines up with
        // the band as drawn.
        android.graphics.Matrix rotation = new android.graphics.Matrix();
        rotation.postRotate(-(int) angle, centerX, centerY);
        strip.transform(rotation);
        RectF bounds = new RectF();
        strip.computeBounds(bounds, true);
        Region region = new Region();
        // The Region is clipped to the strip's own rotated bounds, and the touch point is
        // truncated to whole pixels before the containment test.
        region.setPath(strip, new Region((int) bounds.left, (int) bounds.top, (int) bounds.right,
                (int) bounds.bottom));
        if (region.contains((int) x, (int) y)) {
            isHit = true;

        }
        return isHit;

    }

    /**
     * Hit-tests the outer band. "CheckBigRact" tests the whole band, "CheckBigUpRact" a strip
     * around its upper edge, and any other tag a strip around its lower edge.
     */
    private boolean isHitBigRect(float x, float y, String tag) {
        boolean isHit = false;
        Path strip = new Path();
        if (tag.equals("CheckBigRact")) {
            strip.addRect(-((int) diagonal - getWidth()), centerY - bigRadius, (int) diagonal + ((int) diagonal - getWidth()),
                    centerY + bigRadius, Path.Direction.CW);
        } else if (tag.equals("CheckBigUpRact")) {
            strip.addRect(-((int) diagonal - getWidth()), centerY - bigRadius - DimensUtils.dpToPx(context, 10),
                    (int) diagonal + ((int) diagonal - getWidth()), centerY - bigRadius + DimensUtils.dpToPx(context, 10), Path.Direction.CW);
        } else {
            strip.addRect(-((int) diagonal - getWidth()), centerY + bigRadius - DimensUtils.dpToPx(context, 10),
                    (int) diagonal + ((int) diagonal - getWidth()), centerY + bigRadius + DimensUtils.dpToPx(context, 10), Path.Direction.CW);
        }
        android.graphics.Matrix rotation = new android.graphics.Matrix();

        rotation.postRotate(-(int) angle, centerX, centerY);
        strip.transform(rotation);
        RectF bounds = new RectF();
        strip.computeBounds(bounds, true);
        Region region = new Region();
        region.setPath(strip, new Region((int) bounds.left, (int) bounds.top, (int) bounds.right,
                (int) bounds.bottom));
        if (region.contains((int) x, (int) y)) {
            isHit = true;
        }
        return isHit;
    }

    /**
     * Band rotation in degrees, counterclockwise on screen; with angleOffset added it can go past
     * ±180.
     */
    double angle = 0;
    boolean rotating = false;
    /**
     * Overwritten on every mask render from the band radii; blurBase is used only when the two
     * radii are equal.
     */
    float blurRadius;
    float blurBase;

    /**
     * Regenerates the mask and then draws the outlines over it. Calling invalidate here schedules
     * another frame, so the view keeps redrawing and re-rendering the mask continuously.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // Both branches do the same work; the second one also clears firstDraw.
        if (moving || !firstDraw) {
            updateBlurredImage((int) angle);
            invalidate();
        } else {
            updateBlurredImage((int) angle);
            invalidate();
            firstDraw = false;
        }
        // During a rotation drag, and in the edge-selection branches below, the inner strip
        // outline is drawn and the mask is rendered again.
        if (showRotateRect) {
            canvas.save();
            canvas.rotate(-(int) angle, centerX, centerY);
            canvas.drawRect(new Rect(-((int) diagonal - getWidth()), (int) (centerY - smallRadius), (int) diagonal + ((int) diagonal - getWidth()),
                    (int) (centerY + smallRadius)), strokePaint);
            canvas.restore();
            updateBlurredImage((int) angle);
        }
        if (smallUpSelected || smallBottomSelected) {
            canvas.save();
            canvas.rotate(-(int) angle, centerX, centerY);
            canvas.drawRect(new Rect(-((int) diagonal - getWidth()), (int) (centerY - smallRadius), (int) diagonal + ((int) diagonal - getWidth()),
                    (int) (centerY + smallRadius)), strokePaint);
            canvas.restore();
            updateBlurredImage((int) angle);
        }
        if (bigUpSelected || bigBottomSelected) {
            canvas.save();
            canvas.rotate(-(int) angle, centerX, centerY);
            canvas.drawRect(new Rect(-((int) diagonal - getWidth()), (int) (centerY - smallRadius), (int) diagonal + ((int) diagonal - getWidth()),
                    (int) (centerY + smallRadius)), strokePaint);
            canvas.restore();
            updateBlurredImage((int) angle);
        }
        // Draws the centre dot, the inner strip as a solid outline and the outer band as a dashed
        // outline, all rotated about the centre.
        if (showCenter) {
            canvas.drawCircle(centerX, centerY, DimensUtils.dpToPx(context, 10), fillPaint);
            canvas.save();
            canvas.rotate(-(int) angle, centerX, centerY);
            canvas.drawRect(new Rect(-((int) diagonal - getWidth()), (int) (centerY - smallRadius), (int) diagonal + ((int) diagonal - getWidth()),
                    (int) (centerY + smallRadius)), strokePaint);
            canvas.drawRect(new Rect(-((int) diagonal - getWidth()), (int) (centerY - bigRadius), (int) diagonal + ((int) diagonal - getWidth()),
                    (int) (centerY + bigRadius)), dashPaint);
            canvas.restore();

        }
    }

    /**
     * Band centre in view coordinates, and the latest touch position.
     */
    float centerX = 0, centerY = 0;
    float touchX = 0, touchY = 0;
    boolean showCenter = true;
    boolean moving = false;
    double touchAngle;
    /**
     * Difference between the band angle and the finger's angle at touch-down, added to the
     * finger's angle while rotating.
     */
    double angleOffset = 0;
    boolean rotateStarted = false;
    boolean rotateLocked = false;
    boolean showRotateRect = false;
    boolean firstDraw = true;

    /**
     * Recentres the band, recomputes the diagonal and sets maxRadius from the larger half
     * dimension. For example, a 1080x1920 view gives halves 540 and 960, so maxRadius = 960 -
     * dpToPx(10).
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        canvasBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        centerX = getWidth() / 2;
        centerY = getHeight() / 2;
        diagonal = Math.sqrt(Math.pow(getWidth(), 2) + Math.pow(getHeight(), 2));

        int halfWidth = getWidth() / 2;
        int halfHeight = getHeight() / 2;
        if (halfWidth > halfHeight) {
            maxRadius = halfWidth - DimensUtils.dpToPx(context, 10);
        } else {
            maxRadius = halfHeight - DimensUtils.dpToPx(context, 10);
        }
    }

    /**
     * Uses ACTION_DOWN to pick one mode: moving the centre, rotating, or dragging an edge.
     * ACTION_MOVE applies that mode and ACTION_UP clears it. Returning true consumes every event,
     * so MOVE and UP keep arriving.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch stops any running fade and makes the outlines fully visible again.
                if (animator != null) {
                    animator.cancel();
                }
                strokePaint.setAlpha(255);
                fillPaint.setAlpha(255);
                dashPaint.setAlpha(255);

                float x = (touchX - centerX);
                float y = touchY - centerY;

                double hit = Math.sqrt(x * x + y * y);
                // The else branch runs when the distance from the centre is strictly between 25 -
                // m and 25 + m, where m = dpToPx(10). If m were 30 px, a touch less than 55 px
                // from the centre would start a move. Outside that zone, a touch inside the outer
                // band starts a rotation.
                if (hit <= 25 - DimensUtils.dpToPx(context, 10) || hit >= DimensUtils.dpToPx(context, 10) + 25) {
                    if (isHitBigRect(touchX, touchY, "CheckBigRact")) {
                        moving = false;
                        rotating = true;
                        showRotateRect = true;
                        smallUpSelected = false;
                        invalidate();
                    }
                } else {
                    // This holds when the band is within 25° of horizontal; for example, angle 0,
                    // 170 or -170 passes, while 30 or 90 fails. In that case only centerY jumps to
                    // the finger; otherwise only centerX does.
                    if ((angle <= -155 || angle >= -25) && (angle <= 25 || angle >= 155)) {
                        centerY = touchY;
                    } else {
                        centerX = touchX;
                    }

                    moving = true;
                    smallUpSelected = false;
                    smallBottomSelected = false;
                    bigUpSelected = false;
                    bigBottomSelected = false;
                }
                // Edge hit tests run after the mode choice and override it; when strips overlap,
                // the last matching test wins.
                if (isHitSmallRect(touchX, touchY, "CheckSmallUpRact")) {
                    moving = false;
                    rotating = false;
                    showRotateRect = false;
                    smallUpSelected = true;
                    smallBottomSelected = false;
                    bigUpSelected = false;
                    bigBottomSelected = false;
                    invalidate();
                }
                if (isHitSmallRect(touchX, touchY, "CheckSmallBottomRact")) {
                    moving = false;
                    rotating = false;
                    showRotateRect = false;
                    smallUpSelected = false;
                    smallBottomSelected = true;
                    bigUpSelected = false;
                    bigBottomSelected = false;
                    invalidate();
                }
                if (isHitBigRect(touchX, touchY, "CheckBigUpRact")) {
                    moving = false;
                    rotating = false;
                    showRotateRect = false;
                    smallUpSelected = false;
                    smallBottomSelected = false;
                    bigUpSelected = true;
                    bigBottomSelected = false;
                    invalidate();
                }
                if (isHitBigRect(touchX, touchY, "CheckBigBottomRact")) {
                    moving = false;
                    rotating = false;
                    showRotateRect = false;
                    smallUpSelected = false;
                    smallBottomSelected = false;
                    bigUpSelected = false;
                    bigBottomSelected = true;
                    invalidate();
                }
                startAngle = angle;

                // angle of the touch point around the center, in degrees
                touchAngle = Math.atan2(centerY - touchY, touchX - centerX) * 180.0 / Math.PI;

                // Example: band at 30° and touch at 10° gives an offset of 20, so a finger later
                // at 50° sets the angle to 70 with no jump.
                angleOffset = startAngle - touchAngle;

                break;
            // Ends every mode; a move commits the final centre only if the touch lies inside the
            // same margins that ACTION_MOVE uses.
            case MotionEvent.ACTION_UP:
                if (moving) {
                    moving = false;
                    if (touchY > 25 && touchY < getHeight() - 20 && touchX > 5 && touchX < getWidth() - 20) {
                        moving = false;
                        centerX = touchX;
                        centerY = touchY;
                    }

                }
                if (rotating) {

                    showRotateRect = false;
                    rotating = false;
                    rotateStarted = false;
                    rotateLocked = false;
                }
                if (smallUpSelected) {
                    smallUpSelected = false;
                }
                if (smallBottomSelected) {
                    smallBottomSelected = false;
                }
                if (bigUpSelected) {
                    bigUpSelected = false;
                }
                if (bigBottomSelected) {
                    bigBottomSelected = false;
                }
                // The fade starts on every release, whichever mode was active.
                startFadeAnimation();


                break;
            case MotionEvent.ACTION_MOVE:
                strokePaint.setAlpha(255);
                fillPaint.setAlpha(255);
                dashPaint.setAlpha(255);
                // The centre follows the finger only while it stays more than 25 px from the top,
                // 5 px from the left and 20 px from the right and bottom.
                if (moving) {

                    if (touchY > 25 && touchY < getHeight() - 20 && touchX > 5 && touchX < getWidth() - 20) {
                        centerX = touchX;
                        centerY = touchY;
                        updateBlurredImage((int) angle);
                        invalidate();
                    }

                }
                // The finger's angle about the centre, in degrees counterclockwise, plus the
                // offset captured at ACTION_DOWN.
                if (rotating) {
                    angle = Math.atan2(centerY - touchY, touchX - centerX) * 180.0 / Math.PI;
                    Log.e("angle is", angle + " ," + angleOffset);
                    angle = angle + angleOffset;
                    showRotateRect = true;
                    invalidate();

                }
                if (smallUpSelected) {
                    int radius = 0;

                    float dx = (touchX - centerX);
                    float dy = touchY - centerY;
                    double dotRadius = Math.sqrt(dx * dx + dy * dy);
                    double ang = Math.atan2((touchY - centerY), (touchX - centerX));
                    // Dividing by 57.2957… (180/π) converts angle to radians. The sine gives the
                    // finger's perpendicular distance from the band's centre line, positive above
                    // it. For example, at angle 0 a touch 50 px straight above the centre gives
                    // ang = -π/2 and a radius of 50.
                    radius = (int) (Math.sin(-(angle / 57.29577951308232 + ang)) * dotRadius);
                    // With bigRadius 100: a radius of 50 is accepted, 80 is ignored because it is
                    // not below 70, and 5 is raised to 15.
                    if (radius >= 15 && radius < bigRadius - 30) {
                        smallRadius = radius;
                        Log.e("radious nowA", smallRadius + "");
                        invalidate();
                    } else if (radius >= 15) {
                        Log.e("radious nowC", smallRadius + "");
                    } else {
                        Log.e("radious nowB", smallRadius + "");
                        smallRadius = 15;
                        invalidate();
                    }
                }
                if (smallBottomSelected) {
                    int radius = 0;

                    float dx = (touchX - centerX);
                    float dy = touchY - centerY;
                    double dotRadius = Math.sqrt(dx * dx + dy * dy);
                    double ang = Math.atan2((touchY - centerY), (touchX - centerX));
                    // The sign is flipped compared with the upper edge, so the distance is
                    // positive below the centre line; at angle 0 a touch 50 px below the centre
                    // gives 50.
                    radius = (int) (Math.sin(angle / 57.29577951308232 + ang) * dotRadius);
                    if (radius >= 15 && radius < bigRadius - 30) {
                        smallRadius = radius;

                        Log.e("radious nowA", smallRadius + "");
                        invalidate();
                    } else if (radius >= 15) {
                        Log.e("radious nowC", smallRadius + "");
                    } else {
                        Log.e("radious nowB", smallRadius + "");
                        smallRadius = 15;
                        invalidate();
                    }

                }
                if (bigUpSelected) {
                    int radius = 0;

                    float dx = (touchX - centerX);
                    float dy = touchY - centerY;
                    double dotRadius = Math.sqrt(dx * dx + dy * dy);
                    double ang = Math.atan2((touchY - centerY), (touchX - centerX));
                    radius = (int) (Math.sin(-(angle / 57.29577951308232 + ang)) * dotRadius);
                    // Accepted between smallRadius + 30 and maxRadius, raised to smallRadius + 30
                    // when smaller, and left unchanged when above maxRadius.
                    if (radius >= smallRadius + 30 && radius <= maxRadius) {
                        bigRadius = radius;
                        invalidate();
                    } else if (radius < smallRadius + 30) {
                        radius = smallRadius + 30;
                        bigRadius = radius;
                        invalidate();
                    }
                }
                if (bigBottomSelected) {
                    int radius = 0;

                    float dx = (touchX - centerX);
                    float dy = touchY - centerY;
                    double dotRadius = Math.sqrt(dx * dx + dy * dy);
                    double ang = Math.atan2((touchY - centerY), (touchX - centerX));
                    radius = (int) (Math.sin(angle / 57.29577951308232 + ang) * dotRadius);
                    // Only the lower limit smallRadius + 30 is applied here; larger values are
                    // taken as is.
                    if (radius < smallRadius + 30) {
                        radius = smallRadius + 30;
                    }
                    bigRadius = radius;
                    invalidate();
                }

                break;
            default:
                break;
        }

        return true;
    }

    /**
     * Swaps the image that the mask is applied to; the next frame renders with it.
     */
    public void setSourceBitmap(Bitmap sourceBitmap) {
        this.sourceBitmap = sourceBitmap;
        invalidate();
    }


    /**
     * Sets the initial geometry, the image, the target view and the blur values; the outer band
     * starts dpToPx(20) wider than the inner strip on each side.
     */
    public void configure(int smallRadius, Bitmap sourceBitmap, ImageView imageView,
                          float blurRadius, float blurBase) {
        this.smallRadius = smallRadius;
        this.bigRadius = smallRadius + DimensUtils.dpToPx(context, 20);
        this.sourceBitmap = sourceBitmap;
        this.imageView = imageView;
        this.blurRadius = blurRadius;
        this.blurBase = blurBase;
        invalidate();
    }

}
