/*
 * Draws a round button in three layers driven by two independent animators: a ring along the edge
 * that fills with mOutsideProgress, a filled circle that darkens while pressed, and a 60-degree
 * arc that turns inside it only while mAnimator exists. Each animator runs linearly from 0 to 1,
 * and its update listener writes the matching progress field and invalidates, so onDraw only reads
 * fields. Each start method first runs its stop method, which cancels and drops the animator and
 * resets its progress to zero. Pause and resume do nothing until the matching start has run.
 */
package com.fenvolia.ramen;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Round start button. It draws a circle under its label, an inner sweep that turns around the
 * circle while a run lasts, and an outside ring that fills once over the whole countdown.
 */
public class CircleProgressButton extends Button {

    static final int COLOR_CIRCLE = Color.rgb(191, 54, 12);
    static final int COLOR_CIRCLE_PRESSED = Color.rgb(130, 30, 5);
    static final int COLOR_SWEEP = Color.rgb(255, 204, 128);
    static final int COLOR_RING = Color.rgb(109, 76, 65);
    /**
     * Stroke width of both the ring and the sweep, since the sweep reuses the paint's width, and
     * also the step by which each layer is inset from the one outside it.
     */
    static final float RING_WIDTH = 12f;

    /**
     * Null whenever no run is active; onDraw draws the sweep only while mAnimator is not null,
     * paused or not.
     */
    ValueAnimator mAnimator = null;
    ValueAnimator mOutsideAnimator = null;
    // Both run from 0 to 1: the sweep's place on its turn and the ring's filled part.
    float mProgress = 0f;
    float mOutsideProgress = 0f;

    Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    RectF mRect = new RectF();

    public CircleProgressButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Without the default background, only the shapes drawn in onDraw show behind the label.
        setBackground(null);
        setTextColor(Color.WHITE);
    }

    /**
     * The sweep takes the given duration per turn and repeats until stopAnimation().
     */
    public void startAnimation(long duration)
    {
        // Cancels any earlier sweep first, so two animators never write mProgress at once.
        stopAnimation();
        mAnimator = createAnimator(duration, false);
        // Each repeat starts again at 0, so the value jumps from 1 back to 0 at every turn; only
        // stopAnimation ends it.
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.start();
    }

    public void stopAnimation()
    {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        // Reset even when there was no animator, so a later start begins at twelve o'clock.
        mProgress = 0f;
        invalidate();
    }

    public void pauseAnimation()
    {
        if (mAnimator != null) {
            mAnimator.pause();
        }
    }

    public void resumeAnimation()
    {
        if (mAnimator != null) {
            mAnimator.resume();
        }
    }

    /**
     * The ring fills once over the given duration.
     */
    public void startOutsideAnimation(long duration)
    {
        stopOutsideAnimation();
        mOutsideAnimator = createAnimator(duration, true);
        mOutsideAnimator.start();
    }

    public void stopOutsideAnimation()
    {
        if (mOutsideAnimator != null) {
            mOutsideAnimator.cancel();
            mOutsideAnimator = null;
        }
        mOutsideProgress = 0f;
        invalidate();
    }

    public void pauseOutsideAnimation()
    {
        if (mOutsideAnimator != null) {
            mOutsideAnimator.pause();
        }
    }

    public void resumeOutsideAnimation()
    {
        if (mOutsideAnimator != null) {
            mOutsideAnimator.resume();
        }
    }

    ValueAnimator createAnimator(long duration, final boolean outside)
    {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        // A null interpolator gives linear timing, so progress is the elapsed share of the
        // duration: 1.5 s into a 5 s turn gives 0.3.
        animator.setInterpolator(null);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The final flag decides which field this animator owns, so one factory serves
                // both layers.
                if (outside) {
                    mOutsideProgress = (Float) animation.getAnimatedValue();
                } else {
                    mProgress = (Float) animation.getAnimatedValue();
                }
                invalidate();
            }
        });
        return animator;
    }

    @Override
    protected void drawableStateChanged()
    {
        super.drawableStateChanged();
        // Redraws on every state change so the circle's colour follows isPressed().
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // The ring runs along the edge of the view, the circle lies inside it and the sweep turns
        // along the circle's rim, clear of the label.
        float size = Math.min(getWidth(), getHeight());
        // Largest square centred in the view, pulled in by half a stroke so the ring stays inside
        // the bounds: a 200 by 300 view gives a square at top 50, then 6 px in on each side.
        mRect.set(0f, 0f, size, size);
        mRect.offset((getWidth() - size) / 2, (getHeight() - size) / 2);
        mRect.inset(RING_WIDTH / 2, RING_WIDTH / 2);

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(RING_WIDTH);
        mPaint.setColor(COLOR_RING);
        // Starts at -90, which is twelve o'clock, and runs clockwise, so a progress of 0.25 draws
        // a quarter up to three o'clock.
        canvas.drawArc(mRect, -90f, 360f * mOutsideProgress, false, mPaint);

        // A whole stroke further in, which leaves a gap of half a stroke between the ring and the
        // filled circle.
        mRect.inset(RING_WIDTH, RING_WIDTH);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(isPressed() ? COLOR_CIRCLE_PRESSED : COLOR_CIRCLE);
        canvas.drawOval(mRect, mPaint);

        if (mAnimator != null) {
            mRect.inset(RING_WIDTH, RING_WIDTH);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(COLOR_SWEEP);
            // The start angle follows mProgress, so the 60-degree arc turns once per duration,
            // beginning at twelve o'clock.
            canvas.drawArc(mRect, 360f * mProgress - 90f, 60f, false, mPaint);
        }

        // Called last so the label is drawn on top of the shapes.
        super.onDraw(canvas);
    }
}
