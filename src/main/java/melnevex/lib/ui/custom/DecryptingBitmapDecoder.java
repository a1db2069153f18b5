/*
 * Decodes Glide bitmap resources from encrypted streams by decrypting the bytes as they are read
 * and handing plaintext to the standard stream decoder.
 */
package melnevex.lib.ui.custom;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.Downsampler;
import com.bumptech.glide.load.resource.bitmap.StreamBitmapDecoder;

import java.io.InputStream;

import melnevex.lib.ShareAndFileUtils;

public class DecryptingBitmapDecoder extends StreamBitmapDecoder {

    /**
     * Each constructor passes its arguments unchanged to the matching StreamBitmapDecoder
     * constructor; only decode differs.
     */
    public DecryptingBitmapDecoder(Context context) {
        super(context);
    }

    public DecryptingBitmapDecoder(Context context, DecodeFormat decodeFormat) {
        super(context, decodeFormat);
    }

    public DecryptingBitmapDecoder(BitmapPool bitmapPool) {
        super(bitmapPool);
    }

    public DecryptingBitmapDecoder(BitmapPool bitmapPool, DecodeFormat decodeFormat) {
        super(bitmapPool, decodeFormat);
    }

    public DecryptingBitmapDecoder(Downsampler downsampler, BitmapPool bitmapPool, DecodeFormat decodeFormat) {
        super(downsampler, bitmapPool, decodeFormat);
    }

    @Override
    public Resource<Bitmap> decode(InputStream source, int width, int height) {
        // The source is wrapped in a Bouncy Castle CipherInputStream built from the cipher
        // ShareAndFileUtils supplies, so the parent reads decrypted bytes as it decodes; width and
        // height pass through unchanged.
        return super.decode(new org.bouncycastle.crypto.io.CipherInputStream(source, ShareAndFileUtils.createDecryptCipher(false)), width, height);
    }
}
