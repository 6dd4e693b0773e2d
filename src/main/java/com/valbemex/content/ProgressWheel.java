/*
 * Draws a round progress indicator: a full ring in the rim paint, an arc over it in the bar paint
 * that starts at the top and runs clockwise by progress degrees, and one centred line of text.
 * Each setter stores its value and calls invalidate, so the next onDraw repaints with it; the
 * three paints are set up once and reused by every draw.
 */
package com.valbemex.content;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round progress view of progress_bar_activity_view: a rim with an arc over it and a text in the
 * middle. The progress runs from 0 to 360, the arc's sweep in degrees.
 */
public class ProgressWheel extends View {

    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int progress = 0;
    private String text = "";

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        rimPaint.setStyle(Paint.Style.STROKE);
        // Stroke widths and text size are in dp, scaled by density, so a 12 dp stroke is 24 px at
        // density 2.
        rimPaint.setStrokeWidth(12 * density);
        rimPaint.setColor(Color.parseColor("#DDDDDD"));
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(12 * density);
        barPaint.setColor(Color.parseColor("#7bc144"));
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(20 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is centred on the oval's edge, so the oval is inset by half its width; a 24
        // px stroke in a 200 px view gives an oval from 12 to 188.
        float inset = rimPaint.getStrokeWidth() / 2;
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(bounds, 0, 360, false, rimPaint);
        // A start angle of -90 is twelve o'clock, so progress 90 draws a quarter arc ending at
        // three o'clock.
        canvas.drawArc(bounds, -90, progress, false, barPaint);
        // ascent is negative and descent positive, so moving the baseline by half their sum
        // centres the text vertically on the view.
        float baseline = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(text, getWidth() / 2f, baseline, textPaint);
    }
}
