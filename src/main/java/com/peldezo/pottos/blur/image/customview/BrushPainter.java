/*
 * Keeps a stroke paint, a gray fill paint and one reusable circle path for drawing a brush
 * outline. A caller sets the circle with setCircle and then reads the path and both paints through
 * the getters. The getters return the live objects, so a caller's changes to them persist between
 * draws.
 */
package com.peldezo.pottos.blur.image.customview;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;

/**
 * Holds the paints and the circle path used to draw a brush outline.
 */
public class BrushPainter {

    Shader shader;

    private Paint fillPaint, strokePaint;
    private Path circlePath;

    public BrushPainter() {
        shader = new Shader();
        strokePaint = new Paint();
        initPaint();
        fillPaint = new Paint();
        fillPaint.setColor(Color.GRAY);
        fillPaint.setStrokeWidth(8f);
        fillPaint.setStyle(Paint.Style.FILL);
        circlePath = new Path();
    }

    /**
     * Sets the stroke paint to a black 8-pixel outline; calling it again puts back those three
     * settings after a caller has changed the returned paint.
     */
    public void initPaint(){
        strokePaint.setColor(Color.BLACK);
        strokePaint.setStrokeWidth(8f);
        strokePaint.setStyle(Paint.Style.STROKE);
    }

    public void setCircle(float xCenter, float yCenter, float radius, Path.Direction direction){
        // Reset first so each call replaces the previous circle instead of adding a second contour
        // to the same path.
        circlePath.reset();
        circlePath.addCircle(xCenter, yCenter, radius, direction);
    }

    public void setFillAlpha(int alpha){
        fillPaint.setAlpha(alpha);
    }

    public Path getCirclePath(){
        return circlePath;
    }

    public Paint getStrokePaint(){
        return strokePaint;
    }

    public Paint getFillPaint(){
        return fillPaint;
    }

}
