/*
 * Mutable holder that pairs an image view with an angle, a radius and two coordinate pairs;
 * getters and setters read and replace each field directly.
 */
package melnevex.lib.data.ui;

import android.widget.ImageView;

import java.util.Arrays;

public class TweenSpinnerInfo {

    /**
     * Fields are package-visible, so classes in this package can also change them without the
     * setters.
     */
    ImageView mImgView;
    float mDegree;
    float mRadius;
    /**
     * Both coordinate arrays are kept by reference, so later changes the caller makes to them show
     * up here, and the reverse.
     */
    float[] mTargetXY;
    float[] mLocatedXY;

    public TweenSpinnerInfo(ImageView img, float degree, float radius, float[] targetXY, float[] locatedXY) {
        mImgView = img;
        mDegree = degree;
        mRadius = radius;
        mTargetXY = targetXY;
        mLocatedXY = locatedXY;
    }

    public float getmDegree() {
        return mDegree;
    }

    public ImageView getmImgView() {
        return mImgView;
    }

    public float[] getmLocatedXY() {
        return mLocatedXY;
    }

    public float getmRadius() {
        return mRadius;
    }

    public float[] getmTargetXY() {
        return mTargetXY;
    }

    public void setmDegree(float mDegree) {
        this.mDegree = mDegree;
    }

    public void setmImgView(ImageView mImgView) {
        this.mImgView = mImgView;
    }

    public void setmLocatedXY(float[] mLocatedXY) {
        this.mLocatedXY = mLocatedXY;
    }

    public void setmRadius(float mRadius) {
        this.mRadius = mRadius;
    }

    public void setmTargetXY(float[] mTargetXY) {
        this.mTargetXY = mTargetXY;
    }

    @Override
    public String toString() {
        // The text labels the target coordinates as newXY and the located ones as oldXY.
        return "TweenSpinnerInfo [mImgView=" + mImgView + ", mDegree=" + mDegree + ", mRadius=" + mRadius
                + ", newXY=" + Arrays.toString(mTargetXY) + ", oldXY=" + Arrays.toString(mLocatedXY) + "]";
    }

}
