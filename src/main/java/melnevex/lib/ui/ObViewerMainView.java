package melnevex.lib.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ViewerController;
import melnevex.lib.analytic.AnalyticsTracker.ContentElement;
import melnevex.lib.analytic.AnalyticsTracker.PanZoomState;
import melnevex.lib.analytic.ObAppCompatActivity;
import melnevex.lib.data.PListInfo;
import melnevex.lib.data.PageInfo;
import melnevex.lib.data.ui.AudioPlayer;
import melnevex.lib.data.ui.EmailLink;
import melnevex.lib.data.ui.PageCollector;
import melnevex.lib.data.ui.SlideshowButton;
import melnevex.lib.data.ui.UrlLink;
import melnevex.lib.ookbeeme.service.JsonErrorSpiceRequest;
import melnevex.lib.ookbeeme.service.libraryapi.model.UserSyncBookMarkInfo;
import melnevex.lib.ui.custom.BlockPanelView;
import melnevex.lib.ui.interactive.SlideshowPopupView;
import melnevex.lib.ui.interactive.WidgetActionListener;
import melnevex.lib.ui.interactive.listener.PageEventListener;
import melnevex.lib.ui.progress.GestureListener;
import melnevex.lib.ui.progress.IndexListener;
import melnevex.lib.ui.progress.PageNavListener;
import melnevex.lib.ui.progress.ReaderState;

/**
 * The PDF and magazine reader. It pages through the pages of the current viewer of
 * ViewerController in a ScrollPager; a tap on a page shows or hides the overlay. Subclasses add
 * the freemium and back-issue behaviour through the protected hooks.
 */
public class ObViewerMainView extends ObAppCompatActivity implements PageViewListener, GestureListener,
        PageNavListener, IndexListener, WidgetActionListener {

    public static int backgroundColor = Color.WHITE;
    public static int pageBackgroundColor = Color.WHITE;

    public static final String KEY_PAGE = "viewer_page";

    /**
     * Events of the bookmark list shown over the reader.
     */
    public interface BookmarkDialogListener {
        void onBookmarkRenamed(UserSyncBookMarkInfo bookmark);

        void onDismiss();

        void onPageSelected(int pageIndex);
    }

    protected JsonErrorSpiceRequest requestManager;
    protected boolean changingLayout;

    protected ScrollPager pager;
    protected ReaderState viewer;
    private ReaderViewFactory viewFactory;
    private PageCollector pageCollector;
    private FrameLayout rootLayout;
    private boolean overlayVisible;
    private boolean rotationLocked;
    private boolean forceRtl;
    private int currentPage;

    private final PageEventListener pageEventListener = new PageEventListener() {
        @Override
        public void onPageOpened(PageInfo pageInfo, int currentIndex, ContentElement contentType) {
        }

        @Override
        public void onPageClosed(PageInfo pageInfo, int currentIndex, ContentElement contentType) {
        }

        @Override
        public void onPageSwiped(PageInfo pageInfo, int currentIndex, ContentElement contentType) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (requestManager == null) {
            requestManager = new JsonErrorSpiceRequest(JacksonSpringAndroidSpiceService.class);
        }
        forceRtl = getIntent().getBooleanExtra("isForceRTL", false);
        viewer = ViewerController.getInstance().getCurrentViewer();
        if (viewer == null || viewer.getPages() == null) {
            finish();
            return;
        }
        if (savedInstanceState != null) {
            currentPage = savedInstanceState.getInt(KEY_PAGE, 0);
        }
        pageCollector = new PageCollector();
        viewFactory = new ReaderViewFactory(this);
        viewFactory.setListeners(this, this, pageCollector, this, this);

        rootLayout = new FrameLayout(this);
        rootLayout.setBackgroundColor(backgroundColor);
        pager = new ScrollPager(this, null);
        pager.setScrollPageListener(this);
        rootLayout.addView(pager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // the freemium readers' time bar and the bottom bar it docks to
        getLayoutInflater().inflate(melnevex.libv3.R.layout.viewer_time_bar, rootLayout, true);
        setContentView(rootLayout);
        pager.setSize(viewer.getPages().size());
        pager.setCurrentItem(toPagerIndex(currentPage), false);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (requestManager != null && !requestManager.isStarted()) {
            requestManager.start(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    @Override
    protected void onStop() {
        if (requestManager != null && requestManager.isStarted()) {
            requestManager.shouldStop();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_PAGE, currentPage);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        currentPage = savedInstanceState.getInt(KEY_PAGE, currentPage);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void recreate() {
        changingLayout = true;
        super.recreate();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (pager != null) {
            pager.refreshPages();
        }
    }

    @Override
    public void onBackPressed() {
        if (consumeBack()) {
            super.onBackPressed();
        }
    }

    /**
     * Closes the overlay first; returns true once nothing is left to close, so back may leave.
     */
    protected boolean consumeBack() {
        if (overlayVisible) {
            hideOverlay(true);
            return false;
        }
        return true;
    }

    @Override
    protected void restoreCore() {
    }

    @Override
    protected String getGoogleAnalyticsScreenName() {
        return "Reader";
    }

    public String getTrackingLabel() {
        if (viewer != null && viewer.getIssueListener() != null) {
            return viewer.getIssueListener().getIssueCode();
        }
        return "";
    }

    /**
     * Darkens the pages behind the overlay.
     */
    protected void enableMask() {
        if (rootLayout != null) {
            rootLayout.setForeground(new android.graphics.drawable.ColorDrawable(0x66000000));
        }
    }

    protected void showOverlay() {
        overlayVisible = true;
        enableMask();
    }

    protected void hideOverlay(boolean shouldLockUnlockOrientation) {
        overlayVisible = false;
        if (rootLayout != null) {
            rootLayout.setForeground(null);
        }
        if (shouldLockUnlockOrientation && !rotationLocked) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    public void lockScreenRotation() {
        rotationLocked = true;
        int orientation = getResources().getConfiguration().orientation;
        setRequestedOrientation(orientation == Configuration.ORIENTATION_LANDSCAPE
                ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

    protected void setupLockButton() {
        rotationLocked = false;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /**
     * Called when a page becomes the visible one.
     */
    protected void onPageActive(int position) {
        currentPage = toPageIndex(position);
    }

    /**
     * An in-app purchase made from the reader; the base reader has none.
     */
    public void onInAppPurchase(String skuType, String productId, String valueToSum, String currency) {
    }

    private int toPagerIndex(int pageIndex) {
        if (forceRtl && viewer != null) {
            return viewer.getPages().size() - 1 - pageIndex;
        }
        return pageIndex;
    }

    private int toPageIndex(int pagerIndex) {
        return toPagerIndex(pagerIndex);
    }

    // PageViewListener

    @Override
    public String getPageText(String format, PageInfo pageData) {
        return String.format(format, pageData.getPresentationPageIndex() + 1, viewer.getPages().size());
    }

    @Override
    public void onBlockPanel(BlockPanelView blockPanelView) {
    }

    @Override
    public void onPageChanged(int index) {
        currentPage = toPageIndex(index);
    }

    @Override
    public View createPageView(int i, ScrollPager.PageEdgeListener pageEdgeListener) {
        return viewFactory.createView(false, false, false, pageEventListener, pageEdgeListener);
    }

    @Override
    public View bindPageView(View cachedView, int position, ViewStage stage) {
        BlockPanelView panel = (BlockPanelView) cachedView;
        List<PageInfo> pages = viewer.getPages();
        int pageIndex = toPageIndex(position);
        if (pageIndex >= 0 && pageIndex < pages.size()) {
            PageInfo page = pages.get(pageIndex);
            ObBaseRenderView renderView = panel.getRenderView();
            if (!renderView.setPage(page) && renderView instanceof ObPDFView) {
                PListInfo info = viewer.getInfo();
                ((ObPDFView) renderView).setPDFViewInfo(page, info != null ? info.getPage(page.getSourcePageIndex()) : null);
            }
        }
        panel.getRenderView().setViewState(this, stage);
        if (stage == ViewStage.Active) {
            onPageActive(position);
        }
        return panel;
    }

    // GestureListener

    @Override
    public void onTouch(MotionEvent event) {
    }

    @Override
    public void onPageTapped(PanZoomState state, PageInfo pageInfo) {
        if (overlayVisible) {
            hideOverlay(true);
        } else {
            showOverlay();
        }
    }

    @Override
    public void onScrollEnd() {
    }

    // PageNavListener and IndexListener

    @Override
    public void onPageSelected(int pageIndex) {
        currentPage = pageIndex;
    }

    @Override
    public void onIndex(int index) {
    }

    // WidgetActionListener

    @Override
    public void onTap(float x, float y) {
        onPageTapped(null, null);
    }

    @Override
    public void onWidgetTap(float x, float y) {
        onPageTapped(null, null);
    }

    @Override
    public void onBackgroundClick() {
        onPageTapped(null, null);
    }

    @Override
    public void onBorderClick() {
    }

    @Override
    public void onPrevClicked() {
        pager.setCurrentItem(pager.getCurrentItem() - 1);
    }

    @Override
    public void onNextClicked() {
        pager.setCurrentItem(pager.getCurrentItem() + 1);
    }

    @Override
    public void onReloadClicked() {
        pager.resetPage(pager.getCurrentItem());
    }

    @Override
    public void onCloseClicked() {
        finish();
    }

    @Override
    public void onLayoutReady() {
    }

    @Override
    public void onPagesReady() {
    }

    @Override
    public void onPageLayoutChanged() {
    }

    @Override
    public void onUrlLink(UrlLink link) {
        openUrl(link);
    }

    @Override
    public void onEmailLink(EmailLink link) {
        sendEmail(link);
    }

    @Override
    public void onPageLink(String pageName) {
        openPage(pageName);
    }

    @Override
    public void openPage(String pageName) {
        List<PageInfo> pages = viewer.getPages();
        for (int i = 0; i < pages.size(); i++) {
            if (pageName != null && pageName.equals(pages.get(i).getPageName())) {
                pager.setCurrentItem(toPagerIndex(i));
                return;
            }
        }
    }

    @Override
    public void openUrl(UrlLink link) {
        if (link != null && link.getTargetUrl() != null) {
            startActivity(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(link.getTargetUrl())));
        }
    }

    @Override
    public void sendEmail(EmailLink link) {
        if (link != null && link.getReipient() != null) {
            Intent intent = new Intent(Intent.ACTION_SENDTO, android.net.Uri.parse("mailto:" + link.getReipient()));
            intent.putExtra(Intent.EXTRA_SUBJECT, link.getSubject());
            intent.putExtra(Intent.EXTRA_TEXT, link.getBody());
            startActivity(intent);
        }
    }

    @Override
    public void playAudio(AudioPlayer player, PageInfo pageInfo) {
        View current = pager.findViewWithTag(pager.getCurrentItem());
        if (current instanceof BlockPanelView) {
            ((BlockPanelView) current).playAudio(player, pageInfo);
        }
    }

    @Override
    public void playVideo(File videoFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(android.net.Uri.fromFile(videoFile), "video/*");
        startActivity(intent);
    }

    @Override
    public void showSlideshow(SlideshowButton button, PageInfo pageInfo) {
        new SlideshowPopupView(this, button, pageInfo).show();
    }

    @Override
    public void postTask(Runnable task) {
        if (pager != null) {
            pager.post(task);
        }
    }
}
