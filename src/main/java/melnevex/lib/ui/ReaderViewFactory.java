/*
 * Builds the reader's page view for a chosen display mode, wrapping a page renderer in a
 * BlockPanelView that carries edge and widget callbacks. setListeners must be called before
 * createView, because each createView call wires the stored PageCollector's tracker and analytics
 * listeners and hands that same collector to the new renderer.
 */
package melnevex.lib.ui;

import android.app.Activity;
import android.view.View;

import melnevex.lib.data.ui.PageCollector;
import melnevex.lib.ui.custom.BlockPanelView;
import melnevex.lib.ui.interactive.WidgetActionListener;
import melnevex.lib.ui.interactive.listener.PageEventListener;
import melnevex.lib.ui.progress.GestureListener;
import melnevex.lib.ui.progress.IndexListener;
import melnevex.lib.ui.progress.PageNavListener;

public class ReaderViewFactory {
    private Activity activity;
    private WidgetActionListener widgetListener;
    private IndexListener indexListener;
    private PageNavListener pageNavListener;
    private GestureListener gestureListener;
    private PageCollector pageCollector;

    public ReaderViewFactory(Activity activity) {
        this.activity = activity;
    }

    /**
     * Chooses the renderer. Paged and full-width gives ObPDFViewFitWidth with the panel zoomed to
     * 2x. Paged and not legacy gives ObPDF2View. Every other case, including any non-paged
     * request, gives ObPDFView; for example isPaged=false with fullwidth=true still gets
     * ObPDFView.
     */
    public View createView(boolean isPaged, boolean legacy, boolean fullwidth, PageEventListener interactiveListener, ScrollPager.PageEdgeListener edgeListener) {
        if (isPaged && fullwidth) {
            ObPDFViewFitWidth result = new ObPDFViewFitWidth(this.activity, this.gestureListener);
            result.setInteractiveTrackerListener(interactiveListener);
            // The shared collector's listeners are set again on each call, so every view built
            // shares one collector wired with the listeners last passed to setListeners.
            this.pageCollector.setTrackerListener(this.pageNavListener);
            this.pageCollector.setGoogleAnalyticListener(this.indexListener);
            result.setPageCollector(this.pageCollector);
            BlockPanelView view = new BlockPanelView(this.activity, result, edgeListener);
            view.setWidgetListener(this.widgetListener);
            view.setZoomTo2X();
            return view;
        } else if (isPaged && !legacy) {
            ObPDF2View result = new ObPDF2View(this.activity, this.gestureListener);
            result.setInteractiveTrackerListener(interactiveListener);
            this.pageCollector.setTrackerListener(this.pageNavListener);
            this.pageCollector.setGoogleAnalyticListener(this.indexListener);
            result.setPageCollector(this.pageCollector);
            BlockPanelView view = new BlockPanelView(this.activity, result, edgeListener);
            view.setWidgetListener(this.widgetListener);
            return view;
        } else {
            ObPDFView result = new ObPDFView(this.activity, this.gestureListener);
            result.setInteractiveTrackerListener(interactiveListener);
            this.pageCollector.setTrackerListener(this.pageNavListener);
            this.pageCollector.setGoogleAnalyticListener(this.indexListener);
            result.setPageCollector(this.pageCollector);
            BlockPanelView view = new BlockPanelView(this.activity, result, edgeListener);
            view.setWidgetListener(this.widgetListener);
            return view;
        }
    }

    /**
     * Only stores these collaborators for later createView calls; views already built are not
     * changed.
     */
    public void setListeners(PageNavListener pageNavListener, IndexListener indexListener, PageCollector pageCollector, GestureListener gestureListener, WidgetActionListener widgetActionListener) {
        this.pageNavListener = pageNavListener;
        this.indexListener = indexListener;
        this.gestureListener = gestureListener;
        this.pageCollector = pageCollector;
        this.widgetListener = widgetActionListener;
    }
}
