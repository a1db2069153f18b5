/*
 * Builds Universal Tween Engine timelines that move a set of image views between the position of a
 * center view and each view's own target point. The open sequence moves each view from its target
 * to the center, and the close sequence moves it from the center out to its target. Views and
 * targets come from the TweenSpinnerInfo list. Both builders record the views they touch in
 * imageViews and store the timeline's full duration, which getProgress returns. Only the open
 * sequence ends with a callback that makes the recorded views invisible. Neither returned timeline
 * is started, so the caller must start it.
 */
package melnevex.lib.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenManager;
import aurelienribon.tweenengine.equations.Back;
import aurelienribon.tweenengine.equations.Cubic;
import aurelienribon.tweenengine.equations.Linear;
import app.support.TaggedLog;
import melnevex.lib.data.ui.TweenSpinnerInfo;

public class ImageTweenAnimator {

    private final String tag = toString();

    Context context;
    TweenSpinnerInfo spinnerInfo;
    ArrayList<TweenSpinnerInfo> spinnerInfos;
    private boolean enabled = true;

    /**
     * The rotate and spin helpers start their set tweens on this manager; nothing else uses it.
     */
    private TweenManager tweenListener;

    /**
     * Holds the full duration of the last built timeline, in the same units as the tween
     * durations, not a fraction.
     */
    private float progress;

    /**
     * Cleared and refilled by each builder and read by animationCallback when it fires. Building
     * another sequence before then changes which views get hidden.
     */
    private ArrayList<ImageView> imageViews = new ArrayList<>();

    private ImageView centerView;

    public ImageTweenAnimator(Context context, TweenManager tweenListener) {
        this.context = context;
        this.tweenListener = tweenListener;
    }

    /**
     * Only this constructor sets spinnerInfos and centerView, which both sequence builders need.
     */
    public ImageTweenAnimator(Context mContext, TweenManager mylistener, ArrayList<TweenSpinnerInfo> spinerinfors, ImageView centerView) {
        this.context = mContext;
        this.spinnerInfos = spinerinfors;
        this.tweenListener = mylistener;
        this.centerView = centerView;
    }

    /**
     * A zero-duration set of tween type 3 to the two given values. Inside a sequence it takes
     * effect when the sequence reaches it.
     */
    private Tween createMoveTween(float targetX, float targetY, ImageView imageView) {
        return Tween.set(imageView, 3).target(targetX, targetY);
    }

    private void setProgress(final float progress) {
        this.progress = progress;
    }

    /**
     * For each view: place it at its target, then in sequence pin it there, run the rotate tween
     * from 360 to 180 over 0.12 and ease to the center over 0.35 with Cubic.OUT. Each per-view
     * sequence starts with a pause of (length - 1 - i) * 0.06 + 0.15 and ends by pinning the view
     * at the center. With three views the pauses are 0.27, 0.21 and 0.15, so the last view moves
     * first. All per-view sequences run in parallel, and the hiding callback follows them.
     */
    public Timeline createOpenSequence() {
        imageViews.clear();
        int length = spinnerInfos.size();
        Timeline mTimeLine = Timeline.createParallel();
        Timeline m1 = Timeline.createSequence();

        for (int i = 0; i < length; i++) {

            final TweenSpinnerInfo spinInfo = spinnerInfos.get(i);

            TaggedLog.info("hello close", spinInfo.toString());
            final ImageView imgVew = spinInfo.getmImgView();
            imageViews.add(imgVew);

            // The center position is read at build time, so moving the center view later does not
            // change the timeline.
            final float[] o = new float[]{centerView.getX(), centerView.getY()};
            final float[] mTargetXY = spinInfo.getmTargetXY();
            imgVew.setX(mTargetXY[0]);
            imgVew.setY(mTargetXY[1]);

            final Tween m0 = Tween.to(imgVew, 3, 0.35f).ease(Cubic.OUT).target(o[0], o[1]);

            final Timeline m3 = Timeline.createSequence().push(createMoveTween(mTargetXY[0], mTargetXY[1], imgVew)).push(createRotateTween(360, 180, imgVew, 0.12f)).push(m0);

            final Timeline m2 = Timeline.createSequence().pushPause((length - 1 - i) * 0.06f + 0.15f).push(m3).push(createMoveTween(o[0], o[1], imgVew));

            mTimeLine = mTimeLine.push(m2);
        }
        m1.push(mTimeLine).push(Tween.call(animationCallback));
        setProgress(m1.getFullDuration());
        return m1;
    }

    /**
     * Each view is made visible and placed at the center. A parallel group then runs, all together
     * after a pause of i * 0.08: the rotate tween from 180 to 360, a pin at the center, and a 0.55
     * Back.INOUT ease to the target. With three views the pauses are 0, 0.08 and 0.16, and the
     * rotate lengths are 0.25, 0.33 and 0.41.
     */
    public Timeline createCloseSequence() {
        imageViews.clear();
        int length = spinnerInfos.size();
        Timeline mTimeLine = Timeline.createParallel();
        for (int i = 0; i < length; i++) {
            final TweenSpinnerInfo spinInfo = spinnerInfos.get(i);
            TaggedLog.info("hello", spinInfo.toString());
            final ImageView imgVew = spinInfo.getmImgView();
            imgVew.setVisibility(View.VISIBLE);
            imageViews.add(imgVew);
            final float[] targetXY = spinInfo.getmTargetXY();
            final float[] centerXY = {centerView.getX(), centerView.getY()};
            imgVew.setX(centerXY[0]);
            imgVew.setY(centerXY[1]);
            final Tween m0 = Tween.to(imgVew, 3, 0.55f).ease(Back.INOUT).target(targetXY[0], targetXY[1]);
            final Timeline t0 = Timeline.createParallel();
            final Timeline m2 = Timeline.createSequence().pushPause(i * 0.08f).push(t0.push(createRotateTween(180, 360, imgVew, 0.25f + i * 0.08f)).push(createMoveTween(centerXY[0], centerXY[1], imgVew)).push(m0));
            mTimeLine = mTimeLine.push(m2);
        }
        setProgress(mTimeLine.getFullDuration());
        return mTimeLine;
    }

    /**
     * Right away starts a set of tween type 4 to startValue on the manager. It then returns an
     * unstarted Linear.INOUT tween to endValue for the caller to push into a timeline.
     */
    public Tween createRotateTween(int startValue, int endValue, ImageView img, float duration) {
        final Tween pob = Tween.set(img, 4).target(startValue).start(tweenListener);
        return Tween.to(img, 4, duration).ease(Linear.INOUT).target(endValue);
    }

    /**
     * Same as createRotateTween, except that the returned tween is also started on the manager.
     */
    public Tween createSpinTween(int startValue, int endValue, ImageView img, float duration) {
        final Tween pob = Tween.set(img, 4).target(startValue).start(tweenListener);
        return Tween.to(img, 4, duration).ease(Linear.INOUT).target(endValue).start(tweenListener);
    }

    public float getProgress() {
        return progress;
    }

    // Hides all animated images once the whole sequence has finished
    private TweenCallback animationCallback = new TweenCallback() {
        @Override
        public void onEvent(int type, BaseTween<?> source) {
            TaggedLog.info(tag, "mArrImageview Callback");
            for (ImageView imageView : imageViews) {
                imageView.setVisibility(View.INVISIBLE);
                TaggedLog.info(tag, "mArrImageview invisible :" + imageView.toString());
            }

        }
    };
}
