/*
 * Holds the display state of one PDF page: its page metadata, the opened document, a readiness
 * flag, a scale and a matrix. setupPDF builds a runnable without running it. When the caller runs
 * it, the runnable copies the page file to the cache, opens it, marks the page ready and passes
 * this object to the listener's createLoader. clearPDF closes the document on the PDF handler
 * thread and resets the state. The getters that read page metadata need setPageInfo called first.
 */
package melnevex.lib.data.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import melnevex.lib.PdfPageStore;
import melnevex.lib.ShareAndFileUtils;
import melnevex.lib.ViewerController;
import melnevex.lib.data.PageFullInfo;
import melnevex.lib.data.PageInfo;
import melnevex.lib.gallery.CallbackRunnable;
import melnevex.lib.ui.custom.PDF;
import melnevex.lib.ui.progress.PdfViewListener;

public class PDFViewInfo {
	
	private int _marginY;
	private int _marginX;
	private Bitmap _rootImage;
	private PdfViewListener _adjustPageListener;
	private PageInfo _pageInfo;
	private PageFullInfo _pageFullInfo;
	private PDF _pdf;
	
	/**
	 * Lets the anonymous runnable in setupPDF hand this instance to the listener.
	 */
	private PDFViewInfo _self;
	private float mInteractiveScale = 1;
	private Matrix _matrix =new Matrix();
	private float _rootScale =1;
	private Rect _rect;
	private CallbackRunnable _runnerDecodePDF;
	private boolean _readyPDF=false;
	
	
	private static List<CallbackRunnable> _listPDFDecoder = new ArrayList<CallbackRunnable>();
	
	public PDFViewInfo(PdfViewListener a) {
		_adjustPageListener = a;
		_self =this;

	}
	
	/**
	 * The document is closed on the PDF handler thread, at the front of its queue, while the
	 * fields reset at once on the caller's thread.
	 */
	public void clearPDF() {
		if (_pdf != null) {
			// Copied into a final local so that the queued task closes the document held at call
			// time, even though _pdf is set to null just below.
			final PDF targetPDF = _pdf;
			ViewerController.getInstance().getPdfHandler().postAtFrontOfQueue(new Runnable() {
				@Override
				public void run() {
					targetPDF.close();
				}
			});
		}
		_pdf = null;

		_marginX = 0;
		_marginY = 0;
		_readyPDF = false;
	}
	
	/**
	 * This getter and the other metadata getters throw a NullPointerException if setPageInfo has
	 * not supplied a PageFullInfo.
	 */
	public int getCropboxX() {
		return _pageFullInfo.getCropboxX();
	}
	
	public int getCropboxY() {
		return _pageFullInfo.getCropboxY();
	}
	
	public CallbackRunnable getDecodePDFRunner() {
		return _runnerDecodePDF;
	}
	
	public int[] getInset() {
		return _pageFullInfo.getInset();
	}
	
	public List<WidgetInfo> getListWidget() {
		// Unlike the other metadata getters, this one returns an empty list before setPageInfo has
		// been called.
		if (_pageFullInfo ==null) {
			return new ArrayList<WidgetInfo>();
		}else{
			return _pageFullInfo.getListWidget();
		}

	}
	
	public Matrix getMatrix() {
		return _matrix;
	}
	
	public float getMediaBoxHeight(){
		return _pageFullInfo.getMediaBoxHeight();
	}
	
	public float getMediaBoxWidth() {
		return _pageFullInfo.getMediaBoxWidth();
	}
	
	public PDF getPDF() {
		return _pdf;
	}
	
	public PageInfo getPageInfo() {
		return _pageInfo;
	}
	
	public Rect getRect() {
		return _rect;
	}
	
	public float getRootScale() {
		return _rootScale;
	}
		
	public boolean isReadyPDF() {
		return _readyPDF;
	}
	
	public boolean isSupportMediaBox() {
		return _pageFullInfo.isSupportMediaBox();
	}
	
	/**
	 * Marks the page ready as well as storing the document; setReadyPDF sets only the flag.
	 */
	public void setPDF(PDF v) {
		_pdf = v;
		_readyPDF = true;
	}
	
	public void setPageInfo(PageInfo v,PageFullInfo f) {
		_pageInfo=v;
		_pageFullInfo=f;
	}
	
	public void setReadyPDF() {
		_readyPDF =true;
	}
	
	public void setRootScale(float v) {
		_rootScale=v;
	}
	
	public CallbackRunnable setupPDF(final Context context,final File pageFile , final int pageIndex) {
		final File targetFile = pageFile;
		_runnerDecodePDF = new CallbackRunnable() {
			@Override
			public void run() {
				// A missing page file leaves every field unchanged and the listener is not called.
				if (pageFile.exists()) {
				}else{
					return;
				}
				PdfPageStore.getBackgroundFile(targetFile);
				try {
					File file = ShareAndFileUtils.copyToCache(pageFile, context,false);
					// The document is opened from the cached copy, and that copy is deleted once
					// the document has been opened.
					PDF tempPDF = new PDF(context, file, 2);
					_pdf = tempPDF;

					_readyPDF = true;
					file.delete();
					
					// Called only after _pdf and _readyPDF are set, so the listener sees a ready
					// document.
					_adjustPageListener.createLoader(_self);
				} catch (Exception e) {
					e.printStackTrace();
				}				
			}			
		};
		
		return _runnerDecodePDF;
	}
	
	

	
}
