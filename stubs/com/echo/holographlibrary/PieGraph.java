// Replacement for the pie graph library's view (not served), with the members TopFragment calls:
// a ring of slices in proportion to their values, an animation of each slice to its goal value,
// a bitmap drawn in the middle, and a tapped slice reported by its index.
package com.echo.holographlibrary;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;

public class PieGraph extends View {

    public interface OnSliceClickedListener {
        void onClick(int index);
    }

    private final List<PieSlice> slices = new ArrayList<PieSlice>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private Bitmap backgroundBitmap;
    private OnSliceClickedListener sliceClickedListener;
    private ValueAnimator animator;
    private long duration = 300;
    private Interpolator interpolator;
    private Animator.AnimatorListener animationListener;

    public PieGraph(Context context) {
        super(context);
    }

    public PieGraph(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addSlice(PieSlice slice) {
        slices.add(slice);
        postInvalidate();
    }

    public void removeSlices() {
        slices.clear();
        postInvalidate();
    }

    public void setBackgroundBitmap(Bitmap bitmap) {
        backgroundBitmap = bitmap;
        postInvalidate();
    }

    public void setOnSliceClickedListener(OnSliceClickedListener listener) {
        sliceClickedListener = listener;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    public void setAnimationListener(Animator.AnimatorListener listener) {
        animationListener = listener;
    }

    public boolean isAnimating() {
        return animator != null && animator.isRunning();
    }

    /**
     * Moves every slice from its value to its goal value over the duration.
     */
    public void animateToGoalValues() {
        if (isAnimating()) {
            animator.cancel();
        }
        for (PieSlice s : slices) {
            s.setOldValue(s.getValue());
        }
        animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(duration);
        if (interpolator != null) {
            animator.setInterpolator(interpolator);
        }
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = animation.getAnimatedFraction();
                for (PieSlice s : slices) {
                    s.setValue(s.getOldValue() + (s.getGoalValue() - s.getOldValue()) * f);
                }
                invalidate();
            }
        });
        if (animationListener != null) {
            animator.addListener(animationListener);
        }
        animator.start();
    }

    private float total() {
        float total = 0;
        for (PieSlice s : slices) {
            total += s.getValue();
        }
        return total;
    }

    private void updateOval() {
        float size = Math.min(getWidth(), getHeight()) - getPaddingLeft() - getPaddingRight();
        float left = (getWidth() - size) / 2;
        float top = (getHeight() - size) / 2;
        oval.set(left, top, left + size, top + size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        updateOval();
        float total = total();
        float thickness = oval.width() / 8;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(thickness);
        // The ring is stroked along the middle of its width; the centre stays where it was.
        oval.inset(thickness / 2, thickness / 2);
        float start = -90;
        if (total > 0) {
            for (PieSlice s : slices) {
                float sweep = 360 * s.getValue() / total;
                paint.setColor(s.getColor());
                canvas.drawArc(oval, start, sweep, false, paint);
                start += sweep;
            }
        }
        if (backgroundBitmap != null) {
            canvas.drawBitmap(backgroundBitmap, oval.centerX() - backgroundBitmap.getWidth() / 2f,
                    oval.centerY() - backgroundBitmap.getHeight() / 2f, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        if (event.getAction() != MotionEvent.ACTION_UP || sliceClickedListener == null) {
            return super.onTouchEvent(event);
        }
        int index = sliceAt(event.getX(), event.getY());
        if (index >= 0) {
            sliceClickedListener.onClick(index);
        }
        return true;
    }

    /**
     * Index of the slice under a point inside the pie, or -1.
     */
    private int sliceAt(float x, float y) {
        updateOval();
        float dx = x - oval.centerX();
        float dy = y - oval.centerY();
        float total = total();
        if (total <= 0 || dx * dx + dy * dy > oval.width() * oval.width() / 4) {
            return -1;
        }
        // Clockwise from twelve o'clock, as the slices are drawn.
        double angle = (Math.toDegrees(Math.atan2(dy, dx)) + 450) % 360;
        float start = 0;
        for (int i = 0; i < slices.size(); i++) {
            start += 360 * slices.get(i).getValue() / total;
            if (angle < start) {
                return i;
            }
        }
        return slices.size() - 1;
    }
}
