/*
 * Book cover view that adds a diagonal ribbon, called a stripper, over the bar drawn by its
 * superclass. setStripper picks a ribbon bitmap and text by style, and setStripperBuffet picks a
 * buffet or paid sticker from the purchase counts, the page and the login state; both set
 * stripperBitmap, which drawBar reads. The ribbon bitmaps are static and decoded from resources on
 * first use, so every instance shares them. A null stripperBitmap means no ribbon is drawn.
 */
package melnevex.libv3.ui.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import melnevex.libv3.ResourceIds;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ui.custom.ObBookImageView_V3;

// extend normal book image with stripper processing
public class V3BookImageViewCustom extends ObBookImageView_V3 {

    private boolean stripping;
    private Bitmap stripperBitmap;
    private int stripperType;
    private String stripperText = "";

    /**
     * Style 0 and any value not listed have no ribbon image in setStripper.
     */
    public static final int STRIPPER_STYLE_ZERO = 0;
    public static final int STRIPPER_STYLE_ONE = 1;
    public static final int STRIPPER_STYLE_TWO = 2;
    public static final int STRIPPER_STYLE_THREE = 3;
    public static final int STRIPPER_STYLE_FOUR = 4;

    /**
     * Shared across instances and never released; decoded with the options of the first caller.
     */
    private static Bitmap stripperBitmapOne;
    private static Bitmap stripperBitmapTwo;
    private static Bitmap stripperBitmapThree;
    private static Bitmap stripperBitmapFour;

    private static Bitmap buffetBitmapThree;
    private static Bitmap buffetBitmapTwo;
    private static Bitmap buffetBitmapOne;
    private static Bitmap buffetBitmapZero;
    private static Bitmap paidBitmap;

    private Paint textPaint = new Paint();
    /**
     * Screen density, read in initPaint and used to scale the ribbon offsets and the text.
     */
    private float density = 1;

    public V3BookImageViewCustom(Context context) {
        super(context);
        initPaint();
    }

    public V3BookImageViewCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public V3BookImageViewCustom(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    /**
     * Text size is 8 times the density, but never less than 16 px: density 1.5 gives 16, density 3
     * gives 24. Also scales the superclass inset by the density.
     */
    private void initPaint() {
        density = getResources().getDisplayMetrics().density;
        inset *= density;
        textPaint.setColor(Color.WHITE);
        textPaint.setStrokeWidth(8 * density);
        textPaint.setTextSize(8 * (density < 2 ? 2 : density));
        textPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Each loader decodes its sticker once into a static field and makes it the current ribbon.
     */
    private void loadBuffetBitmapTwo(BitmapFactory.Options options) {
        if (buffetBitmapTwo == null)
            buffetBitmapTwo = BitmapFactory.decodeResource(this.getResources(), ResourceIds.DrawableIds.buffetStickerTwo, options);
        stripperBitmap = buffetBitmapTwo;
    }

    private void loadPaidBitmap(BitmapFactory.Options options) {
        if (paidBitmap == null)
            paidBitmap = BitmapFactory.decodeResource(this.getResources(), ResourceIds.DrawableIds.paidSticker, options);
        stripperBitmap = paidBitmap;
    }

    private void loadBuffetBitmapZero(BitmapFactory.Options options) {
        if (buffetBitmapZero == null)
            buffetBitmapZero = BitmapFactory.decodeResource(this.getResources(), ResourceIds.DrawableIds.buffetStickerZero, options);
        stripperBitmap = buffetBitmapZero;
    }

    private void loadBuffetBitmapThree(BitmapFactory.Options options) {
        if (buffetBitmapThree == null)
            buffetBitmapThree = BitmapFactory.decodeResource(this.getResources(), ResourceIds.DrawableIds.buffetStickerThree, options);
        stripperBitmap = buffetBitmapThree;
    }

    private void loadBuffetBitmapOne(BitmapFactory.Options options) {
        if (buffetBitmapOne == null)
            buffetBitmapOne = BitmapFactory.decodeResource(this.getResources(), ResourceIds.DrawableIds.buffetStickerOne, options);
        stripperBitmap = buffetBitmapOne;
    }

    @Override
    protected void createBar() {
        super.createBar();
    }

    @Override
    protected void drawBar(Canvas canvas, RectF barRect) {
        // The ribbon is drawn after the bar so that it lies on top.
        super.drawBar(canvas, barRect);

        if (stripperBitmap != null) {
            canvas.save();

            Rect src = new Rect(0, 0, stripperBitmap.getWidth(), stripperBitmap.getHeight());

            // A square ribbon that starts at 3/5 of the bar width and reaches 3 dp past the bar's
            // right and top edges. Example: bar 0..100 with top 50 at density 2 gives left 60, top
            // 44, right 106 and bottom 90.
            float left = barRect.left + barRect.width() * 3.0f / 5.0f;
            float top = barRect.top - 3 * density;
            float right = barRect.right + 3 * density;
            float bottom = top + (right - left);
            RectF stripRect = new RectF(left, top, right, bottom);

            canvas.drawBitmap(stripperBitmap, src, stripRect, null);
            textPaint.setTextAlign(Paint.Align.CENTER);
            // The text is centred on the ribbon and turned 45 degrees about its centre; the
            // restore below undoes the translate and the rotate.
            canvas.translate(stripRect.centerX(), stripRect.centerY());
            canvas.rotate(45);
            // Below density 2 the text uses fixed pixel offsets, otherwise it is shifted up by 3
            // dp.
            if (density < 2) {
                canvas.drawText(stripperText.trim(), 6, -6, textPaint);
            } else {
                canvas.drawText(stripperText.trim(), 0, -3 * density, textPaint);
            }
            canvas.restore();
        }
    }

    /**
     * Resets the flag and clears stripperBitmap, so drawBar no longer draws the ribbon.
     */
    public void clearStripper() {
        stripping = false;
        stripperBitmap = null;
        invalidate();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        invalidate();
    }

    /**
     * Styles 1 to 4 map to their ribbon images and any other value removes the ribbon; the text is
     * stored in every case and drawn only when an image is set.
     */
    public void setStripper(String stripper, int stripperType) {
        stripping = true;
        stripperText = stripper;
        this.stripperType = stripperType;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;
        if (this.stripperType == STRIPPER_STYLE_ONE) {
            if (stripperBitmapOne == null)
                stripperBitmapOne = BitmapFactory.decodeResource(this.getResources(), ResourceIds.DrawableIds.stripperOne, options);
            stripperBitmap = stripperBitmapOne;
        } else if (this.stripperType == STRIPPER_STYLE_TWO) {
            if (stripperBitmapTwo == null)
                stripperBitmapTwo = BitmapFactory.decodeResource(this.getResources(), ResourceIds.DrawableIds.stripperTwo, options);
            stripperBitmap = stripperBitmapTwo;
        } else if (this.stripperType == STRIPPER_STYLE_FOUR) {
            if (stripperBitmapFour == null)
                stripperBitmapFour = BitmapFactory.decodeResource(this.getResources(), ResourceIds.DrawableIds.stripperFour, options);
            stripperBitmap = stripperBitmapFour;
        } else if (this.stripperType == STRIPPER_STYLE_THREE) {
            if (stripperBitmapThree == null)
                stripperBitmapThree = BitmapFactory.decodeResource(this.getResources(), ResourceIds.DrawableIds.stripperThree, options);
            stripperBitmap = stripperBitmapThree;
        } else {
            stripperBitmap = null;
        }
        invalidate();
    }

    /**
     * Does not change stripperText, so any ribbon text set earlier is still drawn over the
     * sticker. When buypaid is no more than owner, there is no sticker except a paid sticker for
     * users who are not logged in on the product page. Otherwise the product page gets the paid
     * sticker for users who are not logged in, and other pages get the buffet sticker for buypaid
     * 0 to 3. Example: buypaid 2, owner 1, not on the product page gives the buffet sticker two.
     */
    public void setStripperBuffet(int buypaid, int owner, boolean onproductpage) {
        stripping = true;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;

        // Read on every call, so the result follows the session at the time of the call.
        boolean userLoggedIn = UserSessionManager.getInstance().getUserSession().isRegistered();

        if (buypaid <= owner) {
            if (onproductpage) {
                if (userLoggedIn) {
                    stripperBitmap = null;
                } else {
                    loadPaidBitmap(options);
                }
            } else {
                stripperBitmap = null;
            }
        } else {
            if (onproductpage) {
                if (userLoggedIn) {
                    stripperBitmap = null;
                } else {
                    loadPaidBitmap(options);
                }
                // The product page takes only the paid-or-none choice; the buffet stickers below
                // are used on other pages.
                return;
            }
            switch (buypaid) {
            case 3:
                loadBuffetBitmapThree(options);
                break;
            case 2:
                loadBuffetBitmapTwo(options);
                break;
            case 1:
                loadBuffetBitmapOne(options);
                break;
            case 0:
                loadBuffetBitmapZero(options);
                break;
            // Buypaid values outside 0 to 3 show no sticker.
            default:
                stripperBitmap = null;
            }
        }
        invalidate();
    }
}
