/*
 * Opens a PDF file with the platform PdfRenderer, keeps its first page open, and renders a cropped
 * region of that page into a caller-supplied bitmap. Below Android N the constructor also reads
 * the first page's crop box origin with PDFBox, storing it in SharedPreferences named after the
 * current magazine code, and drawPdfToPage shifts the render transform by it. The constructor
 * opens the page, drawPdfToPage and the size getters use it, and close releases both page and
 * renderer.
 */
package melnevex.lib.ui.custom;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.pdf.PdfRenderer;
import android.os.Build;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;

import melnevex.lib.ViewerController;

import org.apache.pdfbox.pdfparser.PDFParser;
import org.apache.pdfbox.pdmodel.PDPage;

public class PDF {

    /**
     * Plain mutable width and height pair.
     */
    public static class Size {
        public int width;
        public int height;

        public Size() {

        }

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }

    }

    private File mFilePath;
    private int mMode;

    /**
     * Only stored and returned here for callers.
     */
    private Size pdfFitSize1X;
    private Size pdfSize;

    /**
     * Lower-left corner of the first page's crop box in PDF units; only read or written below
     * Android N.
     */
    private float cropboxLeft;
    private float cropboxTop;

    private PdfRenderer.Page page;
    private PdfRenderer renderer;

    public PDF(Context context, String path, int mode) throws Exception {

        this(context, new File(path), mode);

    }

    public PDF(Context context, File pathname, int mode) throws Exception {
        mFilePath = pathname;
        mMode = mode;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            SharedPreferences preferences = context.getSharedPreferences(
                    ViewerController.getInstance().getCurrentViewer().getIssueInfo().getMagazineCode(), Context.MODE_PRIVATE);
            // Values are written under the file name with x and y suffixes; the else branch reads
            // them back with 0 as default.
            if (!preferences.contains(mFilePath.getName())) {

                PDFParser reader = new PDFParser(new org.apache.pdfbox.io.RandomAccessBufferedFileInputStream(mFilePath));
                reader.parse();
                PDPage pageOne = reader.getPDDocument().getPage(0);

                cropboxLeft = pageOne.getCropBox().getLowerLeftX();
                cropboxTop = pageOne.getCropBox().getLowerLeftY();

                preferences.edit().putFloat(mFilePath.getName() + "x", cropboxLeft)
                        .putFloat(mFilePath.getName() + "y", cropboxTop).apply();
                // The PDFBox document is closed once the crop box is read; rendering goes through
                // PdfRenderer.
                reader.getPDDocument().close();
            } else {

                cropboxLeft = preferences.getFloat(mFilePath.getName() + "x", 0);
                cropboxTop = preferences.getFloat(mFilePath.getName() + "y", 0);

            }
        }
        loadPage();

    }

    /**
     * Maps the cropped page rectangle onto bounds with FILL, stretching each axis independently,
     * then applies the origin matrix. Example: a 600x800 page with crop {10, 20, 30, 40} gives
     * (10, 20, 570, 760); onto bounds 280x370 this scales by 0.5 on both axes and translates by
     * (-5, -10).
     */
    private Matrix calculateMatrix(int[] crop, int width, int height, Bitmap targetPage, Matrix mOriginMatrixPage, RectF bounds) {

        Matrix originMatrixPage = mOriginMatrixPage == null ? new Matrix() : mOriginMatrixPage;
        Matrix p1 = new Matrix();

        RectF rectCrop = new RectF(crop[0], crop[1], getPDFWidth() - crop[2], getPDFHeight() - crop[3]);

        Matrix c1 = new Matrix();
        c1.setRectToRect(rectCrop, bounds, Matrix.ScaleToFit.FILL);

        p1.postConcat(c1);

        p1.postConcat(originMatrixPage);

        return p1;
    }

    /**
     * Reads only the horizontal scale entry, which equals the scale when the matrix has no
     * rotation or skew.
     */
    public static float getScale(Matrix m) {
        float[] f = new float[9];
        m.getValues(f);

        return f[Matrix.MSCALE_X];
    }

    public static float getTranslateX(Matrix m) {
        float[] f = new float[9];
        m.getValues(f);
        return f[Matrix.MTRANS_X];
    }

    public static float getTranslateY(Matrix m) {
        float[] f = new float[9];
        m.getValues(f);
        return f[Matrix.MTRANS_Y];
    }

    /**
     * The renderer takes over the descriptor, and page 0 stays open for the object's lifetime
     * since the size getters and rendering depend on it.
     */
    private void loadPage() throws IOException {
        ParcelFileDescriptor mFileDescriptor = ParcelFileDescriptor.open(mFilePath, ParcelFileDescriptor.MODE_READ_WRITE);
        renderer = new PdfRenderer(mFileDescriptor);

        page = renderer.openPage(0);
    }

    /**
     * Fills the part of the target covered by the mapped crop rectangle with white, then renders
     * the page clipped to that rectangle; PdfRenderer needs an ARGB_8888 target, and the same
     * bitmap is returned.
     */
    public Bitmap drawPdfToPage(Bitmap targetPdfPage, int[] crop, int x, int y, int width, int height, int maxWidth, int maxHeight, Matrix mOriginMatrixPage, RectF bounds) {

        Matrix originMatrixPage = calculateMatrix(crop, width, height, targetPdfPage, mOriginMatrixPage, bounds);

        RectF rectTargetPdfPage = new RectF(0, 0, targetPdfPage.getWidth(), targetPdfPage.getHeight());
        RectF rectCrop = new RectF(crop[0], crop[1], getPDFWidth() - crop[2], getPDFHeight() - crop[3]);

        // The crop rectangle in target pixels, clipped to the bitmap so the fill and render clip
        // stay inside it.
        originMatrixPage.mapRect(rectCrop);

        rectTargetPdfPage.intersect(rectCrop);

        Rect rect = new Rect((int) rectTargetPdfPage.left, (int) rectTargetPdfPage.top, (int) rectTargetPdfPage.right, (int) rectTargetPdfPage.bottom);

        Canvas canvasTargetPdfPage = new Canvas(targetPdfPage);

        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);

        canvasTargetPdfPage.drawRect(rect, paint);

        // Below Android N the transform is pre-shifted by the stored crop box origin before
        // rendering.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            originMatrixPage.preTranslate(-cropboxLeft, cropboxTop);
        }
        page.render(targetPdfPage, rect, originMatrixPage, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);

        return targetPdfPage;
    }

    /**
     * Closes the page and the renderer, which also closes the file descriptor. Safe to call more
     * than once; the object must not be drawn or measured afterwards.
     */
    public void close() {
        if (page != null) {
            page.close();
            page = null;
        }
        if (renderer != null) {
            renderer.close();
            renderer = null;
        }
    }

    /**
     * Falls back to closing the renderer on finalization if close() was not called.
     */
    @Override
    public void finalize() {
        close();

    }

    /**
     * Page size in points, from the open first page.
     */
    public int getPDFHeight() {
        return page.getHeight();
    }

    public int getPDFWidth() {
        return page.getWidth();
    }

    public Size getPdfFitSize1X() {
        return pdfFitSize1X;
    }

    public void setPdfFitSize1X(Size pdfFitSize1X) {
        this.pdfFitSize1X = pdfFitSize1X;
    }
}
