/*
 * Lets the user drag a view downward to dismiss it, then animates it either back into place or off
 * by its own height, all through the view's translationY. The touch listener installed at
 * construction tracks the drag from the raw pointer position and damps it as the view moves. On
 * release it picks hide or show by how far the view travelled, and show and hide do the same from
 * code. Hiding ends with the view set GONE, and isHidden blocks touches until show runs.
 */
package com.lordalin.app.tool;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

public class SlideHideController {
    private View targetView;
    /**
     * Translation at touch down; the damped drag offset is added to it.
     */
    private float initialY;
    /**
     * Raw screen Y at touch down, so the offset is not affected by the view moving under the
     * finger.
     */
    private float initialTouchY;
    /**
     * Height in pixels and the hide animation's target translation; 0 until the first layout.
     */
    private int viewHeight;
    private boolean isHidden = false;
    /**
     * Set once the finger passes MIN_DRAG_DISTANCE; until then MOVE events are not consumed.
     */
    private boolean isBeingDragged;
    /**
     * Latest hide animation, kept so show can cancel it.
     */
    private ValueAnimator hideAnimator;

    // 可调节参数
    private static final float MIN_DRAG_DISTANCE = 50;
    /**
     * A release lower than 30% of the height hides, e.g. beyond 60 px for a 200 px view.
     */
    private static final float HIDE_THRESHOLD_RATIO = 0.3f;
    private static final int ANIMATION_DURATION = 300;

    // 状态回调
    private OnStateChangeListener stateChangeListener;

    public interface OnStateChangeListener {
        void onHide();

        void onShow();

        void onDragStart();
    }

    public SlideHideController(View targetView) {
        this.targetView = targetView;
        init();
    }

    private void init() {
        // The height is read after layout via post, and the touch handler re-reads it while it is
        // still 0.
        targetView.post(() -> viewHeight = targetView.getHeight());

        targetView.setOnTouchListener((v, event) -> {
            if (viewHeight <= 0) viewHeight = targetView.getHeight();

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (isHidden) return false;
                    initialY = targetView.getTranslationY();
                    initialTouchY = event.getRawY();
                    isBeingDragged = false;
                    // Claiming DOWN is what makes the view receive the following MOVE and UP
                    // events.
                    return true;

                case MotionEvent.ACTION_MOVE:
                    if (isHidden) return false;

                    float deltaY = event.getRawY() - initialTouchY;
                    // Only downward movement counts; upward movement falls through unconsumed.
                    if (deltaY > 0) {
                        // Raw coordinates are in pixels, so the finger must move 50 px down before
                        // dragging starts.
                        if (!isBeingDragged && deltaY > MIN_DRAG_DISTANCE) {
                            isBeingDragged = true;
                            if (stateChangeListener != null) stateChangeListener.onDragStart();
                        }

                        if (isBeingDragged) {
                            // Progress is the current translation as a fraction of the height, so
                            // the damping grows as the view moves down.
                            float progress = targetView.getTranslationY() / viewHeight;
                            // E.g. height 200 and translation 100: progress 0.5 and resistance
                            // 0.75, so a 120 px finger offset places the view at initialY + 90.
                            float resistance = (float) (1 - Math.pow(progress, 2));
                            targetView.setTranslationY(initialY + deltaY * resistance);
                            return true;
                        }
                    }
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (!isHidden && isBeingDragged) {
                        float endY = targetView.getTranslationY();
                        isBeingDragged = false;
                        if (endY > viewHeight * HIDE_THRESHOLD_RATIO) {
                            animateHide();
                        } else {
                            animateShow();
                        }
                        return true;
                    }
                    break;
            }
            return false;
        });
    }

    /**
     * 手动显示视图
     */
    public void show() {
        // A hide still running is stopped first, or its end would set the view GONE again.
        if (hideAnimator != null) {
            // Listeners are removed first because cancel itself fires onAnimationEnd.
            hideAnimator.removeAllListeners();
            hideAnimator.cancel();
        }
        isHidden = false;
        targetView.setVisibility(View.VISIBLE);
        animateShow();
    }

    /**
     * 手动隐藏视图
     */
    public void hide() {
        isHidden = true;
        animateHide();
    }

    /**
     * 动画显示视图
     */
    private void animateShow() {
        // Animates from wherever the view sits, including a canceled hide's position, back to
        // translation 0.
        ValueAnimator animator = ValueAnimator.ofFloat(targetView.getTranslationY(), 0);
        animator.setDuration(ANIMATION_DURATION);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(animation -> {
            float val = (float) animation.getAnimatedValue();
            targetView.setTranslationY(val);
        });
        animator.start();

        // 显示状态回调
        if (stateChangeListener != null) {
            // onShow fires as the animation starts, not when it ends.
            stateChangeListener.onShow();
        }
    }

    /**
     * 动画隐藏视图
     */
    private void animateHide() {
        // The view slides down by exactly its height, ending just below its laid-out position.
        ValueAnimator animator = ValueAnimator.ofFloat(targetView.getTranslationY(), viewHeight);
        hideAnimator = animator;
        animator.setDuration(ANIMATION_DURATION);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(animation -> {
            float val = (float) animation.getAnimatedValue();
            targetView.setTranslationY(val);
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // GONE frees the layout space; only show makes the view visible again.
                targetView.setVisibility(View.GONE);
                if (stateChangeListener != null) {
                    stateChangeListener.onHide();
                }
            }
        });
        animator.start();

        // isHidden is set at the start, so touches are ignored while the view is still sliding
        // out.
        isHidden = true;
    }

    /**
     * 设置状态变化监听器
     */
    public void setStateChangeListener(OnStateChangeListener listener) {
        this.stateChangeListener = listener;
    }

    public boolean isHidden() {
        return isHidden;
    }
}
