package talrevel.iweatherfourcast.liveweather.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;

import talrevel.iweatherfourcast.liveweather.R;
import talrevel.iweatherfourcast.liveweather.utils.Interfaces;

/**
 * A background that grows a filled circle from a point on screen until it covers the view, then
 * stays filled. Each change of state goes to the listener; 3 is the finished state that callers
 * check (2 is not used).
 */
public class RevealBackgroundView extends View {
    public static final int STATE_NOT_STARTED = 0;
    public static final int STATE_FILL_STARTED = 1;
    public static final int STATE_FINISHED = 3;
    private static final int FILL_TIME = 400;

    private int state = STATE_NOT_STARTED;
    private final Paint fillPaint = new Paint();
    private int currentRadius;
    private int startLocationX;
    private int startLocationY;
    private Interfaces.OnStateChangeListener onStateChangeListener;

    public RevealBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(getResources().getColor(R.color.colorPrimary));
    }

    public void setOnStateChangeListener(Interfaces.OnStateChangeListener listener) {
        this.onStateChangeListener = listener;
    }

    /**
     * The location is on screen, as getLocationOnScreen gives it, and is turned into this view's
     * coordinates. The end radius reaches the farthest corner, also from a point outside the view.
     */
    public void startFromLocation(int[] tapLocationOnScreen) {
        int[] ownLocation = new int[2];
        getLocationOnScreen(ownLocation);
        startLocationX = tapLocationOnScreen[0] - ownLocation[0];
        startLocationY = tapLocationOnScreen[1] - ownLocation[1];
        int endRadius = (int) Math.hypot(Math.max(startLocationX, getWidth() - startLocationX),
                Math.max(startLocationY, getHeight() - startLocationY));

        changeState(STATE_FILL_STARTED);
        ObjectAnimator revealAnimator = ObjectAnimator.ofInt(this, "currentRadius", 0, endRadius)
                .setDuration(FILL_TIME);
        revealAnimator.setInterpolator(new AccelerateInterpolator());
        revealAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                changeState(STATE_FINISHED);
            }
        });
        revealAnimator.start();
    }

    /**
     * Plays the reveal from the start point once the view is laid out; a recreated screen
     * (savedInstanceState not null) shows the finished frame at once.
     */
    public void revealFrom(final int[] startingLocation, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            setToFinishedFrame();
            return;
        }
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                getViewTreeObserver().removeOnPreDrawListener(this);
                startFromLocation(startingLocation);
                return true;
            }
        });
    }

    public void setToFinishedFrame() {
        changeState(STATE_FINISHED);
    }

    /**
     * Called by the animator through the "currentRadius" property.
     */
    public void setCurrentRadius(int radius) {
        this.currentRadius = radius;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (state == STATE_FINISHED) {
            canvas.drawRect(0, 0, getWidth(), getHeight(), fillPaint);
        } else {
            canvas.drawCircle(startLocationX, startLocationY, currentRadius, fillPaint);
        }
    }

    private void changeState(int state) {
        if (this.state == state) {
            return;
        }
        this.state = state;
        invalidate();
        if (onStateChangeListener != null) {
            onStateChangeListener.onStateChange(state);
        }
    }
}
