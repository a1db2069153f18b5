package melnevex.lib.ui.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.crashlytics.android.Crashlytics;

import melnevex.lib.AppResources;

/**
 * ImageView to show detail on the current book
 */
public class ObLibraryImageView extends ImageView {
    protected int paddingOffset;
    private static Drawable rightBadgeDrawable, leftBadgeDrawable;
    protected RectF imageRect = new RectF();
    protected Bitmap scaledBitmap;
    /**
     * Global Variables
     */
    private RectF frameRect;
    private float drawX, drawY;
    private float imageTop, imageLeft, imageRight, imageBottom;
    private boolean isCentered = false;
    private boolean isComplete = false;
    private boolean isSample = false;
    private boolean isSmall, isGroup = false;
    /**
     * To Avoid Compatibility Issues We're using external
     * Drawing Capabilities
     */
    private Canvas frameCanvas;
    private Bitmap frameBitmap;
    private boolean isBitmapApplied;
    private Bitmap sourceBitmap;
    private boolean scaledIsSource;
    private Paint borderPaint = new Paint();

    public ObLibraryImageView(Context context) {
        super(context);
        this.setCenter();
    }

    public ObLibraryImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setCenter();
    }

    public ObLibraryImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setCenter();
    }

    /**
     * Calculate new width and height of each bitmap
     *
     * @param originalWidth
     * @param originalHeight
     * @param maxWidth
     * @param maxHeight
     * @return a set of size for bitmap to use, with new width and height detected
     */
    private int[] fitSize(int originalWidth, int originalHeight, int maxWidth, int maxHeight) {
        //Cal Ratio
        int[] newSize = new int[2];

        // Cross-multiplying compares aspect ratios without division: a wider image fills the
        // width, a taller one fills the height, e.g. 600x900 into 300x300 gives 200x300.
        if (originalWidth * maxHeight > originalHeight * maxWidth) {
            newSize[0] = maxWidth;
            newSize[1] = newSize[0] * originalHeight / originalWidth;
        } else {
            newSize[1] = maxHeight;
            newSize[0] = newSize[1] * originalWidth / originalHeight;
        }

        return newSize;
    }

    /**
     * Draws the badge into its own buffer bitmap
     */
    private void buildBadgeBitmap() {
        //Clone Rect to Avoid Threading Problems
        frameRect = new RectF(imageRect);
        //Load the badge to draw on the canvas
        if (rightBadgeDrawable == null) {
            rightBadgeDrawable = this.getResources().getDrawable(
                    AppResources.DrawableIds.COVER_BADGE);
        }
        //Let's start by getting the right offsets
        if (isSmall) {
            // Small views use half the badge width; the badge keeps the full image height.
            frameRect.right = frameRect.left
                    + rightBadgeDrawable.getIntrinsicWidth() / 2;
        } else {
            frameRect.right = frameRect.left
                    + rightBadgeDrawable.getIntrinsicWidth();
        }
        rightBadgeDrawable.setBounds(0, 0, (int) frameRect.width(),
                (int) frameRect.height());
        //Lets check for older Buffer Object
        if (frameBitmap != null) {
            if (!frameBitmap.isRecycled())
                frameBitmap.recycle();
        }
        //Now Lets rebuild the buffer again
        frameBitmap = Bitmap.createBitmap((int) frameRect.width(),
                (int) frameRect.height(), Bitmap.Config.ARGB_8888);
        //Now attach the bitmap to the canvas
        frameCanvas = new Canvas(frameBitmap);
        //Now you can draw the Rect on the New Canvas
        rightBadgeDrawable.draw(frameCanvas);
    }

    /**
     * Prepare the original bitmap transformation
     */
    private void computeLayout() {

        //Check for older bitmap
        if (scaledBitmap != null) {
            // The previous scaled copy is freed; sourceBitmap itself is kept.
            if (!scaledIsSource && !scaledBitmap.isRecycled())
                scaledBitmap.recycle();
        }

        // Views narrower than 200 px use a smaller inset and half-size badges.
        if (this.getWidth() < 200) {
            isSmall = true;
        } else {
            isSmall = false;
        }

        int bW = sourceBitmap.getWidth();
        int bH = sourceBitmap.getHeight();

        /**
         * Let's change the padding scheme
         */
        if (isSmall) {
            // The inset is applied on every side and is the sum of the left and right padding plus
            // 5, or plus 10 on larger views.
            paddingOffset = this.getPaddingLeft() + 5 + this.getPaddingRight();
        } else {
            paddingOffset = this.getPaddingRight() + 10 + this.getPaddingLeft();
        }

        Rect bounds = new Rect(paddingOffset, paddingOffset,
                this.getWidth() - paddingOffset, this.getHeight()- paddingOffset);

        int[] newSize = fitSize(bW, bH, bounds.width(), bounds.height());

        float sX = 0.0f;
        float sY = 0.0f;

        // Let's Cal Scale Width & Height
        sX = ((float) newSize[0] / (float) bW);
        sY = ((float) newSize[1] / (float) bH);

        // and now Scale
        Matrix matrix = new Matrix();
        matrix.postScale(sX, sY);
        scaledBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, bW, bH, matrix, true);
        scaledIsSource = scaledBitmap == sourceBitmap;

        // Adjust drawing placement
        this.drawX = ((float) bounds.width() - (float) scaledBitmap.getWidth()) / 2.0f + (float) paddingOffset;

        if (isCentered) {
            this.drawY = ((float) bounds.height() - (float) scaledBitmap.getHeight()) / 2.0f + (float) paddingOffset;
        } else {
            //TODO: Check this code again
            this.drawY = ((float) bounds.height() - (float) scaledBitmap.getHeight()) + + (float) paddingOffset;
        }
        // The right edge mirrors drawX, which holds because the image is centred horizontally.
        imageRight = this.getWidth() - drawX;
        imageTop = drawY + 0.0f;
        imageLeft = drawX + 0.0f;

        if (isCentered) {
            imageBottom = this.getHeight() - drawY;
        } else {
            imageBottom = this.getHeight() - paddingOffset;
        }
        imageRect = new RectF(imageLeft, imageTop, imageRight, imageBottom);

        //Build Badge Bitmap to Avoid Run Time
        this.buildBadgeBitmap();
    }

    /**
     * @param canvas
     * @param rect
     */
    private void drawBadge(Canvas canvas, RectF rect) {
        if (isComplete) {

            RectF mRect = new RectF(rect);
            int badgeWidth = 0;
            int badgeHeight = 0;

            //Load the badge to draw on the canvas
            if (leftBadgeDrawable == null) {
                leftBadgeDrawable = this.getResources().getDrawable(
                        AppResources.DrawableIds.COMPLETE_BADGE);
            }

            if (isSmall) {
                badgeWidth = leftBadgeDrawable.getIntrinsicWidth() / 2;
                badgeHeight = leftBadgeDrawable.getIntrinsicHeight() / 2;
            } else {
                badgeWidth = leftBadgeDrawable.getIntrinsicWidth();
                badgeHeight = leftBadgeDrawable.getIntrinsicHeight();
            }

            // The badge is anchored to the bottom-right corner of the image rect.
            mRect.left = rect.right - badgeWidth;
            mRect.top = rect.bottom - badgeHeight;
            mRect.right = rect.right;

            leftBadgeDrawable.setBounds(0, 0, (int) mRect.width(), (int) mRect.height());

            //Now Lets rebuild the buffer again
            Bitmap scratch = Bitmap.createBitmap((int) mRect.width(), (int) mRect.height(), Bitmap.Config.ARGB_8888);
            //Now attach the bitmap to the canvas
            Canvas dc = new Canvas(scratch);
            //Now you can draw the Rect on the New Canvas
            leftBadgeDrawable.draw(dc);
            //Publish the bitmap to the canvas
            canvas.drawBitmap(scratch, mRect.left, mRect.top, null);
        } else {
            // Incomplete books draw the prebuilt cover badge; completed books draw a fresh corner
            // badge each frame.
            canvas.drawBitmap(frameBitmap, frameRect.left, frameRect.top, null);
        }
    }

    /**
     * @param canvas
     * @param rect
     */
    private void drawSampleIcon(Canvas canvas, RectF rect) {
        //Load the drawable
        Drawable sample = this.getResources().getDrawable(
                AppResources.DrawableIds.SAMPLE_BADGE);
        //measure the size
        sample.setBounds(0, 0, sample.getIntrinsicWidth(),
                sample.getIntrinsicHeight());
        //Create new Bitmap same as the size of the content
        Bitmap scratch = Bitmap.createBitmap(sample.getIntrinsicWidth(),
                sample.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        //Now attach the bitmap to the new canvas
        Canvas dc = new Canvas(scratch);
        //Now we can draw the object on the new canvas
        sample.draw(dc);
        //We can use the Source Rect as our new drawing area
        canvas.drawBitmap(scratch,
                (rect.right - sample.getIntrinsicWidth()) + 2.0f,
                rect.top - 2.0f, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if (imageRect != null) {
            canvas.drawRect(imageRect.left - 2.0f, imageRect.top -
                    2.0f, imageRect.right + 2.0f, imageRect.bottom + 2.0f, borderPaint);
        }
        try {
            if (sourceBitmap != null) {
                // A recycled source is skipped, since drawing a recycled bitmap throws.
                if (!sourceBitmap.isRecycled()) {
                    canvas.drawRect(imageRect.left - 2.0f, imageRect.top - 2.0f, imageRect.right
                            + 2.0f, imageRect.bottom + 2.0f, borderPaint);
                    canvas.drawBitmap(scaledBitmap, drawX, drawY, null);
                    canvas.save();
                    drawBadge(canvas, imageRect);

                    if (isSample) {
                        drawSampleIcon(canvas, imageRect);
                    }
                    canvas.restore();
                }
            } else {
                //Pull the original so we don't get a NullReferenceException
                super.onDraw(canvas);
            }
        } catch (OutOfMemoryError e) {
        } catch (Exception e) {
            Crashlytics.log("");
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The layout needs a real size, so a bitmap set before the first measure is applied again
        // here, only once.
        if (!isBitmapApplied && w > 0) {
            isBitmapApplied = true;
            setImageBitmap(sourceBitmap);
        }
    }

    /***
     * Now we also need to know if the user want the image be centered or
     * we can use alignment
     */
    public void setCenter() {
        isCentered = true;
    }

    public void setGroup(boolean isGroup) {
        this.isGroup = isGroup;
    }

    /**
     * The image is kept in a separate buffer and drawn by onDraw
     * instead of by the ImageView itself.
     *
     * @param bm
     */
    @Override
    public void setImageBitmap(Bitmap bm) {
        // The base ImageView is cleared so only this view's own drawing shows the image.
        super.setImageBitmap(null);
        sourceBitmap = bm;
        try {
            if (sourceBitmap != null) {
                if (!sourceBitmap.isRecycled()) {
                    this.computeLayout();
                }
            }
        } catch (Exception e) {
        }

        //Always Invalidate
        this.postInvalidate();
    }

    /***
     * We need to paint complete icon now
     *
     * @param isComplete
     */
    public void setIsComplete(boolean isComplete) {
        this.isComplete = isComplete;
    }

    public void setIsSample(boolean isSample) {
        this.isSample = isSample;
    }
}
