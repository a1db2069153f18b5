package anim.view.sequence;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The changes to animate on one view (its height, its alpha), built up by chained calls; with()
 * ties this animation's timing to another's so the two run together.
 */
public class ViewAnimation {

    static final long DURATION_MS = 300;

    private final View view;
    private final List<Animator> animators = new ArrayList<>();
    private ViewAnimation partner;
    private long duration = DURATION_MS;

    public ViewAnimation(View view) {
        this.view = view;
    }

    /** Animates the view's layout height to heightPx. */
    public ViewAnimation height(int heightPx) {
        ValueAnimator animator = ValueAnimator.ofInt(view.getHeight(), heightPx);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams params = view.getLayoutParams();
                params.height = (Integer) animation.getAnimatedValue();
                view.setLayoutParams(params);
            }
        });
        animators.add(animator);
        return this;
    }

    public ViewAnimation alpha(float alpha) {
        animators.add(ObjectAnimator.ofFloat(view, View.ALPHA, alpha));
        return this;
    }

    public ViewAnimation duration(long durationMs) {
        this.duration = durationMs;
        return this;
    }

    /** Starts this animation on its own, telling listener of its progress. */
    public ViewAnimation listener(Animator.AnimatorListener listener) {
        Animator animator = build();
        animator.addListener(listener);
        animator.start();
        return this;
    }

    /** Runs this animation in step with other (same start and length). */
    public ViewAnimation with(ViewAnimation other) {
        this.partner = other;
        return this;
    }

    ViewAnimation getPartner() {
        return partner;
    }

    Animator build() {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animators);
        set.setDuration(duration);
        return set;
    }
}
