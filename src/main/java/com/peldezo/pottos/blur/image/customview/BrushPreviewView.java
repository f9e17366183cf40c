/*
 * Draws one circle centred in the view, with the radius last given to setShapeRadiusRatio. It is
 * filled with BrushPainter's fill paint at alpha 96 and outlined with its stroke paint, and each
 * new radius triggers a redraw.
 */
package com.peldezo.pottos.blur.image.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows the brush as a circle in the middle of the view, drawn with BrushPainter.
 */
public class BrushPreviewView extends View {
    private final BrushPainter painter = new BrushPainter();
    private float radius;

    public BrushPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        painter.setFillAlpha(96);
    }

    public void setShapeRadiusRatio(float radius) {
        this.radius = radius;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The path is rebuilt on every draw, so the circle stays centred after the view changes
        // size.
        painter.setCircle(getWidth() / 2f, getHeight() / 2f, radius, Path.Direction.CW);
        canvas.drawPath(painter.getCirclePath(), painter.getFillPaint());
        canvas.drawPath(painter.getCirclePath(), painter.getStrokePaint());
    }
}
