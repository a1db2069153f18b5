/*
 * A Runnable that builds an embedded video view for one widget, hands it to the owning PDF view's
 * listener for centered playback, and records it in that view's videoViews under the widget.
 */
package melnevex.lib.ui;

import java.io.File;

import melnevex.lib.ShareAndFileUtils;
import melnevex.lib.data.ui.EmbeddedVideo;
import melnevex.lib.data.ui.PDFViewInfo;
import melnevex.lib.data.ui.WidgetInfo;
import melnevex.lib.ui.custom.ReaderListener;
import melnevex.lib.ui.interactive.ObEmbeddedVideo;

class ObPDFView$EmbeddedVideoTask implements Runnable {
    final ObPDFView pdfView;
    final EmbeddedVideo embeddedVideo;
    final PDFViewInfo viewInfo;
    final WidgetInfo widgetInfo;

    ObPDFView$EmbeddedVideoTask(ObPDFView pdfView, EmbeddedVideo embeddedVideo, PDFViewInfo viewInfo, WidgetInfo widgetInfo) {
        this.pdfView = pdfView;
        this.embeddedVideo = embeddedVideo;
        this.viewInfo = viewInfo;
        this.widgetInfo = widgetInfo;
    }

    @Override
    public void run() {
        // Placed using the page's root scale and the PDF view's current offsets; any playback
        // error dismisses the overlay.
        ObEmbeddedVideo videoView = new ObEmbeddedVideo(pdfView.getContext(), embeddedVideo, viewInfo.getRootScale(),
                pdfView.offsetX, pdfView.offsetY, new ObEmbeddedVideo.OnVideoErrorListener() {
            @Override
            public void onVideoError() {
                pdfView.blockViewListener.dismissOverlay();
            }
        });
        // The media file is looked up by video ID and source page index in the folder of the PDF
        // view's page file; if it is absent, the view is still played with no path set.
        File baseFolder = new File(pdfView.pdfInfo.getPageInfo().getFilePath()).getParentFile();
        File videoFile = ShareAndFileUtils.getMediaFileAt(baseFolder, embeddedVideo.getID(), viewInfo.getPageInfo().getSourcePageIndex());
        if (videoFile.exists()) {
            videoView.setVideoPath(videoFile.getPath());
        }
        pdfView.blockViewListener.playVideo(ReaderListener.Alignment.Center, videoView);
        pdfView.videoViews.put(widgetInfo, videoView);

    }
}
