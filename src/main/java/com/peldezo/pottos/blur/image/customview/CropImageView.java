/*
 * The bitmap is drawn into imageRect, a centred fit in view coordinates, and the crop window lives
 * in those same coordinates. getCroppedImage converts back to bitmap pixels using bitmap width
 * over imageRect width. A new bitmap, view size, fixed flag or ratio each reset the window through
 * resetWindow. ACTION_DOWN decides which edges are grabbed or whether the window moves, and each
 * following move applies that choice.
 */
package com.peldezo.pottos.blur.image.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a bitmap fitted inside the view with a crop window over it. A touch inside the window
 * moves it; a touch near an edge or a corner resizes it. With a fixed aspect ratio the window
 * takes the largest size of that ratio and keeps the ratio while it is resized.
 */
public class CropImageView extends View {
    private Bitmap bitmap;
    private final RectF imageRect = new RectF();
    private final RectF window = new RectF();
    private boolean fixedAspectRatio;
    /**
     * The ratio is aspectX wide to aspectY high; both divide in resetWindow and resize, so neither
     * may be 0 while the ratio is fixed.
     */
    private int aspectX = 1;
    private int aspectY = 1;

    /**
     * A touch within 24 dp of an edge grabs it; resize also refuses windows narrower or shorter
     * than twice this.
     */
    private final float handle;
    private final Paint shadePaint = new Paint();
    private final Paint framePaint = new Paint();
    /**
     * Set on ACTION_DOWN and read by every ACTION_MOVE until the next down.
     */
    private boolean moving, grabLeft, grabTop, grabRight, grabBottom;
    private float lastX, lastY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handle = DimensUtils.dpToPx(context, 24);
        shadePaint.setColor(0x99000000);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(DimensUtils.dpToPx(context, 2));
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        fitImage();
    }

    public void setFixedAspectRatio(boolean fixed) {
        fixedAspectRatio = fixed;
        resetWindow();
    }

    public void setAspectRatio(int x, int y) {
        aspectX = x;
        aspectY = y;
        resetWindow();
    }

    /**
     * The source pixels under the window, or null without a bitmap or a window.
     */
    public Bitmap getCroppedImage() {
        if (bitmap == null || window.isEmpty()) {
            return null;
        }
        // One scale serves both axes because fitImage keeps the bitmap's proportions. For example,
        // a 2000-pixel-wide bitmap shown 500 wide gives 4, so a window starting 50 units inside
        // imageRect starts at column 200.
        float scale = bitmap.getWidth() / imageRect.width();
        int left = Math.max(0, Math.round((window.left - imageRect.left) * scale));
        int top = Math.max(0, Math.round((window.top - imageRect.top) * scale));
        // Clamped so that after rounding the rectangle stays inside the bitmap and is at least one
        // pixel each way.
        int width = Math.max(1, Math.min(bitmap.getWidth() - left, Math.round(window.width() * scale)));
        int height = Math.max(1, Math.min(bitmap.getHeight() - top, Math.round(window.height() * scale)));
        return Bitmap.createBitmap(bitmap, left, top, width, height);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        fitImage();
    }

    private void fitImage() {
        // Cleared first so that without a bitmap or a measured view the window is empty, and
        // getCroppedImage returns null.
        imageRect.setEmpty();
        if (bitmap != null && getWidth() > 0 && getHeight() > 0) {
            // The smaller scale wins: a 1000 by 500 bitmap in an 800 by 800 view gets min(0.8,
            // 1.6) = 0.8, so it is 800 by 400 with its top at 200.
            float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
            float width = bitmap.getWidth() * scale;
            float height = bitmap.getHeight() * scale;
            imageRect.set((getWidth() - width) / 2, (getHeight() - height) / 2, (getWidth() + width) / 2, (getHeight() + height) / 2);
        }
        resetWindow();
    }

    /**
     * The window covers the whole image, or with a fixed ratio the largest centred part of it.
     */
    private void resetWindow() {
        window.set(imageRect);
        if (fixedAspectRatio && !imageRect.isEmpty()) {
            // The width is capped by the image width and by the width the height allows: an 800 by
            // 400 image at 1:1 gets min(800, 400) = 400, so a 400 by 400 window.
            float width = Math.min(imageRect.width(), imageRect.height() * aspectX / aspectY);
            float height = width * aspectY / aspectX;
            window.set(imageRect.centerX() - width / 2, imageRect.centerY() - height / 2,
                    imageRect.centerX() + width / 2, imageRect.centerY() + height / 2);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, null, imageRect, null);
        // Four bands shade the part of the image outside the window: above, below, left and right
        // of it.
        canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, window.top, shadePaint);
        canvas.drawRect(imageRect.left, window.bottom, imageRect.right, imageRect.bottom, shadePaint);
        canvas.drawRect(imageRect.left, window.top, window.left, window.bottom, shadePaint);
        canvas.drawRect(window.right, window.top, imageRect.right, window.bottom, shadePaint);
        canvas.drawRect(window, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // An edge counts only when the touch is also within a handle of the window's span
                // on the other axis.
                boolean acrossX = x > window.left - handle && x < window.right + handle;
                boolean acrossY = y > window.top - handle && y < window.bottom + handle;
                grabLeft = acrossY && Math.abs(x - window.left) < handle;
                // If the window is narrower than two handles and the touch is near both edges,
                // left wins over right; top likewise wins over bottom.
                grabRight = acrossY && !grabLeft && Math.abs(x - window.right) < handle;
                grabTop = acrossX && Math.abs(y - window.top) < handle;
                grabBottom = acrossX && !grabTop && Math.abs(y - window.bottom) < handle;
                // A touch outside every zone and outside the window neither moves nor resizes; the
                // moves that follow call resize with nothing grabbed, which leaves the window
                // unchanged.
                moving = !(grabLeft || grabRight || grabTop || grabBottom) && window.contains(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                if (moving) {
                    // Clamped so the window stays inside imageRect: with 10 units of room on the
                    // right, a 25-unit drag moves it 10.
                    float dx = Math.min(imageRect.right - window.right, Math.max(imageRect.left - window.left, x - lastX));
                    float dy = Math.min(imageRect.bottom - window.bottom, Math.max(imageRect.top - window.top, y - lastY));
                    window.offset(dx, dy);
                } else {
                    resize(x, y);
                }
                invalidate();
                break;
        }
        // Recorded for every event, ACTION_DOWN included, so the first move is measured from the
        // touch-down point.
        lastX = x;
        lastY = y;
        return true;
    }

    /**
     * Moves the grabbed edges to the touch. With a fixed ratio a grabbed side sets the width and
     * the height follows, else the height leads. A window that would leave the image or become
     * smaller than two handles is refused.
     */
    private void resize(float x, float y) {
        RectF next = new RectF(window);
        if (grabLeft) next.left = x;
        if (grabRight) next.right = x;
        if (grabTop) next.top = y;
        if (grabBottom) next.bottom = y;
        // With a side grabbed, the height follows the new width. A grabbed top or bottom keeps the
        // opposite edge in place; otherwise the height is centred on the old centre.
        if (fixedAspectRatio && (grabLeft || grabRight)) {
            float height = next.width() * aspectY / aspectX;
            if (grabTop) {
                next.top = next.bottom - height;
            } else if (grabBottom) {
                next.bottom = next.top + height;
            } else {
                next.top = window.centerY() - height / 2;
                next.bottom = next.top + height;
            }
        } else if (fixedAspectRatio && (grabTop || grabBottom)) {
            float width = next.height() * aspectX / aspectY;
            next.left = window.centerX() - width / 2;
            next.right = next.left + width;
        }
        // A rejected rectangle is dropped whole, so a drag past the image leaves the window at its
        // last accepted size instead of clamping it.
        if (next.width() >= 2 * handle && next.height() >= 2 * handle && imageRect.contains(next)) {
            window.set(next);
        }
    }
}
