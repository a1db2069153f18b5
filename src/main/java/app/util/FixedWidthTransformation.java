/*
 * Picasso transformation that scales a bitmap to a fixed width, with height scaled by the same
 * ratio.
 */
package app.util;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * трансформация, картинка масштабируется до заданной ширины (пропорционально)
 *
 */
public class FixedWidthTransformation implements Transformation {
    private int width;

    public FixedWidthTransformation(int width) {
        this.width = width;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int originalWidth = source.getWidth();
        int originalHeight = source.getHeight();
        // The height is divided by the shrink factor and truncated: 800x600 to width 400 gives a
        // factor of 2.0 and a height of 300.
        int resultHeight = (int) (originalHeight / (originalWidth * 1F / width));

        Bitmap result = Bitmap.createScaledBitmap(source, width, resultHeight, true);
        // createScaledBitmap can return the source itself, which must not be recycled.
        if (result != source) {
            source.recycle();
        }
        return result;
    }

    /**
     * Picasso caches per key, so different widths never share results.
     */
    @Override
    public String key() {
        // The key includes the target width.
        return "FixedWidthTransformation" + width;
    }
}
