package com.rd.a.c;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;

import java.util.Iterator;

/**
 * Runs a two-step animation on a shared holder: one edge moves first, then the other, each taking
 * half of the total time a.
 */
public class k extends b {

    private com.rd.a.b.a.h j_3 = new com.rd.a.b.a.h();

    int d;
    int e;
    int f;
    int h;
    int i;
    boolean g;

    @Override
    public Animator a() {
        return d();
    }

    @Override
    public b a(float progress) {
        return c(progress);
    }

    @Override
    public b a(long time) {
        return c(time);
    }

    public k(com.rd.a.a.b.a_2 animationValueListener) {
        super(animationValueListener);
    }

    public AnimatorSet d() {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        return animatorSet;
    }

    public k c(long time) {
        super.a(time);

        return this;
    }

    /**
     * Rebuilds the animators only when an argument differs from the stored one; otherwise the
     * current set is kept. Fields start at 0 and false, so a first call with (0, 0, 0, false)
     * builds nothing.
     */
    public k a(int centerX, int centerY, int radius, boolean isRightward) {
        if (b(centerX, centerY, radius, isRightward)) {
            c_3 = d();

            // These must be stored before a(isRightward) below, which reads d, e and f.
            this.d = centerX;
            this.e = centerY;
            this.f = radius;
            this.g = isRightward;
            // The holder starts as the span centerX ± radius: centerX 10 with radius 5 gives b = 5
            // and c = 15.
            h = centerX - radius;
            i = centerX + radius;

            this.j_3.b(h);
            this.j_3.c(i);

            a_2 bounds = a(isRightward);
            // Integer halving: a = 401 gives 200 ms per step, so the whole set runs 400 ms.
            long halfDuration = a / 2;

            ValueAnimator expand = a(bounds.a, bounds.b, halfDuration, false, j_3);
            ValueAnimator shrink = a(bounds.c, bounds.d, halfDuration, true, j_3);

            ((AnimatorSet) c_3).playSequentially(expand, shrink);
        }

        return this;
    }

    public k c(float progress) {
        // There is nothing to seek until a(...) has built the set.
        if (c_3 == null) {
            return this;
        }

        // Elapsed time is split across the steps in order. With a = 400 and progress 0.75, time is
        // 300: the first step gets its full 200 and the second gets the remaining 100.
        long time = (long) (progress * a);
        Iterator<Animator> iterator = ((AnimatorSet) c_3).getChildAnimations().iterator();

        while (iterator.hasNext()) {
            // The cast holds because only ValueAnimators are added to the set.
            ValueAnimator animator = (ValueAnimator) iterator.next();
            long duration = animator.getDuration();

            if (time <= duration) {
                duration = time;
            }

            animator.setCurrentPlayTime(duration);
            time -= duration;
        }

        return this;
    }

    ValueAnimator a(int from, int to, long duration, final boolean isEnd, final com.rd.a.b.a.h holder) {
        ValueAnimator anim = ValueAnimator.ofInt(from, to);

        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.setDuration(duration);

        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                a(holder, animator, isEnd);
            }
        });

        return anim;
    }

    private void a(com.rd.a.b.a.h holder, ValueAnimator animator, boolean isEnd) {
        int value = (int) animator.getAnimatedValue();

        // Uses the stored direction g. Rightward moves c first and then b; leftward moves b first
        // and then c.
        if (g) {
            if (!isEnd) {
                holder.c(value);
            } else {
                holder.b(value);
            }
        } else {
            if (!isEnd) {
                holder.b(value);
            } else {
                holder.c(value);
            }
        }

        // Every update passes the same holder instance, changed in place.
        if (b != null) {
            b.a(holder);
        }
    }

    boolean b(int centerX, int centerY, int radius, boolean rightward) {
        if (this.d != centerX) {
            return true;
        }

        if (this.e != centerY) {
            return true;
        }

        if (this.f != radius) {
            return true;
        }

        return this.g != rightward;
    }

    // First pair animates the leading edge, second pair the trailing edge.
    a_2 a(boolean rightward) {
        int start = 0;
        int end = 0;
        int startOther = 0;
        int endOther = 0;

        // With d 10, e 50 and f 5, rightward gives 15→55 and then 5→45, while leftward gives 5→45
        // and then 15→55. Either way both edges end at e ± f.
        if (rightward) {
            start = d - f;
            end = d + f;

            startOther = e - f;
            endOther = e + f;
        } else {
            start = d + f;
            end = d - f;

            startOther = e + f;
            endOther = e - f;
        }

        return new a_2(end, endOther, start, startOther);
    }

    class a_2 {
        final int a;
        final int b;
        final int c;
        final int d;

        a_2(int firstFrom, int firstTo, int secondFrom, int secondTo) {
            this.a = firstFrom;
            this.b = firstTo;

            this.c = secondFrom;
            this.d = secondTo;
        }
    }
}
