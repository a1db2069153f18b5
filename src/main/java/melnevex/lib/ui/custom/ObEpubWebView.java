package melnevex.lib.ui.custom;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.webkit.WebView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

import app.support.TaggedLog;
import melnevex.lib.DisplayUtils;
import melnevex.lib.data.BookMarkEpubInfo;
import melnevex.lib.ui.EPUBActivity;
import melnevex.lib.ui.EpubImageViewer;
import melnevex.lib.ui.interactive.JavaScriptInterface;
import melnevex.lib.ui.progress.ReaderEventListener;
import melnevex.lib.ui.progress.ReaderMessageListener;

/**
 * A web view that lays out EPUB content as horizontally scrolled pages
 */
public class ObEpubWebView extends WebView implements View.OnClickListener {

    /**
     * Constants
     */
    public static final int SINGLE_PAGE_MODE = 0;
    /**
     * DOUBLE_PAGE_MODE is 2, not 1; code compares pageMode against these constants, so a new mode
     * needs a value distinct from both.
     */
    public static final int DOUBLE_PAGE_MODE = 2;
    private static final String LOG_TAG = "ObEpubWebView";
    private static final String SCROLL_X_PROPERTY = "scrollX";
    /**
     * Debugging
     */
    private static final String TAG = "ObEpubWebView";
    /**
     * Paging Values
     */
    private BookMarkEpubInfo bookmarkInfo;
    /**
     * Pages are counted from 1 in getCurrentPage, while pendingPage holds a zero-based index that
     * is multiplied by pageWidth to get a scroll x.
     */
    private int pageCount, previousPage, targetPage, pageWidth, pageHeightCache, pageWidthCache, pendingPage, pageMode;
    /**
     * Clamp window for scrollX used by updateScrollPosition; minOffset == maxOffset pins the view
     * to one page, e.g. page index 3 at width 720 pins x to 2160.
     */
    private float maxOffset, minOffset;
    public boolean isPageTurning = false;
    /**
     * Scrolling Behavior
     */
    private boolean scrollForwarding = true, lockPage, lockSinglePage, pendingScroll;
    /**
     * TTS
     */
    private TextToSpeech textToSpeech;
    private boolean pendingPageJump;

    /**
     * Layouting
     */
    private String backgroundColor = "black";
    private boolean sizeInitialized;
    private String baseDirectory;
    private boolean bookmarkPending;
    private boolean zoomedIn;
    /**
     * Listener of events and callback
     */
    private EPUBActivity.ReaderUiListener uiReadyListener;
    private ReaderEventListener contentCallback = new ReaderMessageListener() {

        @Override
        public void onRetry(int totalPages) {
            // Keep the old count before replacing it, so detectScrollPosition can map a pending
            // page from the old pagination onto the new one.
            previousPage = pageCount;
            pageCount = totalPages;
            // A bookmark requested with smooth scrolling is resolved here, once the new page count
            // is known, because its page index depends on pageCount.
            if (bookmarkPending) {
                pendingPage = bookmarkInfo.getCurrentIndexPage(pageCount);
                bookmarkPending = false;
            }
            // Entering a chapter forward starts at page 1; entering it backward starts at its last
            // page.
            if (scrollForwarding) {
                targetPage = 1;
                uiReadyListener.saveDisplayBookmark();
            } else {
                targetPage = pageCount;
            }
        }

        @Override
        public void onMessage(String message) {
            if (context instanceof EPUBActivity) {
                Toast.makeText(context, "planText", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, "this context not epubactivity", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onRangeChanged(int x, int y) {
            System.out.println("contentWidth Listener");
            TaggedLog.debug("contentwidth", "cw=" + x + " , htmlw=" + y);
            // A new content range invalidates the old clamp window, so the offsets return to zero
            // until a page is chosen again.
            scrollOriginX = 0;
            scrollOriginY = 0;
            minOffset = maxOffset = 0;
        }

        @Override
        public void onWarning(String path) {
            // The path comes from page script; it is resolved against the book directory and, when
            // that directory is known, must stay inside it or the viewer is not opened.
            File file = new File(baseDirectory, path);
            if (baseDirectory != null && !baseDirectory.isEmpty()
                    && !isInsideDirectory(new File(baseDirectory), file)) {
                return;
            }
            Intent intent = new Intent(getContext(), EpubImageViewer.class);
            intent.putExtra("key_path", file.getPath());
            getContext().startActivity(intent);
        }

        @Override
        public void onProgress(int percentage) {
            if (uiReadyListener != null) {
                uiReadyListener.onHeaderDetected(percentage);
            }
        }

        @Override
        public void onInfo(String message) {

        }

        @Override
        public void onFinish() {
            uiReadyListener.onContentLoading();
        }

        @Override
        public void onError(String message) {
            uiReadyListener.onHrefChanged(message);
        }

        @Override
        public void onTitleSet(String title) {
            backgroundColor = title;
        }
    };
    /**
     * Interactive
     */
    private boolean isEdgeNotify;

    int scrollOriginX = 0;
    int scrollOriginY = 0;
    private Context context;
    private boolean isShouldFling;
    private boolean isSingleTap;
    private int flingSpeed = 3000;


    public ObEpubWebView(Context context) {
        super(context);
        // Setup the variables
        this.context = context;
        addJsInterface();
        this.setOnClickListener(this);

    }

    public ObEpubWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        addJsInterface();
        this.setOnClickListener(this);
    }

    public ObEpubWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        addJsInterface();
        this.setOnClickListener(this);
    }

    /**
     * Compares canonical paths so that ".." segments and symlinks cannot leave the directory; the
     * separator suffix stops "/a/book" from matching "/a/bookX". Any I/O failure counts as
     * outside.
     */
    private static boolean isInsideDirectory(File directory, File file) {
        try {
            String dirPath = directory.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
            return filePath.equals(dirPath) || filePath.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Get the maximum scroll position based on current page number
     *
     * @return maximum scrolling position of current page
     */
    private int getMaxScrollX() {
        // Right edge of the current page, e.g. page 2 at width 720 gives 1440.
        return getCurrentPage() * pageWidth;
    }

    /**
     * Get minimum possible scroll value for current position
     *
     * @return minimum scrolling position of current page
     */
    private int getMinScrollX() {
        // Left edge of the current page, e.g. page 2 at width 720 gives 720.
        return (getCurrentPage() - 1) * pageWidth;
    }

    private float getMaxOffset() {
        return maxOffset;
    }

    private float getMinOffset() {
        return minOffset;
    }

    /**
     * Compute the scroll position of the page, keeping it within the current offsets
     */
    private void updateScrollPosition() {
        // While locked, the window follows the current page and no scroll is computed, so the view
        // stays put.
        if (lockPage) {
            setMinMaxOffset();
        } else if (isPageTurning || pendingPageJump || pendingScroll) {
            setLockPage(false);
            super.computeScroll();
        } else {
            // Fix to support earlier API
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                // On older platforms the base scroll must run before clamping, or fling motion
                // would not advance.
                super.computeScroll();
            }

            // Process scroll positioning
            int currentScrollX = getScrollX();

            // Overshooting past the window snaps back to its edge and ends any fling.
            if (currentScrollX > getMaxOffset()) {
                int xx = (int) getMaxOffset();
                scrollTo(xx, 0);
                if (uiReadyListener != null) {
                    uiReadyListener.onWebViewLoaded();
                }
                isShouldFling = false;
            } else if (currentScrollX < getMinOffset()) {
                scrollTo((int) getMinOffset(), 0);
                if (uiReadyListener != null) {
                    uiReadyListener.onWebViewLoaded();
                }
                isShouldFling = false;
            } else {
                // Default - middle condition
                if (currentScrollX == getMinScrollX() || currentScrollX == getMaxScrollX()) {
                    if (getCurrentPage() < pageCount) {
                        if (uiReadyListener != null) {
                            uiReadyListener.onWebViewLoaded();
                        }
                    } else {
                        if (uiReadyListener != null) {
                            uiReadyListener.onLastPageReached();
                        }
                    }
                    isShouldFling = false;
                } else {
                    if (isLastPage()) {
                        if (isEdgeNotify) {
                            if (uiReadyListener != null) {
                                uiReadyListener.onLastPageReached();
                            }
                        }
                        // Between boundaries the base scroll continues the motion; the last page
                        // may also raise an edge notice when enabled.
                        super.computeScroll();
                    } else {
                        super.computeScroll();
                    }
                }
            }
        }
    }

    /**
     * Compute flinging speed based on current screen
     */
    private void computeFlingSpeed(int screenWidth) {
        // The screenWidth argument is not used; speed always comes from the device screen width,
        // scaled and times 6.
        flingSpeed = DisplayUtils.scaleForScreen(DisplayUtils.getScreenWidth(context), context) * 6;
    }

    /**
     * Attempt to navigate to next chapter if scroll offset reaches the end of the range
     *
     * @return true if the end of the range is reached
     */
    private boolean tryNextPage() {
        // Get the values
        int currentScrollOffset = this.computeHorizontalScrollOffset();
        int currentScrollExtent = this.computeHorizontalScrollExtent();
        int currentScrollRange = this.computeHorizontalScrollRange();

        // A 50 px slack treats being within 50 px of the end as the end, so a last page that is
        // slightly short still turns the chapter.
        if (currentScrollOffset >= (currentScrollRange - currentScrollExtent - 50)) {
            // mark as special condition
            if (uiReadyListener != null) {
                System.out.println("nextpage");
                // Set before goNextChapter so that updateScrollPosition skips clamping while the
                // next chapter loads; clearPageTurning resets it.
                isPageTurning = true;
                uiReadyListener.goNextChapter();
            }
            return true;
        }

        // Return back the result
        return false;
    }

    /**
     * Attempt to load previous chapter when at the start of the content
     *
     * @return true if the start of the content is reached
     */
    private boolean tryPreviousPage() {

        // Evaluate the special call
        int scrollPosition = this.computeHorizontalScrollOffset();

        // Go to previous chapter if necessary
        if (scrollPosition <= 0) {
            if (uiReadyListener != null) {
                isPageTurning = true;
                uiReadyListener.goPreviousChapter();
            }

            return true;
        }

        // Return back the result
        return false;
    }

    /**
     * Update the page mode of the layouting, which will cause the content to be shown in either one of the two modes
     *
     * @param width  current width of the screen
     * @param height current height of the screen
     */
    private void updatePageMode(int width, int height) {
        // Landscape shows two pages unless single-page mode is locked.
        if (width > height && !lockSinglePage) {
            pageMode = DOUBLE_PAGE_MODE;
        } else {
            pageMode = SINGLE_PAGE_MODE;
        }
    }

    /**
     * Add javascript interface to the web view
     */
    private void addJsInterface() {
        // The callback object is registered in the constructor, so contentCallback must already be
        // initialised by the field initialiser, which runs before the constructor body.
        JavaScriptInterface callbackInterface = new JavaScriptInterface(this, contentCallback);
        this.addJavascriptInterface(callbackInterface, "ookbeeinterface");
    }

    /**
     * Obtain the page width, and adjust it if currently on landscape mode screen
     *
     * @return current width size used to draw on screen
     */
    public int getPageWidth() {
        int screen = DisplayUtils.getScreenWidth(context);
        if (isDoublePageMode()) {
            // In two-page mode each page is half the screen, e.g. 1280 gives 640.
            return screen / 2;
        } else {
            return screen;
        }
    }

    /**
     * @return the current page number, or 0 if the page width is not known yet
     */
    public int getCurrentPage() {
        // Value of current page
        int currentPage;

        // Default value
        currentPage = 0;

        try {
            // Integer division floors to the page under the left edge; a pageWidth of 0 before
            // sizing throws and yields 0.
            currentPage = (getScrollX() / pageWidth) + 1;
        } catch (ArithmeticException e) {
            currentPage = 0;
        }

        // Return the value
        return currentPage;
    }

    public int getTargetPage() {
        return targetPage;
    }

    public int getFlingSpeed() {
        return flingSpeed;
    }

    /**
     * @return the pageCount
     */
    public int getPageCount() {
        return pageCount;
    }

    /**
     * Obtain the background color
     *
     * @return the backgroundColor
     */
    public String getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * Set the page the scroll view will go to
     *
     * @param page   the target page
     * @param smooth
     */
    public void setPage(int page, boolean smooth) {
        // Callers pass a 1-based page; it is converted to an index and clamped at 0, though
        // targetPage keeps the unclamped value.
        int target = page - 1;
        targetPage = target;

        if (target < 0) {
            target = 0;
        }
        if (smooth) {
            // With smooth, the jump is deferred: detectScrollPosition later scrolls to pendingPage
            // and saves the bookmark.
            computeScroll();
            pendingScroll = true;
            pendingPage = target;
        } else {
            int w = target * pageWidth;
            // Pinning both offsets to the target stops the clamp from pulling the view back.
            maxOffset = minOffset = w;
            scrollTo(w, 0);
        }
    }

    public void restoreScrollPosition(int targetPage, int previousPage) {
        this.previousPage = previousPage;
        pendingPage = targetPage;
        pendingPageJump = true;
        this.computeScroll();
    }

    public void goToBookmark(BookMarkEpubInfo bookMarkEpubInfo, boolean smooth) {
        bookmarkInfo = bookMarkEpubInfo;
        if (smooth) {
            computeScroll();
            pendingScroll = true;
            bookmarkPending = true;
        } else {
            // Immediate jump; the page index is worked out from the current page count.
            int w = bookMarkEpubInfo.getCurrentIndexPage(pageCount) * pageWidth;
            scrollTo(w, 0);
            setMinMaxOffset();
        }
        uiReadyListener.showBookmarkIfPresent();
    }

    protected void handleComputeScroll() {
        updateScrollPosition();
    }

    public void rememberPosition() {
        // Stores the zero-based index of the page under the left edge so that it can be restored
        // after relayout.
        int page = getScrollX() / pageWidth;
        pendingPage = page;
        pendingPageJump = true;
        computeScroll();
    }

    public boolean isTwoPageLayout() {
        return pageMode == DOUBLE_PAGE_MODE;
    }

    public boolean isDoublePageMode() {
        return pageMode == DOUBLE_PAGE_MODE;
    }

    public boolean isLockSinglePage() {
        return lockSinglePage;
    }

    /**
     * @param isShouldFling
     */
    public void setShouldFling(boolean isShouldFling) {
        this.isShouldFling = isShouldFling;
        TaggedLog.info(LOG_TAG, "isShouldFling " + " " + isShouldFling);
    }

    public void setEdgeNotify(boolean isEdgeNotify) {
        this.isEdgeNotify = isEdgeNotify;
    }

    public boolean isLastPage() {
        // True one page before the count, e.g. page 9 of 10.
        boolean isLast = getCurrentPage() == getPageCount() - 1;
        return isLast;
    }

    /**
     * Attempt to fling the page to next page
     */
    public void flingNext() {
        if (tryNextPage()) {
            return;
        }
        // Widen the window by one page so the fling can pass the old right edge.
        this.maxOffset += pageWidth;
        super.flingScroll(flingSpeed, 0);
    }

    /**
     * Attempt to fling the page backward
     */
    public void flingPrevious() {
        if (tryPreviousPage()) {
            return;
        }
        // Shift the window back by one page, using the old minOffset as the new right edge.
        this.maxOffset = minOffset;
        this.minOffset = maxOffset - pageWidth;
        animateToPrevious(false);
    }

    /**
     * Toggle the zoom of the view
     */
    public void toggleZoom() {
        // Evaluate to toggle
        if (zoomedIn)
            zoomOut();
        else
            zoomIn();
    }

    @Override
    public void computeScroll() {
        // All scroll ticks go through updateScrollPosition, which may call the base computeScroll.
        handleComputeScroll();
    }

    protected void superComputeScroll() {
        super.computeScroll();
    }

    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        File basePath = new File(baseUrl);
        // Kept for onWarning, which limits image paths to this directory.
        baseDirectory = basePath.getPath();
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Initialize the paging once, when the first usable size is known
        if (w > 0 && uiReadyListener != null && !sizeInitialized) {
            // Proceed to update the mode first
            updatePageMode(w, h);

            uiReadyListener.onContentLoading();

            // The page width follows the view width
            pageWidth = w;
            computeFlingSpeed(w);

            sizeInitialized = true;
        }
    }

    public void snapToNext() {
        if (tryNextPage()) {
            return;
        }
        scrollTo(getMaxScrollX(), 0);
        setMinMaxOffset();
    }

    public void snapToPrevious() {
        if (tryPreviousPage()) {
            return;
        }
        // Goes one page before the current page's left edge.
        scrollTo(getMinScrollX() - pageWidth, 0);
        setMinMaxOffset();
    }

    public void detectScrollPosition() {
        if (pendingPageJump) {
            // Pending jumps take priority over pending smooth scrolls, and both take priority over
            // the backward-entry positioning.
            int target = DisplayUtils.resolvePage(pendingPage, previousPage);
            int newPage = DisplayUtils.clampPage(target, getPageCount());
            maxOffset = pageWidth * newPage;
            minOffset = pageWidth * newPage;
            scrollTo(pageWidth * newPage, 0);
            uiReadyListener.saveDisplayBookmark();
            pendingPageJump = false;
        } else if (pendingScroll) {
            int w = pageWidth * pendingPage;
            maxOffset = w;
            minOffset = maxOffset;
            scrollTo(w, 0);
            pendingScroll = false;
            uiReadyListener.saveDisplayBookmark();
        } else if (!scrollForwarding) {
            System.out.println("detectScroll Position Listener");
            // Backward chapter entry lands on the last page, e.g. 10 pages at 720 gives 6480;
            // forward mode is then restored.
            maxOffset = pageWidth * (pageCount - 1);
            minOffset = maxOffset;
            scrollTo((int) maxOffset, 0);
            uiReadyListener.saveDisplayBookmark();
            computeScroll();
            scrollForwarding = true;
        }
    }

    /**
     * Vertical Lock while scrolling
     *
     * @return true to keep the vertical scroll position at 0
     */
    protected boolean shouldLockVertical() {
        return true;
    }

    /**
     * Scrolls horizontally, keeping y at 0 while the vertical lock is on
     */
    @Override
    public final void scrollTo(int x, int y) {
        if (shouldLockVertical()) {
            // The final override forces every scroll to stay on row 0, so the content scrolls only
            // horizontally.
            y = 0;
        }
        super.scrollTo(x, y);
    }

    public void setFlingSpeed(float velocity) {
        flingSpeed = (int) velocity;
    }

    /**
     * @param tag
     */
    public void setIsSingletap(boolean tag) {
        this.isSingleTap = tag;
    }

    /**
     * @param lockPage
     */
    public void setLockPage(boolean lockPage) {
        this.lockPage = lockPage;
    }

    /**
     * Set whether the single page mode is locked, which means whether the page mode is should be shown in either one of the two
     *
     * @param state
     */
    public void setLockSinglePage(boolean state) {
        lockSinglePage = state;
        updatePageMode(getWidth(), getHeight());
    }

    /**
     * Set the offset to original based on current position
     */
    public void setMinMaxOffset() {
        setTempMaxOffset(false);
        setTempMinOffset(false);
    }

    /**
     * Set that scrollbar is forwarding
     *
     * @param forwarding
     */
    public void setScrollForwarding(boolean forwarding) {
        scrollForwarding = forwarding;
    }

    /**
     * Set the temporary max offset
     *
     * @param flag
     */
    public void setTempMaxOffset(boolean flag) {
        if (flag) {
            // The true flag bounds the window by pendingPage rather than by the current scroll.
            maxOffset = pageWidth * (pendingPage + 1);
        } else {
            maxOffset = getMaxScrollX();
        }
    }

    /**
     * @param flag
     */
    public void setTempMinOffset(boolean flag) {
        if (flag) {
            minOffset = pageWidth * pendingPage;
        } else {
            minOffset = getMinScrollX();
        }
    }

    /**
     * Set the listener of WebView
     *
     * @param uiListener
     */
    public void setUIReadyListener(EPUBActivity.ReaderUiListener uiListener) {
        uiReadyListener = uiListener;
    }

    public void clearPageTurning() {
        isPageTurning = false;
    }

    public void scrollToNext() {
        if (tryNextPage()) {
            return;
        }
        animateToNext(false);
    }

    /**
     * @param isSilent
     */
    public void animateToNext(boolean isSilent) {
        if (isSilent) {
            scrollToPrevious();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Rounds up to the next page boundary, e.g. x = 1000 at width 720 goes to 1440;
                // from an exact boundary it moves a full page.
                int xx = getScrollX() + (pageWidth - (getScrollX() % pageWidth));
                TaggedLog.debug("ObEpubWebView", "" + xx);
                ObjectAnimator ani = ObjectAnimator.ofInt(this, SCROLL_X_PROPERTY, getScrollX(), xx);
                ani.setInterpolator(new LinearInterpolator(context, null));
                ani.setDuration(200);
                ani.start();
            } else {
                postDelayed(new Runnable() {
                    public void run() {
                        flingScroll(flingSpeed, 0);
                    }
                }, 0);
            }
        }
    }

    public void scrollToPrevious() {
        if (tryPreviousPage()) {
            return;
        }
        animateToPrevious(false);
    }

    public void animateToPrevious(boolean isSilent) {
        if (isSilent) {
            scrollToNext();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Goes to the current page's left edge, e.g. 1000 goes to 720; from an exact
                // boundary it moves back a full page.
                int rem = getScrollX() % pageWidth;
                int xx = getScrollX() - (rem == 0 ? pageWidth : rem);
                TaggedLog.debug("ObEpubWebView", "" + xx);
                ObjectAnimator ani = ObjectAnimator.ofInt(this, SCROLL_X_PROPERTY, getScrollX(), xx);
                ani.setInterpolator(new LinearInterpolator(context, null));
                ani.setDuration(200);
                ani.start();
            } else {
                postDelayed(new Runnable() {
                    public void run() {
                        flingScroll(-flingSpeed, 0);
                    }
                }, 0);
            }
        }
    }

    public void restoreOffset() {
        scrollTo((int) maxOffset, 0);
    }

    @Override
    public boolean zoomIn() {
        zoomedIn = true;
        return super.zoomIn();
    }

    @Override
    public boolean zoomOut() {
        zoomedIn = false;
        return super.zoomOut();
    }

    @Override
    protected int computeVerticalScrollOffset() {
        return 0;
    }

    @Override
    protected int computeVerticalScrollRange() {
        return 0;
    }

    @Override
    protected int computeVerticalScrollExtent() {
        return 0;
    }

    @Override
    public void onClick(View v) {
    }
}
