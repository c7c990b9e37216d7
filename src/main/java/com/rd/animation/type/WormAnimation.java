/*
 * Moves a span between two positions in two steps played one after the other. with(...) computes
 * the edges and builds an AnimatorSet, and progress(...) seeks that set by hand. Every tick writes
 * one edge into a shared WormAnimationValue and hands it to the listener. Call duration first,
 * then with(...), then progress(...): with(...) reads animationDuration when it builds the steps,
 * and progress does nothing until a set exists.
 */
package com.rd.animation.type;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.rd.animation.controller.ValueController;
import com.rd.animation.data.type.WormAnimationValue;

import java.util.Iterator;

/**
 * Runs a two-step animation on a shared holder: one edge moves first, then the other, each taking
 * half of the total time animationDuration.
 */
public class WormAnimation extends BaseAnimation<AnimatorSet> {

    /**
     * One holder for the object's whole life. Rebuilds reset its edges but never replace it, and
     * every update passes this same instance.
     */
    private WormAnimationValue value = new WormAnimationValue();

    /**
     * These package-private fields keep the last arguments of with(...); hasChanges compares
     * against them and createRectValues reads them.
     */
    int coordinateStart;
    int coordinateEnd;
    int radius;
    /**
     * Starting edges of the span, recomputed from coordinateStart and radius on each rebuild.
     */
    int rectLeftEdge;
    int rectRightEdge;
    boolean isRightSide;

    public WormAnimation(ValueController.UpdateListener animationValueListener) {
        super(animationValueListener);
    }

    @Override
    public AnimatorSet createAnimator() {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        return animatorSet;
    }

    @Override
    public WormAnimation duration(long time) {
        // Returns this so calls can chain, e.g. duration(400).with(...). The step lengths are
        // fixed when with(...) builds them, and with(...) rebuilds only when the coordinates,
        // radius or direction change.
        super.duration(time);

        return this;
    }

    /**
     * Rebuilds the animators only when an argument differs from the stored one; otherwise the
     * current set is kept. Fields start at 0 and false, so a first call with (0, 0, 0, false)
     * builds nothing.
     */
    public WormAnimation with(int coordinateStart, int coordinateEnd, int radius, boolean isRightward) {
        if (hasChanges(coordinateStart, coordinateEnd, radius, isRightward)) {
            // A fresh set each time, so steps from an earlier call are not carried over.
            animator = createAnimator();

            // These must be stored before createRectValues(isRightward) below, which reads them.
            this.coordinateStart = coordinateStart;
            this.coordinateEnd = coordinateEnd;
            this.radius = radius;
            this.isRightSide = isRightward;
            // The holder starts as the span coordinateStart ± radius: coordinateStart 10 with
            // radius 5 gives a start of 5 and an end of 15.
            rectLeftEdge = coordinateStart - radius;
            rectRightEdge = coordinateStart + radius;

            // Resets the holder to the start span before any step runs, so a listener reading it
            // first sees the span around coordinateStart.
            this.value.setRectStart(rectLeftEdge);
            this.value.setRectEnd(rectRightEdge);

            RectValues bounds = createRectValues(isRightward);
            // Integer halving: a duration of 401 gives 200 ms per step, so the whole set runs 400 ms.
            long halfDuration = animationDuration / 2;

            // isEnd is false for the first step and true for the second; onAnimateUpdated combines
            // it with isRightSide to choose which edge to write.
            ValueAnimator expand = createWormAnimator(bounds.fromX, bounds.toX, halfDuration, false, value);
            ValueAnimator shrink = createWormAnimator(bounds.reverseFromX, bounds.reverseToX, halfDuration, true, value);

            // Sequential play means the second step begins only when the first ends, so the
            // leading edge arrives before the trailing edge follows.
            animator.playSequentially(expand, shrink);
        }

        return this;
    }

    @Override
    public WormAnimation progress(float progress) {
        // There is nothing to seek until with(...) has built the set.
        if (animator == null) {
            return this;
        }

        // Elapsed time is split across the steps in order. With a duration of 400 and progress
        // 0.75, time is 300: the first step gets its full 200 and the second gets the remaining 100.
        long time = (long) (progress * animationDuration);
        // The cast truncates, so a progress of 0.999 with a duration of 400 gives 399.
        Iterator<Animator> iterator = animator.getChildAnimations().iterator();

        while (iterator.hasNext()) {
            // The cast holds because only ValueAnimators are added to the set.
            ValueAnimator animator = (ValueAnimator) iterator.next();
            long duration = animator.getDuration();

            if (time <= duration) {
                duration = time;
            }

            // Once the time is used up, each remaining step is set to 0, its start, so seeking
            // backwards also rewinds the later steps.
            animator.setCurrentPlayTime(duration);
            time -= duration;
        }

        return this;
    }

    ValueAnimator createWormAnimator(int from, int to, long duration, final boolean isEnd, final WormAnimationValue holder) {
        // ofInt produces Integer values, which onAnimateUpdated unboxes with its cast.
        ValueAnimator anim = ValueAnimator.ofInt(from, to);

        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.setDuration(duration);

        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                onAnimateUpdated(holder, animator, isEnd);
            }
        });

        return anim;
    }

    private void onAnimateUpdated(WormAnimationValue holder, ValueAnimator animator, boolean isEnd) {
        int value = (int) animator.getAnimatedValue();

        // Uses the stored direction isRightSide. Rightward moves the end first and then the start;
        // leftward moves the start first and then the end.
        if (isRightSide) {
            if (!isEnd) {
                holder.setRectEnd(value);
            } else {
                holder.setRectStart(value);
            }
        } else {
            if (!isEnd) {
                holder.setRectStart(value);
            } else {
                holder.setRectEnd(value);
            }
        }

        // Every update passes the same holder instance, changed in place.
        if (listener != null) {
            listener.onValueUpdated(holder);
        }
    }

    /**
     * Duration is not among the compared values, so a changed duration alone leaves the built set
     * as it is.
     */
    boolean hasChanges(int coordinateStart, int coordinateEnd, int radius, boolean rightward) {
        if (this.coordinateStart != coordinateStart) {
            return true;
        }

        if (this.coordinateEnd != coordinateEnd) {
            return true;
        }

        if (this.radius != radius) {
            return true;
        }

        return this.isRightSide != rightward;
    }

    // First pair animates the leading edge, second pair the trailing edge.
    RectValues createRectValues(boolean rightward) {
        int start = 0;
        int end = 0;
        int startOther = 0;
        int endOther = 0;

        // With coordinateStart 10, coordinateEnd 50 and radius 5, rightward gives 15→55 and then
        // 5→45, while leftward gives 5→45 and then 15→55. Either way both edges end at
        // coordinateEnd ± radius.
        if (rightward) {
            start = coordinateStart - radius;
            end = coordinateStart + radius;

            startOther = coordinateEnd - radius;
            endOther = coordinateEnd + radius;
        } else {
            start = coordinateStart + radius;
            end = coordinateStart - radius;

            startOther = coordinateEnd + radius;
            endOther = coordinateEnd - radius;
        }

        // end feeds the first step and start the second, so the edge that leads in the chosen
        // direction moves first; rightward, that edge goes from coordinateStart + radius to
        // coordinateEnd + radius.
        return new RectValues(end, endOther, start, startOther);
    }

    /**
     * Holds the from and to values of the two steps; only createRectValues fills it.
     */
    class RectValues {
        final int fromX;
        final int toX;
        final int reverseFromX;
        final int reverseToX;

        RectValues(int firstFrom, int firstTo, int secondFrom, int secondTo) {
            this.fromX = firstFrom;
            this.toX = firstTo;

            this.reverseFromX = secondFrom;
            this.reverseToX = secondTo;
        }
    }
}
