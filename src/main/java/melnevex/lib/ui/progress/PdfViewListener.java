/*
 * Hooks for a PDF view's lifecycle: createLoader returns a PDF.Size for a view, and the others
 * report ready, closed, reset and loading changes.
 */
package melnevex.lib.ui.progress;

import melnevex.lib.data.ui.PDFViewInfo;
import melnevex.lib.ui.custom.PDF;

public interface PdfViewListener {

    PDF.Size createLoader(PDFViewInfo pdfView);

    void onViewClosed(PDFViewInfo pdfView);

    void onReset();

    void onViewReady(PDFViewInfo pdfPageFragment);

    void setLoading(boolean loading, PDFViewInfo pdfPageFragment);
}
