/*
 * Loads an image file off the UI thread: it reads the file's bytes, decrypts them, decodes a
 * Bitmap, and posts it with its size as a DrawableInfo. onStart submits the work to a two-thread
 * pool shared by every instance. It keeps the Future so onCancel can interrupt the work and
 * onFinished can drop it. Decoding either downsamples to the given bounds, decodes at full size as
 * purgeable, or decodes with a fixed sample size.
 */
package melnevex.lib.download;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import melnevex.lib.ShareAndFileUtils;
import melnevex.lib.data.ui.DrawableInfo;

public class BitmapLoader extends TaskRequest<DrawableInfo> {

	private static ExecutorService executor = Executors.newFixedThreadPool(2);
	private boolean purgeable;
	private String filePath;
	private Future<?> future;
	private int maxHeight;
	private int maxWidth;
	private boolean downsample = false;
	
	public BitmapLoader(String file, boolean isPurgeable) {
		// Zero bounds with downsampling off, so decodeSampled is never used by this constructor.
		this(file, isPurgeable, 0, 0, false);
	}
	
	/**
	 * Picks the largest power-of-two sample size that keeps both halved dimensions at or above the
	 * bounds. Example: a 1000x800 image with 200x200 bounds halves to 500x400 (size 2), then to
	 * 250x200 (size 4), then a width of 125 falls below 200, so the image is decoded at size 4.
	 */
	private Bitmap decodeSampled(byte[] data) {
        int width;
        int height;
        int inSampleSize;
        
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass only fills outWidth and outHeight; no pixels are decoded.
        options.inJustDecodeBounds = true;
        options.inScaled = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        
        width = options.outWidth;
        height = options.outHeight;
        inSampleSize = 1;
        
        while (true) {
            width /= 2;
            if (width < this.maxWidth) {
                break;
            }
            height /= 2;
            if (height < this.maxHeight) {
                break;
            }
            inSampleSize *= 2;
        }
        
        BitmapFactory.Options options2 = new BitmapFactory.Options();
        options2.inSampleSize = inSampleSize;
        options2.inScaled = true;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options2);
    }
	
	public BitmapLoader(String filePath, boolean isPurgeable, int width, int height, boolean downsample) {
		this.downsample = downsample;
		this.filePath = filePath;
		this.purgeable = isPurgeable;
		this.maxWidth = width;
		this.maxHeight = height;
	}

	@Override
	protected void onCancel() {
		this.future.cancel(true);
		this.future = null;
	}

	@Override
	protected void onFinished() {
		this.future = null;
	}

	@Override
	protected void onStart() {
		Runnable runner = new Runnable() {

			@Override
			public void run() {

				byte[] array = null;				
				try {
					FileInputStream in = new FileInputStream(filePath);
					array = ShareAndFileUtils.readAllBytes(in);
					in.close();

					// A read or decrypt failure leaves array null, so the decode below throws and
					// the catch posts the failure result.
					array = ShareAndFileUtils.decryptBytes(array, false);
									
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (Exception e) {
					
					e.printStackTrace();
				}
				Bitmap bitmap = null;

				try {

					if (downsample) {
						
						bitmap = decodeSampled(array);
						
					} else {
						
						if (purgeable) {
							BitmapFactory.Options options = new BitmapFactory.Options();
							options.inPurgeable = true;
							bitmap = BitmapFactory.decodeByteArray(array, 0, array.length, options);
						} else {							
							BitmapFactory.Options options = new BitmapFactory.Options();
							// When neither downsampling nor purgeable is requested, the image is
							// decoded with a fixed sample size of 3 instead of at full size.
							options.inSampleSize = 3;
							options.inPurgeable = true;
							bitmap = BitmapFactory.decodeByteArray(array, 0, array.length, options);
						}
					}					
				} catch (Exception error) {
					// Any exception while decoding ends the task here with a failed result and no
					// drawable.
					LoadResult<DrawableInfo> res = new LoadResult<DrawableInfo>(null, "memory full", false);
					postResult(res);
					return;		
				}

				BitmapDrawable draw = new BitmapDrawable(bitmap);

				// A null bitmap still yields a success result, with zero width and height.
				int width = 0, height = 0;
				if (bitmap != null) {
					width = bitmap.getWidth();
					height = bitmap.getHeight();
				}

				DrawableInfo info = new DrawableInfo(width, height, draw,
						bitmap);

				LoadResult<DrawableInfo> res = LoadResult.createSuccess(info,
						"success");

				postResult(res);
				
			}
		};
			
		future = executor.submit(runner);

	}
}
