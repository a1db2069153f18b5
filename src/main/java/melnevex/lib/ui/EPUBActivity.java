/*
 * Renders an EPUB book one spine item at a time in a custom WebView, turning each chapter's stored
 * HTML into a paged layout by injecting CSS columns, wrapper divs and a script before loading it.
 * Control runs from onCreate, which checks the viewer's book and builds the UI, gestures,
 * bookmarks and saved position, to the header bar's first positive-height onSizeChanged, which
 * does the first chapter load once sizes are measured. After that, chapter jumps and theme, font,
 * size and phone page-mode changes go through initEpubPage, with _currentEpubPage as the shared
 * spine index. The web view reports back through ReaderUiListener, which updates page labels,
 * restores position after recreation or a font change and shows the bookmark ribbon. For corporate
 * buffet items a countdown re-checks access with the server, and in read-online mode a handler
 * extends the borrow every four minutes and returns the item on back.
 */
package melnevex.lib.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.io.File;
import java.util.Date;
import java.util.List;

import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.domain.Resource;
import nl.siegmann.epublib.domain.SpineReference;
import nl.siegmann.epublib.domain.TOCReference;

import melnevex.lib.AnalyticsApplication;
import melnevex.lib.AppResources;
import melnevex.lib.DisplayUtils;
import melnevex.lib.ShareAndFileUtils;
import melnevex.lib.ViewerController;
import melnevex.lib.analytic.ObAppCompatActivity;
import melnevex.lib.content.ContentFormat2;
import melnevex.lib.data.BookMarkEpubInfo;
import melnevex.lib.data.EpubBookmarkStore;
import melnevex.lib.data.EpubConfiguation;
import melnevex.lib.data.database.OrmUserLibraryDatabaseManager;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.device.StorageHelper;
import melnevex.lib.download.AppContext;
import melnevex.lib.ookbeeme.service.ErrorData;
import melnevex.lib.ookbeeme.service.JsonErrorSpiceRequest;
import melnevex.lib.ookbeeme.service.ResultCallback;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.account.permission.PermissionRest;
import melnevex.lib.runtime.permission.WriteSettingsPermission;
import melnevex.lib.app.AppConfig;
import melnevex.lib.storage.AppPreferences;
import melnevex.lib.storage.LibraryFileUtils;
import melnevex.lib.storage.SharedPreferenceUtils;
import melnevex.lib.storage.SharedPreferenceUtils.ReadingSettings;
import melnevex.lib.storage.SharedPreferenceUtils.ReadingSettings.ReadingTheme;
import melnevex.lib.ui.custom.ObEpubWebView;
import melnevex.lib.ui.dialog.DialogUtils;
import melnevex.lib.ui.dialog.PopupPanel;
import melnevex.lib.ui.dialog.TocDialog;
import melnevex.lib.ui.progress.ActionListener;
import melnevex.lib.ui.progress.EpubSource;
import melnevex.lib.ui.progress.FontChangeListener;
import melnevex.lib.ui.progress.ReaderState;
import melnevex.lib.ui.progress.ToggleListener;
import melnevex.lib.ui.reader.issue.IssueInfo;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;
import melnevex.lib.v3.ui.custom.AutoResizeTextView;

import app.auth.SessionManager;
import app.auth.api.AuthApi;
import app.auth.api.BorrowExtendResult;
import app.callback.VisibilityListener;
import app.library.data.LibraryMetaResponse;
import app.support.TaggedLog;

import org.apache.commons.lang3.time.DateUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends ObAppCompatActivity, overriding restoreCore and getGoogleAnalyticsScreenName and using
 * its getTracker for the timing, banner and screen events.
 */
public class EPUBActivity extends ObAppCompatActivity
{
    /**
     * True while the header and bottom bar overlay is shown. It starts true so that
     * initComponent's check hides the overlay once during setup; after that enableMask and
     * disableMask keep it in step with the overlay's visibility.
     */
    private boolean maskVisible = true;
    /**
     * Per-user directory for this issue's EPUB data, built from the issue code and the signed-in
     * user's id; bookmark.ob and savePoint.ob live here.
     */
    private File _appDir;
    /**
     * _contentDir is the "source" folder inside the intent's target folder and holds the chapter
     * files that loadDataFirstTime and initEpubPage decrypt.
     */
    private File _baseDir, _contentDir;
    private File _desDir;
    private ImageView imgviewBrightness;
    private RelativeLayout _bottombar;
    private RelativeLayout _headerbar;
    private TextView _textPageInfo;
    private TextView _txtDesBookName;
    private RelativeLayout _mask;
    private ImageView _btnLockScreen;
    private ImageView _btnBookmark;
    /**
     * Spine items in reading order, indexed by _currentEpubPage. It stays null until
     * loadDataFirstTime runs on the header's first layout, so code that runs earlier cannot rely
     * on it.
     */
    private List<SpineReference> listSpan;
    /**
     * Text zoom percentage last chosen by changeFontSize; a font size that method does not map
     * keeps the previous value.
     */
    private int zoomLevel = 100;
    private Book _book;
    private List<TOCReference> _listTableOfContent;
    private ProgressDialog _loadingContent;
    /**
     * Dialog ids shared by getDialog and onCreateDialog: 23 selects the loading spinner and 24 the
     * table-of-contents and bookmark dialog.
     */
    private static final int DIALOG_LOADING_CONTENT = 23;
    private static final int DIALOG_LOADING_TABLEOFCONTENT = 24;
    private static final String STATE_CURRENT_TOC_DIALOG = "current_toc";
    private static final String STATE_CURRENT_TAB_TOC_DIALOG = "current_tab_toc";
    private TocDialog _tableOfContent;
    private LinearLayout _layoutContent;
    private ObEpubWebView _webView;
    private ImageView _alphaBlingIconTop;
    private ImageView _alphaBlingIconBottom;
    private AlphaAnimation _alphaAnimationIn,_alphaAnimationOut;
    private TextView mTxtViewBottomPageNumber;
    private TextView mTxtviewMaskPagenumber;
    private TextView mTxtviewMaskChapter;
    /**
     * Flashes _alphaBlingIconBottom over the touched view. Returning false leaves the event
     * unconsumed, so the view's click listener still fires.
     */
    private View.OnTouchListener _onTouchIconBottomListener = new View.OnTouchListener()
    {
        @Override
        public boolean onTouch(View view,MotionEvent event)
        {
            blingIcon(_alphaBlingIconBottom,view,event);
            return false;
        }
    };
    /**
     * Works like the bottom listener but flashes the overlay inside the header bar. The header's
     * bookmark button, more button and bookmark icon share it.
     */
    private View.OnTouchListener _onTouchIconTopListener = new View.OnTouchListener()
    {
        @Override
        public boolean onTouch(View view,MotionEvent event)
        {
            blingIcon(_alphaBlingIconTop,view,event);
            return false;
        }
    };
    String[] popUpContents;
    private LinearLayout mLinearBottombar;
    private RelativeLayout mRelativePagenumberBottombar;
    private RelativeLayout mRelativeHeaderbar;
    private WindowManager.LayoutParams mWindowLayout;
    private SharedPreferences _setting;
    private int mTimeInSec;
    /**
     * Wall-clock start of the current visible session, in milliseconds. onCreate resets it to 0
     * and onStart sets it. Because it is static, every instance of this activity in the process
     * shares it.
     */
    private static long startTime;
    /**
     * Counts the page loads the WebViewClient finishes outside the chapter-link branch; being
     * static, it keeps counting across activity instances.
     */
    static int count;
    /**
     * Makes the header bar's onSizeChanged handler do its first-load work a single time, on the
     * first size change with a positive height.
     */
    private boolean detectedUI = false;
    private boolean detectedheader = false;
    /**
     * Horizontal tap thresholds in pixels. A tap left of _tapLeftZone or right of _tapRightZone
     * turns the page. They are computed once from the web view width: a width of 1080 gives 270
     * and 810.
     */
    private float _tapLeftZone;
    private float _tapRightZone;
    private float _x;
    private String mTAG = "EPUBActivity";
    /**
     * In-memory bookmarks for this book. initBookmark loads them from bookmark.ob, and
     * saveBookmark writes the whole list back after each add or remove and on stop.
     */
    private EpubBookmarkStore _bookmarkStore = new EpubBookmarkStore();
    private double _descriptionContentHeightNotScale;
    private double _descriptionContentHeight;
    /**
     * Index of the displayed spine item, which is a chapter file and not a screen page. Callers
     * that switch chapter assign this field before calling initEpubPage, because that method reads
     * it and not its own arguments.
     */
    private int _currentEpubPage = 0;
    /**
     * Number of spine items, refreshed on each chapter build; nextChapter stops at index
     * _maxEpubPages - 1.
     */
    private int _maxEpubPages;
    /**
     * Font size used for change detection. It starts at the web view's default font size and is
     * replaced by changeFontSize and by the restored instance state.
     */
    private int _currentFontSize;
    /**
     * Request manager for the permission, borrow-extend and return-book calls; onStart starts it
     * and onStop tells it to stop.
     */
    private JsonErrorSpiceRequest mSpiceManager = new JsonErrorSpiceRequest(
            JacksonSpringAndroidSpiceService.class);
    private IssueInfo _magazineIssueInfo;
    private TextView mTxtViewHeaderTitle;
    private TextView mTxtViewHeaderChapter;
    /**
     * Chapter title shown in the header and the mask; updateChapterNameByCurrentPosition keeps the
     * old value when the spine index is out of range.
     */
    private String mCurrentChapterName = "";
    /**
     * Records whether the TOC dialog's bookmark tab is selected and whether the dialog was open;
     * both go into the instance-state bundle and steer how the dialog reopens.
     */
    private boolean isCurrentBookmarkTab;
    private boolean isShowTocDialog;
    /**
     * Set from the intent's "tk" extra. It enables the borrow-extend loop while the window is
     * attached and the return-book flow on back.
     */
    private boolean isReadOnlineTk;
    /**
     * Countdown that re-checks content access for corporate buffet items. It is cancelled in
     * onPause and onDestroy, and before each access request.
     */
    private CountDownTimer checkAccessTimer;
    /**
     * Remaining time of checkAccessTimer, updated on every tick, so onStart and onResume can
     * restart the countdown where it stopped instead of from the full period.
     */
    private int milToFinish;
    /**
     * Viewer state taken from ViewerController in onCreate. It is also cast to EpubSource to get
     * the Book, so the current viewer must be an EpubSource for that cast to succeed.
     */
    private ReaderState mViewer;
    /**
     * Separates the first onStart, which starts the access timer from the stored
     * seconds-before-expiry, from later ones, which resume from milToFinish.
     */
    private boolean isStartTimer;
    /**
     * Bundle keys written by saveBundleOutstate and read back in onRestoreInstanceState.
     */
    private static final String STATE_EPUBPAGE = "currentEpubPage";
    private static final String STATE_FONT_SIZE = "font_size";
    private static final String STATE_CURRENT_PAGE_PROPORTION = "currentPageProportion";
    private static final String STATE_CURRENT_FONT_FAMILY = "font_family";
    /**
     * Reading position saved as a fraction of the chapter's page count, so it can be mapped onto a
     * different page count after recreation (orientation) or a font-family change (font).
     * retrieveInstanceState consumes both.
     */
    private float mProportionBeforeChangeOrientation = 0;
    private float mProportionBeforeChangeFont = 0;
    /**
     * Tell retrieveInstanceState which saved fraction to apply once the reloaded chapter knows its
     * page count. Orientation is checked first, and each flag is cleared after use.
     */
    private boolean mIsChangeOrientation = false;
    private boolean mIsChangeFontFamily = false;
    private boolean isNightMode = false;
    /**
     * Limits the viewing-time event to one per activity instance, even though tagViewed is reached
     * from both onBackPressed and onDestroy.
     */
    private boolean isSentTag = false;
    /**
     * SharedPreferences file holding the single-page lock flag and the viewing issue code.
     */
    private static final String SETTING_NAME = "epubSetting";
    public static final String KEY_JUSTSTART = "isJuststart";
    private static final String KEY_VIEWINGMAGAZINECODE = "viewingmagazineIssueCode";
    private static final String KEY_LOCKSINGLEPAGE = "isLockSinglePage";
    private static final String STATE_CURRENT_BRIGHTNESS = "current_brightness";
    public static final String FONT_ANGSIMA = "Angsima";
    public static final String FONT_BROMLILA = "Bromlila";
    public static final String FONT_CORADA = "Corada";

    //Change style head
    private static final int CSS_PADDING = 30;
    private static final int CSS_GAPWIDTH = 60;

    //check content
    private static int _checkIndex;
    /**
     * _checkIndex is the page to jump to and this flag requests the jump. checklastedPosition sets
     * both, and the header's first-layout handler consumes them. Both are static, so they outlive
     * a single activity instance; retrieveInstanceState reuses _checkIndex as well.
     */
    private static boolean _waitCheckLastedPoint = false;
    private static boolean _loadData = false;
    private static boolean _isextractInformation = false;
    private static int _rememberPageCount;
    private static int _checkPagCount;
    private ImageView mImgviewBooking;
    private TranslateAnimation mAnimMoveIn;
    private TranslateAnimation mAnimMoveOut;
    /**
     * Gesture detector built in onCreate. The listener installed by enableWebViewOnTouch feeds it
     * every web view touch.
     */
    private GestureDetector _ges;
    private GestureDetector.OnGestureListener mGestureListener;
    private boolean mIsBrightnessAuto;
    /**
     * System brightness and its auto or manual mode, captured in onCreate and written back in
     * onStop when WRITE_SETTINGS is granted.
     */
    private int mIntOnCreateBrightness = 0;
    /**
     * Brightness saved in the instance state and reapplied, to both the system setting and the
     * window, by retrieveInstanceState after recreation.
     */
    private Integer mIntCurrentBrightness;
    private static final int INVALID_PAGENUMBER = -1;
    /**
     * Generic CSS families written straight into the font-family rule; sans-serif is the default
     * when no family was restored.
     */
    private static final String FONT_SERIF = "serif";
    private static final String FONT_SANS_SERIF = "sans-serif";
    private static final String FONT_MONOSPACE = "monospace";
    /**
     * File names inside _appDir. bookmark.ob holds the bookmark JSON array and savePoint.ob holds
     * "chapter,page,pageCount"; both are written with writeEncryptedFile.
     */
    public static final String FILE_BOOKMARK = "bookmark.ob";
    public static final String FILE_SAVEPOINT = "savePoint.ob";
    private ImageView mImgviewColorMode;
    private int mCurrentThemeMode;
    /**
     * Font family written into the chapter CSS. It stays null until it is restored from the bundle
     * or defaulted to sans-serif in initBottombarButton.
     */
    private String mCurrentFontFamily;
    private TranslateAnimation _moveInAnimation;
    private TranslateAnimation _moveOutAnimation;
    /**
     * Header and bottom bar heights converted to dp each time a chapter is built. The CSS writes
     * these numbers as px for the column height and padding, and the header value is also passed
     * to the page script.
     */
    private int mIntMaskHeaderHeightDp = 0;
    private int mIntMaskBottomPagnumberHeightDp = 0;
    private SeekBar mSeekbarPageChanger;
    /**
     * Last chapter HTML built by initEpubPage and the file it came from. That file's parent
     * directory is the base URL for relative links and images.
     */
    private String mTempHTML;
    private File mTempTarget;
    private ImageView _btnBooking;
    /**
     * True while the bookmark ribbon is on screen; disableMask and checkBookmarkExist check it to
     * decide whether there is a ribbon to hide.
     */
    private boolean _isDisplayingBookmark;
    /**
     * Callbacks passed to the web view through setUIReadyListener. Through them the web view
     * drives chapter changes, page-label updates, position restore and the ribbon.
     */
    private ReaderUiListener _uiReadyListener = new ReaderUiListener()
    {
        @Override
        public void saveDisplayBookmark()
        {
            // Guards the index, because _currentEpubPage can sit past the spine end after an
            // unmatched link or TOC lookup.
            if (_currentEpubPage < listSpan.size())
            {
                _bookmarkStore.updateDisplayBookmark(_currentEpubPage,_webView.getPageCount(),listSpan.get(_currentEpubPage).getResource().getHref(),_currentFontSize);
            }
        }

        @Override
        public void showBookmarkIfPresent()
        {
            // Shows the ribbon only while the bar overlay is up and the store has a bookmark for
            // the web view's current page.
            if (maskVisible && !(_bookmarkStore.getCurrentBookmarkPage(_webView.getCurrentPage()) == null))
            {
                showBookingBookmark();
                _isDisplayingBookmark = true;
            }
        }

        @Override
        public void goPreviousChapter()
        {
            // Passes false, so stepping back across a chapter boundary from inside the web view
            // does not turn on scroll forwarding; the toolbar arrow passes true.
            previousChapter(false);
        }

        @Override
        public void onContentLoading()
        {

        }

        @Override
        public void onHrefChanged(String mDisplayingHref)
        {

        }

        @Override
        public void goNextChapter()
        {
            nextChapter();
        }

        @Override
        public void onWebViewLoaded()
        {
            // Runs after a chapter finishes loading. It refreshes the bottom label, which also
            // sends an analytics hit, and sizes the seek bar to the new page count. It then
            // applies any pending recreation or font restore and re-syncs the theme colors.
            updatePageTextview();
            mSeekbarPageChanger.setMax(_webView.getPageCount());
            retrieveInstanceState();
            retrieveCurrentThemeIcon();
        }

        @Override
        public void onLastPageReached()
        {
            // Shows "page N of N", with the page count in both places.
            updateToLastPageTextView();
        }

        @Override
        public void onHeaderDetected(int mIntHeaderHeight)
        {
            // One-shot flag; the reported height is not kept.
            if (detectedheader) return;
            detectedheader = true;
        }
    };

    /**
     * Flashes a highlight over a touched icon. On ACTION_DOWN the overlay becomes opaque, is laid
     * out on the touched view's exact bounds and fades in over 250 ms. On ACTION_UP or
     * ACTION_CANCEL it fades out and, with fill-after, stays invisible. Both animations are
     * created once and shared by the top and bottom overlays.
     */
    private void blingIcon(final ImageView imageView,final View view,MotionEvent event)
    {
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            if (_alphaAnimationIn == null)
            {
                _alphaAnimationIn = new AlphaAnimation(0,1.f);
                _alphaAnimationIn.setDuration(250);
            }
            imageView.setAlpha(255);
            imageView.layout(view.getLeft(),view.getTop(),view.getRight(),view.getBottom());
            imageView.setAnimation(_alphaAnimationIn);
        }
        else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP)
        {
            if (_alphaAnimationOut == null)
            {
                _alphaAnimationOut = new AlphaAnimation(1,0);
                _alphaAnimationOut.setFillAfter(true);
                _alphaAnimationOut.setAnimationListener(new Animation.AnimationListener()
                {
                    @Override
                    public void onAnimationStart(Animation animation)
                    {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation)
                    {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation)
                    {

                    }
                });
            }
            imageView.startAnimation(_alphaAnimationOut);
        }
    }

    private TextView mTxtviewMaskTitle;
    private int currentFile = 0;
    /**
     * Set by previousChapter. The header's first-layout handler opens the chapter's last page
     * while this is set, then clears it.
     */
    private boolean mIsPreviousChapter = false;

    private void checkData()
    {
        String genTAG = _setting.getString(KEY_VIEWINGMAGAZINECODE,"");

        genTAG.equals("");
    }

    /**
     * Restores the last reading position from savePoint.ob, which saveLatestPosition writes as
     * "chapter,page,pageCount". For "3,12,40" the spine index becomes 3 and _checkIndex becomes
     * 12, and _waitCheckLastedPoint asks the first layout to jump there. A missing file starts at
     * chapter 0. A null read or malformed text throws into the catch, which also starts at chapter
     * 0.
     */
    private void checklastedPosition()
    {
        File savePoint = new File(_appDir,FILE_SAVEPOINT);

        if (savePoint.exists())
        {
            byte[] bookmarkByte = ShareAndFileUtils.readFileDecrypted(savePoint,true);

            try
            {
                String[] chapterPage = new String(bookmarkByte).split(",");
                _currentEpubPage = Integer.parseInt(chapterPage[0]);
                _checkIndex = Integer.parseInt(chapterPage[1]);
                _checkPagCount = Integer.parseInt(chapterPage[0]);
                _waitCheckLastedPoint = true;
            } catch (Exception e)
            {
                e.printStackTrace();
                _currentEpubPage = 0;
                return;
            }
        }
        else _currentEpubPage = 0;
    }

    /**
     * Builds the reader chrome. It wires the bottom and header bar icons, looks up the mask
     * labels, creates the header RelativeLayout whose first layout triggers the first chapter
     * load, and adds the highlight overlays. initComponent must already have set _mask, _webView
     * and the bar layouts.
     */
    private void createFontButton()
    {
        initBottombarButton();
        initHeaderbarButton();
        mTxtviewMaskPagenumber = (TextView)findViewById( AppResources.ViewIds.txtMaskPageNumber);
        mTxtviewMaskTitle = (AutoResizeTextView)findViewById( AppResources.ViewIds.txtMaskTitle );
        mTxtviewMaskChapter = (AutoResizeTextView)findViewById( AppResources.ViewIds.txtMaskChapter );

        _btnLockScreen = new ImageButton(this);
        _btnLockScreen.setBackgroundColor(Color.TRANSPARENT);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;

        ImageButton btnMoreMain = new ImageButton(this);
        btnMoreMain.setImageResource(AppResources.DrawableIds.icMore);
        btnMoreMain.setBackgroundColor(Color.TRANSPARENT);

        _btnBookmark = new ImageButton(this);
        _btnBookmark.setImageResource(AppResources.DrawableIds.icBookmark);
        _btnBookmark.setBackgroundColor(Color.TRANSPARENT);

        _btnBooking = new ImageButton(this);
        _btnBooking.setImageResource(AppResources.DrawableIds.icBooking);
        _btnBooking.setScaleType(ImageView.ScaleType.FIT_CENTER);
        _btnBooking.setPadding(_btnBooking.getPaddingLeft(),0,_btnBooking.getPaddingRight(),0);
        _btnBooking.setBackgroundColor(Color.TRANSPARENT);

        _txtDesBookName = new TextView(this);
        _txtDesBookName.setText("Steve Job");
        _txtDesBookName.setTextColor(Color.WHITE);
        _txtDesBookName.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

        // The header's first size change with a positive height is the earliest point where the
        // web view width and the bar heights are measured. The tap zones and the first chapter
        // load therefore happen here, once, guarded by detectedUI.
        _headerbar = new RelativeLayout(this)
        {
            @Override
            protected void onSizeChanged(int w,int h,int oldw,int oldh)
            {
                super.onSizeChanged(w,h,oldw,oldh);
                if (h <= 0) return;
                if (detectedUI) return;
                detectedUI = true;

                _tapLeftZone = (float)(_webView.getWidth() * 0.25);
                _tapRightZone = _webView.getWidth() - _tapLeftZone;

                // Besides starting the first load, this fills listSpan and _listTableOfContent,
                // which updateChapterNameByCurrentPosition below reads.
                loadDataFirstTime();
                // Jumps to the page restored by checklastedPosition, then clears the request.
                if (_waitCheckLastedPoint)
                {
                    _webView.setPage(_checkIndex,true);
                    _waitCheckLastedPoint = false;
                }
                // After a backward chapter change, the target is the chapter's last page.
                if (mIsPreviousChapter)
                {
                    _webView.setPage(_webView.getPageCount(),true);
                    mIsPreviousChapter = false;
                }
                // The book title fills both the mask title and the header title.
                mTxtviewMaskTitle.setText(_book.getTitle());
                mTxtViewHeaderTitle.setText(_book.getTitle());
                updateChapterNameByCurrentPosition();
            }
        };

        //button layout param
        RelativeLayout.LayoutParams leftBtnParam = new RelativeLayout.LayoutParams(-2,-2);
        leftBtnParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        btnMoreMain.setLayoutParams(leftBtnParam);

        RelativeLayout.LayoutParams bookMarkParam = new RelativeLayout.LayoutParams(-2,-2);
        bookMarkParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        bookMarkParam.addRule(RelativeLayout.CENTER_VERTICAL);
        _btnBookmark.setLayoutParams(bookMarkParam);

        //center text param
        RelativeLayout.LayoutParams titleParam = new RelativeLayout.LayoutParams(-1,-2);
        titleParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        _txtDesBookName.setLayoutParams(titleParam);

        //head bar param
        RelativeLayout.LayoutParams headerParam = new RelativeLayout.LayoutParams(-1,-2);
        _headerbar.setLayoutParams(headerParam);

        // The header bar is a child of the mask overlay, so it is shown and hidden together with
        // the mask.
        _mask.addView(_headerbar);

        _bottombar = new RelativeLayout(this);

        //button layout param
        RelativeLayout.LayoutParams rightBtnParam = new RelativeLayout.LayoutParams(-2,-2);
        rightBtnParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        RelativeLayout.LayoutParams lockScreenParam = new RelativeLayout.LayoutParams(-2,-2);
        _btnLockScreen.setLayoutParams(lockScreenParam);

        RelativeLayout.LayoutParams pageInfoParam = new RelativeLayout.LayoutParams(-2,-2);
        pageInfoParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        _textPageInfo.setLayoutParams(pageInfoParam);

        RelativeLayout.LayoutParams bottomParam = new RelativeLayout.LayoutParams(-1,-2);
        bottomParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        _mask.addView(_bottombar);

        _btnLockScreen.setOnTouchListener(_onTouchIconBottomListener);
        btnMoreMain.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                DialogUtils.showDialog(EPUBActivity.this,getDialog(DIALOG_LOADING_TABLEOFCONTENT));
            }
        });
        _btnBookmark.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                addBookMark();
            }
        });
        _btnLockScreen.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                toggleLockSinglePage();
            }
        });

        // Both highlight overlays take their width and height from the double-page icon's
        // intrinsic size.
        Drawable tempLockPageIcon = getResources().getDrawable(AppResources.DrawableIds.icDoublePage);
        if (_alphaBlingIconBottom == null)
        {
            _alphaBlingIconBottom = new ImageView(getApplicationContext());
            _alphaBlingIconBottom.setLayoutParams(new RelativeLayout.LayoutParams(tempLockPageIcon.getIntrinsicWidth(),tempLockPageIcon.getIntrinsicHeight()));
            _alphaBlingIconBottom.setImageDrawable(getResources().getDrawable(AppResources.DrawableIds.icBling));
            _alphaBlingIconBottom.setScaleType(ImageView.ScaleType.FIT_CENTER);
            _alphaBlingIconBottom.setAlpha(0);
            _bottombar.addView(_alphaBlingIconBottom);
        }
        if (_alphaBlingIconTop == null)
        {
            _alphaBlingIconTop = new ImageView(getApplicationContext());
            _alphaBlingIconTop.setLayoutParams(new RelativeLayout.LayoutParams(tempLockPageIcon.getIntrinsicWidth(),tempLockPageIcon.getIntrinsicHeight()));
            _alphaBlingIconTop.setImageDrawable(getResources().getDrawable(AppResources.DrawableIds.icBling));
            _alphaBlingIconTop.setScaleType(ImageView.ScaleType.FIT_CENTER);
            _alphaBlingIconTop.setAlpha(0);
            _headerbar.addView(_alphaBlingIconTop);
        }
        _btnBookmark.setOnTouchListener(_onTouchIconTopListener);
        btnMoreMain.setOnTouchListener(_onTouchIconTopListener);

        //Position set for icon booking
        RelativeLayout.LayoutParams bookingParam = new RelativeLayout.LayoutParams(-2,-2);
        bookingParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        bookingParam.topMargin = -getResources().getDrawable(AppResources.DrawableIds.icBooking).getIntrinsicHeight();
    }

    /**
     * Hides the overlay. A showing bookmark ribbon is hidden first, then the mask fades out. The
     * bars stop being clickable, so taps in their area do not reach them while the mask is hidden.
     */
    private void disableMask()
    {
        if (_isDisplayingBookmark)
        {
            moveUpBookmark();
            dismissBookingBookmark();
        }
        _mask.startAnimation(AnimationUtils.loadAnimation(EPUBActivity.this,AppResources.Anim.maskFadeOut));
        _mask.setVisibility(View.INVISIBLE);
        mLinearBottombar.setClickable(false);
        mRelativeHeaderbar.setClickable(false);
        mRelativePagenumberBottombar.setClickable(false);
        maskVisible = false;
    }

    /**
     * Slides the ribbon up by its own height over 250 ms. The animation is built once, so its
     * distance is the ribbon height at the first call.
     */
    private void dismissBookingBookmark()
    {
        if (mAnimMoveOut == null)
        {
            mAnimMoveOut = new TranslateAnimation(0,0,0,-mImgviewBooking.getHeight());
            mAnimMoveOut.setDuration(250);
            mAnimMoveOut.setFillAfter(true);
        }

        mImgviewBooking.setVisibility(View.INVISIBLE);
        mImgviewBooking.startAnimation(mAnimMoveOut);
        _isDisplayingBookmark = false;
    }


    /**
     * Sets the layout and the fullscreen flag, then runs initComponent, looks up the bar labels
     * and calls createFontButton. The order matters: views exist only after setContentView, and
     * createFontButton adds children to the _mask that initComponent looks up.
     */
    private void doEpubAPI()
    {
        setContentView(AppResources.LayoutIds.activityEpub);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        initComponent();

        mTxtViewBottomPageNumber = (TextView)findViewById(AppResources.ViewIds.txtBottomPageNumber);
        mTxtViewHeaderTitle = (TextView)findViewById(AppResources.ViewIds.txtHeaderTitle);
        mTxtViewHeaderChapter = (TextView)findViewById(AppResources.ViewIds.txtHeaderChapter);

        createFontButton();
    }

    /**
     * Shows the overlay with the page label and the seek bar set to the web view's current page,
     * and makes the bars clickable again.
     */
    private void enableMask()
    {
        mTxtviewMaskPagenumber.setText(getResources().getString(AppResources.StringIds.pageLabel) + " " + _webView.getCurrentPage() + " "
                + getResources().getString(AppResources.StringIds.ofLabel) + " " + _webView.getPageCount());
        mSeekbarPageChanger.setProgress(_webView.getCurrentPage());
        _mask.setVisibility(View.VISIBLE);
        mLinearBottombar.setClickable(true);
        mRelativeHeaderbar.setClickable(true);
        mRelativePagenumberBottombar.setClickable(true);
        _mask.startAnimation(AnimationUtils.loadAnimation(EPUBActivity.this,AppResources.Anim.maskFadeIn));
        maskVisible = true;
    }

    /**
     * Returns the opening body tag with its attributes, from "<body" to the first ">" after it;
     * for <html><body class="x">… it returns <body class="x">. The html must contain "<body" for
     * the substring bounds to be valid.
     */
    private String findTagBody(String html)
    {
        int bodyStartIndex = html. indexOf("<body");
        int bodyEndIndex = html.indexOf(">",bodyStartIndex);

        return html.substring(bodyStartIndex,bodyEndIndex + 1);
    }

    /**
     * Linear search for the spine index whose resource href equals the argument exactly; it
     * returns -1 when no spine item matches.
     */
    private int findTocById(String mispellingToc)
    {
        boolean isFound = false;
        int cuurentPos = 0;
        while ( (!isFound) && cuurentPos < listSpan.size())
        {
            Resource res = listSpan.get(cuurentPos).getResource();
            String resourceHref = res.getHref();

            if (resourceHref.equals(mispellingToc)) return cuurentPos;
            cuurentPos++;
        }
        return -1;
    }

    /**
     * Shows an error toast and deletes epInfo.ob from the per-user issue directory. It then tries
     * to delete the grandparent of _contentDir, which is the target folder's parent since
     * _contentDir is target/source, and finishes. The directory lookup needs _magazineIssueInfo
     * and a signed-in session.
     */
    private void finishWithNoData()
    {
        Toast.makeText( getApplicationContext(),"EPub Unknown data, Please try again. ",Toast.LENGTH_LONG ).show();
        //Remove epInfo.

        File file = new File(LibraryFileUtils.getOrCreateFormatDir(ContentFormat2.Epub,_magazineIssueInfo.getIssueCode(),UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserIdText()),"epInfo.ob");
        file.delete();

        if (_contentDir != null && _contentDir.getParentFile() != null && _contentDir.getParentFile().getParentFile() != null)
        {
            _contentDir.getParentFile().getParentFile().delete();
        }
        finish();
    }

    /**
     * Builds the style block for a non-cover chapter. Content sits in div.textcontent, laid out as
     * CSS columns exactly PageSize px wide with no gap, so each column is one screen page and
     * scrolling by the page width turns pages. The column height is the screen height minus the
     * header, a 0.3-scaled share of the header and the bottom bar. Colors come from
     * EpubConfiguation's current mode.
     */
    private String getCssBody(int PageSize,boolean isNightMood)
    {
        final EpubConfiguation conf = EpubConfiguation.getInstant();
        String cssTag = "<style type=\"text/css\">";
        cssTag += srcCustomFont();
        cssTag += "html,div,p,span{ \n";
        cssTag += conf.getCssBackgroundColor() + "\n";
        cssTag += conf.getCssColor() + "\n";
        // !important overrides any font-family that the book's own CSS sets on html, div, p and
        // span.
        cssTag += "font-family : " + mCurrentFontFamily + " !important;\n} \n";
        cssTag += "#divlast { height: 0px;}";

        // Define attribute of content div.
        cssTag += "div.textcontent { \n" +
                "border : 0px; \n";

        int contentHeight = DisplayUtils.getScreenHeight( this );

        contentHeight -= mIntMaskHeaderHeightDp;
        contentHeight -= DisplayUtils.scaleValue(0.3F, mIntMaskHeaderHeightDp);
        contentHeight -= mIntMaskBottomPagnumberHeightDp;

        cssTag += "height : " + (contentHeight ) + "px; \n";
        cssTag += "margin : 0px; \n" +
                "text-align : justify; \n" +
                "-webkit-column-gap: 0; \n" +
                "-webkit-text-size-adjust: 100%; \n";

        cssTag += "-webkit-column-width: " + PageSize + "px; \n";
        // The top padding pushes text below the overlaid header plus the extra share, and the
        // bottom padding keeps it above the page-number bar.
        cssTag += "padding: " + (mIntMaskHeaderHeightDp + DisplayUtils.scaleValue(0.3F, mIntMaskHeaderHeightDp)) + "px 0px " + mIntMaskBottomPagnumberHeightDp + "px 0px}";

        // Images are capped to the column width and to 80% of its height, and are kept from
        // splitting across columns.
        cssTag += "img {\n" +
                "max-width: 100%; \n" +
                "max-height: 80%; \n" +
                "break-inside: avoid; \n" +
                "display: block; \n" +
                "margin-left: auto; \n" +
                "margin-right: auto; }\n";
        // Gives each page 30 px of horizontal padding, from CSS_PADDING.
        cssTag += "div.padlr { \n"
                + "padding : 0px " + EPUBActivity.CSS_PADDING + "px; }";

        cssTag += "#divlast { \n" +
                "height : 0px; \n" +
                "}";
        cssTag += "</style>";
        return cssTag;
    }

    /**
     * Uses the same column layout as getCssBody, but makes html a table and body a middle-aligned
     * table-cell so the cover content is centered vertically. Images also avoid column breaks and
     * keep their aspect ratio through height auto.
     */
    private String getCssCoverPage(int pagSize,boolean isNightMood)
    {
        final EpubConfiguation conf = EpubConfiguation.getInstant();
        String cssTag = "<style type=\"text/css\">";
        cssTag += srcCustomFont();
        cssTag += "html,div,p,span{ \n";
        cssTag += conf.getCssBackgroundColor() + "\n";
        cssTag += conf.getCssColor() + "\n";
        cssTag += "font-family : " + mCurrentFontFamily + " !important;\n} \n";
        cssTag += "#divlast { height: 0px;}";

        // Define attribute of content div.
        cssTag += "div.textcontent { \n" +
                "border : 0px; \n";

        int contentHeight = DisplayUtils.getScreenHeight( this );

        contentHeight -= mIntMaskHeaderHeightDp;
        contentHeight -= DisplayUtils.scaleValue(0.3F, mIntMaskHeaderHeightDp);
        contentHeight -= mIntMaskBottomPagnumberHeightDp;

        cssTag += "height : " + (contentHeight ) + "px; \n";
        cssTag += "margin : 0px; \n" +
                "text-align : justify; \n" +
                "-webkit-column-gap: 0; \n" +
                "-webkit-text-size-adjust: 100%; \n";

        cssTag += "-webkit-column-width: " + pagSize + "px; \n";

        DisplayMetrics dm = getResources().getDisplayMetrics();
        cssTag += "padding: " + (mIntMaskHeaderHeightDp + DisplayUtils.scaleValue(0.3F,mIntMaskHeaderHeightDp)) + "px 0px " + mIntMaskBottomPagnumberHeightDp + "px 0px}\n";

        cssTag += "html {\n" +
                "display: table; \n" +
                "}\n";
        cssTag += "body {\n" +
                "display: table-cell;\n" +
                "vertical-align: middle;";
        cssTag +=   "}";
        cssTag += "img {\n" +
                "max-width: 100%; \n" +
                "max-height: 80%; \n" +
                "display: block; \n" +
                "break-inside: avoid; \n" +
                "display: block; \n" +
                "-webkit-column-break-inside: avoid; \n" +
                "height: auto; \n" +
                " }\n";
        cssTag += "div.padlr { \n"
                + "padding : 0px " + EPUBActivity.CSS_PADDING + "px; }";

        cssTag += "#divlast { \n" +
                "height : 0px; \n" +
                "}";
        cssTag += "</style>";
        return cssTag;
    }

    /**
     * Returns the dialog for an id. The loading spinner is created once and reused. The TOC id
     * builds a new TocDialog on every call, colored by the stored reading theme, and as a side
     * effect switches EpubConfiguation to that theme. It returns null when the web view, spine,
     * current spine item, its resource or href, or the book is missing; unknown ids also return
     * null.
     */
    private Dialog getDialog(final int id)
    {
        Dialog dialog = null;

        if (id == DIALOG_LOADING_CONTENT)
        {
            if (_loadingContent == null)
            {
                _loadingContent = new ProgressDialog(this);
                _loadingContent.setMessage("Loading Please wait...");
            }
            dialog = _loadingContent;
        }
        else
        if (id == DIALOG_LOADING_TABLEOFCONTENT)
        {
            int resource = 0;
            int currentTheme = ReadingSettings.getReadingInt(EPUBActivity.this,ReadingTheme.THEME_NORMAL,ReadingSettings.ReadingKey.KEY_THEME);

            if (currentTheme == ReadingTheme.THEME_NORMAL.getValue())
            {
                resource = AppResources.ColorIds.tocThemeNormal;
                EpubConfiguation.getInstant().setToDefaultMode();
            }
            else if (currentTheme == ReadingTheme.THEME_NIGHT.getValue())
            {
                resource = AppResources.ColorIds.tocThemeNight;
                EpubConfiguation.getInstant().setToNightMode();
            }
            else if (currentTheme == ReadingTheme.THEME_SEPIA.getValue())
            {
                resource = AppResources.ColorIds.tocThemeSepia;
                EpubConfiguation.getInstant().setToSepiaMode();
            }

            if (_webView == null) return null;
            if (listSpan == null) return null;
            if (listSpan.get(_currentEpubPage) == null) return null;
            if ((listSpan.get(_currentEpubPage).getResource()) == null) return null;
            if ((listSpan.get(_currentEpubPage).getResource().getHref()) == null) return null;
            if ( _book == null )
            {
                return null;
            }
            _tableOfContent = new TocDialog(this,_webView.getPageCount(),_webView.getSettings().getDefaultFontSize(),listSpan.get(_currentEpubPage).getResource().getTitle(),_book,_bookmarkStore.getListALL(),resource,new TocDialog.TocListener()
            {
                // Reloads the chapter only when the bookmark lies in another spine item. The web
                // view then goes to the bookmarked page and is told whether a reload is pending.
                @Override
                public void onBookmarkSelected(BookMarkEpubInfo bookMarkPage)
                {
                    int newChapter = bookMarkPage.getChapter();
                    boolean needUpdate = false;
                    if ( _currentEpubPage != newChapter )
                    {
                        needUpdate = true;
                        int oldIndex = _currentEpubPage;
                        _currentEpubPage = newChapter;
                        initEpubPage(oldIndex,_currentEpubPage);
                    }
                    _webView.goToBookmark(bookMarkPage,needUpdate);
                }

                // Maps the chosen TOC entry to a spine index by comparing hrefs: with spine [a, b,
                // c] and an entry for b, the index is 1. If nothing matches, epubPage ends at
                // listSpan.size(), and initEpubPage's IndexOutOfBoundsException handler finishes
                // the activity. The page value from the dialog goes to setPage.
                @Override
                public void onTocItemSelected(int tocIndex,int maxPageInspecificSpan)
                {
                    TOCReference toc = _listTableOfContent.get(tocIndex);
                    Resource file = toc.getResource();

                    int epubPage = 0;
                    boolean isNeedToInit = false;
                    String fileHref = file.getHref();
                    for (SpineReference span : listSpan)
                    {
                        if (span.getResource().getHref().equals(fileHref))
                            break;
                        ++epubPage;
                    }

                    if ( _currentEpubPage != epubPage )
                    {
                        int preEpubPage = _currentEpubPage;
                        _currentEpubPage = epubPage;

                        updateChapterNameByCurrentPosition();
                        initEpubPage(preEpubPage,epubPage);
                        isNeedToInit = true;
                    }
                    _webView.setPage(maxPageInspecificSpan,isNeedToInit);
                }

                // A removal made in the dialog is written to disk immediately.
                @Override
                public void onBookmarkRemoved(BookMarkEpubInfo bookMarkPage)
                {
                    _bookmarkStore.removeBookmark(bookMarkPage);
                    saveBookmark();
                }

                // Remembers whether the bookmark tab is selected, so the choice survives
                // recreation and the next dialog opens on that tab.
                @Override
                public void onModeChanged(int selectedTabId)
                {
                    if (selectedTabId == AppResources.ViewIds.bookmarkTab) isCurrentBookmarkTab = true;
                    else isCurrentBookmarkTab = false;
                }

            },isCurrentBookmarkTab);

            // Clears the dialog reference and both dialog flags when the dialog closes, so
            // onSaveInstanceState no longer reports it open.
            _tableOfContent.setOnDismissListener(new DialogInterface.OnDismissListener()
            {
                @Override
                public void onDismiss(DialogInterface dialog)
                {
                    DialogUtils.dismissDialog(EPUBActivity.this,_tableOfContent);
                    _tableOfContent = null;
                    isShowTocDialog = false;
                    isCurrentBookmarkTab = false;
                }
            });
            return _tableOfContent;
        }
        return dialog;
    }

    /**
     * Returns the title of the first top-level TOC entry whose resource href equals the spine
     * item's href; child entries are not searched. It returns "" for a null span, a null resource
     * or no match.
     */
    private String getFindTitleChapter(SpineReference span)
    {
        if (span == null || span.getResource() == null) return "";
        String href = span.getResource().getHref();
        for (TOCReference refer : _listTableOfContent)
        {
            if ( refer != null && refer.getResource() != null)
            {
                String referHref = refer.getResource().getHref();
                if(referHref.equals(href))
                    return refer.getTitle();
            }
        }

        return "";
    }

    /**
     * Builds the script block loaded into each chapter. jQuery comes from the app assets, and the
     * second script's relative path resolves against the chapter's base URL. On window load the
     * script reports the scroll and body widths through the ookbeeinterface bridge, computes
     * pageCount as scrollWidth divided by the window width, truncated (5400 / 1080 gives 5), and
     * sends img and audio clicks to onClicImage. It then reports the header height, the page count
     * and readyDocument, in that order.
     */
    private String getJavaScriptCheckContent()
    {
        String documnetTitle = _book.getTitle();
        String criptTag = "<script  type=\"text/javascript\"  src=\"file:///android_asset/jq/jquery-1.7.2.min.js\"></script>";
        criptTag += "<script  type=\"text/javascript\"  src=\"../jq/jquery.mobile-1.1.0/jquery.mobile-1.1.0.min.js\"></script>";

        criptTag += " <script type=\"text/javascript\">";

        criptTag += "function loaded(){  ";

        criptTag += " window.ookbeeinterface.getContentWidth(document.body.scrollWidth,$('body').width()); ";
        criptTag += " var widowfreepadding = $(window).height(); ";
        criptTag += " var contentWidth = document.body.scrollWidth ;";
        criptTag += " var screenWidth = $(window).width(); ";
        criptTag += " var pageCount = parseInt(contentWidth/screenWidth);";

        criptTag += "var maxPageModTwo = pageCount % 2 ;";


        // On phones with two columns, pad to an even page count.
        if ( ! DisplayUtils.isTablet(this) && isDoubleColumn())
        {

            // For an odd count, 5 pages become 6, and #divlast is stretched to the content height
            // to fill the extra column.
            criptTag += "\n if(maxPageModTwo != 0) \n";
            criptTag += "{ $(\"#divlast\").height($(\".textcontent\").height()); pageCount++;  } \n";
        }

        criptTag += "  $('img').click(function() { " +
                "        window.ookbeeinterface.onClicImage($(this).attr('src')) " +
                "    });    ";
        criptTag += "  $('audio').click(function() { " +
                "        window.ookbeeinterface.onClicImage($(this).attr('src')) " +
                "    });    ";

        criptTag += " window.ookbeeinterface.getHeaderBarHeight("+ mIntMaskHeaderHeightDp +");";

        criptTag += " window.ookbeeinterface.pageCount(pageCount);";

        criptTag += " window.ookbeeinterface.readyDocument(); ";
        criptTag += " document.body.innerHTML = header+document.body.innerHTML + pagenumber ; ";
        criptTag += "} window.onload = loaded;";
        criptTag += " $(document).ready(function(){ ";

        criptTag += "});";

        criptTag += "</script>";
        return criptTag;
    }

    /**
     * Loads bookmarks from bookmark.ob. A null read, when there is no file or no readable content,
     * leaves the store unchanged.
     */
    private void initBookmark()
    {
        File bookmarkFile = new File(_appDir,FILE_BOOKMARK);
        byte[] fileBookmark = ShareAndFileUtils.readFileDecrypted(bookmarkFile,true);

        if (fileBookmark == null) return;
        String jsonSrc = new String(fileBookmark);
        _bookmarkStore.initBookmark(jsonSrc);
    }

    /**
     * Wires the bottom bar: theme popup, brightness popup, single or double page toggle,
     * orientation lock, font popup, page seek bar and chapter arrows. Opening a popup dims the
     * mask with #33000000, and mListener sets the mask back to transparent when the panel toggles.
     */
    private void initBottombarButton()
    {
        final ToggleListener mListener = new ToggleListener()
        {
            @Override
            public void onToggle()
            {
                _mask.setBackgroundColor(Color.TRANSPARENT);
            }
        };

        //......Button Color mode
        mImgviewColorMode = (ImageView)findViewById(AppResources.ViewIds.imgColorMode);
        int curMode = ReadingSettings.getReadingInt(EPUBActivity.this,ReadingTheme.THEME_NORMAL,ReadingSettings.ReadingKey.KEY_THEME);
        if (curMode == ReadingTheme.THEME_SEPIA.getValue())
        {
            mImgviewColorMode.setImageResource(AppResources.DrawableIds.icThemeSepia);
        }
        else if (curMode == ReadingTheme.THEME_NIGHT.getValue())
        {
            mImgviewColorMode.setImageResource(AppResources.DrawableIds.icThemeNight);
        }
        else
        {
            mImgviewColorMode.setImageResource(AppResources.DrawableIds.icThemeNormal);
        }

        final PopupPanel modePanel = new PopupPanel(this);
        // Theme menu callbacks: start picks night, stop picks sepia and reset picks normal. Each
        // does nothing when that theme is already active. Otherwise it sets the bar text colors,
        // stores the theme, remembers and saves the reading position, switches EpubConfiguation
        // and reloads the current chapter so the new CSS colors apply.
        final ActionListener modeListener = new ActionListener()
        {
            @Override
            public void onActionStart()
            {
                int currentMode = ReadingSettings.getReadingInt(EPUBActivity.this,ReadingTheme.THEME_NORMAL,ReadingSettings.ReadingKey.KEY_THEME);
                if (!(currentMode == ReadingTheme.THEME_NIGHT.getValue()))
                {
                    mTxtViewBottomPageNumber.setTextColor(Color.WHITE);
                    mTxtViewHeaderTitle.setTextColor(Color.WHITE);
                    mTxtViewHeaderChapter.setTextColor(Color.WHITE);
                    ReadingSettings.setReadingInt(EPUBActivity.this,ReadingTheme.THEME_NIGHT,ReadingSettings.ReadingKey.KEY_THEME);
                    _webView.rememberPosition();

                    saveLatestPosition();
                    _waitCheckLastedPoint = true;
                    EpubConfiguation.getInstant().setToNightMode();
                    // The reference is cleared after the dismiss call, so the next TOC open builds
                    // a dialog with the new theme's colors.
                    DialogUtils.dismissDialog(EPUBActivity.this,getDialog(DIALOG_LOADING_TABLEOFCONTENT));
                    _tableOfContent = null;

                    mImgviewColorMode.setImageResource(AppResources.DrawableIds.icThemeNight);
                    initEpubPage(_currentEpubPage,_currentEpubPage);
                }
            }

            @Override
            public void onActionStop()
            {
                int currentMode = ReadingSettings.getReadingInt(EPUBActivity.this,ReadingTheme.THEME_NORMAL,ReadingSettings.ReadingKey.KEY_THEME);
                if (!(currentMode == ReadingTheme.THEME_SEPIA.getValue()))
                {
                    mTxtViewBottomPageNumber.setTextColor(Color.BLACK);
                    mTxtViewHeaderTitle.setTextColor(Color.BLACK);
                    mTxtViewHeaderChapter.setTextColor(Color.BLACK);
                    ReadingSettings.setReadingInt(EPUBActivity.this,ReadingTheme.THEME_SEPIA,ReadingSettings.ReadingKey.KEY_THEME);
                    _webView.rememberPosition();

                    saveLatestPosition();
                    _waitCheckLastedPoint = true;
                    EpubConfiguation.getInstant().setToSepiaMode();
                    DialogUtils.dismissDialog(EPUBActivity.this,getDialog(DIALOG_LOADING_TABLEOFCONTENT));
                    _tableOfContent = null;

                    mImgviewColorMode.setImageResource(AppResources.DrawableIds.icThemeSepia);
                    initEpubPage(_currentEpubPage,_currentEpubPage);
                }
            }

            @Override
            public void onActionReset()
            {
                int currentMode = ReadingSettings.getReadingInt(EPUBActivity.this,ReadingTheme.THEME_NORMAL,ReadingSettings.ReadingKey.KEY_THEME);
                if (!(currentMode == ReadingTheme.THEME_NORMAL.getValue()))
                {
                    mTxtViewBottomPageNumber.setTextColor(Color.BLACK);
                    mTxtViewHeaderTitle.setTextColor(Color.BLACK);
                    mTxtViewHeaderChapter.setTextColor(Color.BLACK);
                    ReadingSettings.setReadingInt(EPUBActivity.this,ReadingTheme.THEME_NORMAL,ReadingSettings.ReadingKey.KEY_THEME);
                    _webView.rememberPosition();

                    saveLatestPosition();
                    _waitCheckLastedPoint = true;
                    EpubConfiguation.getInstant().setToDefaultMode();
                    DialogUtils.dismissDialog(EPUBActivity.this,getDialog(DIALOG_LOADING_TABLEOFCONTENT));
                    _tableOfContent = null;

                    mImgviewColorMode.setImageResource(AppResources.DrawableIds.icThemeNormal);
                    initEpubPage(_currentEpubPage,_currentEpubPage);
                }
            }
        };

        mImgviewColorMode.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                modePanel.setListener(mListener);
                // Dims the mask while the popup is open; mListener restores transparency.
                _mask.setBackgroundColor(Color.parseColor("#33000000"));
                modePanel.showThemeMenu(mImgviewColorMode,modeListener,ReadingSettings.getReadingInt(EPUBActivity.this,ReadingTheme.THEME_NORMAL,ReadingSettings.ReadingKey.KEY_THEME));
            }
        });

        //......Button Brightness mode
        imgviewBrightness = (ImageView)findViewById(AppResources.ViewIds.imgBrightness);
        final PopupPanel brightnessPanel = new PopupPanel(this);

        imgviewBrightness.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Brightness changes write system settings. Without WRITE_SETTINGS, the system
                // settings screen opens and the panel is not shown.
                if (!isEnablePermissionWRITE_SETTINGS(true)) return;
                brightnessPanel.setListener(mListener);
                _mask.setBackgroundColor(Color.parseColor("#33000000"));
                brightnessPanel.showMainMenu(v);
            }
        });
        //......Single page mode
        final ImageView singlePageIcon = (ImageView)findViewById(AppResources.ViewIds.imgSinglePage);
        // The single-page icon is made visible on phones; on tablets it keeps the visibility set
        // in the layout.
        if (!DisplayUtils.isTablet(this))
        {
            singlePageIcon.setVisibility(View.VISIBLE);
        }

        // The icon reflects the mode that initComponent read from ReadingSettings.
        if (_webView.isLockSinglePage())
        {
            singlePageIcon.setImageResource(AppResources.DrawableIds.icSinglePage);
        }
        else
        {
            singlePageIcon.setImageResource(AppResources.DrawableIds.icDoublePage);
        }

        singlePageIcon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                toggleLockSinglePage();

                if (_webView.isLockSinglePage())
                {
                    singlePageIcon.setImageResource(AppResources.DrawableIds.icSinglePage);
                }
                else
                {
                    singlePageIcon.setImageResource(AppResources.DrawableIds.icDoublePage);
                }
            }
        });
        //......Lock screen
        final ImageView lockScreenIcon = (ImageView)findViewById(AppResources.ViewIds.imgLockScreen);

        // Applies the stored orientation lock at startup: unlocked follows the full sensor, and
        // locked pins the current orientation.
        boolean isLockScreen = ReadingSettings.getReadingFlag(EPUBActivity.this,ReadingSettings.ReadingKey.KEY_LOCK_SCREEN);
        if (!isLockScreen)
        {
            lockScreenIcon.setImageResource(AppResources.DrawableIds.icScreenUnlocked);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        }
        else
        {
            lockScreenIcon.setImageResource(AppResources.DrawableIds.icScreenLocked);
            int orientation = DisplayUtils.getCurrentOrientation(EPUBActivity.this);
            setRequestedOrientation(orientation);
        }

        // Flips the stored lock and applies it straight away.
        lockScreenIcon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                boolean isLock = ReadingSettings.getReadingFlag(EPUBActivity.this,ReadingSettings.ReadingKey.KEY_LOCK_SCREEN);
                if (!isLock)
                {
                    ReadingSettings.setReadingFlag(EPUBActivity.this,true,ReadingSettings.ReadingKey.KEY_LOCK_SCREEN);
                    int orientation = DisplayUtils.getCurrentOrientation(EPUBActivity.this);
                    setRequestedOrientation(orientation);
                    lockScreenIcon.setImageResource(AppResources.DrawableIds.icScreenLocked);
                }
                else
                {
                    ReadingSettings.setReadingFlag(EPUBActivity.this,false,ReadingSettings.ReadingKey.KEY_LOCK_SCREEN);
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                    lockScreenIcon.setImageResource(AppResources.DrawableIds.icScreenUnlocked);
                }
            }
        });
        ImageView fontIcon = (ImageView)findViewById(AppResources.ViewIds.imgFont);

        final PopupPanel fontPanel = new PopupPanel(this);

        // Default family when none was restored from the instance state.
        if (mCurrentFontFamily == null) mCurrentFontFamily = FONT_SANS_SERIF;

        // A font choice that is already current is ignored. Otherwise the handler stores the
        // position as a fraction of the current page count, since the reload will change that
        // count, sets the family and mIsChangeFontFamily, and rebuilds the chapter.
        // retrieveInstanceState then maps the fraction onto the new page count.
        final FontChangeListener fontListener = new FontChangeListener()
        {
            @Override
            public void onSerifSelected()
            {
                if (!mCurrentFontFamily.equalsIgnoreCase(FONT_SERIF))
                {
                    mProportionBeforeChangeFont = DisplayUtils.getProportion(_webView.getCurrentPage(),_webView.getPageCount());
                    mCurrentFontFamily = FONT_SERIF;
                    mIsChangeFontFamily = true;
                    initEpubPage(_currentEpubPage,_currentEpubPage);
                }
            }

            @Override
            public void onCoradaSelected()
            {
                if (!mCurrentFontFamily.equalsIgnoreCase(FONT_CORADA))
                {
                    mProportionBeforeChangeFont = DisplayUtils.getProportion(_webView.getCurrentPage(),_webView.getPageCount());
                    mCurrentFontFamily = FONT_CORADA;
                    mIsChangeFontFamily = true;
                    initEpubPage(_currentEpubPage,_currentEpubPage);
                }
            }

            @Override
            public void onBromlilaSelected()
            {
                if (!mCurrentFontFamily.equalsIgnoreCase(FONT_BROMLILA))
                {
                    mProportionBeforeChangeFont = DisplayUtils.getProportion(_webView.getCurrentPage(),_webView.getPageCount());
                    mCurrentFontFamily = FONT_BROMLILA;
                    mIsChangeFontFamily = true;
                    initEpubPage(_currentEpubPage,_currentEpubPage);
                }
            }

            @Override
            public void onAngsimaSelected()
            {
                if (!mCurrentFontFamily.equalsIgnoreCase(FONT_ANGSIMA))
                {
                    mProportionBeforeChangeFont = DisplayUtils.getProportion(_webView.getCurrentPage(),_webView.getPageCount());
                    mCurrentFontFamily = FONT_ANGSIMA;
                    mIsChangeFontFamily = true;
                    initEpubPage(_currentEpubPage,_currentEpubPage);
                }
            }

            @Override
            public void onMonospaceSelected()
            {
                if (!mCurrentFontFamily.equalsIgnoreCase(FONT_MONOSPACE))
                {
                    mProportionBeforeChangeFont = DisplayUtils.getProportion(_webView.getCurrentPage(),_webView.getPageCount());
                    mCurrentFontFamily = FONT_MONOSPACE;
                    mIsChangeFontFamily = true;
                    initEpubPage(_currentEpubPage,_currentEpubPage);
                }
            }

            @Override
            public void onSansSerifSelected()
            {
                if (!mCurrentFontFamily.equalsIgnoreCase(FONT_SANS_SERIF))
                {
                    mProportionBeforeChangeFont = DisplayUtils.getProportion(_webView.getCurrentPage(),_webView.getPageCount());
                    mCurrentFontFamily = FONT_SANS_SERIF;
                    mIsChangeFontFamily = true;
                    initEpubPage(_currentEpubPage,_currentEpubPage);
                }
            }
        };

        fontIcon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                fontPanel.setListener(mListener);
                _mask.setBackgroundColor(Color.parseColor("#33000000"));
                fontPanel.showFontMenu(v,fontListener,_currentFontSize,mCurrentFontFamily);
            }
        });

        //......SEEKBAR changer
        mSeekbarPageChanger = (SeekBar)findViewById(AppResources.ViewIds.seekbarPageChanger);
        mSeekbarPageChanger.getProgressDrawable().setColorFilter(Color.WHITE,PorterDuff.Mode.SRC_IN);

        // While the thumb is dragged only the labels follow it; the page jump happens once, when
        // the drag ends, using the last progress value seen.
        mSeekbarPageChanger.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            int progress;

            @Override
            public void onProgressChanged(SeekBar seekBar,int progresValue,boolean fromUser)
            {
                progress = progresValue;
                mTxtviewMaskPagenumber.setText(getResources().getString(AppResources.StringIds.pageLabel) + " " + progresValue + " "
                        + getResources().getString(AppResources.StringIds.ofLabel) + " " + _webView.getPageCount());
                mTxtViewBottomPageNumber.setText(getResources().getString(AppResources.StringIds.pageLabel) + " " + progresValue + " "
                        + getResources().getString(AppResources.StringIds.ofLabel) + " " + _webView.getPageCount());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                seekBar.setProgress(progress);
                _webView.setPage(progress,false);
                updatePageTextview();
                updateMaskTextview();
            }
        });

        //Chapter change
        final ImageView chapterIconFw = (ImageView)findViewById(AppResources.ViewIds.imgNextChapter);
        final ImageView chapterIconBw = (ImageView)findViewById(AppResources.ViewIds.imgPreviousChapter);
        // The chapter arrows switch spine item, refresh the ribbon and reset the seek bar to 1.
        // previousChapter gets true here, so the toolbar path turns on scroll forwarding.
        View.OnClickListener mChapterChangerListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (v.getId() == chapterIconFw.getId())
                {
                    nextChapter();
                    checkBookmarkExist();
                    mSeekbarPageChanger.setProgress(1);
                }
                else if (v.getId() == chapterIconBw.getId())
                {
                    previousChapter(true);
                    checkBookmarkExist();
                    mSeekbarPageChanger.setProgress(1);
                }
            }
        };
        chapterIconFw.setOnClickListener(mChapterChangerListener);
        chapterIconBw.setOnClickListener(mChapterChangerListener);
    }

    /**
     * Reads preferences and configures the web view: single-page lock, UI listener, clients, touch
     * handling, JavaScript and DOM storage, and the stored text zoom. It then looks up the mask
     * and the bars and hides the overlay for startup.
     */
    private void initComponent()
    {
        _setting = getSharedPreferences(SETTING_NAME,MODE_PRIVATE);
        _textPageInfo = new TextView(this);
        _textPageInfo.setTextColor(Color.WHITE);

        _layoutContent = (LinearLayout)findViewById(AppResources.ViewIds.layoutContent);
        _layoutContent.setOrientation(LinearLayout.VERTICAL);
        _layoutContent.setBackgroundColor(0xfff0e6d0);
        _webView = (ObEpubWebView)_layoutContent.findViewById(AppResources.ViewIds.webViewEpub);

        // The single-page lock comes from the KEY_LANDSCAPE reading setting, which
        // toggleLockSinglePage writes.
        boolean isLockSinglePage = ReadingTheme.SINGLE_PAGE.getValue() == ReadingSettings.getReadingInt(EPUBActivity.this,ReadingTheme.SINGLE_PAGE,ReadingSettings.ReadingKey.KEY_LANDSCAPE);
        _webView.setLockSinglePage(isLockSinglePage);
        _webView.setUIReadyListener(_uiReadyListener);
        _webView.setLongClickable(true);
        WebChromeClient webClient = new WebChromeClient();
        _webView.setWebChromeClient(webClient);
        _webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageFinished(WebView view,String url)
            {
                TaggedLog.debug("Lyu.test","onPageFinished " + url);
                // A finished URL containing "html" is taken to be a link to another spine item.
                // The chapter is found by matching the file name to each resource href's file name. If no item
                // matches, step equals listSpan.size() and initEpubPage's
                // IndexOutOfBoundsException handler finishes the activity.
                if (url.contains("html") )
                {
                    File file = new File(url);
                    String name = file.getName();


                    boolean needUpdate = false;
                    int step = 0;
                    for (SpineReference resource : listSpan)
                    {
                        if (new File(resource.getResource().getHref()).getName().equals(name))
                            break;
                        ++step;
                    }
                    if (_currentEpubPage != step)
                    {
                        needUpdate = true;
                        int oldIndex = _currentEpubPage;
                        _currentEpubPage = step;

                        updateChapterNameByCurrentPosition();
                        initEpubPage(oldIndex,step);
                    }
                    _webView.setPage(0,needUpdate);
                }
                else
                {
                    // For other loads it clears the web view's page-turning state, posts
                    // detectScrollPosition so it runs on a later turn of the UI thread's message
                    // queue, and dismisses the loading dialog.
                    super.onPageFinished(view,url);
                    ++count;
                    _webView.clearPageTurning();
                    _webView.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            _webView.detectScrollPosition();
                        }
                    });
                    DialogUtils.dismissDialog(EPUBActivity.this,getDialog(DIALOG_LOADING_CONTENT));
                }
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view,String url)
            {
                // Links that DisplayUtils.LinkHandler handles are consumed; others get the default
                // WebViewClient behavior.
                if (DisplayUtils.LinkHandler.handleLink(EPUBActivity.this,url))
                {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view,url);
            }
        });

        // The touch listener reads _ges when an event arrives, so _ges only has to exist before
        // the first touch; onCreate creates the gesture detector after doEpubAPI returns.
        enableWebViewOnTouch(true);
        _webView.setHorizontalScrollBarEnabled( true );
        _webView.setVerticalScrollBarEnabled( false );
        _webView.pageDown( false );
        _webView.pageUp( false );

        WebSettings settings = _webView.getSettings();
        settings.setDefaultTextEncodingName( "utf-8" );
        // JavaScript must be on for the injected pagination script and its bridge calls.
        settings.setJavaScriptEnabled( true );
        settings.setJavaScriptCanOpenWindowsAutomatically( true );
        settings.setDomStorageEnabled(true);
        // Scripts in file URLs may not read other file URLs or cross-origin URLs.
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);

        _currentFontSize = _webView.getSettings().getDefaultFontSize();
        // Applies the zoom percentage stored by changeFontSize.
        _webView.getSettings().setTextZoom(SharedPreferenceUtils.getEpubFontSize(EPUBActivity.this));

        _mask = (RelativeLayout)findViewById( AppResources.ViewIds.layoutMask );
        mRelativePagenumberBottombar = (RelativeLayout)findViewById( AppResources.ViewIds.layoutPageNumberBottombar );
        mRelativeHeaderbar = (RelativeLayout)findViewById( AppResources.ViewIds.layoutHeaderbar );
        mLinearBottombar = (LinearLayout)findViewById( AppResources.ViewIds.layoutBottombar );
        // maskVisible starts true, so the overlay is hidden here once during startup.
        if (maskVisible)
        {
            disableMask();
        }
    }

    /**
     * Resolves the per-user issue directory and the target/source content folder;
     * _isextractInformation is a static flag set on the first call in the process.
     */
    private void initDirPath(String path)
    {
        _appDir = LibraryFileUtils.getOrCreateFormatDir(ContentFormat2.Epub,_magazineIssueInfo.getIssueCode(),UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserIdText());
        _desDir = new File(path);
        _contentDir = new File(_desDir,"source");

        if (!_isextractInformation)
        {
            _isextractInformation = true;
        }
    }

    /**
     * Records display-bookmark state for the current chapter, page count and default font size;
     * listSpan must contain _currentEpubPage.
     */
    private void initDisplayBookmark()
    {
        _bookmarkStore.initDisplayBookmark(_currentEpubPage,_webView.getPageCount(),listSpan.get(_currentEpubPage).getResource().getTitle(),_webView.getSettings().getDefaultFontSize());
    }

    /**
     * Rebuilds and loads the current spine item. It shows the loading dialog, re-measures bar
     * heights in dp and decrypts the chapter file. It then injects cover or body CSS, wraps the
     * body (80% height here), adds the script and #divlast, turns SVG image markup into img, and
     * loads the result with the chapter's folder as base URL. An index past the spine end is
     * caught and finishes the activity.
     */
    private void initEpubPage(int previousPageIndex,int currentPageIndex)
    {
        updateChapterNameByCurrentPosition();
        DialogUtils.showDialog(EPUBActivity.this,getDialog(DIALOG_LOADING_CONTENT));
        mIntMaskHeaderHeightDp = DisplayUtils.pxToDp(mRelativeHeaderbar.getHeight(),this);
        mIntMaskBottomPagnumberHeightDp = DisplayUtils.pxToDp(mRelativePagenumberBottombar.getHeight(),this);
        setHeightHeaderBottomView();
        try
        {
            String displayItemName = listSpan.get(_currentEpubPage).getResource().getHref();
            // The file name is built from the spine href with the "ob" suffix and looked up under
            // _contentDir.
            String fileName = DisplayUtils.getFileNameWithSuffix(displayItemName,"ob");

            File externCss = new File(_contentDir,fileName);
            byte[] bytes = ShareAndFileUtils.readFileDecrypted(externCss,false);
            int pageSize = _webView.getPageWidth();

            _maxEpubPages = listSpan.size();

            String cssTag = "";
            // Spine index 0 gets the vertically centered cover CSS.
            boolean isCoverPage = (_currentEpubPage == 0);
            if (isCoverPage)
            {
                cssTag = getCssCoverPage(pageSize,isNightMode);
            }
            else
            {
                cssTag = getCssBody(pageSize,isNightMode);
            }

            String str = new String(bytes);
            String html = applyDataToheader(str,cssTag);

            html = applyDivContent(html,"style=\"height : 80%; \n" + "padding : 0px 0px; \n" + "margin : 0px; \"");

            String javascriptTag = getJavaScriptCheckContent();
            html = applyDataToheader(html,javascriptTag);
            html = applyDivLastParagraph(html);
            // SVG <image> elements are renamed to img and xlink:href to src, so replaceSVGToImage
            // finds a src attribute inside the svg.
            html = html.replace("<image","<img")
                    .replace("</image>","</img>")
                    .replace("xlink:href=","src=");
            mTempHTML = replaceSVGToImage(html);

            mTempTarget = externCss;
            // The base URL lets relative image and script paths in the chapter resolve inside its
            // folder.
            _webView.loadDataWithBaseURL("file://" + mTempTarget.getParent() + "/",mTempHTML,"text/html","utf-8",null);
            initDisplayBookmark();
        } catch (IndexOutOfBoundsException ex)
        {
            finish();
        }
    }

    /**
     * Wires the header's TOC and bookmark icons to one click listener that dispatches by view id;
     * the bookmark icon also gets the header highlight flash.
     */
    private void initHeaderbarButton()
    {
        final ImageView tocIcon = (ImageView)findViewById(AppResources.ViewIds.imgToc);
        final ImageView bookmarkIcon = (ImageView)findViewById(AppResources.ViewIds.imgBookmark);
        mImgviewBooking = (ImageView)findViewById(AppResources.ViewIds.imgBooking);

        View.OnClickListener mListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (v.getId() == bookmarkIcon.getId())
                {
                    addBookMark();
                }
                else if (v.getId() == tocIcon.getId())
                {
                    DialogUtils.showDialog(EPUBActivity.this,getDialog(DIALOG_LOADING_TABLEOFCONTENT));
                }
            }
        };

        tocIcon.setOnClickListener(mListener);
        bookmarkIcon.setOnClickListener(mListener);
        bookmarkIcon.setOnTouchListener(_onTouchIconTopListener);
    }

    /**
     * True when the device id equals the storage folder name, or when the current-app preference
     * is 0.
     */
    private boolean isBuffet()
    {
        boolean isInsideApp = AppConfig.getInstance().getDeviceId().equals(StorageHelper.folderName);
        int currentApp = AppPreferences.getCurrentApp(null,2);
        return isInsideApp || currentApp == 0;
    }

    /**
     * Labels the reading for analytics as "Corporate/<company name>", "Buffet" or "A-La-Carte". A
     * corporate account gets the corporate label on each non-a-la-carte path. "A-La-Carte" comes
     * only from outside the buffet app, when the issue itself is not flagged buffet.
     */
    private String isBuffetOrAlacart()
    {
        boolean isInsideApp = AppConfig.getInstance().getDeviceId().equals(StorageHelper.folderName);
        boolean isBuffetApp = (AppPreferences.getCurrentApp(null,2) == 0);

        if (isInsideApp)
        {
            if (UserSessionManager.getInstance().getUserSession().getAccount().getCorporateInfo() != null)
            {
                return "Corporate/" + UserSessionManager.getInstance().getUserSession().getAccount().getCorporateInfo().getCompanyName();
            }
            else
            {
                return "Buffet";
            }
        }
        else
        {
            if (isBuffetApp)
            {
                if (UserSessionManager.getInstance().getUserSession().getAccount().getCorporateInfo() != null)
                {
                    return "Corporate/" + UserSessionManager.getInstance().getUserSession().getAccount().getCorporateInfo().getCompanyName();
                }
                else
                {
                    return "Buffet";
                }
            }
            else
            {
                if (_magazineIssueInfo.isBeBuffet())
                {
                    if (UserSessionManager.getInstance().getUserSession().getAccount().getCorporateInfo() != null)
                    {
                        return "Corporate/" + UserSessionManager.getInstance().getUserSession().getAccount().getCorporateInfo().getCompanyName();
                    }
                    else
                    {
                        return "Buffet";
                    }
                }
                else
                {
                    return "A-La-Carte";
                }
            }
        }
    }

    private boolean isDoubleColumn()
    {
        if (_webView.isDoublePageMode()) return true;
        else return false;
    }

    /**
     * Checks WRITE_SETTINGS. With needopen true and no permission, it also opens the system screen
     * where the permission is granted. It returns the state from before any grant.
     */
    private boolean isEnablePermissionWRITE_SETTINGS(boolean needopen)
    {
        final WriteSettingsPermission sprMor = new WriteSettingsPermission(EPUBActivity.this);
        boolean canWrite = sprMor.canWriteSettings();
        if (!canWrite && needopen) sprMor.openWriteSettings();
        return canWrite;
    }

    /**
     * A finger that moves left, with the up x smaller than the down x (down 600, up 300), means
     * next page; a finger that moves right means previous; equal x means neither.
     */
    public boolean isShouldFlingNextIfScroll(float lastestScrollPosX,float currentScrollPosX)
    {
        return currentScrollPosX < lastestScrollPosX;
    }

    public boolean isShouldFlingPreviousIfScroll(float lastestScrollPosX,float currentScrollPosX)
    {
        return currentScrollPosX > lastestScrollPosX;
    }

    /**
     * True for taps in the left or right quarter of the web view.
     */
    private boolean isTapPageingZone(float xPosition)
    {
        if (xPosition < _tapLeftZone) return true;
        if (xPosition > _tapRightZone) return true;
        return false;
    }

    /**
     * Does the first chapter load after layout. It reads the TOC and the spine from the book,
     * decrypts the current spine item and builds the page the same way as initEpubPage, but with a
     * content height of 100%. An unreadable file ends in finishWithNoData. An out-of-range index
     * gives an empty name before the file lookup.
     */
    private void loadDataFirstTime()
    {
        _listTableOfContent = _book.getTableOfContents().getTocReferences();
        listSpan = _book.getSpine().getSpineReferences();

        String displayItemName = "";
        if (listSpan != null && listSpan.size() > _currentEpubPage)
        {
            displayItemName = listSpan.get(_currentEpubPage).getResource().getHref();
        }
        String fileName = DisplayUtils.getFileNameWithSuffix(displayItemName,"ob");

        mIntMaskHeaderHeightDp = DisplayUtils.pxToDp(mRelativeHeaderbar.getHeight(),this);
        mIntMaskBottomPagnumberHeightDp = DisplayUtils.pxToDp(mRelativePagenumberBottombar.getHeight(),this);
        setHeightHeaderBottomView();

        File externCss = new File(_contentDir,fileName);
        byte[] bytes = ShareAndFileUtils.readFileDecrypted(externCss,false);

        if (bytes == null)
        {
            finishWithNoData();
            finish();
            return;
        }

        String str = new String(bytes);

        int pageSize = _webView.getPageWidth();
        _maxEpubPages = listSpan.size();

        String cssTag = "";
        boolean isCoverPage = (_currentEpubPage == 0);
        if (isCoverPage)
        {
            cssTag = getCssCoverPage(pageSize,isNightMode);
        }
        else
        {
            cssTag = getCssBody(pageSize,isNightMode);
        }

        String html = applyDataToheader(str,cssTag);
        html = applyDivContent(html,"style=\"height : 100%; \n" + "padding : 0px 0px; \n" + "margin : 0px; \"");

        String javascriptTag = getJavaScriptCheckContent();
        html = applyDataToheader(html,javascriptTag);
        html = applyDivLastParagraph(html);
        html = html.replace("<image","<img ")
                .replace("</image>","</img>")
                .replace("xlink:href=","src=");
        String newHTML = replaceSVGToImage(html);
        _webView.loadDataWithBaseURL("file://" + externCss.getParent() + "/",newHTML,"text/html","utf-8",null);
        initDisplayBookmark();
    }

    /**
     * Logs TOC titles, indenting one tab per nesting level and recursing into children; a null
     * list ends that branch.
     */
    private void logTableOfContents(List<TOCReference> tocReferences,int depth)
    {
        if (tocReferences == null)
        {
            return;
        }
        for (TOCReference tocReference : tocReferences)
        {
            StringBuilder tocString = new StringBuilder();
            for (int i = 0;i < depth;i++)
            {
                tocString.append("\t");
            }
            tocString.append(tocReference.getTitle());

            TaggedLog.info("LYu.testepub",tocString.toString());
            logTableOfContents(tocReference.getChildren(),depth + 1);
        }
    }

    /**
     * Slides _btnBooking down by its height over 250 ms. The animation is built once, so the
     * distance is the height at first use; moveUpBookmark reverses the move.
     */
    private void moveDownBookmark()
    {
        if  (_moveInAnimation == null)
        {
            _moveInAnimation = new TranslateAnimation(0,0,0,_btnBooking.getHeight());
            _moveInAnimation.setDuration(250);
            _moveInAnimation.setFillAfter(true);

        }
        _btnBooking.startAnimation(_moveInAnimation);
        _isDisplayingBookmark = true;
    }

    private void moveUpBookmark()
    {
        if (_moveOutAnimation == null)
        {
            _moveOutAnimation = new TranslateAnimation(0,0,_btnBooking.getHeight(),0);
            _moveOutAnimation.setDuration(250);
            _moveOutAnimation.setFillAfter(true);

        }
        _btnBooking.startAnimation(_moveOutAnimation);
        _isDisplayingBookmark = false;
    }

    /**
     * At the last spine item nothing loads and the web view's page turn is cleared. Otherwise
     * scroll forwarding is turned on and the next item loads. With 5 spine items, index 4 stays at
     * 4.
     */
    private void nextChapter()
    {
        if (_currentEpubPage >= _maxEpubPages - 1)
        {
            _webView.clearPageTurning();
        }
        else
        {
            _webView.setScrollForwarding(true);
            int preEpubPage = _currentEpubPage;
            _currentEpubPage++;
            initEpubPage(preEpubPage,_currentEpubPage);
        }
    }

    /**
     * At index 0 nothing loads and the page turn is cleared. Otherwise the handler steps back one
     * item, passes createNewHistory to setScrollForwarding and sets mIsPreviousChapter, which the
     * header's first-layout handler checks.
     */
    private void previousChapter(boolean createNewHistory)
    {
        if (_currentEpubPage <= 0)
        {
            _webView.clearPageTurning();
        }
        else
        {
            _webView.setScrollForwarding(createNewHistory);
            int preEpubPage = _currentEpubPage;
            _currentEpubPage--;
            mIsPreviousChapter = true;
            initEpubPage(preEpubPage,_currentEpubPage);
        }
    }

    // Replaces the first <svg> block with a plain <img> pointing at its source.
    private String replaceSVGToImage(String html)
    {
        String startTag = "<svg";
        int begIndex = html.indexOf(startTag);
        if (begIndex < 0) return html;

        String endTag = "svg>";
        // For x<svg w="1"><img src="p.jpg"/></svg>y the result is x<img src="p.jpg" />y. If "svg>"
        // is absent, indexOf gives -1, endIndex becomes 3, and the check falls back to the first
        // "/>" after the start tag; if that is absent too, the html comes back unchanged.
        int endIndex = html.indexOf(endTag,begIndex) + endTag.length();

        if (endIndex - endTag.length() < 0)
        {
            endTag = "/>";
            endIndex = html.indexOf(endTag,begIndex) + endTag.length();
        }

        if (endIndex - endTag.length() < 0) return html;

        String firtPart = html.substring(0,begIndex);
        String finalPart = html.substring(endIndex);

        // The image source is the first src attribute after the opening svg tag.
        int startImage = html.indexOf("src=\"",begIndex) + 5;
        int endImage = html.indexOf("\"",startImage);
        String imageSrc = "<img src=\"" + html.substring(startImage,endImage) + "\" />";
        return firtPart + imageSrc + finalPart;
    }

    /**
     * Asks the server whether the issue may be read: kind 0 checks book permission and any other
     * kind checks magazine permission. A failure locks rotation and shows a non-cancelable dialog
     * whose OK finishes the activity. HTTP client errors show error.message from the JSON body,
     * which stays empty when the body has another shape. Success stores the allowed flag, seconds
     * before expiry and the expiry time, then restarts the timer or shows the denied dialog.
     */
    private void requestAccess(final int contentKind)
    {
        if (checkAccessTimer != null) checkAccessTimer.cancel();

        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest spiceRequest = contentKind == 0
                ? UserSessionManager.getInstance().getUserClient().getPermissionApi().checkBookPermission( _magazineIssueInfo.getIssueCode() )
                : UserSessionManager.getInstance().getUserClient().getPermissionApi().checkMagazinePermission( _magazineIssueInfo.getIssueCode() );

        mSpiceManager.execute(spiceRequest,new RequestListener<PermissionRest>()
        {
            @Override
            public void onRequestFailure(SpiceException spiceException)
            {
                if (spiceException.getCause() instanceof org.springframework.web.client.HttpClientErrorException)
                {
                    lockScreenRotation();
                    org.springframework.web.client.HttpClientErrorException exception = (org.springframework.web.client.HttpClientErrorException)spiceException.getCause();
                    String errorBodyAsString = exception.getResponseBodyAsString();
                    String errorMessage = "";

                    try
                    {
                        JSONObject jsonObject = new JSONObject(errorBodyAsString);
                        jsonObject = jsonObject.getJSONObject("error");
                        errorMessage = jsonObject.getString("message");
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(EPUBActivity.this);
                    builder.setMessage(errorMessage).setCancelable(false).setPositiveButton(getResources().getString(AppResources.StringIds.okButton),new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog,int id)
                        {
                            finish();
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
                else
                {
                    lockScreenRotation();
                    AlertDialog.Builder builder = new AlertDialog.Builder(EPUBActivity.this);
                    builder.setMessage(getResources().getString(AppResources.StringIds.accessErrorMessage)).setCancelable(false).setPositiveButton(getResources().getString(AppResources.StringIds.okButton),new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog,int id)
                        {
                            finish();
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }

            @Override
            public void onRequestSuccess(PermissionRest content)
            {
                SharedPreferenceUtils.setCanAccessCorpContent(getApplicationContext(),content.getData().isAllowed());
                SharedPreferenceUtils.setSecondBeforeExpired(getApplicationContext(),content.getData().getSecondsBeforeExpired());

                // The expiry timestamp is now plus the granted seconds: 300 seconds granted at
                // time T gives T + 300000 ms.
                Date date = new Date(System.currentTimeMillis());
                date = DateUtils.addSeconds(date,content.getData().getSecondsBeforeExpired());
                long timeStampAfterAdded = date.getTime();

                SharedPreferenceUtils.setAccessTimeStamp(getApplicationContext(),timeStampAfterAdded);

                if (content.getData().isAllowed())
                {
                    //Check again
                    startCheckAccessTimer(SharedPreferenceUtils.getSecondBeforeExpired(getApplicationContext()));
                }
                else
                {
                    lockScreenRotation();
                    AlertDialog.Builder builder = new AlertDialog.Builder(EPUBActivity.this);
                    builder.setMessage(getResources().getString(AppResources.StringIds.accessDeniedMessage)).setCancelable(false).setPositiveButton(getResources().getString(AppResources.StringIds.okButton),new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog,int id)
                        {
                            finish();
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }
        });
    }

    Handler handler = new Handler();
    /**
     * Re-posts itself every 240000 ms (4 * 60 * 1000) while a current viewer exists. It extends
     * the borrow when the viewer's listener carries a tk item code and read-online mode is on.
     * onAttachedToWindow posts it and onDetachedFromWindow removes it.
     */
    final Runnable r = new Runnable()
    {
        @Override
        public void run()
        {
            ReaderState viewer = ViewerController.getInstance().getCurrentViewer();
            if (viewer != null)
            {
                String tkItemCode = null;
                Object listener = viewer.getIssueListener();
                if (listener instanceof UserLibraryInfo)
                {
                    UserLibraryInfo userLibraryInfo = (UserLibraryInfo)listener;
                    tkItemCode = userLibraryInfo.getTkItemCode();
                }

                if (tkItemCode != null && isReadOnlineTk)
                {
                    requestBorrowExtend(tkItemCode);
                }
                handler.postDelayed(this,4 * 60 * 1000);
            }
        }
    };

    /**
     * Asks the server to extend the borrow for the signed-in user; success and failure are only
     * logged.
     */
    private void requestBorrowExtend(String itemCode)
    {
        String userCode = SessionManager.getInstance().getSession().getUser().getUserCode();

        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest spice = AuthApi.getInstance().extendBorrow(userCode,itemCode );

        mSpiceManager.loadWithoutCache(spice,new ResultCallback<BorrowExtendResult>()
        {
            @Override
            public void onRequestSuccess(BorrowExtendResult result) {
                TaggedLog.debug("readonline","borrow extend success");

            }

            @Override
            public void onRequestFailure(ErrorData errorData) {
                TaggedLog.debug("readonline",""+errorData.getMessage());
            }

        });
    }

    /**
     * Asks the server to return the borrowed item. The listener gets true on success and false on
     * failure, and a null listener is skipped.
     */
    private void requestReturnBook(String itemCode,final VisibilityListener visibilityListener)
    {
        String userCode = SessionManager.getInstance().getSession().getUser().getUserCode();

        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest spice = AuthApi.getInstance().returnBook(userCode,itemCode);

        mSpiceManager.loadWithoutCache(spice,new ResultCallback<LibraryMetaResponse>()
        {
            @Override
            public void onRequestSuccess(LibraryMetaResponse result) {
                TaggedLog.debug("readonline","return success" );
                if(visibilityListener != null)
                {
                    visibilityListener.onVisibilityChanged(true);
                }
            }

            @Override
            public void onRequestFailure(ErrorData errorData) {
                TaggedLog.debug("readonline",""+errorData.getMessage());
                if(visibilityListener != null)
                {
                    visibilityListener.onVisibilityChanged(false);
                }
            }

        });
    }

    /**
     * Matches the theme icon and the bar text colors to the stored theme: white text for night,
     * black for normal and sepia.
     */
    private void retrieveCurrentThemeIcon()
    {
        mCurrentThemeMode = ReadingSettings.getReadingInt(EPUBActivity.this,ReadingTheme.THEME_NORMAL,ReadingSettings.ReadingKey.KEY_THEME);
        if (mCurrentThemeMode == ReadingTheme.THEME_NORMAL.getValue())
        {
            mImgviewColorMode.setImageResource(AppResources.DrawableIds.icThemeNormal);
            mTxtViewBottomPageNumber.setTextColor(Color.BLACK);
            mTxtViewHeaderTitle.setTextColor(Color.BLACK);
            mTxtViewHeaderChapter.setTextColor(Color.BLACK);
        }
        else if (mCurrentThemeMode == ReadingTheme.THEME_NIGHT.getValue())
        {
            mImgviewColorMode.setImageResource(AppResources.DrawableIds.icThemeNight);
            mTxtViewBottomPageNumber.setTextColor(Color.WHITE);
            mTxtViewHeaderTitle.setTextColor(Color.WHITE);
            mTxtViewHeaderChapter.setTextColor(Color.WHITE);
        }
        else if (mCurrentThemeMode == ReadingTheme.THEME_SEPIA.getValue())
        {
            mImgviewColorMode.setImageResource(AppResources.DrawableIds.icThemeSepia);
            mTxtViewBottomPageNumber.setTextColor(Color.BLACK);
            mTxtViewHeaderTitle.setTextColor(Color.BLACK);
            mTxtViewHeaderChapter.setTextColor(Color.BLACK);
        }
    }

    /**
     * Rewrites bookmark.ob with all bookmarks as a JSON array, replacing the previous contents.
     */
    private void saveBookmark()
    {
        File bookmarkFile = new File(_appDir,FILE_BOOKMARK);
        JSONArray bookmarkArray = new JSONArray();

        for (BookMarkEpubInfo info : _bookmarkStore.getListALL())
        {
            bookmarkArray.put(info.parseToJson());
        }
        ShareAndFileUtils.writeEncryptedFile(bookmarkFile,bookmarkArray.toString().getBytes(),true);
    }

    /**
     * Saves the chapter index, default font size, position as a fraction of the page count, font
     * family, brightness and dialog state. If the brightness setting cannot be read, the previous
     * mIntCurrentBrightness value is saved.
     */
    private Bundle saveBundleOutstate(Bundle outState)
    {
        try
        {
            mIntCurrentBrightness = Settings.System.getInt(getContentResolver(),android.provider.Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e)
        {
            e.printStackTrace();
        }
        outState.putInt(STATE_EPUBPAGE,_currentEpubPage);
        outState.putInt(STATE_FONT_SIZE,_webView.getSettings().getDefaultFontSize());
        outState.putFloat(STATE_CURRENT_PAGE_PROPORTION,DisplayUtils.getProportion(_webView.getCurrentPage(),_webView.getPageCount()));
        outState.putString(STATE_CURRENT_FONT_FAMILY,mCurrentFontFamily);
        outState.putInt(STATE_CURRENT_BRIGHTNESS,mIntCurrentBrightness);
        outState.putBoolean(STATE_CURRENT_TOC_DIALOG,isShowTocDialog);
        outState.putBoolean(STATE_CURRENT_TAB_TOC_DIALOG,isCurrentBookmarkTab);
        return outState;
    }

    /**
     * Writes "chapter,page,pageCount", for example "3,12,40", to savePoint.ob; checklastedPosition
     * reads back the first two fields.
     */
    private void saveLatestPosition()
    {
        String str = _currentEpubPage + "," + _webView.getCurrentPage() + "," + _webView.getPageCount();
        File fileSavePoint = new File(_appDir,FILE_SAVEPOINT);
        ShareAndFileUtils.writeEncryptedFile(fileSavePoint,str.getBytes(),true);
    }

    /**
     * Chooses the hit variant through isBuffet; the non-buffet variant also sends the buffet or
     * a-la-carte label.
     */
    private void sendGoogleAnalyticsPageSelect(int page)
    {
        if(isBuffet())
        {//Buffet select page
            sendGoogleAnalyticsPageSelectBuffet(page);
        }
        else
        {
            sendGoogleAnalyticsPageSelectMelnevex(page);
        }
    }

    /**
     * Puts EpubConfiguation in the stored theme before the first chapter CSS is built.
     */
    private void setDefualtTheme()
    {
        int currentMode = ReadingSettings.getReadingInt(EPUBActivity.this,ReadingTheme.THEME_NORMAL,ReadingSettings.ReadingKey.KEY_THEME);
        if (currentMode == ReadingTheme.THEME_NORMAL.getValue()) EpubConfiguation.getInstant().setToDefaultMode();
        else if (currentMode == ReadingTheme.THEME_NIGHT.getValue()) EpubConfiguation.getInstant().setToNightMode();
        else if (currentMode == ReadingTheme.THEME_SEPIA.getValue()) EpubConfiguation.getInstant().setToSepiaMode();
    }

    /**
     * Makes the bottom page label as tall as its bar.
     */
    private void setHeightHeaderBottomView()
    {
        mTxtViewBottomPageNumber.setHeight( mRelativePagenumberBottombar.getHeight() );
    }

    /**
     * Slides the ribbon in from one ribbon-height above; like the move-out animation, it is built
     * once.
     */
    private void showBookingBookmark()
    {
        if (mAnimMoveIn == null)
        {
            mAnimMoveIn = new TranslateAnimation(0,0,-mImgviewBooking.getHeight(),0);
            mAnimMoveIn.setDuration(250);
            mAnimMoveIn.setFillAfter(true);
        }
        mImgviewBooking.setVisibility(View.VISIBLE);
        mImgviewBooking.startAnimation(mAnimMoveIn);
        _isDisplayingBookmark = true;
    }

    private String srcCustomFont()
    {
        String cssBody = "";
        if (mCurrentFontFamily.equalsIgnoreCase(FONT_ANGSIMA) || mCurrentFontFamily.equalsIgnoreCase(FONT_BROMLILA) || mCurrentFontFamily.equalsIgnoreCase(FONT_CORADA))
        {
            cssBody += "@font-face {\n";
            cssBody += "font-family: '" + mCurrentFontFamily + "'; \n";
            cssBody += "src: url('file:///android_asset/fonts/" + mCurrentFontFamily + ".ttf');\n}";
        }
        return cssBody;
    }

    /**
     * Starts a countdown whose length in milliseconds is the argument. Every 5000 ms it records
     * the remaining time and requests access once the stored expiry timestamp has passed. On
     * finish it requests access for kind 1 or 0; other kinds do nothing.
     */
    private void startCheckAccessTimer(int second)
    {
        milToFinish = second;
        checkAccessTimer = new CountDownTimer(milToFinish,5000)
        {
            @Override
            public void onTick(long millisUntilFinished)
            {
                milToFinish = (int)millisUntilFinished;
                Date date = new Date(System.currentTimeMillis());
                long currentTime = date.getTime();

                long milestoneTime = SharedPreferenceUtils.getAccessTimeStamp(getApplicationContext());

                if (currentTime >= milestoneTime )
                {
                    requestAccess(_magazineIssueInfo.getKind());
                }
            }

            @Override
            public void onFinish()
            {
                if (_magazineIssueInfo.getKind() == 1)
                    requestAccess(1);
                else if (_magazineIssueInfo.getKind() == 0)
                    requestAccess(0);
            }
        }.start();
    }

    /**
     * Logs reading time for non-buffet reads. The seconds are this session's elapsed time plus
     * mTimeInSec from the last pause: a start of 100000 ms, now 190000 ms and 30 saved seconds
     * give 90 + 30 = 120 seconds, which is 2 minutes.
     */
    private void tagBookViewed()
    {
        if (_magazineIssueInfo == null) return;

        int totalSeconds = (int)(System.currentTimeMillis() - startTime) / 1000 + mTimeInSec;
        int minutes = totalSeconds / 60;

        String itemDetails = _magazineIssueInfo.getTitle() + " | " + _magazineIssueInfo.getAuthor();

        getTracker().logMagazineTiming(
                _magazineIssueInfo.getIssueCode(),
                itemDetails,
                _magazineIssueInfo.getAuthor(),
                _magazineIssueInfo.getMagazineCode(),
                isBuffetOrAlacart(),
                getTracker().getSubscriptionTier(),
                minutes,totalSeconds);

        showTrackingToast("EPub",isBuffetOrAlacart(),totalSeconds);
    }

    /**
     * Sends the same timing event as tagBookViewed, with the label fixed to "Buffet" and no
     * tracking toast.
     */
    private void tagBookViewedBuffet()
    {
        if (_magazineIssueInfo == null) return;

        int totalSeconds = (int)(System.currentTimeMillis() - startTime) / 1000 + mTimeInSec;
        int minutes = totalSeconds / 60;

        String itemDetails = _magazineIssueInfo.getTitle() + " | " + _magazineIssueInfo.getAuthor();

        getTracker().logMagazineTiming(
                _magazineIssueInfo.getIssueCode(),
                itemDetails,
                _magazineIssueInfo.getAuthor(),
                _magazineIssueInfo.getMagazineCode(),
                "Buffet",
                getTracker().getSubscriptionTier(),
                minutes,totalSeconds);
    }

    /**
     * On open, logs a banner view for book items only, labelled with isBuffetOrAlacart.
     */
    private void tagOpened() {
        final IssueInfo info = _magazineIssueInfo;

        if (info != null)
        {
            String itemTitle;

            if (info.getKind() == ContentType.BOOK.getIntValue())
            {
                itemTitle = info.getTitle() + " | " + info.getAuthor();
                getTracker().logBannerView(
                        _magazineIssueInfo.getIssueCode(),
                        itemTitle,
                        _magazineIssueInfo.getAuthor(),
                        isBuffetOrAlacart());
            }

            showTrackingToast("Epub",isBuffetOrAlacart(),startTime);
        }
    }

    /**
     * Sends the timing event at most once per instance, choosing the buffet variant when isBuffet
     * holds.
     */
    private void tagViewed()
    {
        if (_magazineIssueInfo == null || isSentTag) return;

        if (isBuffet()) tagBookViewedBuffet();
        else tagBookViewed();

        isSentTag = true;
    }

    /**
     * Switches between single and double page. On phones the current chapter is rebuilt, because
     * the page script pads to an even page count only in double mode; tablets keep the loaded
     * content. The new mode is stored both in ReadingSettings, which initComponent reads, and in
     * the epubSetting preferences.
     */
    private void toggleLockSinglePage()
    {
        boolean currentSinglePage = _webView.isLockSinglePage();
        _webView.rememberPosition();
        if (currentSinglePage)
        {
            _webView.setLockSinglePage(!currentSinglePage);
            _btnLockScreen.setImageResource(AppResources.DrawableIds.icDoublePage);
            if (!DisplayUtils.isTablet(this))
            {
                _webView.rememberPosition();
                int preEpubPage = _currentEpubPage;
                initEpubPage(preEpubPage,_currentEpubPage);
            }
        }
        else
        {
            _webView.setLockSinglePage(!currentSinglePage);
            _btnLockScreen.setImageResource(AppResources.DrawableIds.icSinglePage);
            if (!DisplayUtils.isTablet(this))
            {
                _webView.rememberPosition();
                int preEpubPage = _currentEpubPage;
                initEpubPage(preEpubPage,_currentEpubPage);
            }
        }

        if (currentSinglePage)
        {
            ReadingSettings.setReadingInt(EPUBActivity.this,ReadingTheme.DOUBLE_PAGE,ReadingSettings.ReadingKey.KEY_LANDSCAPE);
        }
        else
        {
            ReadingSettings.setReadingInt(EPUBActivity.this,ReadingTheme.SINGLE_PAGE,ReadingSettings.ReadingKey.KEY_LANDSCAPE);
        }
        final SharedPreferences.Editor editor = _setting.edit();
        editor.putBoolean(KEY_LOCKSINGLEPAGE,!currentSinglePage);
        editor.commit();
    }

    /**
     * Keeps the previous chapter name when the index is past the spine end, then writes the name
     * to the header and mask labels.
     */
    private void updateChapterNameByCurrentPosition()
    {
        if (_currentEpubPage < listSpan.size()) mCurrentChapterName = getFindTitleChapter(listSpan.get(_currentEpubPage));
        mTxtViewHeaderChapter.setText(mCurrentChapterName);
        mTxtviewMaskChapter.setText(mCurrentChapterName);
    }

    private void updateMaskTextview()
    {
        mTxtviewMaskPagenumber.setText(getResources().getString(AppResources.StringIds.pageLabel) + " " + _webView.getCurrentPage() + " "
                + getResources().getString(AppResources.StringIds.ofLabel) + " " + _webView.getPageCount());
    }

    /**
     * Toggles a bookmark on the current page. The chapter name is the resource title, else the
     * first TOC entry with the same href, else "< no title > chapter N" (chapter 2 gives "< no
     * title > chapter 2"). If removeBookmark finds a match, that bookmark is removed and the
     * ribbon hidden; otherwise the bookmark is added and the ribbon shown. The list is saved
     * either way.
     */
    private void addBookMark()
    {
        int currentPage = _webView.getCurrentPage();
        Resource resource = listSpan.get(_currentEpubPage).getResource();
        String chapterName = resource.getTitle();
        if (chapterName == null || chapterName.isEmpty())
        {
            String hrefChapter = resource.getHref();
            for (TOCReference toRefer : _listTableOfContent)
            {
                if (toRefer.getResource().getHref().equals(hrefChapter))
                {
                    chapterName = toRefer.getTitle();
                    break;
                }
            }

            if (chapterName == null || chapterName.isEmpty()) chapterName = "< no title > chapter " + _currentEpubPage;
        }

        BookMarkEpubInfo bookMarkEpunInfo = new BookMarkEpubInfo(_currentEpubPage,currentPage,_webView.getSettings().getDefaultFontSize(),_webView.getPageCount(),chapterName);

        if (_bookmarkStore.removeBookmark(bookMarkEpunInfo))
        {
            moveUpBookmark();
            dismissBookingBookmark();
        }
        else
        {
            moveDownBookmark();
            showBookingBookmark();
            _bookmarkStore.addBookmark(bookMarkEpunInfo);
        }

        saveBookmark();
    }

    public void addTextView(String textTitle)
    {
        TextView modelTV = new TextView(this);
        modelTV.setText(textTitle);
    }

    /**
     * Inserts text just before the last "<head>", so "<html><head>" becomes "<html>", then the
     * text, then "<head>". The html must contain "<head>".
     */
    private String applyDataToheader(String dest,String header)
    {
        StringBuffer strBuffer = new StringBuffer(dest);
        int endHeaderIndex = dest.lastIndexOf("<head>");
        strBuffer.insert(endHeaderIndex,header);
        return strBuffer.toString();
    }

    /**
     * Adds the style attribute to every "<body" and wraps the body contents in div.textcontent and
     * div.padlr: <body class="c">x</body> becomes <body style="…" class="c"><div class =
     * "textcontent"> <div class="padlr">x</div> </div></body>.
     */
    private String applyDivContent(String html,String style)
    {
        html = html.replace("<body","<body " + style);
        String tagBody = findTagBody(html);
        String replaceString = new String(html);
        replaceString = replaceString.replace(tagBody,tagBody + "<div class = " + '"' + "textcontent" + '"' + "> <div class=\"padlr\">");
        replaceString = replaceString.replace("</body>","</div> </div>" + "</body>");
        return replaceString;
    }

    /**
     * Inserts the empty #divlast before the last "</div>". After applyDivContent that tag closes
     * div.textcontent, so #divlast sits after div.padlr inside the column container, where the
     * page script can give it height to add a page.
     */
    private String applyDivLastParagraph(String html)
    {
        StringBuffer strBuffer = new StringBuffer(html);
        int endBodyIndex = html.lastIndexOf("</div>");
        strBuffer.insert(endBodyIndex,"<div id=\"divlast\"></div>");
        return strBuffer.toString();
    }

    /**
     * Maps font size to zoom percent: 14→90, 16→100, 18→110, 20→120, 22→130, 24→140; other sizes
     * keep the last zoom. The zoom is applied, stored and the chapter rebuilt. Passing the current
     * size does nothing.
     */
    public void changeFontSize(int fontSize)
    {
        if (_currentFontSize != fontSize)
        {
            _currentFontSize = fontSize;
            _webView.rememberPosition();
            switch (fontSize)
            {
                case 24 :
                    zoomLevel = 140;
                    break;
                case 22 :
                    zoomLevel = 130;
                    break;
                case 20 :
                    zoomLevel = 120;
                    break;
                case 18 :
                    zoomLevel = 110;
                    break;
                case 16 :
                    zoomLevel = 100;
                    break;
                case 14 :
                    zoomLevel = 90;
                    break;
            }

            _webView.getSettings().setTextZoom(zoomLevel);
            SharedPreferenceUtils.setEpubFontSize(EPUBActivity.this,zoomLevel);
            initEpubPage(_currentEpubPage,_currentEpubPage);
        }
    }

    /**
     * Shows the ribbon when the current page has a bookmark; otherwise hides it if it is showing.
     */
    public void checkBookmarkExist()
    {
        if (!(_bookmarkStore.getCurrentBookmarkPage( _webView.getCurrentPage() ) == null))
        {
            moveDownBookmark();
            showBookingBookmark();
        }
        else if (_isDisplayingBookmark)
        {
            moveUpBookmark();
            dismissBookingBookmark();
        }
    }

    /**
     * With true, installs the page-turn touch handler. With false, installs a handler that
     * consumes every touch, so the web view ignores input.
     */
    public void enableWebViewOnTouch(boolean isEnable)
    {
        if (isEnable)
        {
            _webView.setOnTouchListener(new View.OnTouchListener()
            {
                float downX = 0,upX = 0;

                @Override
                public boolean onTouch(View v,MotionEvent event)
                {
                    // While the web view's isPageTurning is set, touches are consumed and ignored.
                    if (_webView.isPageTurning) return true;
                    // The gesture detector sees every event first, and its result decides whether
                    // the manual swipe logic below runs on release.
                    boolean gestureOnlyTriggerWhenScrollUp = _ges.onTouchEvent(event);
                    switch (event.getAction() & MotionEvent.ACTION_MASK)
                    {
                        case MotionEvent.ACTION_DOWN :
                            _uiReadyListener.saveDisplayBookmark();
                            _webView.setLockPage(true);
                            downX = event.getX();
                            TaggedLog.info(mTAG + "onAction Down",downX + "");
                            break;

                        case MotionEvent.ACTION_POINTER_DOWN :
                            break;

                        case MotionEvent.ACTION_POINTER_UP :
                            break;

                        // ACTION_UP has no break and falls through into the ACTION_CANCEL case, so
                        // both release paths reach the swipe decision; on cancel alone the page
                        // lock is not released here.
                        case MotionEvent.ACTION_UP :
                            upX = event.getX();
                            TaggedLog.info(mTAG + "onAction Up",upX + "");
                            _webView.setLockPage(false);
                        case MotionEvent.ACTION_CANCEL :
                            upX = event.getX();
                            // When the detector consumed the release through a fling or a single
                            // tap, the manual decision is skipped.
                            if (gestureOnlyTriggerWhenScrollUp) break;
                            if (maskVisible) disableMask();
                            if (isShouldFlingNextIfScroll(downX,upX))
                            {
                                TaggedLog.info(mTAG + ": !fling shouldnext","downX :" + downX + " upX:" + upX);
                                _webView.flingNext();
                                _webView.setEdgeNotify(true);
                            }
                            else if (isShouldFlingPreviousIfScroll(downX,upX))
                            {
                                TaggedLog.info(mTAG + ": !fling shouldprevious","downX :" + downX + " upX:" + upX);
                                _webView.flingPrevious();
                                _webView.setEdgeNotify(false);
                            }
                            else
                            {
                                TaggedLog.info(mTAG + ": !fling staystill","downX :" + downX + " upX:" + upX);
                                _webView.restoreOffset();
                            }
                            break;
                    }
                    // Returning false passes the event on to the web view.
                    return false;
                }
            });
        }
        else
        {
            _webView.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v,MotionEvent event)
                {
                    return true;
                }
            });
        }
    }

    /**
     * True when the current page equals the page count minus one, for example page 9 of 10.
     */
    public boolean isWillLastPage()
    {
        if ( _webView.getCurrentPage() == _webView.getPageCount() - 1) return true;
        else return false;
    }

    /**
     * Pins the screen to plain portrait or plain landscape, whichever matches the current
     * configuration.
     */
    public void lockScreenRotation()
    {
        int currentOrientation = getResources().getConfiguration().orientation;
        if (currentOrientation == Configuration.ORIENTATION_PORTRAIT)
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * In read-online mode this starts the borrow-extend loop; post queues the first run of r
     * straight away.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onAttachedToWindow () {

        if(isReadOnlineTk){

            TaggedLog.debug("readonline","onAttachedToWindow");

            handler.post(r);
        }else {

            TaggedLog.debug("readonline_fromLib","onAttachedToWindow");
        }
        super.onAttachedToWindow();
    }

    /**
     * Outside read-online mode, back logs the viewing time once and then goes back.
     */
    @Override
    public void onBackPressed()
    {
        if (isReadOnlineTk)
        {
            ReaderState viewer = ViewerController.getInstance().getCurrentViewer();

            String tkItemCode = null;
            if (viewer != null)
            {

                Object listener = viewer.getIssueListener();

                if (listener instanceof UserLibraryInfo) {

                    UserLibraryInfo userLibraryInfo = (UserLibraryInfo) listener;

                    tkItemCode = userLibraryInfo.getTkItemCode();

                }

                // In read-online mode the activity leaves once the return-book request
                // completes. If there is no current viewer, pressing back does nothing.
                requestReturnBook(tkItemCode, new VisibilityListener()
                {
                    @Override
                    public void onVisibilityChanged(boolean visible) {

                        EPUBActivity.super.onBackPressed();
                    }
                });
            }
        }else {

            tagViewed();

            mViewer.isPaused();

            super.onBackPressed();
        }
    }

    /**
     * Sets up the reader. It blocks screen capture when the profile disallows it, remembers
     * brightness, and requires a current viewer, a book with TOC, contents and spine, and a
     * targetFolder extra; any missing piece finishes the activity. It then builds the UI, applies
     * the theme, creates the gesture handling, loads bookmarks, restores the save point on a fresh
     * start, marks the library item read and logs the open.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate( savedInstanceState );

        // FLAG_SECURE keeps the window out of screenshots and off non-secure displays.
        if(!UserSessionManager.getInstance().getUserSession().getAccount().getProfile().isCaptureAllowed()) getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        mWindowLayout = getWindow().getAttributes();

        try
        {
            //Remember the brightness and its mode to restore them in onStop
            mIntOnCreateBrightness = Settings.System.getInt(getContentResolver(),android.provider.Settings.System.SCREEN_BRIGHTNESS);
            int brightnessMode = Settings.System.getInt(getContentResolver(),Settings.System.SCREEN_BRIGHTNESS_MODE);
            if (android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC == brightnessMode) mIsBrightnessAuto = true;
            else mIsBrightnessAuto = false;
        } catch (Settings.SettingNotFoundException e)
        {
            e.printStackTrace();
        }

        // The viewer's issue listener supplies the issue info, and its EpubSource cast supplies
        // the book.
        mViewer = ViewerController.getInstance().getCurrentViewer();

        if (mViewer == null) {

            Toast.makeText(getApplicationContext(),"Error, Please try again. ",Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        _magazineIssueInfo = mViewer.getIssueListener();
        _book = ((EpubSource)mViewer).getBook();

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        final Intent intent = getIntent();

        if ((intent == null)
                || (_book == null)
                || (_book.getTableOfContents() == null)
                || (_book.getContents() == null)
                || (_book.getSpine() == null)
                || (_book.getSpine().getSpineReferences() == null)) {

            finishWithNoData();
            return;

        }

        String targetFolder = intent.getStringExtra("targetFolder");

        isReadOnlineTk = intent.getBooleanExtra("tk",false);



        if (targetFolder != null)
        {
            this.initDirPath(targetFolder);

            doEpubAPI();
            checkData();
            setDefualtTheme();
            mGestureListener = new GestureDetector.OnGestureListener()
            {
                @Override
                public boolean onDown(MotionEvent e)
                {
                    TaggedLog.debug(mTAG,"onDown");
                    return true;
                }

                // A leftward velocity turns to the next page with edge notification on; any other
                // velocity, zero included, turns back.
                @Override
                public boolean onFling(MotionEvent prevEvent,MotionEvent currentEvent,float velocityX,float velocityY)
                {
                    TaggedLog.debug(mTAG,"onFling");
                    if (maskVisible) disableMask();
                    TaggedLog.info(mTAG,"real velocity : x,y" + velocityX + " , " + velocityY);

                    _webView.setLockPage(false);
                    if (velocityX < 0)
                    {
                        TaggedLog.debug(mTAG,"flingnext");
                        _webView.setEdgeNotify(true);

                        _webView.flingNext();
                        TaggedLog.info(mTAG,"Fling with velocity " + velocityX);
                    }
                    else
                    {
                        TaggedLog.debug(mTAG,"flingprevious");
                        _webView.setEdgeNotify(false);

                        _webView.flingPrevious();
                        TaggedLog.info(mTAG,"Fling with velocity " + velocityX);
                    }
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e)
                {
                }

                @Override
                public boolean onScroll(MotionEvent e1,MotionEvent e2,float distanceX,float distanceY)
                {
                    return false;
                }

                @Override
                public void onShowPress(MotionEvent e)
                {
                }

                // Taps in the outer quarters turn the page and blink the matching arrow. Taps in
                // the middle toggle the overlay, refreshing the label and the ribbon first when
                // showing it.
                @Override
                public boolean onSingleTapUp(MotionEvent e)
                {
                    final ImageView chapterIconFw = (ImageView)findViewById(AppResources.ViewIds.imgTapNext);
                    final ImageView chapterIconBw = (ImageView)findViewById(AppResources.ViewIds.imgTapPrevious);
                    if (isTapPageingZone(e.getX()))
                    {
                        if (maskVisible) disableMask();
                        _webView.setLockPage(false);
                        _webView.setIsSingletap(true); //use to check if page Swipe from single tap.

                        final float tapX = e.getX();
                        if (tapX < _tapLeftZone)
                        {
                            chapterIconBw.startAnimation(AnimationUtils.loadAnimation( EPUBActivity.this,AppResources.Anim.tapBlink ));
                            _webView.snapToPrevious();
                        }
                        else if (tapX > _tapRightZone)
                        {
                            chapterIconFw.startAnimation(AnimationUtils.loadAnimation( EPUBActivity.this,AppResources.Anim.tapBlink ));
                            _webView.snapToNext();
                        }

                    }
                    else
                    {
                        if (!maskVisible)
                        {
                            updatePageTextview();
                            checkBookmarkExist();
                            enableMask();
                        }
                        else
                        {
                            checkBookmarkExist();
                            disableMask();
                        }
                    }
                    return true;
                }
            };

            _ges = new GestureDetector(this,mGestureListener);

            boolean isJuststart = intent.getBooleanExtra(KEY_JUSTSTART,false);
            initBookmark();
            // Only a launch flagged as just started restores the save point, and the extra is then
            // removed from the intent.
            if (isJuststart)
            {
                checklastedPosition();
                intent.removeExtra(KEY_JUSTSTART);
            }

            // For library items, the item's last-read time is updated in the per-user database.
            if (_magazineIssueInfo instanceof UserLibraryInfo) {
                OrmUserLibraryDatabaseManager.getInstance(getApplicationContext(),UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserIdText()).updateReadedUserLibraryInfo(String.valueOf(((UserLibraryInfo)_magazineIssueInfo).getIssueCode()),DisplayUtils.getCurrentTimestamp());
            }
            // Resets timing and tag state for this instance; onStart later sets the real start
            // time.
            isSentTag = false;
            startTime = 0;
            tagOpened();


        }
        else
        {
            finishWithNoData();
            return;
        }
    }

    /**
     * Dialog factory for the Activity showDialog path. Unlike getDialog, it takes the TOC title
     * from _listTableOfContent at _currentEpubPage, and its onTocItemSelected uses tocIndex
     * directly as the spine index.
     */
    @Override
    protected Dialog onCreateDialog(final int id)
    {
        if (id == DIALOG_LOADING_CONTENT)
        {
            if (_loadingContent == null)
            {
                _loadingContent = new ProgressDialog(this);
                _loadingContent.setMessage("Loading Please wait...");
            }
            return _loadingContent;
        }
        else
        if (id == DIALOG_LOADING_TABLEOFCONTENT)
        {
            int resource = 0;
            int currentTheme = ReadingSettings.getReadingInt(EPUBActivity.this,ReadingTheme.THEME_NORMAL,ReadingSettings.ReadingKey.KEY_THEME);

            if (currentTheme == ReadingTheme.THEME_NORMAL.getValue())
            {
                resource = AppResources.ColorIds.tocThemeNormal;
                EpubConfiguation.getInstant().setToDefaultMode();
            }
            else if (currentTheme == ReadingTheme.THEME_NIGHT.getValue())
            {
                resource = AppResources.ColorIds.tocThemeNight;
                EpubConfiguation.getInstant().setToNightMode();
            }
            else if (currentTheme == ReadingTheme.THEME_SEPIA.getValue())
            {
                resource = AppResources.ColorIds.tocThemeSepia;
                EpubConfiguation.getInstant().setToSepiaMode();
            }

            _tableOfContent = new TocDialog(this,_webView.getPageCount(),_webView.getSettings().getDefaultFontSize(),_listTableOfContent.get(_currentEpubPage).getResource().getTitle(),_book,_bookmarkStore.getListALL(),resource,new TocDialog.TocListener()
            {
                @Override
                public void onBookmarkSelected(BookMarkEpubInfo mBookMarkPage)
                {
                    int newChapter = mBookMarkPage.getChapter();
                    boolean needUpdate = false;
                    if ( _currentEpubPage != newChapter )
                    {
                        needUpdate = true;
                        int oldIndex = _currentEpubPage;
                        _currentEpubPage = newChapter;
                        initEpubPage(oldIndex,_currentEpubPage);
                    }
                    _webView.goToBookmark(mBookMarkPage,needUpdate);
                }

                @Override
                public void onTocItemSelected(int tocIndex,int maxPageInspecificSpan)
                {
                    boolean isNeedToInit = false;

                    if ( _currentEpubPage != tocIndex )
                    {
                        int preEpubPage = _currentEpubPage;
                        _currentEpubPage = tocIndex;
                        mCurrentChapterName = _listTableOfContent.get(tocIndex).getTitle();
                        initEpubPage(preEpubPage,tocIndex);
                        isNeedToInit = true;
                    }
                    _webView.setPage(maxPageInspecificSpan,isNeedToInit);
                }

                @Override
                public void onBookmarkRemoved(BookMarkEpubInfo mBookMarkPage)
                {
                    _bookmarkStore.removeBookmark(mBookMarkPage);
                    saveBookmark();
                }

                @Override
                public void onModeChanged(int selectedTabId)
                {
                    if (selectedTabId == AppResources.ViewIds.bookmarkTab) isCurrentBookmarkTab = true;
                    else isCurrentBookmarkTab = false;
                }

            },isCurrentBookmarkTab);

            _tableOfContent.setOnDismissListener(new DialogInterface.OnDismissListener()
            {
                @Override
                public void onDismiss(DialogInterface dialog)
                {
                    DialogUtils.dismissDialog(EPUBActivity.this,getDialog(DIALOG_LOADING_TABLEOFCONTENT));
                    _tableOfContent = null;
                }
            });
            return _tableOfContent;
        }
        return super.onCreateDialog( id );
    }

    /**
     * Logs the viewing time once, through the isSentTag guard, and stops the access countdown.
     */
    @Override
    protected void onDestroy()
    {
        tagViewed();
        super.onDestroy();
        if (checkAccessTimer != null)
        {
            checkAccessTimer.cancel();
        }
    }

    /**
     * Stops the borrow-extend loop in read-online mode.
     */
    @Override
    public void onDetachedFromWindow () {
        if(isReadOnlineTk) {
            TaggedLog.debug("readonline","onDetachedFromWindow");
            handler.removeCallbacks(r);
        }else {
            TaggedLog.debug("readonline_fromLib","onDetachedFromWindow");
        }
        super.onDetachedFromWindow();
    }

    /**
     * Clears the mask dimming that a popup left behind.
     */
    public void onEpubPopupDismiss()
    {
        _mask.setBackgroundColor( Color.TRANSPARENT );
    }

    /**
     * Stores this session's elapsed seconds for the timing event and pauses the access countdown;
     * milToFinish keeps the remaining time.
     */
    @Override
    protected void onPause()
    {
        mTimeInSec = (int)(System.currentTimeMillis() - startTime) / 1000;
        super.onPause();

        if (checkAccessTimer != null)
        {
            checkAccessTimer.cancel();
        }
    }

    /**
     * Restores the chapter, font size, family, position fraction and brightness, and sets
     * mIsChangeOrientation so the next chapter load jumps to the matching page. If the TOC dialog
     * was open, it is requested again through getDialog on the saved tab.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);

        _currentEpubPage = savedInstanceState.getInt(STATE_EPUBPAGE);
        _currentFontSize = savedInstanceState.getInt(STATE_FONT_SIZE);
        mProportionBeforeChangeOrientation = savedInstanceState.getFloat(STATE_CURRENT_PAGE_PROPORTION);
        mCurrentFontFamily = savedInstanceState.getString(STATE_CURRENT_FONT_FAMILY);
        mIsChangeOrientation = true;
        mIntCurrentBrightness = savedInstanceState.getInt(STATE_CURRENT_BRIGHTNESS);
        isShowTocDialog = savedInstanceState.getBoolean(STATE_CURRENT_TOC_DIALOG);
        isCurrentBookmarkTab = savedInstanceState.getBoolean(STATE_CURRENT_TAB_TOC_DIALOG);
        _webView.getSettings().setDefaultFontSize(_currentFontSize);

        if (isShowTocDialog)
        {
            if (_book != null) _listTableOfContent = _book.getTableOfContents().getTocReferences();
            DialogUtils.showDialog(this,getDialog(DIALOG_LOADING_TABLEOFCONTENT));
        }
    }

    /**
     * Applies to corporate buffet accounts reading buffet items with a permission level above 0.
     * If the stored expiry is still ahead, the countdown restarts with the remaining time;
     * otherwise access is requested now.
     */
    @Override
    protected void onResume()
    {
        super.onResume();

        if (UserSessionManager.getInstance().getUserSession().getAccount().getCorporateInfo() != null && UserSessionManager.getInstance().getUserSession().getAccount().getCorporateInfo().isBuffetEnabled())
        {
            if (_magazineIssueInfo.isBeBuffet() && _magazineIssueInfo.getPermissionLevel() > 0)
            {
                if (checkAccessTimer != null)
                {
                    checkAccessTimer.cancel();
                }

                Date date = new Date(System.currentTimeMillis());
                long currentTime = date.getTime();
                long milestoneTime = SharedPreferenceUtils.getAccessTimeStamp(getApplicationContext());

                if (currentTime < milestoneTime)
                {
                    startCheckAccessTimer(milToFinish);
                }
                else
                {
                    requestAccess(_magazineIssueInfo.getKind());
                }
            }
        }
    }

    /**
     * Records whether the TOC dialog is showing and dismisses the dialogs. It then adds the reader
     * state to the bundle after the superclass has saved its own.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        Dialog epubDialog = _tableOfContent;
        if (epubDialog != null && epubDialog.isShowing()) isShowTocDialog = true;
        if (getDialog(DIALOG_LOADING_CONTENT) != null) DialogUtils.dismissDialog(EPUBActivity.this,getDialog(DIALOG_LOADING_CONTENT));
        if (getDialog(DIALOG_LOADING_TABLEOFCONTENT) != null) DialogUtils.dismissDialog(EPUBActivity.this,getDialog(DIALOG_LOADING_TABLEOFCONTENT));
        super.onSaveInstanceState(outState);
        saveBundleOutstate(outState);
    }

    /**
     * Starts the request manager, logs the screen and marks the session start. For corporate
     * buffet items, the first start runs the countdown for the stored seconds and later starts run
     * it for the remaining milToFinish.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        mSpiceManager.start(this);
        getTracker().logScreenView("Reader");
        startTime = System.currentTimeMillis();

        if (UserSessionManager.getInstance().getUserSession().getAccount().getCorporateInfo() != null && UserSessionManager.getInstance().getUserSession().getAccount().getCorporateInfo().isBuffetEnabled())
        {
            if (_magazineIssueInfo.isBeBuffet() && _magazineIssueInfo.getPermissionLevel() > 0)
            {
                if (!isStartTimer)
                {
                    int second = SharedPreferenceUtils.getSecondBeforeExpired(getApplicationContext());
                    startCheckAccessTimer(second);
                    isStartTimer = true;
                }
                else
                {
                    startCheckAccessTimer(milToFinish);
                }
            }
        }
    }

    /**
     * Stops requests and saves the position and bookmarks. When WRITE_SETTINGS is granted, it also
     * puts back the brightness level and mode captured in onCreate.
     */
    @Override
    protected void onStop()
    {
        mSpiceManager.shouldStop();
        saveLatestPosition();
        saveBookmark();

        if (isEnablePermissionWRITE_SETTINGS(false))
        {
            android.provider.Settings.System.putInt(getContentResolver(),android.provider.Settings.System.SCREEN_BRIGHTNESS,mIntOnCreateBrightness);
            if (mIsBrightnessAuto)
            {
                android.provider.Settings.System.putInt(getContentResolver(),Settings.System.SCREEN_BRIGHTNESS_MODE,Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
            }
            else
            {
                android.provider.Settings.System.putInt(getContentResolver(),Settings.System.SCREEN_BRIGHTNESS_MODE,Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            }
        }
        super.onStop();
    }

    /**
     * Runs after a chapter load. After recreation it maps the saved fraction onto the new page
     * count, restores brightness to the system setting (if permitted) and to the window, and jumps
     * to that page. After a font-family change it applies the font fraction instead.
     */
    public void retrieveInstanceState()
    {
        if (mIsChangeOrientation)
        {
            _checkIndex = DisplayUtils.scaleValue(mProportionBeforeChangeOrientation,_webView.getPageCount());
            if (isEnablePermissionWRITE_SETTINGS(false))
            {
                android.provider.Settings.System.putInt(getContentResolver(),android.provider.Settings.System.SCREEN_BRIGHTNESS,mIntCurrentBrightness);
            }
            // Window brightness is a fraction from 0 to 1: a saved 255 gives 1.0 and 51 gives 0.2.
            mWindowLayout.screenBrightness = mIntCurrentBrightness / 255f;
            getWindow().setAttributes(mWindowLayout);
            _webView.setPage(_checkIndex,false);

            mIsChangeOrientation = false;
            _uiReadyListener.saveDisplayBookmark();
        }
        else if (mIsChangeFontFamily)
        {
            _checkIndex = DisplayUtils.scaleValue(mProportionBeforeChangeFont,_webView.getPageCount());
            _webView.setPage(_checkIndex,false);
            mIsChangeFontFamily = false;
            _uiReadyListener.saveDisplayBookmark();
        }
    }

    /**
     * Writes "page N of M" to the bottom label and sends a page-view hit for the current page on
     * every call.
     */
    public void updatePageTextview()
    {
        mTxtViewBottomPageNumber.setText(getResources().getString(AppResources.StringIds.pageLabel) + " " + _webView.getCurrentPage() + " "
                + getResources().getString(AppResources.StringIds.ofLabel) + " " + _webView.getPageCount());
        sendGoogleAnalyticsPageSelect(_webView.getCurrentPage());
    }

    /**
     * Shows the page count as the current page, for the last-page callback.
     */
    public void updateToLastPageTextView()
    {
        mTxtViewBottomPageNumber.setText(getResources().getString(AppResources.StringIds.pageLabel) + " " + _webView.getPageCount() + " "
                + getResources().getString(AppResources.StringIds.ofLabel) + " " + _webView.getPageCount());
    }

    @Override
    protected void restoreCore() {

    }

    /**
     * Callbacks through which the web view reports load, page, chapter and bookmark events to the
     * activity.
     */
    public interface ReaderUiListener
    {
        void showBookmarkIfPresent();

        void goNextChapter();

        void goPreviousChapter();

        void saveDisplayBookmark();

        void onWebViewLoaded();

        void onContentLoading();

        void onHrefChanged(String mDisplayingHref);

        void onLastPageReached();

        void onHeaderDetected(int mIntHeaderHeight);
    }

    private void showTrackingToast(String reader, String contentType,long timeView){

    }

    /**
     * Screen name that the page-select hits set on the tracker.
     */
    @Override
    protected String getGoogleAnalyticsScreenName() {

        return "reader";
    }

    /**
     * Sends a screen-view hit with the issue code, display title, page number, "page N of M" text
     * and the buffet or a-la-carte label as custom dimensions. It does nothing when the issue code
     * or the display title is empty.
     */
    private void sendGoogleAnalyticsPageSelectMelnevex(int pageNo)
    {
        if (TextUtils.isEmpty(_magazineIssueInfo.getIssueCode())) return;
        if (TextUtils.isEmpty(_magazineIssueInfo.getDisplayTitleReader())) return;

        // Get tracker.
        Tracker t = ((AnalyticsApplication)getApplication()).getTracker(AnalyticsApplication.TrackerId.APP_TRACKER);
        // Set screen name.
        t.setScreenName(getGoogleAnalyticsScreenName());

        // Build and send custom dimensions.
        HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder();
        builder.setCustomDimension(6,"book");
        builder.setCustomDimension(8,_magazineIssueInfo.getIssueCode()); //Issue Code Reader
        builder.setCustomDimension(12,_magazineIssueInfo.getDisplayTitleReader()); //Issue Title Reader

        // Build and send the custom (screen view) hit.
        builder.setCustomDimension(9,String.valueOf(pageNo));
        builder.setCustomDimension(17,getResources().getString(AppResources.StringIds.pageLabel) + " " + pageNo + " "
                + getResources().getString(AppResources.StringIds.ofLabel) + " " + _webView.getPageCount());
        builder.setCustomDimension(2,isBuffetOrAlacart());
        t.send(builder.build());
    }

    /**
     * Sends the same hit as the non-buffet variant, without custom dimension 2.
     */
    private void sendGoogleAnalyticsPageSelectBuffet(int pageNo)
    {//Buffet
        if (TextUtils.isEmpty(_magazineIssueInfo.getIssueCode())) return;
        if (TextUtils.isEmpty(_magazineIssueInfo.getDisplayTitleReader())) return;

        // Get tracker.
        Tracker t = ((AnalyticsApplication)getApplication()).getTracker(AnalyticsApplication.TrackerId.APP_TRACKER);
        // Set screen name.
        t.setScreenName(getGoogleAnalyticsScreenName());

        // Build and send custom dimensions.
        HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder();
        builder.setCustomDimension(6,"book");
        builder.setCustomDimension(8,_magazineIssueInfo.getIssueCode()); //Issue Code Reader
        builder.setCustomDimension(12,_magazineIssueInfo.getDisplayTitleReader()); //Issue Title Reader

        // Build and send the custom (screen view) hit.
        builder.setCustomDimension(9,String.valueOf(pageNo));
        builder.setCustomDimension(17,getResources().getString(AppResources.StringIds.pageLabel) + " " + pageNo + " "
                + getResources().getString(AppResources.StringIds.ofLabel) + " " + _webView.getPageCount());
        t.send(builder.build());
    }

}
