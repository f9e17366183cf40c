/*
 * Shows a blurred copy of a picture and lets the user paint the sharp source back in with a
 * finger, with pinch zoom and one-finger panning. ScaleListener and TouchHandler share
 * imageMatrix, its cached matrixValues, zoom and the static imageScale. While a finger is down,
 * the stroke is traced twice: drawPath in view coordinates for the live overlay, and strokePath in
 * bitmap coordinates. On release, strokePath is painted into drawBitmap through a shader over
 * sourceBitmap, and SaveCanvasTask writes a JPEG snapshot. initDrawing must run before touches are
 * handled, since it creates the paths, paints and bitmaps those handlers use.
 */
package com.peldezo.pottos.blur.image.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.peldezo.pottos.blur.image.PointBlurActivity;

import java.io.File;
import java.io.FileOutputStream;

public class TouchImageView extends AppCompatImageView {

    /**
     * Cached copy of imageMatrix. Touch mapping reads it, so it has to be refreshed with getValues
     * after the matrix changes, or touches map to stale image coordinates.
     */
    float[] matrixValues;
    int layoutWidth, layoutHeight, viewWidth, viewHeight;
    float offsetX = 0f;
    float offsetY = 0f;
    boolean measured = false;

    public int maxBitmapSize = 25;

    /**
     * Pointer count of the previous event; a pan is applied only when this and the current count
     * are both 1.
     */
    int lastPointerCount = -1;
    int pointerCount = -1;

    /**
     * Brush width in source-bitmap pixels; the on-screen width is brushSize * imageScale, for
     * example 150 * 0.5 = 75 view pixels.
     */
    public float brushSize = 150f;

    /**
     * Current scale relative to the fitted image, kept between minZoom and maxZoom by
     * ScaleListener.
     */
    public float zoom = 1f;

    public Bitmap drawBitmap;
    public Bitmap sourceBitmap;

    public Canvas drawCanvas;
    Matrix imageMatrix; // Matrix object that stores translation and scaling data

    ScaleGestureDetector scaleDetector; // Detects events like pinch/scale gestures
    float imageTouchX;
    float imageTouchY;
    float maxZoom = 5f;
    float minZoom = 1f;

    // Current touch mode: 0 idle, 2 while pinch zooming; modes 1 and 3 disable drawing
    public int touchMode = 0;

    /**
     * View pixels per source-bitmap pixel at the current zoom, set by updateBrushBlur. It is
     * static, so every instance shares it.
     */
    static float imageScale;

    Paint outlinePaint, strokePaint, maskPaint, shaderPaint, whitePaint, backupPaint;
    Path drawPath, cursorPath, strokePath;
    Context context;

    Bitmap previewBitmap;
    Canvas previewCanvas;
    Rect previewRect;
    BitmapShader bitmapShader;

    /**
     * Latest touch in view coordinates; updatePreview crops the magnified preview around it.
     */
    PointF touchPoint = new PointF();
    public int saveCount = 0;

    // Size of the image fitted into the view at zoom 1
    protected float fitWidth, fitHeight;

    /**
     * True from a down that starts painting until the up; onDraw shows the stroke overlay and
     * cursor only while it is set.
     */
    boolean drawing = false;
    PointF lastPoint = new PointF();
    PointF downPoint = new PointF();
    public boolean touchEnabled = true;

    /**
     * Which end of the view the preview sits at. It is flipped when a slide starts and read by
     * SlideAnimationListener when the slide ends.
     */
    public boolean isPreviewOnTop;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(context);
        isPreviewOnTop = true;
        // updatePreview reads the drawing cache to build the magnified preview.
        setDrawingCacheEnabled(true);
    }

    public TouchImageView(Context context) {
        super(context);
        this.context = context;
        init(context);
        isPreviewOnTop = true;
        setDrawingCacheEnabled(true);
    }

    private void init(Context context) {
        // Clickable so that a short tap in ACTION_UP can go through performClick.
        super.setClickable(true);
        this.context = context;

        // Detects pinch zooming
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        imageMatrix = new Matrix();
        matrixValues = new float[9];
        setImageMatrix(imageMatrix);
        // MATRIX scale type makes the view draw with imageMatrix instead of its own fitting, so
        // fitImage, panning and zoom control placement.
        setScaleType(ScaleType.MATRIX);

        // Listener for single tap/cursor movement
        setOnTouchListener(new TouchHandler());
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Reads the translation from the live matrix rather than the cached matrixValues, so the
        // clip follows a pan that has not yet been cached.
        float[] matrixValues = new float[9];
        imageMatrix.getValues(matrixValues);
        int matrixX = (int) matrixValues[Matrix.MTRANS_X];
        int matrixY = (int) matrixValues[Matrix.MTRANS_Y];
        super.onDraw(canvas);
        // The clip runs after super.onDraw, so it limits only the stroke overlay and cursor to the
        // visible image area. Example: matrixY -200, fitHeight 1000, zoom 2 gives bottom 1800,
        // capped to viewHeight 1200, so the clip spans 0 to 1200.
        float bottom = (matrixY + fitHeight * zoom);
        if (matrixY >= 0) {
            try {
                // If clipRect throws, the exception is dropped and the frame draws without this
                // clip.
                canvas.clipRect(matrixX, matrixY, matrixX + fitWidth * zoom, (bottom > viewHeight) ? viewHeight : bottom, Region.Op.REPLACE);
            } catch (Exception e) {
            }
        } else {
            try {
                canvas.clipRect(matrixX, 0f, matrixX + fitWidth * zoom, (bottom > viewHeight) ? viewHeight : bottom, Region.Op.REPLACE);
            } catch (Exception e) {
            }
        }

        // Draw the path if painting mode is active
        if (drawing) {
            canvas.drawPath(drawPath, strokePaint);
            canvas.drawPath(cursorPath, outlinePaint);
        }
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        // Only the first pass that yields a nonzero size records it and fits the image; once
        // measured is set, later passes leave the matrix alone.
        if (!measured) {
            viewWidth = MeasureSpec.getSize(widthSpec);
            viewHeight = MeasureSpec.getSize(heightSpec);
            if ((layoutHeight != viewWidth || layoutHeight != viewHeight) && (viewWidth != 0 && viewHeight != 0)) {
                layoutHeight = viewHeight;
                layoutWidth = viewWidth;
                if (zoom == 1) fitImage();
                measured = true;
            }
        }
    }

    @Override
    protected void onSizeChanged(int viewWidth, int viewHeight, int previousWidth, int previousHeight) {
        super.onSizeChanged(viewWidth, viewHeight, previousWidth, previousHeight);
        // strokePaint is null until initDrawing has run, so the brush update waits until then.
        if (strokePaint != null) updateBrushBlur();
    }

    // Moves the image back into the allowed bounds of its view
    void centerImage() {
        imageMatrix.getValues(matrixValues);
        float matrixX = matrixValues[Matrix.MTRANS_X];
        float matrixY = matrixValues[Matrix.MTRANS_Y];
        // Each axis is corrected separately against the current scaled size, fitWidth * zoom by
        // fitHeight * zoom.
        float deltaX = clampTranslation(matrixX, viewWidth, fitWidth * zoom);
        float deltaY = clampTranslation(matrixY, viewHeight, fitHeight * zoom);

        if (deltaX != 0 || deltaY != 0) {
            imageMatrix.postTranslate(deltaX, deltaY);
        }
        imageMatrix.getValues(matrixValues);
        // The brush scale depends on zoom, so it is recomputed along with the position.
        updateBrushBlur();
    }

    public void refreshMatrixValues() {
        imageMatrix.getValues(matrixValues);
    }

    // Copy screenshot into the preview canvas and set it to the preview image view on screen
    void updatePreview() {
        // Builds the snapshot and fills the 100x100 preview white, so SRC_IN in maskPaint finds
        // opaque pixels everywhere and draws the whole crop. The crop is the 200x200 area around
        // the touch, shown at half size; a touch at (300, 400) takes the rect from (200, 300) to
        // (400, 500).
        buildDrawingCache();
        Bitmap toBeDrawn = Bitmap.createBitmap(getDrawingCache());
        previewCanvas.drawRect(previewRect, whitePaint);
        previewCanvas.drawBitmap(toBeDrawn, new Rect((int) touchPoint.x - 100, (int) touchPoint.y - 100, (int) touchPoint.x + 100, (int) touchPoint.y + 100), previewRect, maskPaint);
        PointBlurActivity.previewImage.setImageBitmap(previewBitmap);
        destroyDrawingCache();
    }

    // Returns the delta that brings the translation along one axis back into its allowed range, or 0 if it is already inside.
    float clampTranslation(float matrixDimension, float layoutDimension, float bitmapDimension) {
        // Example: layout 1080 and content 2160 give a range of -1080 to 0; a translation of 100
        // returns -100, and -1500 returns 420.
        float minTranslation, maxTranslation;
        if (bitmapDimension <= layoutDimension) {
            // Content smaller than the layout: keep it fully inside the view
            minTranslation = 0;
            maxTranslation = layoutDimension - bitmapDimension;
        } else {
            // Content larger than the layout: keep the view covered by the content
            minTranslation = layoutDimension - bitmapDimension;
            maxTranslation = 0;
        }
        if (matrixDimension < minTranslation)
            return -matrixDimension + minTranslation;
        else if (matrixDimension > maxTranslation)
            return -matrixDimension + maxTranslation;
        else
            return 0;
    }

    /**
     * Mutable ARGB_8888 copies let drawCanvas paint into the displayed blurred bitmap, while
     * strokePaint samples the sharp sourceBitmap through bitmapShader, so each stroke reveals the
     * unblurred pixels.
     */
    public void initDrawing() {
        try {
            sourceBitmap = PointBlurActivity.sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
            drawBitmap = Bitmap.createBitmap(PointBlurActivity.blurredBitmap).copy(Bitmap.Config.ARGB_8888, true);
            setImageBitmap(drawBitmap);
            drawCanvas = new Canvas(drawBitmap);
            cursorPath = new Path();
            strokePath = new Path();
            drawPath = new Path();
            // Red outline drawn around the brush cursor
            outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            outlinePaint.setColor(Color.RED);
            outlinePaint.setStyle(Paint.Style.STROKE);
            outlinePaint.setStrokeWidth(5);

            strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(brushSize);
            strokePaint.setStrokeCap(Paint.Cap.ROUND);
            strokePaint.setStrokeJoin(Paint.Join.ROUND);
            // The live stroke carries a BlurMaskFilter, so this view is drawn in a software layer.
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            whitePaint = new Paint();
            whitePaint.setStyle(Paint.Style.FILL);
            whitePaint.setColor(Color.WHITE);
            maskPaint = new Paint();
            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            previewBitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
            previewCanvas = new Canvas(previewBitmap);
            previewRect = new Rect(0, 0, 100, 100);
            shaderPaint = new Paint(strokePaint);
            shaderPaint.setShader(new BitmapShader(PointBlurActivity.blurredBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            bitmapShader = new BitmapShader(sourceBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            strokePaint.setShader(bitmapShader);
            backupPaint = new Paint(strokePaint);
            // The first snapshot records the untouched blurred image.
            new SaveCanvasTask().execute();
        } catch (java.lang.OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    public void updateStrokeWidth() {
        try {
            // The catch covers a call made before initDrawing, while strokePaint is still null.
            strokePaint.setStrokeWidth(brushSize * imageScale);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the shader after sourceBitmap is replaced; its local matrix is identity until the
     * next ACTION_DOWN sets it to imageMatrix.
     */
    public void updateShader() {
        bitmapShader = new BitmapShader(sourceBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        strokePaint.setShader(bitmapShader);
        updateBrushBlur();
    }

    public void updateBrushBlur() {
        try {
            // For landscape images the scale comes from screen width, otherwise from fitted
            // height. Example: a 4000x3000 source on a 1080 screen gives 0.27, or 0.54 at zoom 2,
            // so brushSize 150 draws 81 pixels wide with a blur radius of 16.2.
            if ((PointBlurActivity.sourceBitmap.getWidth()) > (PointBlurActivity.sourceBitmap.getHeight())) {
                imageScale = (PointBlurActivity.screenWidth) / (float) PointBlurActivity.sourceBitmap.getWidth();
                imageScale *= zoom;
            } else {
                imageScale = fitHeight / (float) PointBlurActivity.sourceBitmap.getHeight();
                imageScale *= zoom;
            }
            strokePaint.setStrokeWidth(brushSize * imageScale);
            strokePaint.setMaskFilter(new BlurMaskFilter(30 * imageScale, BlurMaskFilter.Blur.NORMAL));
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    // Resize the image so it fits in its given view
    public void fitImage() {
        // With no drawable or a zero-sized one, there is nothing to fit and the matrix is left
        // unchanged.
        Drawable drawable = getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() == 0 || drawable.getIntrinsicHeight() == 0)
            return;

        // Get image dimensions
        float imageWidth = drawable.getIntrinsicWidth();
        float imageHeight = drawable.getIntrinsicHeight();

        float scaleX = (float) viewWidth / imageWidth;
        float scaleY = (float) viewHeight / imageHeight;
        // The smaller ratio fits the whole image; the leftover space is split equally on both
        // sides. Example: view 1080x1920 and image 4000x3000 give scale 0.27, a height of 810, and
        // 555 pixels above and below, so fitWidth is 1080 and fitHeight is 810.
        float scale = Math.min(scaleX, scaleY);
        imageMatrix.setScale(scale, scale);

        float redundantYSpace = (float) viewHeight - (scale * imageHeight);
        float redundantXSpace = (float) viewWidth - (scale * imageWidth);
        redundantYSpace /= (float) 2;
        redundantXSpace /= (float) 2;
        imageMatrix.postTranslate(redundantXSpace, redundantYSpace);
        fitWidth = viewWidth - 2 * redundantXSpace;
        fitHeight = viewHeight - 2 * redundantYSpace;
        setImageMatrix(imageMatrix);
        imageMatrix.getValues(matrixValues);
        centerImage();
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float scaleFactor = detector.getScaleFactor();
            float origScale = zoom;
            // Example of the cap: zoom 4.5 with factor 1.2 becomes 5.4, is capped to 5, and the
            // factor becomes 5 / 4.5, about 1.11, so the matrix grows by exactly the capped
            // amount.
            zoom *= scaleFactor;

            // Don't let the object get too zoomed in or out
            if (zoom > maxZoom) {
                zoom = maxZoom;
                // Recomputes the factor so the matrix scale and zoom stay equal when zoom is
                // capped at maxZoom or minZoom.
                scaleFactor = maxZoom / origScale;
            } else if (zoom < minZoom) {
                zoom = minZoom;
                scaleFactor = minZoom / origScale;
            }

            // While either dimension still fits inside the view, the scale pivots on the view
            // centre; once both overflow, it pivots on the fingers.
            if ((fitWidth * zoom) <= viewWidth || (fitHeight * zoom) <= viewHeight) {
                // If image is zoomed out enough, just center it.
                imageMatrix.postScale(scaleFactor, scaleFactor, viewWidth / 2, viewHeight / 2);
            } else {
                imageMatrix.postScale(scaleFactor, scaleFactor, detector.getFocusX(), detector.getFocusY());
            }
            // Refreshing the cache keeps touch-to-image mapping in step with the new scale.
            imageMatrix.getValues(matrixValues);
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            PointBlurActivity.previewImage.setVisibility(View.INVISIBLE);
            // Modes 1 and 3 both become 3, so a pan-only mode stays pan-only; any other mode
            // becomes 2.
            touchMode = (touchMode == 1 || touchMode == 3) ? 3 : 2;
            // Abandons any stroke begun by the first finger: ACTION_UP then neither paints nor
            // saves it.
            drawing = false;
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            // Divides the slider value by zoom so the brush keeps the same on-screen width; slider
            // 100 at zoom 2 gives (100 + 50) / 2 = 75 bitmap pixels.
            brushSize = (((float) PointBlurActivity.widthSeekBar.getProgress() + 50)) / zoom; // Revert brush size
            PointBlurActivity.magnifyingView.setShapeRadiusRatio(((float) PointBlurActivity.widthSeekBar.getProgress() + 50) / zoom);
            updateBrushBlur();
        }
    }

    // Touch listener class for the ImageView
    class TouchHandler implements OnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // The detector sees the event first, so onScaleBegin can clear drawing before this
            // event's own handling.
            scaleDetector.onTouchEvent(event); // Pass event to scale detector in case of pinch zoom
            pointerCount = event.getPointerCount();
            touchPoint = new PointF(event.getX(), event.getY());
            // Maps the touch into bitmap coordinates with the cached matrix; x 500, translation
            // 100 and scale 0.5 give 800.
            imageTouchX = (touchPoint.x - matrixValues[Matrix.MTRANS_X]) / matrixValues[Matrix.MSCALE_X];
            imageTouchY = (touchPoint.y - matrixValues[Matrix.MTRANS_Y]) / matrixValues[Matrix.MSCALE_Y];
            try {
                switch (event.getAction()) {

                    // getAction is not masked, so this case matches only when the pointer at index
                    // 0 lifts.
                    case MotionEvent.ACTION_POINTER_UP:
                        touchMode = (touchMode == 2) ? 0 : touchMode;
                        break;

                    case MotionEvent.ACTION_DOWN:
                        strokePaint.setStrokeWidth(brushSize * imageScale);
                        strokePaint.setMaskFilter(new BlurMaskFilter(30 * imageScale, BlurMaskFilter.Blur.NORMAL));
                        // The shader's local matrix is set to the image matrix so the sharp source
                        // lines up with the displayed image, because the live overlay is drawn in
                        // view coordinates.
                        strokePaint.getShader().setLocalMatrix(imageMatrix);
                        offsetX = 0f;
                        offsetY = 0f;
                        lastPoint.set(touchPoint);
                        downPoint.set(lastPoint);
                        if (touchMode != 1 && touchMode != 3) {
                            drawing = true;
                            PointBlurActivity.previewImage.setVisibility(View.VISIBLE);
                        }
                        // The cursor circle's radius is half the on-screen stroke width.
                        cursorPath.reset();
                        cursorPath.moveTo(touchPoint.x, touchPoint.y);
                        cursorPath.addCircle(touchPoint.x, touchPoint.y, brushSize * imageScale / 2f, Path.Direction.CW);
                        strokePath.moveTo(imageTouchX, imageTouchY);
                        drawPath.moveTo(touchPoint.x, touchPoint.y);
                        updatePreview();
                        break;

                    case MotionEvent.ACTION_MOVE:
                        if (touchMode == 1 || touchMode == 3 || !drawing) {
                            // The translation by the finger's movement is applied only when this
                            // and the previous event each had one pointer; lastPoint is updated
                            // either way.
                            if (lastPointerCount == 1 && pointerCount == 1) {
                                imageMatrix.postTranslate(touchPoint.x - lastPoint.x, touchPoint.y - lastPoint.y);
                            }
                            lastPoint.set(touchPoint.x, touchPoint.y);
                        } else {
                            cursorPath.reset();
                            cursorPath.moveTo(touchPoint.x, touchPoint.y);
                            cursorPath.addCircle(touchPoint.x, touchPoint.y, brushSize * imageScale / 2f, Path.Direction.CW);
                            strokePath.lineTo(imageTouchX, imageTouchY);
                            drawPath.lineTo(touchPoint.x, touchPoint.y);
                            updatePreview();

                            int previewWidth = PointBlurActivity.previewImage.getWidth();
                            // Area near the preview's edge, 1.3 times its width; a 300-pixel
                            // preview gives 390.
                            float previewBounds = (float) ((int) (previewWidth * 1.3));
                            try {
                                // A finger entering the top-left area sends the preview to the
                                // bottom, and entering the bottom-left area brings it back.
                                // isPreviewOnTop flips at once, so further moves do not restart
                                // the slide.
                                if (touchPoint.x <= previewBounds && touchPoint.y <= previewBounds && isPreviewOnTop == true) {
                                    isPreviewOnTop = false;
                                    // Slide the preview down
                                    final TranslateAnimation previewDrop = new TranslateAnimation(0,
                                            0,
                                            0,
                                            viewHeight - PointBlurActivity.previewImage.getWidth());
                                    previewDrop.setDuration(500);
                                    // Without fill-after, the view would snap back when the
                                    // animation ends, so SlideAnimationListener moves it with
                                    // margins instead.
                                    previewDrop.setFillAfter(false);
                                    previewDrop.setAnimationListener(new SlideAnimationListener());
                                    PointBlurActivity.previewImage.startAnimation(previewDrop);
                                } else if (touchPoint.x <= previewBounds && touchPoint.y >= viewHeight - previewBounds && isPreviewOnTop == false) {
                                    isPreviewOnTop = true;
                                    // Slide the preview back up
                                    final TranslateAnimation previewRaise = new TranslateAnimation(0,
                                            0,
                                            0,
                                            -(viewHeight - PointBlurActivity.previewImage.getWidth()));
                                    previewRaise.setDuration(500);
                                    previewRaise.setFillAfter(false);
                                    previewRaise.setAnimationListener(new SlideAnimationListener());
                                    PointBlurActivity.previewImage.startAnimation(previewRaise);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                return true;
                            }
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        // Every pan, also the one after a pinch, leaves a new matrix to map from.
                        if (touchMode == 1 || touchMode == 3 || !drawing) {
                            // A pan moved the matrix without refreshing the cache, so the cache is
                            // updated here before the next touch is mapped.
                            imageMatrix.getValues(matrixValues);
                        }

                        // A finger that stayed within 3 pixels on both axes counts as a tap.
                        int deltaX = (int) Math.abs(touchPoint.x - downPoint.x);
                        int deltaY = (int) Math.abs(touchPoint.y - downPoint.y);
                        if (deltaX < 3 && deltaY < 3) {
                            performClick();
                        }
                        if (drawing) {
                            // Commits in bitmap space: strokePath is in bitmap coordinates, so the
                            // width and the blur radius of 30 are unscaled, and an identity shader
                            // matrix samples sourceBitmap pixel for pixel.
                            strokePaint.setStrokeWidth(brushSize);
                            strokePaint.setMaskFilter(new BlurMaskFilter(30, BlurMaskFilter.Blur.NORMAL));
                            strokePaint.getShader().setLocalMatrix(new Matrix());
                            drawCanvas.drawPath(strokePath, strokePaint);
                            new SaveCanvasTask().execute();
                        }
                        // Every release clears the preview and all three paths, whether or not a
                        // stroke was committed.
                        PointBlurActivity.previewImage.setVisibility(View.INVISIBLE);
                        cursorPath.reset();
                        strokePath.reset();
                        drawPath.reset();
                        drawing = false;
                        break;
                }
                // Runs after every handled action, so the next move can tell whether it continues
                // a one-finger gesture.
                lastPointerCount = pointerCount;
                setImageMatrix(imageMatrix);
                invalidate();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
    }

    private class SlideAnimationListener implements Animation.AnimationListener {

        public void onAnimationStart(Animation animation) {
        }

        /**
         * Fill-after is off, so the final position is fixed with a new margin: 0 at the top, or
         * viewHeight minus the preview width at the bottom.
         */
        public void onAnimationEnd(Animation animation) {

            RelativeLayout.LayoutParams lp;

            if (isPreviewOnTop == true) {
                lp = new RelativeLayout.LayoutParams(PointBlurActivity.previewImage.getWidth(), PointBlurActivity.previewImage.getHeight());
                lp.setMargins(0, 0, 0, 0);
            } else {
                lp = new RelativeLayout.LayoutParams(PointBlurActivity.previewImage.getWidth(), PointBlurActivity.previewImage.getHeight());
                lp.setMargins(0, viewHeight - PointBlurActivity.previewImage.getWidth(), 0, 0);
            }
            PointBlurActivity.previewImage.setLayoutParams(lp);
        }

        public void onAnimationRepeat(Animation animation) {
        }
    }

    private class SaveCanvasTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... arg0) {

            String imageString = "this string is passed to onPostExecute";

            // The counter is increased on the background thread and names the file; canvasLog7.jpg
            // is written and canvasLog2.jpg deleted, so five snapshots remain.
            saveCount++;
            File logFile = new File(PointBlurActivity.blurStorageDir, "canvasLog" + saveCount + ".jpg");

            if (logFile.exists()) logFile.delete();
            try {
                FileOutputStream fos = new FileOutputStream(logFile);
                // JPEG at quality 90; a failed write is printed, and cleanup of the old snapshot
                // still runs.
                drawBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                fos.flush();
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (saveCount > 5) {
                File oldLogFile = new File(PointBlurActivity.blurStorageDir, "canvasLog" + (saveCount - 5) + ".jpg");
                if (oldLogFile.exists()) oldLogFile.delete();
            }
            return imageString;
        }


        @Override
        protected void onPostExecute(String backToMain) {
            super.onPostExecute(backToMain);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
        }

    }

}
