/*
 * Draws a bar filled from the left whose width is mProgress percent of the view.
 */
package com.evlebex.dlw.mystore_user.widght;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 网页加载进度条，0-100
 */
public class ColorProgressBar extends View {

    private final Paint mPaint = new Paint();
    private int mProgress;

    public ColorProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.parseColor("#F94C48"));
    }

    public void setProgress(int progress) {
        // Clamped to 0-100, so 150 draws full and -5 draws nothing; invalidate triggers onDraw.
        mProgress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Dividing by 100f keeps fractions; width 400 at progress 25 fills 0 to 100 px.
        canvas.drawRect(0, 0, getWidth() * mProgress / 100f, getHeight(), mPaint);
    }
}
