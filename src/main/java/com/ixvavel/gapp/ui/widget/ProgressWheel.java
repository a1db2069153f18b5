package com.ixvavel.gapp.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A circular progress view: a rim, a bar over the rim that either spins or shows progress in
 * degrees (0-360), and an optional text in the middle.
 */
public class ProgressWheel extends View {

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int barWidth = 20;
    private int rimWidth = 20;
    private int barLength = 60;
    private int spinSpeed = 2;
    private int progress;
    private boolean spinning;
    private String text = "";

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setColor(0xAA000000);
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setColor(0xAADDDDDD);
        textPaint.setColor(0xFF000000);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setBarColor(int color) {
        barPaint.setColor(color);
        invalidate();
    }

    public void setRimColor(int color) {
        rimPaint.setColor(color);
        invalidate();
    }

    public void setBarWidth(int width) {
        barWidth = width;
        invalidate();
    }

    public void setRimWidth(int width) {
        rimWidth = width;
        invalidate();
    }

    public void setSpinSpeed(int speed) {
        spinSpeed = speed;
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        invalidate();
    }

    public void setProgress(int degrees) {
        spinning = false;
        progress = degrees;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public boolean isSpinning() {
        return spinning;
    }

    public void startSpinning() {
        spinning = true;
        invalidate();
    }

    public void start() {
        startSpinning();
    }

    public void stopSpinning() {
        spinning = false;
        progress = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = Math.max(barWidth, rimWidth) / 2f;
        bounds.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        rimPaint.setStrokeWidth(rimWidth);
        barPaint.setStrokeWidth(barWidth);
        canvas.drawArc(bounds, 360, 360, false, rimPaint);
        if (spinning) {
            canvas.drawArc(bounds, progress - 90, barLength, false, barPaint);
            progress = (progress + spinSpeed) % 360;
            postInvalidateOnAnimation();
        } else {
            canvas.drawArc(bounds, -90, progress, false, barPaint);
        }
        float y = bounds.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(text, bounds.centerX(), y, textPaint);
    }
}
