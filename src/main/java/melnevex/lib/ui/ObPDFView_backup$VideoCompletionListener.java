/*
 * Error callback for embedded videos that dismisses the owning ObPDFView_backup's overlay through
 * its block view listener.
 */
package melnevex.lib.ui;

import melnevex.lib.ui.interactive.ObEmbeddedVideo;

class ObPDFView_backup$VideoCompletionListener implements ObEmbeddedVideo.OnVideoErrorListener {
    final ObPDFView_backup pdfView;

    ObPDFView_backup$VideoCompletionListener(ObPDFView_backup pdfView) {
        this.pdfView = pdfView;
    }

    @Override
    public void onVideoError() {
        pdfView.blockViewListener.dismissOverlay();
    }
}
