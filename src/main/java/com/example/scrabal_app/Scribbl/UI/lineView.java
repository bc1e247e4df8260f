/*
 * Each change method updates the dp fields; applyPaint then copies them into the two Paints and
 * invalidates. onDraw rebuilds the wave from the current size every time. mPaint draws the solid
 * line with a halo of its own colour, and _paintBlur draws a wider blurred stroke in the glow
 * colour.
 */
package com.example.scrabal_app.Scribbl.UI;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Preview of the stroke the effects panel sets up: one wavy line with its glow, drawn the way
 * PaintView draws its strokes. Widths and radii are given in dp, like PaintView.UpdatePaint.
 */
public class lineView extends View {

    private int mLineColor = Color.WHITE;
    private int mGlowLineColor = Color.YELLOW;
    private int mLIneWidth = DpToPx(3);
    private int mGlowLIneWidth = DpToPx(7);
    private int mBlurRadius = DpToPx(8);
    private int mGlowBlurRadius = DpToPx(13);

    private Paint mPaint, _paintBlur;

    public lineView(Context context) {
        super(context);
        init();
    }

    public lineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mPaint = new Paint(Paint.DITHER_FLAG);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);

        _paintBlur = new Paint(Paint.ANTI_ALIAS_FLAG);
        // set copies mPaint's flags, style, joins and caps before applyPaint gives each Paint its
        // own colour and width.
        _paintBlur.set(mPaint);
        applyPaint();
        // The shadow layer and BlurMaskFilter need software rendering, as in PaintView.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    private void applyPaint() {
        mPaint.setColor(mLineColor);
        mPaint.setStrokeWidth(mLIneWidth);
        // Zero offset and the line's own colour make a halo rather than a drop shadow.
        mPaint.setShadowLayer(mBlurRadius, 0, 0, mLineColor);
        _paintBlur.setColor(mGlowLineColor);
        _paintBlur.setStrokeWidth(mGlowLIneWidth);
        // A BlurMaskFilter's radius is fixed when it is built, so a new one is made on every
        // change.
        _paintBlur.setMaskFilter(new BlurMaskFilter(mGlowBlurRadius, BlurMaskFilter.Blur.NORMAL));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A margin so the glow is not cut off at the ends; at density 2 the defaults give 26 + 14
        // = 40 px on each side.
        float pad = mGlowBlurRadius + mGlowLIneWidth;
        float w = getWidth() - 2 * pad;
        float midY = getHeight() / 2f;
        // The control points lie amp from the middle, but a quadratic curve reaches only half as
        // far. Crests therefore sit height / 8 off centre: 10 px in an 80 px view.
        float amp = getHeight() / 4f;
        Path path = new Path();
        path.moveTo(pad, midY);
        path.quadTo(pad + w / 4f, midY - amp, pad + w / 2f, midY);
        path.quadTo(pad + 3 * w / 4f, midY + amp, pad + w, midY);
        // The glow goes first so the solid line sits on top of it.
        canvas.drawPath(path, _paintBlur);
        canvas.drawPath(path, mPaint);
    }

    public void changeColor(boolean isLine, int color) {
        if (isLine) {
            mLineColor = color;
        } else {
            mGlowLineColor = color;
        }
        applyPaint();
    }

    /**
     * The glow is twice the line width, as in the activities' width bar.
     */
    public void changeLineWidth(int lineWidth) {
        // Example: 4 gives a 4 dp line and an 8 dp glow, each truncated to whole pixels.
        mLIneWidth = DpToPx(lineWidth);
        mGlowLIneWidth = DpToPx(lineWidth * 2);
        applyPaint();
    }

    /**
     * The glow blur is twice the line blur, as in the activities' blur bar.
     */
    public void changeLineRadius(int radius) {
        mBlurRadius = DpToPx(radius);
        mGlowBlurRadius = DpToPx(radius * 2);
        applyPaint();
    }

    private int DpToPx(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
