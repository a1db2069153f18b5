/*
 * Error callback for embedded videos that dismisses the owning PDF view's overlay through its
 * block view listener.
 */
package melnevex.lib.ui;

import melnevex.lib.ui.interactive.ObEmbeddedVideo;

class ObPDFView$VideoCompletionListener implements ObEmbeddedVideo.OnVideoErrorListener {
    final ObPDFView pdfView;

    ObPDFView$VideoCompletionListener(ObPDFView pdfView) {
        this.pdfView = pdfView;
    }

    @Override
    public void onVideoError() {
        pdfView.blockViewListener.dismissOverlay();
    }
}
