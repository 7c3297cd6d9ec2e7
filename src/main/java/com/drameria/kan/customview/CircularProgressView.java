/*
 * Draws a full background ring and a progress arc that starts at the top and sweeps clockwise by
 * the progress percent. One ValueAnimator, kept in current, drives the progress. Each animation
 * tick sets the progress, which redraws, and passes the remaining milliseconds to the listener.
 * Pausing also stores those milliseconds in UserInfo, so getRoundDuration() then reports the time
 * left instead of the configured default.
 */
package com.drameria.kan.customview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import app.config.UserInfo;

/**
 * Ring that shows a progress of 0 to 100 and can animate it up to 100.
 */
public class CircularProgressView extends View {

    public interface OnAnimationListener {
        void onAnimationEnd();

        void onAnimationUpdate(long msLeft);

        void onAnimationCancel();

        void onAnimationStart();
    }

    /**
     * Public and replaced on every animateProgress; null until the first call.
     */
    public ValueAnimator current;
    /**
     * Read as a percent of the full circle, so 25 sweeps 90 degrees.
     */
    private int progress;
    private OnAnimationListener listener;
    private final Paint backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public CircularProgressView(Context context) {
        this(context, null);
    }

    public CircularProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The stroke is 3 dp in pixels, and both paints share it.
        float stroke = 3 * getResources().getDisplayMetrics().density;
        backPaint.setStyle(Paint.Style.STROKE);
        backPaint.setStrokeWidth(stroke);
        backPaint.setColor(0xFFFFE0D0);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(0xFFF15331);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insetting the oval by half the stroke keeps the whole stroke inside the view bounds
        // instead of clipped at the edges.
        float half = backPaint.getStrokeWidth() / 2;
        oval.set(half, half, getWidth() - half, getHeight() - half);
        canvas.drawArc(oval, 0, 360, false, backPaint);
        // -90 starts the arc at twelve o'clock; 360f keeps the division in float, so 33 sweeps
        // 118.8 degrees instead of a truncated value.
        canvas.drawArc(oval, -90, 360f * progress / 100, false, progressPaint);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setAnimationEndListener(OnAnimationListener listener) {
        this.listener = listener;
    }

    /**
     * Runs the ring linearly to 100 in duration ms, from 0 when restart is set, else from the
     * current progress. An animation still running is dropped without callbacks.
     */
    public void animateProgress(long duration, boolean restart) {
        // Removing the listeners before cancel() is what keeps cancel's own cancel and end
        // callbacks from reaching the listener.
        if (current != null) {
            current.removeAllListeners();
            current.removeAllUpdateListeners();
            current.cancel();
        }
        // With restart false and progress at 40, values run from 40 to 100 over the whole
        // duration, so the rate depends on where the run starts.
        current = ValueAnimator.ofInt(restart ? 0 : progress, 100);
        current.setDuration(duration);
        current.setInterpolator(new LinearInterpolator());
        current.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setProgress((Integer) animation.getAnimatedValue());
                if (listener != null) {
                    // With a fraction of 0.25 on an 8000 ms run, this reports 6000.
                    listener.onAnimationUpdate(msLeft(animation));
                }
            }
        });
        // The listener is read at each event, so one set during a run still hears the later start,
        // end and cancel events.
        current.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (listener != null) {
                    listener.onAnimationStart();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    listener.onAnimationEnd();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if (listener != null) {
                    listener.onAnimationCancel();
                }
            }
        });
        current.start();
    }

    /**
     * Pauses the running animation and stores the ms it has left.
     */
    public void pauseProgress() {
        if (current != null && current.isRunning()) {
            // Nothing happens when no animator exists, or when it has ended or never started.
            current.pause();
            // Any value above 0 overrides the remote default, so this stored time is what
            // getRoundDuration returns from now on.
            UserInfo.getInstance().setRoundDuration(msLeft(current));
        }
    }

    public void resumeProgress() {
        if (current != null && current.isPaused()) {
            // Resuming leaves the stored round duration as it is.
            current.resume();
        }
    }

    private static long msLeft(ValueAnimator animation) {
        // Uses the animated fraction, which under the linear interpolator tracks elapsed time;
        // before the first frame it returns the full duration.
        return (long) ((1 - animation.getAnimatedFraction()) * animation.getDuration());
    }
}
