package anim.view.sequence;

import android.animation.Animator;
import android.animation.AnimatorSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays view animations, each from its own start offset (ms) after start(). An animation tied to
 * another with ViewAnimation.with() starts when that one does.
 */
public class AnimationSequence {

    private final List<ViewAnimation> animations = new ArrayList<>();
    private final List<Long> offsets = new ArrayList<>();

    public AnimationSequence(long offsetMs, ViewAnimation first) {
        add(offsetMs, first);
    }

    public AnimationSequence add(long offsetMs, ViewAnimation animation) {
        animations.add(animation);
        offsets.add(offsetMs);
        return this;
    }

    public void start() {
        List<Animator> all = new ArrayList<>();
        for (int i = 0; i < animations.size(); i++) {
            ViewAnimation animation = animations.get(i);
            long offset = offsets.get(i);
            ViewAnimation partner = animation.getPartner();
            if (partner != null && animations.contains(partner)) {
                offset = offsets.get(animations.indexOf(partner));
            }
            Animator animator = animation.build();
            animator.setStartDelay(offset);
            all.add(animator);
        }
        AnimatorSet set = new AnimatorSet();
        set.playTogether(all);
        set.start();
    }
}
