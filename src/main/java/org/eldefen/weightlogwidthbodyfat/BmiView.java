/*
 * Draws a horizontal bar of four coloured BMI bands whose edges sit at BMI 19, 30 and 39 on a 0–50
 * scale spread across the view width. Each band is labelled with a name and a range taken from
 * string resources. setCurrentBmi stores the value and invalidates, so onDraw repaints a 10-pixel
 * marker at that position with the number printed beneath the bar. A value of zero hides both the
 * marker and the number. animation only forwards its argument to setCurrentBmi.
 */
package org.eldefen.weightlogwidthbodyfat;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal BMI chart: coloured bands for each BMI category plus a marker
 * and label for the current value.
 */
public class BmiView extends View {

    public final static int TYPE_SEC = 0;
    public final static int TYPE_MINUTS = 1;
    public final static int TYPE_HOUR = 2;
    private int mType;

    private float currentBmi;
    private ValueAnimator mValueAnimator;

    public float getCurrentBmi() {
        return currentBmi;
    }

    public void setCurrentBmi(float bmi) {
        this.currentBmi = bmi;
        invalidate();
    }

    public BmiView(Context context) {
        super(context);
        init(null, 0);
    }

    public BmiView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public BmiView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Band edges in BMI units, mapped to x = w * def / 50; for example, w=500 gives edges at
        // 190, 300 and 390 pixels.
        final int def1 = 19;
        final int def2 = 30;
        final int def3 = 39;
        Resources res = getResources();
        canvas.drawColor(0);

        // バーの表示
        int baseWeight = 50;
        int textSize = 30;
        int currentTextSize = 50;
        int w = getWidth();
        // The bar stops short of the bottom, leaving a strip for the 50-pixel current-value text
        // plus a 10-pixel gap.
        int h = getHeight() - currentTextSize - 10;
        Rect under = new Rect(0, 0, w * def1 / baseWeight, h);
        Rect nomal = new Rect(w * def1 / baseWeight, 0, w * def2 / baseWeight, h);
        Rect over = new Rect(w * def2 / baseWeight, 0, w * def3 / baseWeight, h);
        Rect observe = new Rect(w * def3 / baseWeight, 0, w, h);

        Paint paint = new Paint();
        paint.setColor(res.getColor(R.color.bmi_under));
        canvas.drawRect(under, paint);
        paint.setColor(res.getColor(R.color.bmi_normal));
        canvas.drawRect(nomal, paint);
        paint.setColor(res.getColor(R.color.bmi_over));
        canvas.drawRect(over, paint);
        paint.setColor(res.getColor(R.color.bmi_observe));
        canvas.drawRect(observe, paint);

        // The marker uses the same BMI-to-pixel scale and is clamped so its 10-pixel width stays
        // inside the view; BMI 55 on w=500 gives 550, clamped to 490.
        float cW = w * currentBmi / baseWeight;
        if (cW > w - 10) {
            cW = w - 10;
        }

        Rect currentBmiRect = new Rect((int) cW, 0, (int) cW + 10, h);
        paint.setColor(res.getColor(R.color.app_main_dark));
        // Zero is treated as no value, so the marker is skipped; the number below is skipped by
        // the same check.
        if (currentBmi != 0) {
            canvas.drawRect(currentBmiRect, paint);
        }

        Paint textPaint = new Paint();
        textPaint.setColor(res.getColor(R.color.white));
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setAntiAlias(true);
        // Each band gets its name at its centre and its range one text size (30 px) lower.
        canvas.drawText(res.getString(R.string.bmi_under)
                , under.centerX(), under.centerY(), textPaint);
        canvas.drawText(res.getString(R.string.bmi_under_num), under.centerX(), under.centerY() + textSize, textPaint);
        canvas.drawText(res.getString(R.string.bmi_nomal), nomal.centerX(), nomal.centerY(), textPaint);
        canvas.drawText(res.getString(R.string.bmi_nomal_num), nomal.centerX(), nomal.centerY() + textSize, textPaint);
        canvas.drawText(res.getString(R.string.bmi_over), over.centerX(), over.centerY(), textPaint);
        canvas.drawText(res.getString(R.string.bmi_over_num), over.centerX(), over.centerY() + textSize, textPaint);
        canvas.drawText(res.getString(R.string.bmi_obese), observe.centerX(), observe.centerY(), textPaint);
        canvas.drawText(res.getString(R.string.bmi_obese_num), observe.centerX(), observe.centerY() + textSize, textPaint);

        if (currentBmi != 0) {
            textPaint.setTextSize(currentTextSize);
            textPaint.setColor(res.getColor(R.color.app_main_dark));
            float currentTextCenter = currentBmiRect.centerX();
            // The number is centred on the marker, but its centre is kept at least 60 px from the
            // right edge so the text is not cut off.
            if (currentTextCenter > w - 60) {
                currentTextCenter = w - 60;
            }
            // The baseline at h + 50 places the number inside the strip reserved below the bar.
            canvas.drawText(String.valueOf(currentBmi), currentTextCenter, h + currentTextSize, textPaint);
        }
    }

    @TargetApi(12)
    public void animation(long bmi) {

        // The long is widened to float, so a fractional BMI cannot be passed through this method.
        setCurrentBmi(bmi);
    }
}
