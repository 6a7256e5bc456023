package com.alterex.eagle.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

/**
 * 页面切换动画: a circle that grows from the target view until it covers the container (type 0),
 * then shows the added view in the container; or, after taking the view out, shrinks back into
 * the target (type 1). The circle's colour runs from the start colour to the end colour while it
 * grows, and back while it shrinks. mSwitchAnimView is the view that draws the circle.
 * Use: new ActSwitchAnimTool(activity, container).target(button).setmColorStart(..).setmColorEnd(..),
 * then setAnimType(0).addContainerView(view, callback).build() or
 * setAnimType(1).removeContainerView(view).build().
 */
public class ActSwitchAnimTool {

    public static final int TYPE_OPEN = 0;
    public static final int TYPE_CLOSE = 1;
    private static final long DURATION = 400;

    public View mSwitchAnimView;
    private final ViewGroup container;
    private View target;
    private int mColorStart;
    private int mColorEnd;
    private int animType = TYPE_OPEN;
    private View addView;
    private SwitchAnimCallback callback;
    private View removeView;

    public ActSwitchAnimTool(Activity activity, ViewGroup container) {
        this.container = container;
        mSwitchAnimView = new CircleView(activity);
        mSwitchAnimView.setVisibility(View.GONE);
    }

    public ActSwitchAnimTool target(View target) {
        this.target = target;
        return this;
    }

    public ActSwitchAnimTool setmColorStart(int color) {
        mColorStart = color;
        return this;
    }

    public ActSwitchAnimTool setmColorEnd(int color) {
        mColorEnd = color;
        return this;
    }

    /**
     * 0 grows the circle and shows the added view, 1 takes the view out and shrinks the circle.
     */
    public ActSwitchAnimTool setAnimType(int animType) {
        this.animType = animType;
        return this;
    }

    /**
     * The view shown in the container once the circle covers it; callback hears the animation.
     */
    public ActSwitchAnimTool addContainerView(View view, SwitchAnimCallback callback) {
        this.addView = view;
        this.callback = callback;
        return this;
    }

    /**
     * The view taken out of the container before the circle shrinks.
     */
    public ActSwitchAnimTool removeContainerView(View view) {
        this.removeView = view;
        return this;
    }

    /**
     * Runs the animation of the current type.
     */
    public void build() {
        final CircleView circle = (CircleView) mSwitchAnimView;
        if (circle.getParent() == null) {
            container.addView(circle, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        circle.bringToFront();
        locateCenter(circle);
        final boolean open = animType == TYPE_OPEN;
        final View shown = addView;
        final SwitchAnimCallback listener = open ? callback : null;
        if (!open && removeView != null && removeView.getParent() == container) {
            container.removeView(removeView);
        }
        int maxRadius = maxRadius(circle);
        ValueAnimator animator = open ? ValueAnimator.ofInt(0, maxRadius) : ValueAnimator.ofInt(maxRadius, 0);
        animator.setDuration(DURATION);
        final ArgbEvaluator evaluator = new ArgbEvaluator();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                float fraction = animation.getAnimatedFraction();
                circle.radius = value;
                circle.paint.setColor((Integer) evaluator.evaluate(open ? fraction : 1 - fraction,
                        mColorStart, mColorEnd));
                circle.invalidate();
                if (listener != null) {
                    listener.onAnimationUpdate(value);
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                circle.setVisibility(View.VISIBLE);
                if (listener != null) {
                    listener.onAnimationStart();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (open) {
                    if (shown != null && shown.getParent() == null) {
                        container.addView(shown, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT));
                    }
                } else {
                    circle.setVisibility(View.GONE);
                }
                if (listener != null) {
                    listener.onAnimationEnd();
                }
            }
        });
        animator.start();
    }

    /**
     * Centres the circle on the target, in the container's coordinates.
     */
    private void locateCenter(CircleView circle) {
        if (target == null) {
            circle.centerX = container.getWidth() / 2f;
            circle.centerY = container.getHeight() / 2f;
            return;
        }
        int[] targetLoc = new int[2];
        int[] containerLoc = new int[2];
        target.getLocationInWindow(targetLoc);
        container.getLocationInWindow(containerLoc);
        circle.centerX = targetLoc[0] - containerLoc[0] + target.getWidth() / 2f;
        circle.centerY = targetLoc[1] - containerLoc[1] + target.getHeight() / 2f;
    }

    /**
     * The distance from the centre to the container's farthest corner.
     */
    private int maxRadius(CircleView circle) {
        float dx = Math.max(circle.centerX, container.getWidth() - circle.centerX);
        float dy = Math.max(circle.centerY, container.getHeight() - circle.centerY);
        return (int) Math.ceil(Math.hypot(dx, dy));
    }

    public interface SwitchAnimCallback {
        void onAnimationUpdate(int value);

        void onAnimationStart();

        void onAnimationEnd();
    }

    private static class CircleView extends View {
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        float centerX;
        float centerY;
        int radius;

        CircleView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (radius > 0) {
                canvas.drawCircle(centerX, centerY, radius, paint);
            }
        }
    }
}
