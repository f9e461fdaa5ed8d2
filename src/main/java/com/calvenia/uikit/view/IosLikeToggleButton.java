/*
 * Draws a pill-shaped switch whose track colour and knob place both follow one float, position,
 * from 0 (off) to 1 (on). The constructor's click listener flips checked through turnOn or turnOff
 * with fromUser true. Those calls, and any call from code, end in setChecked, which either starts
 * a 200 ms animator that moves position and redraws each frame, or sets position at once. onDraw
 * reads only position, never checked.
 */
package com.calvenia.uikit.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * An iOS-style on/off switch: a rounded track (grey when off, green when on) with a white knob
 * that slides to the right when on. A tap toggles it and tells the listener; the turnOn/turnOff
 * calls with {@code fromUser} false change it silently and without animation.
 */
public class IosLikeToggleButton extends View {
    private static final int COLOR_ON = Color.parseColor("#34C759");
    private static final int COLOR_OFF = Color.parseColor("#E5E5EA");
    private static final long ANIMATION_DURATION = 200L;

    /**
     * setChecked sets this before any animation, so during a slide it already holds the target
     * while position is still moving.
     */
    public boolean checked;
    /**
     * Knob position between 0 (off) and 1 (on).
     */
    private float position;
    private Listener listener;
    /**
     * The last slide started; it is cancelled and cleared on the next state change so two
     * animators never write position at once.
     */
    private ValueAnimator animator;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint knobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public IosLikeToggleButton(Context context) {
        this(context, null);
    }

    public IosLikeToggleButton(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IosLikeToggleButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        knobPaint.setColor(Color.WHITE);
        // The shadow radius is 2 dp scaled by density; older platform versions draw a shadow layer
        // on a shape only in software rendering, hence the software layer set next.
        knobPaint.setShadowLayer(2f * getResources().getDisplayMetrics().density, 0f, 0f, 0x33000000);
        setLayerType(LAYER_TYPE_SOFTWARE, knobPaint);
        setClickable(true);
        // A later setOnClickListener call replaces this, after which taps no longer toggle;
        // setToggleChangedListener is how to hear changes.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checked) {
                    turnOff(true);
                } else {
                    turnOn(true);
                }
            }
        });
    }

    public void setToggleChangedListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Switches on. With fromUser the knob slides and the listener is told; without, the switch
     * just shows the new state.
     */
    public void turnOn(boolean fromUser) {
        setChecked(true, fromUser);
    }

    /**
     * Switches off; see {@link #turnOn(boolean)}.
     */
    public void turnOff(boolean fromUser) {
        setChecked(false, fromUser);
    }

    private void setChecked(boolean newChecked, boolean fromUser) {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        boolean changed = checked != newChecked;
        checked = newChecked;
        float target = newChecked ? 1f : 0f;
        if (fromUser && changed) {
            // Starts from the current position, so a reverse tap at 0.4 mid-slide goes from 0.4
            // back to 0 over a full 200 ms.
            animator = ValueAnimator.ofFloat(position, target);
            animator.setDuration(ANIMATION_DURATION);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    position = (float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            animator.start();
        } else {
            // Also reached when nothing changed: turnOn(true) while already on cancels any slide
            // and sets the knob straight to 1.
            position = target;
            invalidate();
        }
        // Called right after the animation starts, not when it ends, and for any fromUser true
        // call from code as well as taps.
        if (fromUser && changed && listener != null) {
            listener.onToggleChanged(this, newChecked);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // The default is 51 by 31 dp, 102 by 62 px at density 2; resolveSize keeps it unless the
        // spec is exact or sets a smaller at-most limit.
        int width = resolveSize((int) (51 * density), widthMeasureSpec);
        int height = resolveSize((int) (31 * density), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float radius = height / 2f;
        trackPaint.setColor(blend(COLOR_OFF, COLOR_ON, position));
        rect.set(left, top, left + width, top + height);
        canvas.drawRoundRect(rect, radius, radius, trackPaint);
        // With height 62 the track radius is 31, the inset 3.72 and the knob radius 27.28.
        float inset = height * 0.06f;
        float knobRadius = radius - inset;
        // The knob centre stays one radius from each end so it sits inside the rounded caps; with
        // left 0 and width 102 it runs from 31 to 71, and position 0.5 puts it at 51.
        float startX = left + radius;
        float endX = left + width - radius;
        float cx = startX + (endX - startX) * position;
        canvas.drawCircle(cx, top + radius, knobRadius, knobPaint);
    }

    private static int blend(int from, int to, float ratio) {
        float inverse = 1f - ratio;
        // Each channel is mixed linearly and truncated: red 200 to 100 at ratio 0.25 gives
        // 200·0.75 + 100·0.25 = 175.
        int a = (int) (Color.alpha(from) * inverse + Color.alpha(to) * ratio);
        int r = (int) (Color.red(from) * inverse + Color.red(to) * ratio);
        int g = (int) (Color.green(from) * inverse + Color.green(to) * ratio);
        int b = (int) (Color.blue(from) * inverse + Color.blue(to) * ratio);
        return Color.argb(a, r, g, b);
    }

    public interface Listener {
        /**
         * Called after a tap changed the state.
         */
        void onToggleChanged(IosLikeToggleButton button, boolean checked);
    }
}
