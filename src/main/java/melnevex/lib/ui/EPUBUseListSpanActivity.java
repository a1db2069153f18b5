/*
 * Shows an EPUB book one spine item at a time in a paginated web view. Each chapter is read as a
 * decrypted file, wrapped in CSS columns and injected JavaScript, then loaded into the web view.
 * onCreate takes the current reader state from ViewerController, checks the book and intent, and
 * builds the UI through doEpubAPI. onStart calls initReaderPage, which reads the save point and
 * loads the first chapter. Later chapter, theme, font and page-mode changes go through
 * initEpubPage, and the web view reports back through uiReadyListener. Position and bookmarks are
 * written as encrypted files on pause and stop, while a countdown timer and a repeating runnable
 * re-check access and renew borrows.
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
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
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
import android.widget.MediaController;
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
import java.util.ArrayList;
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
import melnevex.lib.epub.SmilFragment;
import melnevex.lib.ookbeeme.service.ErrorData;
import melnevex.lib.ookbeeme.service.JsonErrorSpiceRequest;
import melnevex.lib.ookbeeme.service.ResultCallback;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.account.permission.PermissionRest;
import melnevex.lib.runtime.permission.WriteSettingsPermission;
import melnevex.lib.ui.custom.ObEpubWebView;
import melnevex.lib.ui.dialog.DialogUtils;
import melnevex.lib.ui.dialog.PopupPanel;
import melnevex.lib.ui.dialog.ReaderTocDialog;
import melnevex.lib.ui.dialog.TocDialog;
import melnevex.lib.ui.progress.ActionListener;
import melnevex.lib.ui.progress.EpubSource;
import melnevex.lib.ui.progress.FontChangeListener;
import melnevex.lib.ui.progress.ReaderState;
import melnevex.lib.ui.progress.ToggleListener;
import melnevex.lib.ui.reader.issue.IssueInfo;
import melnevex.lib.app.AppConfig;
import melnevex.lib.storage.AppPreferences;
import melnevex.lib.storage.LibraryFileUtils;
import melnevex.lib.storage.SharedPreferenceUtils;
import melnevex.lib.storage.SharedPreferenceUtils.ReadingSettings;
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

public class EPUBUseListSpanActivity extends ObAppCompatActivity {
	/**
	 * Written into the CSS of getCssBody as a pixel value, not density-independent units, for the
	 * left and right padding of div.padlr inside each page column.
	 */
	private static final int DEFAULT_MARGIN_DP = 30;
	private static final int LARGE_MARGIN_DP = 60;
	/**
	 * Dialog ids shared by getDialog and onCreateDialog. DIALOG_THEME_ID builds the
	 * table-of-contents and bookmark dialog, and building it also pushes the saved reading theme
	 * into EpubConfiguation.
	 */
	private static final int DIALOG_LOADING_ID = 23;
	private static final int DIALOG_THEME_ID = 24;
	/**
	 * Private preference file holding the single-page lock flag that initComponent reads and
	 * toggleLockSinglePage writes; checkData also queries KEY_ISSUE_CODE from it.
	 */
	private static final String PREFS_NAME = "epubSetting";
	private static final String PREF_LOCK_SINGLE_PAGE = "isLockSinglePage";
	private static final String KEY_ISSUE_CODE = "viewingmagazineIssueCode";
	private static final int INVALID_VALUE = -1;
	private static final String FONT_SANS_SERIF = "sans-serif";
	private static final String FONT_SERIF = "serif";
	private static final String FONT_MONOSPACE = "monospace";

	public static final String FONT_ANGSIMA = "Angsima";
	public static final String FONT_BROMLILA = "Bromlila";
	public static final String FONT_CORADA = "Corada";
	/**
	 * Intent extra flag; when true, onCreate reads the save point once and removes the extra so a
	 * later recreation with the same intent does not read it again.
	 */
	public static final String KEY_JUST_START = "isJuststart";
	/**
	 * Both files live in epubDir and go through ShareAndFileUtils encryption: the bookmark file
	 * holds a JSON array of bookmarks, and the save point holds the text "chapter,page,pageCount".
	 */
	public static final String BOOKMARK_FILE_NAME = "bookmark.ob";
	public static final String SAVE_POINT_FILE_NAME = "savePoint.ob";

	/**
	 * Static, so these values outlive a single activity instance. checklastedPosition fills
	 * savedPage and savedChapter and raises pendingRestorePosition, and the next load pass applies
	 * savedPage and clears the flag. startTimeMillis is zeroed in onCreate and set to the clock in
	 * onStart for reading-time tracking.
	 */
	private static boolean isDirInitialized;
	private static boolean isReaderReady;
	private static boolean pendingRestorePosition;
	private static int savedPage;
	private static int savedChapter;
	private static int unusedCounter;
	private static long startTimeMillis;

	/**
	 * Bundle keys written by saveBundleOutstate and read by onRestoreInstanceState;
	 * KEY_CURRENT_PAGE actually carries chapterIndex, and the page is carried as a proportion
	 * under KEY_PAGE_PROPORTION.
	 */
	private static final String KEY_CURRENT_PAGE = "currentEpubPage";
	private static final String KEY_FONT_SIZE = "font_size";
	private static final String KEY_PAGE_PROPORTION = "currentPageProportion";
	private static final String KEY_FONT_FAMILY = "font_family";
	private static final String KEY_BRIGHTNESS = "current_brightness";
	private static final String KEY_CURRENT_TOC = "current_toc";
	private static final String KEY_CURRENT_TAB_TOC = "current_tab_toc";

	private TextView chapterTitleView;
	private TextView bottomChapterNameView;
	private TextView centerLabelView;
	/**
	 * pageCountView is the footer "page x of y" label; pageLabelView shows the same text on the
	 * overlay mask, and both are updated together when the seek bar moves.
	 */
	private TextView pageCountView;
	private TextView bookTitleView;
	private TextView chapterNameView;
	private TextView pageLabelView;
	private TextView titleView;
	private RelativeLayout maskLayout;
	private RelativeLayout footerLayout;
	private RelativeLayout topLayout;
	private RelativeLayout headerLayout;
	private RelativeLayout topBarLayout;
	private LinearLayout webContainer;
	private LinearLayout navBarLayout;
	private ImageView themeButton;
	private ImageView brightnessButton;
	private ImageView lockPageButton;
	private ImageView bookmarkButton;
	private ImageView bookmarkRibbon;
	private ImageView lockBlingView;
	private ImageView bookmarkBlingView;
	private ImageView bookmarkPopup;
	private ObEpubWebView webView;
	private SeekBar pageSeekBar;

	private AlphaAnimation blingFadeInAnimation;
	private AlphaAnimation blingFadeOutAnimation;
	private TranslateAnimation bookmarkSlideDownAnimation;
	private TranslateAnimation bookmarkSlideUpAnimation;
	private TranslateAnimation bannerSlideOutAnimation;
	private TranslateAnimation bannerSlideInAnimation;
	/**
	 * epubDir is the per-issue, per-user folder for the bookmark and save-point files. targetDir
	 * comes from the "targetFolder" intent extra, and sourceDir, its "source" child, holds the
	 * encrypted chapter files named with an "ob" extension.
	 */
	private File epubDir;
	private File targetDir;
	private File sourceDir;
	private File auxiliaryDir;
	/**
	 * Record whether the TOC dialog and its TOC tab were open, so that onSaveInstanceState can
	 * store them and onRestoreInstanceState can reopen the dialog on the same tab.
	 */
	private boolean isTocOpen;
	private boolean isTabTocOpen;

	private GestureDetector.OnGestureListener gestureListener;
	private GestureDetector gestureDetector;
	private WindowManager.LayoutParams windowParams;
	private Book book;
	private List<SpineReference> spineReferences;
	private List<TOCReference> tocReferences;
	/**
	 * Starts true so that the disableMask call at the end of initComponent runs once, hides the
	 * overlay at launch and leaves this false.
	 */
	private boolean isMaskVisible = true;

	private IssueInfo currentIssue;
	private ReaderState readerItem;
	private EpubSource readerData;
	private MediaPlayer audioPlayer;
	private MediaController mediaController;

	private String renderedHtml;
	private File currentFile;
	private String fontFamily;

	/**
	 * Horizontal tap limits, each a quarter of the web view width from its edge. For a width of
	 * 1080, leftTapZone is 270 and rightTapZone is 810. A tap at x below 270 turns back, above 810
	 * turns forward, and anywhere between toggles the mask.
	 */
	private float leftTapZone;
	private float rightTapZone;

	/**
	 * spineCount is refreshed on every chapter load and bounds nextChapter. elapsedSeconds is the
	 * reading time measured at the last onPause and is added to the tracked reading period.
	 */
	private int spineCount;
	private int elapsedSeconds;
	private int currentTheme;

	/**
	 * Set when shouldOverrideUrlLoading turns an in-book link into a chapter load, so the next
	 * onPageStarted returns once without calling through to super.
	 */
	private boolean isSkippingPageStart;
	/**
	 * Screen brightness read in saveBundleOutstate and applied to the system setting and the
	 * window in retrieveInstanceState after a recreation.
	 */
	private Integer savedBrightness;

	private List<SmilFragment> contentItems = new ArrayList<SmilFragment>();

	private boolean isBookmarkShown;
	private ProgressDialog loadingDialog;
	private TocDialog bookmarkDialog;

	/**
	 * Filled from the measured heights of topLayout and footerLayout through DisplayUtils.pxToDp
	 * before each chapter load. They are then written as pixel values into the CSS padding and
	 * column height and into the header-height call of the injected script.
	 */
	private int headerHeightPx = 0;
	private int footerHeightPx = 0;
	/**
	 * originalBrightness and autoBrightnessMode are captured in onCreate and put back into the
	 * system settings in onStop, when write-settings permission is granted.
	 */
	private int originalBrightness = 0;
	private int dialogPageIndex = 0;
	private int unusedCounterIndex = 0;
	private boolean autoBrightnessMode;
	/**
	 * One-shot flags. onRestoreInstanceState raises isRestoringState and the font menu raises
	 * isFontChanged, and retrieveInstanceState consumes either of them after the next page load.
	 * previousChapter raises isRestoringChapter so the next restore pass jumps to the end of the
	 * earlier chapter.
	 */
	private boolean isRestoringState = false;
	private boolean isFontChanged = false;
	private boolean isPageScrolled = false;
	private boolean wasPageChanged = false;
	private boolean wasChapterChanged = false;
	private boolean isRestoringChapter = false;
	/**
	 * Guards tagViewed so the viewed event is logged at most once per onCreate, even though both
	 * onBackPressed and onDestroy call it.
	 */
	private boolean isTrackingDone = false;
	private boolean isTouchHandled = false;

	private SharedPreferences preferences;
	/**
	 * In-memory bookmark list, filled from the bookmark file by initBookmark and written back
	 * whole by saveBookmark. It also keeps a display bookmark (chapter, page count, href, font
	 * size) for the current chapter.
	 */
	private EpubBookmarkStore bookmarkStore = new EpubBookmarkStore();

	/* For Reading online */
	private JsonErrorSpiceRequest spiceManager = new JsonErrorSpiceRequest(JacksonSpringAndroidSpiceService.class);
	/**
	 * isTkBorrow comes from the "tk" intent extra: it starts the renewal runnable when the window
	 * is attached and makes back return the book first. hasStartedAccessCheck lets the first
	 * onStart time the access check from the stored expiry seconds and later starts resume from
	 * remainingAccessMillis, which each timer tick updates.
	 */
	private boolean isTkBorrow;
	private boolean hasStartedAccessCheck;
	private int remainingAccessMillis;
	private CountDownTimer accessTimer;
	/* End of For Reading online */

	private float lastTapOffset;
	private boolean isFullWidthMode = false;
	/**
	 * fontSize stays 0 until initComponent copies the web view's default font size into it.
	 * changeFontSize compares against it, and it is saved and restored across recreation.
	 */
	private int fontSize;
	private double lastDoubleValue;
	private double secondLastDouble;
	String[] tempParts;
	private String logTag = "EPUBActivity";
	/**
	 * Index into spineReferences of the loaded chapter; every navigation path updates it before
	 * calling initEpubPage, which reads it rather than its own index arguments.
	 */
	private int chapterIndex = 0;
	private String currentChapterTitle = "";
	/**
	 * Reading positions kept as a proportion of the page count: savedProportion from a recreation
	 * bundle and pendingProportion from a font change. retrieveInstanceState turns each back into
	 * a page number once the new page count is known.
	 */
	private float savedProportion = 0.0F;
	private float pendingProportion = 0.0F;

	/**
	 * Callbacks raised by ObEpubWebView while it paginates, turns pages and crosses chapter edges;
	 * the web view receives this object in initComponent through setUIReadyListener.
	 */
	private EPUBActivity.ReaderUiListener uiReadyListener = new EPUBActivity.ReaderUiListener() {

		@Override
		public void saveDisplayBookmark() {

			// The display bookmark is updated only while chapterIndex is below the
			// table-of-contents size, but the analytics hit is always sent, with chapterIndex + 1
			// as the page number, so chapter 0 is reported as 1.
			if (chapterIndex < tocReferences.size()) {
				bookmarkStore.updateDisplayBookmark(chapterIndex, webView.getPageCount(),
						spineReferences.get(chapterIndex).getResource().getHref(), fontSize);
			}
			sendGoogleAnalyticsPageSelect(chapterIndex + 1);
		}

		@Override
		public void showBookmarkIfPresent() {
			// The banner appears only while the overlay mask is visible and the current page has a
			// stored bookmark.
			if (isMaskVisible && bookmarkStore.getCurrentBookmarkPage(webView.getCurrentPage()) != null) {
				showBookingBookmark();
				isBookmarkShown = true;
			}
		}

		@Override
		public void goPreviousChapter() {
			previousChapter(false);
		}

		@Override
		public void goNextChapter() {
			nextChapter();
		}

		@Override
		public void onWebViewLoaded() {
			// Order matters: labels and the seek bar maximum are refreshed with the new page count
			// first, so that retrieveInstanceState can then map a saved proportion against that
			// count before the theme colours are reapplied.
			updatePageTextview();
			pageSeekBar.setMax(webView.getPageCount());
			retrieveInstanceState();
			retrieveCurrentThemeIcon();
		}

		@Override
		public void onLastPageReached() {
			updateToLastPageTextView();
		}

		@Override
		public void onHeaderDetected(int pageIndex) {

			// Only the first header report flips isPageScrolled; later reports return at once.
			if (isPageScrolled) {
				return;
			}

			isPageScrolled = true;
		}

		@Override
		public void onHrefChanged(String newHref) {
		}

		@Override
		public void onContentLoading() {
		}
	};

	/**
	 * Flashes lockBlingView over the touched view; returning false lets the view's click listener
	 * still run.
	 */
	private View.OnTouchListener topTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			blingIcon(lockBlingView, v, event);
			return false;
		}
	};

	/**
	 * Same glow for the bookmark and TOC buttons, using bookmarkBlingView.
	 */
	private View.OnTouchListener bottomTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			blingIcon(bookmarkBlingView, v, event);
			return false;
		}
	};

	/**
	 * Main-thread handler that runs renewBorrowRunnable and its four-minute reposts.
	 */
	Handler handler = new Handler();

	private void trackBuffetViewed() {
		if (currentIssue == null)
			return;
		// The cast applies to the millisecond difference before the division. Started 10,000 ms
		// ago with elapsedSeconds of 30, the period is 10 + 30 = 40 seconds.
		int period = (int) (System.currentTimeMillis() - startTimeMillis) / 1000 + elapsedSeconds;
		String name = currentIssue.getTitle() + " | " + currentIssue.getAuthor();
		getTracker().logFeatureUse(currentIssue.getIssueCode(), name, currentIssue.getMagazineCode(), "Buffet",
				getTracker().getSubscriptionTier(), period);
	}

	/**
	 * Toggles a bookmark on the current page and saves the result. The name comes from the spine
	 * resource title; failing that, from the TOC entry with the same href; failing that, from a
	 * placeholder holding the chapter index.
	 */
	private void addBookMark() {
		int pageNum = webView.getCurrentPage();
		Resource res = spineReferences.get(chapterIndex).getResource();
		String name = res.getTitle();
		String href;

		if (name == null || name.isEmpty()) {
			href = res.getHref();
			for (TOCReference toc : tocReferences) {
				if (toc.getResource().getHref().equals(href)) {
					name = toc.getTitle();
					break;
				}
			}

			if (name == null || name.isEmpty()) {
				name = "< no title > chapter " + chapterIndex;
			}
		}

		BookMarkEpubInfo bookmark = new BookMarkEpubInfo(chapterIndex, pageNum, webView.getSettings().getDefaultFontSize(),
				webView.getPageCount(), name);

		// removeBookmark returning true means an equal bookmark already existed, so the tap
		// removes it and hides the ribbon and banner; otherwise the ribbon and banner slide in and
		// the bookmark is added. The file is rewritten in both cases.
		if (bookmarkStore.removeBookmark(bookmark)) {
			moveUpBookmark();
			dismissBookingBookmark();
		} else {
			moveDownBookmark();
			showBookingBookmark();
			bookmarkStore.addBookmark(bookmark);
		}
		saveBookmark();
	}

	/**
	 * Inserts stylehead right after the last "<head>" tag. Because initEpubPage calls this twice
	 * at the same point, the script block ends up ahead of the style block. With no "<head>"
	 * present, lastIndexOf gives -1 and the insert lands at offset 5.
	 */
	private String applyDataToheader(String entireContent, String stylehead) {
		StringBuffer stringBuffer = new StringBuffer(entireContent);
		String tagHead = "<head>";
		int insertPosition = entireContent.lastIndexOf(tagHead) + tagHead.length();

		stringBuffer.insert(insertPosition, stylehead);

		return stringBuffer.toString();
	}

	/**
	 * Adds pageStyle to every "<body" occurrence, then wraps the body content in div.textcontent
	 * and div.padlr, so the column CSS of getCssBody applies. findTagBody runs after the style
	 * insertion, so the tag it returns already carries the style and matches the text being
	 * replaced.
	 */
	private String applyDivContent(String entireContent, String pageStyle) {
		String newContent = entireContent.replace("<body", "<body " + pageStyle);
		String className = "class = \"textcontent\"";
		String findWhat = findTagBody(newContent);
		String padding = "<div class=\"padlr\">";
		String replaceTxt = findWhat + "<div " + className + "> " + padding;
		String endbody = "</div> </div>" + "</body>";

		return new String(newContent).replace(findWhat, replaceTxt).replace("</body>", endbody);
	}

	/**
	 * Inserts the empty #divlast element before the last "</div>". After applyDivContent that is
	 * the closing tag of div.textcontent, so #divlast sits after the padded content inside the
	 * column container, where the injected script can grow it to fill a blank final page.
	 */
	private String applyDivLastParagraph(String newContent) {

		String content = newContent;
		StringBuffer buff = new StringBuffer(content);
		String enddiv = "</div>";
		String divlast = "<div id=\"divlast\"></div>";
		int insert = content.lastIndexOf(enddiv);
		buff.insert(insert, divlast);

		return buff.toString();
	}

	/**
	 * Glow feedback for toolbar buttons. On press the glow is placed over the pressed view's
	 * bounds and faded in over 250 ms; on release or cancel it fades out and, through
	 * setFillAfter, stays hidden. Each animation is built once and reused.
	 */
	private void blingIcon(ImageView imagetobling, View abouttobling, MotionEvent event) {

		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN) {

			if (blingFadeInAnimation == null) {
				blingFadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
				blingFadeInAnimation.setDuration(250);
			}
			imagetobling.setAlpha(255);
			imagetobling.layout(abouttobling.getLeft(), abouttobling.getTop(), abouttobling.getRight(), abouttobling.getBottom());
			imagetobling.setAnimation(blingFadeInAnimation);
		} else if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
			if (blingFadeOutAnimation == null) {
				blingFadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
				blingFadeOutAnimation.setFillAfter(true);
				blingFadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationEnd(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationStart(Animation animation) {
					}
				});
			}

			imagetobling.startAnimation(blingFadeOutAnimation);

		}

	}

	/**
	 * Shows the ribbon and banner when the current page is bookmarked. Otherwise they are hidden
	 * only if currently shown, so the slide-up animation does not replay on pages that were never
	 * marked.
	 */
	private void checkBookmarkExist() {
		if (bookmarkStore.getCurrentBookmarkPage(webView.getCurrentPage()) != null) {
			moveDownBookmark();
			showBookingBookmark();
		} else if (isBookmarkShown) {
			moveUpBookmark();
			dismissBookingBookmark();
		}

	}

	private void checkData() {
		preferences.getString(KEY_ISSUE_CODE, "").equals("");
	}

	/**
	 * Reads the encrypted save point "chapter,page,pageCount". For "3,12,40" it sets chapterIndex
	 * and savedChapter to 3, savedPage to 12, and raises pendingRestorePosition. A missing file,
	 * or a read or parse failure caught below, leaves chapter 0.
	 */
	private void checklastedPosition() {
		File savepointFile = new File(epubDir, SAVE_POINT_FILE_NAME);
		if (savepointFile.exists()) {
			byte[] data = ShareAndFileUtils.readFileDecrypted(savepointFile, true);
			try {
				String content = new String(data);
				String[] parsed = content.split(",");
				chapterIndex = Integer.parseInt(parsed[0]);
				savedPage = Integer.parseInt(parsed[1]);
				savedChapter = Integer.parseInt(parsed[0]);

				pendingRestorePosition = true;
				return;
			} catch (Exception exx) {
				exx.printStackTrace();
			}
		}

		chapterIndex = 0;
	}

	/**
	 * Wires the toolbar views and builds the top bar whose size callback performs the first
	 * chapter load. It must run after initComponent, since it uses maskLayout, centerLabelView and
	 * webView.
	 */
	private void createFontButton() {
		initBottombarButton();
		initHeaderbarButton();
		pageLabelView = (TextView) findViewById(AppResources.ViewIds.mask_page_label);
		chapterTitleView = (AutoResizeTextView) findViewById(AppResources.ViewIds.mask_book_title);
		bottomChapterNameView = (AutoResizeTextView) findViewById(AppResources.ViewIds.mask_chapter_name);
		lockPageButton = new ImageButton(this);
		lockPageButton.setBackgroundColor(Color.TRANSPARENT);

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;

		ImageButton tocButton = new ImageButton(this);
		tocButton.setImageResource(AppResources.DrawableIds.ic_toc);
		tocButton.setBackgroundColor(Color.TRANSPARENT);

		bookmarkButton = new ImageButton(this);
		bookmarkButton.setImageResource(AppResources.DrawableIds.ic_bookmark);
		bookmarkButton.setBackgroundColor(Color.TRANSPARENT);
		bookmarkRibbon = new ImageButton(this);
		bookmarkRibbon.setImageResource(AppResources.DrawableIds.ic_bookmark_ribbon);
		bookmarkRibbon.setScaleType(ImageView.ScaleType.FIT_CENTER);
		bookmarkRibbon.setPadding(bookmarkRibbon.getPaddingLeft(), 0, bookmarkRibbon.getPaddingRight(), 0);
		bookmarkRibbon.setBackgroundColor(Color.TRANSPARENT);

		titleView = new TextView(this);
		titleView.setText("Steve Job");
		titleView.setTextColor(Color.WHITE);
		titleView.setGravity(Gravity.CENTER);

		// Runs on every size change with a non-zero height, including the first layout and later
		// rotations. Each run recomputes the tap zones from the web view width, reloads the
		// current chapter, and applies any pending save-point page or end-of-chapter jump.
		topBarLayout = new RelativeLayout(this) {
			@Override
			protected void onSizeChanged(int w, int h, int oldw, int oldh) {
				super.onSizeChanged(w, h, oldw, oldh);
				if (h > 0) {
					leftTapZone = (float) (webView.getWidth() * 0.25);
					rightTapZone = webView.getWidth() - leftTapZone;
					loadDataFirstTime();
					if (pendingRestorePosition) {
						webView.setPage(savedPage, true);
						pendingRestorePosition = false;
					}
					if (isRestoringChapter) {
						webView.setPage(webView.getPageCount(), true);
						isRestoringChapter = false;
					}

					chapterTitleView.setText(book.getTitle());
					bookTitleView.setText(book.getTitle());
					updateChapterNameByCurrentPosition();
				}

			}
		};

		RelativeLayout.LayoutParams tocButtonLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		tocButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		tocButton.setLayoutParams(tocButtonLayoutParams);

		RelativeLayout.LayoutParams bookmarkButtonLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		bookmarkButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		bookmarkButtonLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		bookmarkButton.setLayoutParams(bookmarkButtonLayoutParams);

		RelativeLayout.LayoutParams titleViewLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		titleViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		titleView.setLayoutParams(titleViewLayoutParams);

		RelativeLayout.LayoutParams topBarLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		topBarLayout.setLayoutParams(topBarLayoutParams);

		// TOP
		maskLayout.addView(topBarLayout);

		// header
		headerLayout = new RelativeLayout(this);

		RelativeLayout.LayoutParams headerChapterViewLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		headerChapterViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		RelativeLayout.LayoutParams headerLockButtonLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);

		lockPageButton.setLayoutParams(headerLockButtonLayoutParams);

		RelativeLayout.LayoutParams pageLabelViewLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		pageLabelViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		centerLabelView.setLayoutParams(pageLabelViewLayoutParams);

		RelativeLayout.LayoutParams headerLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		headerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		maskLayout.addView(headerLayout);

		lockPageButton.setOnTouchListener(topTouchListener);
		tocButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DialogUtils.showDialog(EPUBUseListSpanActivity.this, getDialog(DIALOG_THEME_ID));
			}
		});
		bookmarkButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				addBookMark();

			}
		});

		lockPageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				toggleLockSinglePage();
			}
		});

		// The two glow views are sized to the intrinsic size of the single-page-off icon and
		// created only once. lockBlingView is added to headerLayout and bookmarkBlingView to
		// topBarLayout.
		Drawable overlayDrawable = getResources().getDrawable(AppResources.DrawableIds.ic_single_page_off);
		if (lockBlingView == null) {
			lockBlingView = new ImageView(getApplicationContext());
			lockBlingView.setLayoutParams(new RelativeLayout.LayoutParams(overlayDrawable.getIntrinsicWidth(),
					overlayDrawable.getIntrinsicHeight()));
			lockBlingView.setImageDrawable(getResources().getDrawable(AppResources.DrawableIds.bg_button_glow));
			lockBlingView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			lockBlingView.setAlpha(0);
			headerLayout.addView(lockBlingView);
		}
		if (bookmarkBlingView == null) {
			bookmarkBlingView = new ImageView(getApplicationContext());
			bookmarkBlingView.setLayoutParams(new RelativeLayout.LayoutParams(overlayDrawable.getIntrinsicWidth(),
					overlayDrawable.getIntrinsicHeight()));
			bookmarkBlingView.setImageDrawable(getResources().getDrawable(AppResources.DrawableIds.bg_button_glow));
			bookmarkBlingView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			bookmarkBlingView.setAlpha(0);
			topBarLayout.addView(bookmarkBlingView);
		}

		bookmarkButton.setOnTouchListener(bottomTouchListener);
		tocButton.setOnTouchListener(bottomTouchListener);

		RelativeLayout.LayoutParams bottomBarLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		bottomBarLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		int bookmarkRibbonOverexposed = getResources().getDrawable(AppResources.DrawableIds.ic_bookmark_ribbon).getIntrinsicHeight();
		bottomBarLayoutParams.topMargin = -bookmarkRibbonOverexposed;
	}

	/**
	 * Hides the overlay. The bookmark banner is retracted first so it does not stay over the page,
	 * and the mask containers stop being clickable.
	 */
	private void disableMask() {

		if (isBookmarkShown) {
			moveUpBookmark();
			dismissBookingBookmark();
		}

		maskLayout.startAnimation(AnimationUtils.loadAnimation(EPUBUseListSpanActivity.this, AppResources.Anim.mask_fade_out));
		maskLayout.setVisibility(View.INVISIBLE);
		navBarLayout.setClickable(false);
		topLayout.setClickable(false);
		footerLayout.setClickable(false);
		isMaskVisible = false;

	}

	/**
	 * The slide distance is fixed from bookmarkPopup's height on the first call, because the
	 * animation is built once and reused.
	 */
	private void dismissBookingBookmark() {
		if (bannerSlideOutAnimation == null) {
			bannerSlideOutAnimation = new TranslateAnimation(0, 0, 0, -bookmarkPopup.getHeight());
			bannerSlideOutAnimation.setDuration(250);
			bannerSlideOutAnimation.setFillAfter(true);
		}
		bookmarkPopup.setVisibility(View.INVISIBLE);
		bookmarkPopup.startAnimation(bannerSlideOutAnimation);
		isBookmarkShown = false;
	}

	/**
	 * Order matters: the layout must be set before initComponent looks up its views, and the
	 * footer labels are looked up before createFontButton wires listeners that recolour them.
	 */
	private void doEpubAPI() {
		setContentView(AppResources.LayoutIds.activity_epub_list_span);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		initComponent();
		pageCountView = (TextView) findViewById(AppResources.ViewIds.page_count);
		bookTitleView = (TextView) findViewById(AppResources.ViewIds.book_title);
		chapterNameView = (TextView) findViewById(AppResources.ViewIds.chapter_name);
		createFontButton();
	}

	/**
	 * Refreshes the mask label and seek bar from the web view before the fade-in, so the overlay
	 * never shows a stale page number.
	 */
	private void enableMask() {

		pageLabelView.setText("page " + webView.getCurrentPage() + " of " + webView.getPageCount());
		pageSeekBar.setProgress(webView.getCurrentPage());
		maskLayout.setVisibility(View.VISIBLE);
		navBarLayout.setClickable(true);
		topLayout.setClickable(true);
		footerLayout.setClickable(true);
		maskLayout.startAnimation(AnimationUtils.loadAnimation(EPUBUseListSpanActivity.this, AppResources.Anim.mask_fade_in));

		isMaskVisible = true;
	}

	/**
	 * Returns the opening body tag from the first "<body" up to the next ">". For "<html><body
	 * class=\"x\">", it returns "<body class=\"x\">".
	 */
	private String findTagBody(String newContent) {
		String startTag = "<body";
		String startTaCloseTag = ">";
		int start = newContent.indexOf(startTag);
		int last = newContent.indexOf(startTaCloseTag, start) + 1;
		return newContent.substring(start, last);
	}

	/**
	 * Searches the spine, not the table of contents, for a resource whose href equals id, and
	 * returns its spine index or -1. Callers pass only a file name, so only hrefs without a folder
	 * part match.
	 */
	private int findTocById(String id) {
		int toc = -1;
		for (int i = 0; i < spineReferences.size(); i++) {
			SpineReference s = spineReferences.get(i);
			Resource resource = s.getResource();
			if (resource.getHref().equals(id)) {
				toc = i;
				break;
			}
		}

		return toc;
	}

	/**
	 * Deletes the issue's epInfo.ob file and attempts to delete the grandparent of sourceDir (the
	 * parent of targetDir) before finishing. File.delete removes a directory only when it is
	 * empty.
	 */
	private void finishWithNoData() {
		Toast.makeText(getApplicationContext(), "Unknown data, Please try again.", Toast.LENGTH_LONG).show();
		new File(LibraryFileUtils.getOrCreateFormatDir(ContentFormat2.Epub, currentIssue.getIssueCode(),
				UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserIdText()), "epInfo.ob").delete();
		if (sourceDir != null) {
			sourceDir.getParentFile().getParentFile().delete();
		}
		finish();
	}

	/**
	 * Builds the style block that paginates a chapter. Text is forced into one fixed-height column
	 * per page: the column width is the web view page width and the column gap is 0. Colours come
	 * from the EpubConfiguation singleton, so the theme must be set before this runs.
	 */
	private String getCssBody(int pageWidth, boolean isDoubleColumn) {

		EpubConfiguation epubConfiguration = EpubConfiguation.getInstant();

		String divContent = "<style type=\"text/css\">" + srcCustomFont();
		divContent += "html,div,p,span{ \n";
		divContent += epubConfiguration.getCssBackgroundColor() + "\n";
		divContent += epubConfiguration.getCssColor() + "\n";
		divContent += "font-family : " + fontFamily + " !important;\n} \n";

		divContent += "#divlast { height: 0px;}";

		divContent += "div.textcontent { \n";
		divContent += "border : 0px; \n";

		// Column height is the screen height minus the header, an extra share of the header from
		// DisplayUtils.fractionOf, and the footer. With a 1920 screen, a 100 header, a 30 share
		// and an 80 footer, it is 1710 px.
		int newHeight = (DisplayUtils.getScreenHeight(EPUBUseListSpanActivity.this)
				- (headerHeightPx + DisplayUtils.fractionOf(0.3f, headerHeightPx) + footerHeightPx));
		divContent += "height : " + newHeight + "px; \n";
		divContent += "margin : 0px; \n";
		divContent += "text-align : justify; \n";

		divContent += "-webkit-column-gap: 0; \n";

		// column width
		divContent += "-webkit-text-size-adjust: 100%; \n";
		divContent += "-webkit-column-width: " + pageWidth + "px; \n";

		// Top padding repeats the header plus its extra share and bottom padding the footer, so
		// text in each column clears the overlay bars.
		divContent += "padding: "
				+ (headerHeightPx + DisplayUtils.fractionOf(0.3f, headerHeightPx) + "px 0px " + footerHeightPx + "px 0px"
				+ "}");

		divContent += "img {\n";
		divContent += "max-width: 100%; \n";
		divContent += "max-height: 80%; \n";
		divContent += "break-inside: avoid; \n";
		divContent += "display: block; \n";
		divContent += "margin-left: auto; \n";
		divContent += "margin-right: auto; }\n";

		divContent += "div.padlr { \n";
		divContent += "padding : " + ("0px " + DEFAULT_MARGIN_DP + "px") + "; }";

		divContent += "#divlast { \n";
		divContent += "height : 0px; \n";
		divContent += "}";

		divContent += "</style>";

		return divContent;
	}

	/**
	 * Returns one shared loading dialog, created on first use. For the TOC id it builds a new
	 * ReaderTocDialog on every call, returning null when the web view, spine, current resource
	 * title or book is missing.
	 */
	private Dialog getDialog(int id) {

		if (id == DIALOG_LOADING_ID) {
			if (loadingDialog == null) {
				loadingDialog = new ProgressDialog(EPUBUseListSpanActivity.this);
				loadingDialog.setMessage("Loading Please wait...");
			}
			return loadingDialog;
		} else if (id == DIALOG_THEME_ID) {
			int valuetheme = ReadingSettings.getReadingInt(EPUBUseListSpanActivity.this, ReadingSettings.ReadingTheme.THEME_NORMAL,
					ReadingSettings.ReadingKey.KEY_THEME);
			int colorTheme = 0;

			if (valuetheme == ReadingSettings.ReadingTheme.THEME_NORMAL.getValue()) {
				colorTheme = AppResources.ColorIds.reader_theme_normal;
				EpubConfiguation.getInstant().setToDefaultMode();
			} else {
				if (valuetheme == ReadingSettings.ReadingTheme.THEME_NIGHT.getValue()) {
					colorTheme = AppResources.ColorIds.reader_theme_night;
					EpubConfiguation.getInstant().setToNightMode();
				} else {
					if (valuetheme == ReadingSettings.ReadingTheme.THEME_SEPIA.getValue()) {
						colorTheme = AppResources.ColorIds.reader_theme_sepia;
						EpubConfiguation.getInstant().setToSepiaMode();
					}
				}
			}
			if (webView != null && spineReferences != null && spineReferences.get(chapterIndex) != null
					&& spineReferences.get(chapterIndex).getResource() != null
					&& spineReferences.get(chapterIndex).getResource().getTitle() != null
					&& book != null) {
				bookmarkDialog = new ReaderTocDialog(EPUBUseListSpanActivity.this, webView.getPageCount(),
						webView.getSettings().getDefaultFontSize(),
						spineReferences.get(chapterIndex).getResource().getTitle(), book, bookmarkStore.getListALL(), colorTheme,
						new TocDialog.TocListener() {
							@Override
							public void onTocItemSelected(int page, int chapter) {
								// The first argument is used as the spine index and the second as
								// the page within it. The chapter is rebuilt only when the index
								// differs, and setPage is told whether a reload happened.
								boolean isChangeChapter = false;
								if (EPUBUseListSpanActivity.this.chapterIndex != page) {
									final int oldCursor = EPUBUseListSpanActivity.this.chapterIndex;
									EPUBUseListSpanActivity.this.chapterIndex = page;
									updateChapterNameByCurrentPosition();
									initEpubPage(oldCursor, page);
									isChangeChapter = true;
								}
								webView.setPage(chapter, isChangeChapter);
							}

							@Override
							public void onModeChanged(int tabId) {
								// Remembers whether the TOC tab is showing, so a recreation can
								// reopen the dialog on the same tab.
								if (tabId == AppResources.ViewIds.tab_toc) {
									isTabTocOpen = true;

								} else {
									isTabTocOpen = false;
								}
							}

							@Override
							public void onBookmarkSelected(BookMarkEpubInfo bookmark) {
								// Loads the bookmark's chapter first when it differs from the
								// current one, then lets the web view find the bookmarked page.
								int chapter = bookmark.getChapter();
								boolean isChangeChapter = false;
								if (EPUBUseListSpanActivity.this.chapterIndex != chapter) {
									final int oldCursor = EPUBUseListSpanActivity.this.chapterIndex;
									EPUBUseListSpanActivity.this.chapterIndex = chapter;
									initEpubPage(oldCursor, EPUBUseListSpanActivity.this.chapterIndex);
									isChangeChapter = true;
								}

								webView.goToBookmark(bookmark, isChangeChapter);
							}

							@Override
							public void onBookmarkRemoved(BookMarkEpubInfo bookmark) {
								// Removal is persisted at once by rewriting the whole bookmark
								// file.
								bookmarkStore.removeBookmark(bookmark);
								saveBookmark();
							}
						}, isTabTocOpen);
				bookmarkDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						// Clears the field and both open flags, so onSaveInstanceState does not
						// treat a closed dialog as open.
						DialogUtils.dismissDialog(EPUBUseListSpanActivity.this, bookmarkDialog);
						bookmarkDialog = null;
						isTocOpen = false;
						isTabTocOpen = false;

					}
				});
				return bookmarkDialog;

			}
		}
		return null;

	}

	/**
	 * Builds the script that runs when the chapter has loaded. It reports content widths, counts
	 * pages as scrollWidth divided by window width, forwards image and audio clicks with their
	 * src, and then reports header height, page count and readiness to the JavaScript interface
	 * object. For a scrollWidth of 5400 and a width of 1080, it reports 5 pages.
	 */
	private String getJavaScriptCheckContent() {
		book.getTitle();
		String javaScriptFileContent = "<script  type=\"text/javascript\" " +
				" src=\"file:///android_asset/jq/jquery-1.7.2.min.js\">" + "</script>";

		javaScriptFileContent += "<script  type=\"text/javascript\" " +
				" src=\"../jq/jquery.mobile-1.1.0/jquery.mobile-1.1.0.min.js\">" + "</script>";

		javaScriptFileContent += " ";
		javaScriptFileContent += "<script type=\"text/javascript\">";
		javaScriptFileContent += "function loaded(){  ";

		javaScriptFileContent += " window.ookbeeinterface.getContentWidth(document.body.scrollWidth,$('body').width()); ";

		javaScriptFileContent += " var widowfreepadding = $(window).height(); ";
		javaScriptFileContent += " var contentWidth = document.body.scrollWidth ;";
		javaScriptFileContent += " var screenWidth =  $(window).width();";
		javaScriptFileContent += " var pageCount = parseInt(contentWidth/screenWidth);";
		javaScriptFileContent += "var maxPageModTwo = pageCount % 2 ;";
		// an odd page count gets an empty last page in double column mode
		if (!DisplayUtils.isPhone(EPUBUseListSpanActivity.this)) {
			// Decided in Java while the HTML is built, so a change of page mode takes effect only
			// after the chapter is rebuilt, which toggleLockSinglePage does on non-phone devices.
			// With 5 pages, #divlast gets the column height and the count becomes 6.
			if (isDoubleColumn()) {
				javaScriptFileContent += "\n if(maxPageModTwo != 0) \n";
				javaScriptFileContent += "{ $(\"#divlast\").height($(\".textcontent\").height()); pageCount++;  } \n";
			}
		}

		javaScriptFileContent += "  $('img').click(function() {         window.ookbeeinterface.onClicImage($(this).attr('src'))     });    ";
		javaScriptFileContent += "  $('audio').click(function() {         window.ookbeeinterface.onClicImage($(this).attr('src'))     });    ";
		javaScriptFileContent += " window.ookbeeinterface.getHeaderBarHeight(" + headerHeightPx + ");";
		javaScriptFileContent += " window.ookbeeinterface.pageCount(pageCount);";
		javaScriptFileContent += " window.ookbeeinterface.readyDocument(); ";
		javaScriptFileContent += " document.body.innerHTML = header+ document.body.innerHTML+pagenumber; ";
		javaScriptFileContent += "} window.onload = loaded;";

		javaScriptFileContent += " $(document).ready(function(){ ";
		javaScriptFileContent += "});";

		javaScriptFileContent += " function testAA(){ alert('abc');} ";

		javaScriptFileContent += " function setColorById(id, sColor) {\n" +
				"                               var elem;\n" +
				"                               if (document.getElementById) {\n" +
				"                                   if (elem = document.getElementById(id)) {\n" +
				"                                       if (elem.style) {\n" +
				"                                              elem.style.color = sColor;\n" +
				"                                               return 1;  // success\n" +
				"                                                       }\n" +
				"                                               }\n" +
				"                                           }\n" +
				"                                       return 0;  // failure\n" +
				"                             }    \n" +

				"                             function AlertbyName(oObject) {            \n" +
				"                               var id = oObject.id;\n" +
				"                               alert('your id ' + id);\n" +
				"                               return id;\n" +
				"                            };";

		javaScriptFileContent += "</script>";
		return javaScriptFileContent;
	}

	/**
	 * A null read, meaning a missing or unreadable file, returns without touching bookmarkStore.
	 */
	private void initBookmark() {
		File bookmarkFile = new File(epubDir, BOOKMARK_FILE_NAME);
		byte[] decryptedData = ShareAndFileUtils.readFileDecrypted(bookmarkFile, true);
		if (decryptedData == null)
			return;
		String jsonString = new String(decryptedData);

		bookmarkStore.initBookmark(jsonString);
	}

	/**
	 * Wires the bottom bar's theme, brightness, page-mode, rotation-lock, font, seek-bar and
	 * chapter buttons. Each popup gets dismissListener, which clears the dark tint laid over the
	 * mask when the popup opened.
	 */
	private void initBottombarButton() {

		final ToggleListener dismissListener = new ToggleListener() {
			@Override
			public void onToggle() {
				maskLayout.setBackgroundColor(Color.TRANSPARENT);
			}
		};

		themeButton = (ImageView) findViewById(AppResources.ViewIds.btn_theme);

		int valuetheme = ReadingSettings.getReadingInt(EPUBUseListSpanActivity.this,
				ReadingSettings.ReadingTheme.THEME_NORMAL, ReadingSettings.ReadingKey.KEY_THEME);
		if (valuetheme == ReadingSettings.ReadingTheme.THEME_SEPIA.getValue()) {
			themeButton.setImageResource(AppResources.DrawableIds.ic_theme_sepia);
		} else if (valuetheme == ReadingSettings.ReadingTheme.THEME_NIGHT.getValue()) {
			themeButton.setImageResource(AppResources.DrawableIds.ic_theme_night);
		} else {
			themeButton.setImageResource(AppResources.DrawableIds.ic_theme_normal);
		}

		final PopupPanel themePopupPane = new PopupPanel(EPUBUseListSpanActivity.this);
		// onActionReset selects the normal theme, onActionStart night and onActionStop sepia. Each
		// one returns early if that theme is already stored; otherwise it saves the new theme,
		// stores the position and rebuilds the chapter in the new colours.
		final ActionListener themeChangeAction = new ActionListener() {

			@Override
			public void onActionReset() {

				int valuetheme = ReadingSettings.getReadingInt(EPUBUseListSpanActivity.this,
						ReadingSettings.ReadingTheme.THEME_NORMAL, ReadingSettings.ReadingKey.KEY_THEME);

				if (valuetheme != ReadingSettings.ReadingTheme.THEME_NORMAL.getValue()) {

					pageCountView.setTextColor(Color.BLACK);
					bookTitleView.setTextColor(Color.BLACK);
					chapterNameView.setTextColor(Color.BLACK);
					ReadingSettings.setReadingInt(EPUBUseListSpanActivity.this,
							ReadingSettings.ReadingTheme.THEME_NORMAL, ReadingSettings.ReadingKey.KEY_THEME);

					// The position is remembered and written to the save point before the rebuild,
					// and pendingRestorePosition is raised so the next pass through onSizeChanged
					// or initReaderPage applies savedPage.
					webView.rememberPosition();
					saveLatestPosition();
					pendingRestorePosition = true;
					EpubConfiguation.getInstant().setToDefaultMode();
					DialogUtils.dismissDialog(EPUBUseListSpanActivity.this, getDialog(DIALOG_THEME_ID));
					bookmarkDialog = null;
					themeButton.setImageResource(AppResources.DrawableIds.ic_theme_normal);
					initEpubPage(chapterIndex, chapterIndex);
				}
			}

			@Override
			public void onActionStart() {

				int valuetheme = ReadingSettings.getReadingInt(EPUBUseListSpanActivity.this,
						ReadingSettings.ReadingTheme.THEME_NORMAL, ReadingSettings.ReadingKey.KEY_THEME);

				if (valuetheme != ReadingSettings.ReadingTheme.THEME_NIGHT.getValue()) {
					pageCountView.setTextColor(Color.WHITE);
					bookTitleView.setTextColor(Color.WHITE);
					chapterNameView.setTextColor(Color.WHITE);

					ReadingSettings.setReadingInt(EPUBUseListSpanActivity.this, ReadingSettings.ReadingTheme.THEME_NIGHT,
							ReadingSettings.ReadingKey.KEY_THEME);

					webView.rememberPosition();
					saveLatestPosition();
					pendingRestorePosition = true;

					EpubConfiguation.getInstant().setToNightMode();

					DialogUtils.dismissDialog(EPUBUseListSpanActivity.this, getDialog(DIALOG_THEME_ID));
					bookmarkDialog = null;

					themeButton.setImageResource(AppResources.DrawableIds.ic_theme_night);

					initEpubPage(chapterIndex, chapterIndex);

				}
			}

			@Override
			public void onActionStop() {
				int valuetheme = ReadingSettings.getReadingInt(EPUBUseListSpanActivity.this,
						ReadingSettings.ReadingTheme.THEME_NORMAL, ReadingSettings.ReadingKey.KEY_THEME);

				if (valuetheme != ReadingSettings.ReadingTheme.THEME_SEPIA.getValue()) {

					pageCountView.setTextColor(Color.BLACK);
					bookTitleView.setTextColor(Color.BLACK);
					chapterNameView.setTextColor(Color.BLACK);
					ReadingSettings.setReadingInt(EPUBUseListSpanActivity.this,
							ReadingSettings.ReadingTheme.THEME_SEPIA, ReadingSettings.ReadingKey.KEY_THEME);

					webView.rememberPosition();
					saveLatestPosition();
					pendingRestorePosition = true;

					EpubConfiguation.getInstant().setToSepiaMode();
					DialogUtils.dismissDialog(EPUBUseListSpanActivity.this, getDialog(DIALOG_THEME_ID));
					bookmarkDialog = null;

					themeButton.setImageResource(AppResources.DrawableIds.ic_theme_sepia);

					initEpubPage(chapterIndex, chapterIndex);

				}
			}
		};
		themeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				themePopupPane.setListener(dismissListener);
				maskLayout.setBackgroundColor(Color.parseColor(("#33000000")));
				themePopupPane.showThemeMenu(themeButton, themeChangeAction,
						ReadingSettings.getReadingInt(EPUBUseListSpanActivity.this,
								ReadingSettings.ReadingTheme.THEME_NORMAL, ReadingSettings.ReadingKey.KEY_THEME));
			}
		});

		brightnessButton = (ImageView) findViewById(AppResources.ViewIds.btn_brightness);

		final PopupPanel brightnessPopupPane = new PopupPanel(EPUBUseListSpanActivity.this);
		brightnessButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without write-settings permission, the system settings screen opens and the
				// brightness popup is not shown.
				if (!isEnablePermissionWRITE_SETTINGS(true))
					return;

				brightnessPopupPane.setListener(dismissListener);
				maskLayout.setBackgroundColor(Color.parseColor(("#33000000")));

				brightnessPopupPane.showMainMenu(v);
			}
		});

		final ImageView pinbutton = (ImageView) findViewById(AppResources.ViewIds.btn_page_mode);
		// The single and double page-mode button is shown only on non-phone devices; its icon
		// follows the web view's lock state after each toggle.
		if (!DisplayUtils.isPhone(EPUBUseListSpanActivity.this)) {
			pinbutton.setVisibility(View.VISIBLE);
		}
		if (webView.isLockSinglePage()) {
			pinbutton.setImageResource(AppResources.DrawableIds.ic_page_mode_single);
		} else {
			pinbutton.setImageResource(AppResources.DrawableIds.ic_page_mode_double);
		}
		pinbutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				toggleLockSinglePage();

				if (webView.isLockSinglePage()) {
					pinbutton.setImageResource(AppResources.DrawableIds.ic_page_mode_single);
				} else {
					pinbutton.setImageResource(AppResources.DrawableIds.ic_page_mode_double);
				}

			}
		});

		final ImageView lockScreenButton = (ImageView) this.findViewById(AppResources.ViewIds.btn_lock_rotation);
		// Rotation lock is persisted: when unlocked, the activity follows the sensor; when locked,
		// it is pinned to the orientation current when the UI is built or the lock is set.
		if (!SharedPreferenceUtils.ReadingSettings.getReadingFlag(this, ReadingSettings.ReadingKey.KEY_LOCK_SCREEN)) {
			lockScreenButton.setImageResource(AppResources.DrawableIds.ic_rotation_unlocked);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
		} else {
			lockScreenButton.setImageResource(AppResources.DrawableIds.ic_rotation_locked);
			int lockFormat = DisplayUtils.getCurrentScreenOrientation(EPUBUseListSpanActivity.this);
			setRequestedOrientation(lockFormat);
		}
		lockScreenButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!ReadingSettings.getReadingFlag(EPUBUseListSpanActivity.this, ReadingSettings.ReadingKey.KEY_LOCK_SCREEN)) {
					ReadingSettings.setReadingFlag(EPUBUseListSpanActivity.this, true, ReadingSettings.ReadingKey.KEY_LOCK_SCREEN);
					int lockFormat = DisplayUtils.getCurrentScreenOrientation(EPUBUseListSpanActivity.this);
					setRequestedOrientation(lockFormat);
					lockScreenButton.setImageResource(AppResources.DrawableIds.ic_rotation_locked);

				} else {
					ReadingSettings.setReadingFlag(EPUBUseListSpanActivity.this, false, ReadingSettings.ReadingKey.KEY_LOCK_SCREEN);
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
					lockScreenButton.setImageResource(AppResources.DrawableIds.ic_rotation_unlocked);
				}

			}
		});

		final ImageView fontButton = (ImageView) findViewById(AppResources.ViewIds.btn_font);

		final PopupPanel fontPopupPane = new PopupPanel(EPUBUseListSpanActivity.this);

		// Falls back to sans-serif when no font family was restored from a bundle.
		if (fontFamily == null) {
			fontFamily = FONT_SANS_SERIF;
		}

		final FontChangeListener fontChange = new FontChangeListener() {
			@Override
			public void onSerifSelected() {
				if (!fontFamily.equalsIgnoreCase(FONT_SERIF)) {
					// The position is captured as DisplayUtils.getProportion of page and page
					// count before the reload, and retrieveInstanceState maps it back against the
					// new count. If the proportion is page/count, page 10 of 40 gives 0.25 and
					// becomes page 15 of 60.
					pendingProportion = DisplayUtils.getProportion(webView.getCurrentPage(), webView.getPageCount());
					fontFamily = FONT_SERIF;
					isFontChanged = true;
					initEpubPage(chapterIndex, chapterIndex);
				}
			}

			@Override
			public void onCoradaSelected() {
				if (!fontFamily.equalsIgnoreCase(FONT_CORADA)) {
					pendingProportion = DisplayUtils.getProportion(webView.getCurrentPage(), webView.getPageCount());
					fontFamily = FONT_CORADA;
					isFontChanged = true;
					initEpubPage(chapterIndex, chapterIndex);
				}

			}

			@Override
			public void onBromlilaSelected() {
				if (!fontFamily.equalsIgnoreCase(FONT_BROMLILA)) {
					pendingProportion = DisplayUtils.getProportion(webView.getCurrentPage(), webView.getPageCount());
					fontFamily = FONT_BROMLILA;
					isFontChanged = true;
					initEpubPage(chapterIndex, chapterIndex);
				}
			}

			@Override
			public void onAngsimaSelected() {
				if (!fontFamily.equalsIgnoreCase(FONT_ANGSIMA)) {
					pendingProportion = DisplayUtils.getProportion(webView.getCurrentPage(), webView.getPageCount());
					fontFamily = FONT_ANGSIMA;
					isFontChanged = true;
					initEpubPage(chapterIndex, chapterIndex);
				}
			}

			@Override
			public void onMonospaceSelected() {
				if (!fontFamily.equalsIgnoreCase(FONT_MONOSPACE)) {
					pendingProportion = DisplayUtils.getProportion(webView.getCurrentPage(), webView.getPageCount());
					fontFamily = FONT_MONOSPACE;
					isFontChanged = true;
					initEpubPage(chapterIndex, chapterIndex);
				}
			}

			@Override
			public void onSansSerifSelected() {
				if (!fontFamily.equalsIgnoreCase(FONT_SANS_SERIF)) {
					pendingProportion = DisplayUtils.getProportion(webView.getCurrentPage(), webView.getPageCount());
					fontFamily = FONT_SANS_SERIF;
					isFontChanged = true;
					initEpubPage(chapterIndex, chapterIndex);
				}
			}
		};
		fontButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				fontPopupPane.setListener(dismissListener);
				maskLayout.setBackgroundColor(Color.parseColor(("#33000000")));
				fontPopupPane.showFontMenu(v, fontChange, fontSize, fontFamily);
			}
		});

		pageSeekBar = (SeekBar) findViewById(AppResources.ViewIds.page_seek_bar);

		pageSeekBar.getProgressDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
		pageSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			int progress;

			// The page jump happens only when the thumb is released; dragging updates the labels
			// alone, so the web view is not moved on every progress step.
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

				seekBar.setProgress(progress);
				webView.setPage(progress, false);

				updatePageTextview();
				updateMaskTextview();

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
				progress = progresValue;
				pageLabelView.setText("page " + progresValue + " of " + webView.getPageCount());
				pageCountView.setText("page " + progresValue + " of " + webView.getPageCount());
			}
		});

		final ImageView nextBtn = (ImageView) findViewById(AppResources.ViewIds.btn_next_chapter);
		final ImageView prewBtn = (ImageView) findViewById(AppResources.ViewIds.btn_previous_chapter);
		View.OnClickListener chapterChangeListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// After a chapter change, the bookmark ribbon is re-evaluated and the seek bar is
				// reset to 1.
				if (v.getId() == nextBtn.getId()) {
					nextChapter();
					checkBookmarkExist();
					pageSeekBar.setProgress(1);
				} else {
					if (v.getId() == prewBtn.getId()) {
						previousChapter(true);
						checkBookmarkExist();
						pageSeekBar.setProgress(1);

					}
				}
			}
		};
		nextBtn.setOnClickListener(chapterChangeListener);
		prewBtn.setOnClickListener(chapterChangeListener);

	}

	/**
	 * Loads the lock preference, finds the web view and mask views, installs the WebViewClient and
	 * touch handling, and enables JavaScript, which the injected pagination script needs. It ends
	 * by hiding the mask, since isMaskVisible starts true.
	 */
	private void initComponent() {

		preferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		centerLabelView = new TextView(this);
		centerLabelView.setTextColor(Color.WHITE);
		webContainer = (LinearLayout) findViewById(AppResources.ViewIds.web_container);
		webContainer.setOrientation(LinearLayout.VERTICAL);
		webContainer.setBackgroundColor(0xFFF0E6D0);
		webView = (ObEpubWebView) webContainer.findViewById(AppResources.ViewIds.epub_web_view);
		webView.setLockSinglePage(preferences.getBoolean(PREF_LOCK_SINGLE_PAGE, false));
		webView.setUIReadyListener(uiReadyListener);
		webView.setLongClickable(true);
		WebChromeClient client = new WebChromeClient();
		webView.setWebChromeClient(client);
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				// After a load, the page-turning flag is cleared and detectScrollPosition is
				// posted so it runs after layout; the loading dialog shown by initEpubPage is
				// closed here.
				super.onPageFinished(view, url);
				webView.clearPageTurning();
				webView.post(new Runnable() {
					@Override
					public void run() {
						webView.detectScrollPosition();
					}
				});
				DialogUtils.dismissDialog(EPUBUseListSpanActivity.this, getDialog(DIALOG_LOADING_ID));
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if (isSkippingPageStart) {
					isSkippingPageStart = false;
					return;
				}
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links under the current chapter's folder are matched to a spine item by file
				// name and opened as a chapter; the isSkippingPageStart flag then skips the one
				// onPageStarted that follows. Other links go to LinkHandler first and then to the
				// default handling.
				if (url.contains(currentFile.getParent())) {
					int toc = findTocById(new File(url).getName());
					if (toc > -1) {
						isSkippingPageStart = true;
						openChapter(toc);
						return true;
					}
				}

				if (DisplayUtils.LinkHandler.handleLink(EPUBUseListSpanActivity.this, url)) {
					return true;
				}
				return super.shouldOverrideUrlLoading(view, url);
			}
		});

		enableWebViewOnTouch(true);
		webView.setHorizontalScrollBarEnabled(true);
		webView.setVerticalScrollBarEnabled(false);
		webView.pageDown(false);
		webView.pageUp(false);

		WebSettings settings = webView.getSettings();
		settings.setDefaultTextEncodingName("utf-8");

		settings.setJavaScriptEnabled(true);

		settings.setLoadWithOverviewMode(true);

		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setDomStorageEnabled(true);

		// Keeps a font size restored earlier and only falls back to the web view default when none
		// is set.
		if (fontSize == 0) {
			fontSize = webView.getSettings().getDefaultFontSize();
		}
		maskLayout = (RelativeLayout) findViewById(AppResources.ViewIds.mask_layout);

		footerLayout = (RelativeLayout) findViewById(AppResources.ViewIds.footer_layout);
		topLayout = (RelativeLayout) findViewById(AppResources.ViewIds.top_layout);
		navBarLayout = (LinearLayout) findViewById(AppResources.ViewIds.nav_bar);

		if (isMaskVisible) {
			disableMask();
		}

	}

	private void initDirPath(String targetDirPath) {

		// The folder is keyed by issue code and the signed-in user's id text, so bookmarks and
		// save points are kept per user.
		epubDir = LibraryFileUtils.getOrCreateFormatDir(ContentFormat2.Epub, currentIssue.getIssueCode(),
				UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserIdText());
		targetDir = new File(targetDirPath);
		sourceDir = new File(targetDir, "source");

		if (!isDirInitialized) {
			isDirInitialized = true;
		}
	}

	private void initDisplayBookmark() {
		// Records the chapter, page count, href and font size as the current display bookmark; it
		// must run after a load sets up chapterIndex.
		bookmarkStore.initDisplayBookmark(chapterIndex, webView.getPageCount(),
				spineReferences.get(chapterIndex).getResource().getHref(),
				webView.getSettings().getDefaultFontSize());
	}

	/**
	 * Rebuilds and loads the chapter at chapterIndex; both index arguments are passed through by
	 * callers but the field decides what loads. The loading dialog shown here is dismissed in
	 * onPageFinished, and a missing chapter file ends the activity through finishWithNoData.
	 */
	private void initEpubPage(int previousOrderIndex, int orderIndex) {

		updateChapterNameByCurrentPosition();
		DialogUtils.showDialog(EPUBUseListSpanActivity.this, getDialog(DIALOG_LOADING_ID));
		// Note : get content between header and footer

		headerHeightPx = DisplayUtils.pxToDp(topLayout.getHeight(), EPUBUseListSpanActivity.this);
		footerHeightPx = DisplayUtils.pxToDp(footerLayout.getHeight(), EPUBUseListSpanActivity.this);
		setHeightHeaderBottomView();
		// The encrypted copy's name is the spine href with its extension replaced by "ob", looked
		// up under sourceDir.
		String viewPagePath = spineReferences.get(chapterIndex).getResource().getHref();

		String firstTimeId = DisplayUtils.replaceExtension(viewPagePath, "ob");

		File viewPageFile = new File(sourceDir, firstTimeId);
		byte[] htmlData = ShareAndFileUtils.readFileDecrypted(viewPageFile, false);
		if (htmlData == null) {
			finishWithNoData();
			finish();
			return;
		}

		spineCount = spineReferences.size();

		String divContent = new String(htmlData);
		// Using the chapter file's folder as base URL lets relative images, styles and the
		// relative jQuery Mobile path resolve against the decrypted source tree.
		String baseUrl = "file://" + viewPageFile.getParent() + "/";
		String js = getCssBody(webView.getPageWidth(), isFullWidthMode);
		// CSS goes in first, then the body is wrapped, then the script is inserted at the same
		// point after <head>, then #divlast is added. SVG image elements and xlink:href attributes
		// are rewritten to plain img and src so the web view renders them.
		divContent = applyDataToheader(divContent, js);
		js = getJavaScriptCheckContent();
		divContent = applyDivContent(divContent, "style=\"height : 100%; \n" + "padding : 0px 0px; \n" + "margin : 0px; \"");
		divContent = applyDataToheader(divContent, js);
		divContent = applyDivLastParagraph(divContent);
		divContent = divContent.replace("<image", "<img").replace("</image>", "</img>");
		divContent = divContent.replace("xlink:href=", "src=");
		renderedHtml = divContent;

		currentFile = viewPageFile;

		webView.loadDataWithBaseURL(baseUrl, renderedHtml, "text/html", "utf-8", null);
		initDisplayBookmark();
	}

	private void initHeaderbarButton() {

		// By their ids, btn_toc opens the TOC dialog and btn_bookmark toggles a bookmark, whatever
		// the local variable names suggest.
		final ImageView bookmarkBtn = (ImageView) findViewById(AppResources.ViewIds.btn_toc);
		final ImageView chapterBtn = (ImageView) findViewById(AppResources.ViewIds.btn_bookmark);
		bookmarkPopup = (ImageView) findViewById(AppResources.ViewIds.bookmark_popup);
		View.OnClickListener chapterChangeListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (v.getId() == chapterBtn.getId()) {
					addBookMark();
				} else {
					if (v.getId() == bookmarkBtn.getId()) {
						DialogUtils.showDialog(EPUBUseListSpanActivity.this, getDialog(DIALOG_THEME_ID));
					}
				}
			}
		};

		bookmarkBtn.setOnClickListener(chapterChangeListener);
		chapterBtn.setOnClickListener(chapterChangeListener);
		chapterBtn.setOnTouchListener(bottomTouchListener);

	}

	private boolean isBuffet() {

		// True when the configured device id equals StorageHelper.folderName, or when
		// AppPreferences.getCurrentApp(null, 2) returns 0.
		boolean isBuffetBuild = AppConfig.getInstance().getDeviceId().equals(StorageHelper.folderName);
		boolean isCurrentAppBuffet = (AppPreferences.getCurrentApp(null, 2) == 0) ? true
				: false;
		return (isBuffetBuild || isCurrentAppBuffet);
	}

	private String isBuffetOrAlacart() {

		// Label used in tracking. The build check, the current-app check and the issue's own
		// isBeBuffet flag each lead to "Corporate/<company>" when the account has corporate info,
		// else "Buffet". Only when all three fail is "A-La-Carte" returned.
		boolean isBuffetBuild = AppConfig.getInstance().getDeviceId().equals(StorageHelper.folderName);
		boolean isCurrentAppBuffet = (AppPreferences.getCurrentApp(null, 2) == 0) ? true
				: false;
		if (isBuffetBuild) {
			if (UserSessionManager.getInstance().getUserSession().getAccount().getCorporateInfo() != null) {
				return "Corporate/" + UserSessionManager.getInstance().getUserSession().getAccount().getCorporateInfo().getCompanyName();
			}
			return "Buffet";
		} else {
			if (isCurrentAppBuffet) {
				if (UserSessionManager.getInstance().getUserSession().getAccount().getCorporateInfo() != null) {
					return "Corporate/" + UserSessionManager.getInstance().getUserSession().getAccount().getCorporateInfo().getCompanyName();
				}
				return "Buffet";
			} else {

				if (currentIssue.isBeBuffet()) {
					if (UserSessionManager.getInstance().getUserSession().getAccount().getCorporateInfo() != null) {
						return "Corporate/" + UserSessionManager.getInstance().getUserSession().getAccount().getCorporateInfo().getCompanyName();
					}
					return "Buffet";
				} else {
					return "A-La-Carte";
				}
			}
		}
	}

	private boolean isDoubleColumn() {
		if (webView.isDoublePageMode()) {
			return true;
		}
		return false;
	}

	// ==============set Brightness==============
	private boolean isEnablePermissionWRITE_SETTINGS(boolean isRequestPermission) {
		// Returns whether settings can be written. When they cannot and a request is asked for,
		// the system screen is opened but false is still returned, so callers stop for now.
		WriteSettingsPermission writeSettingsPermission = new WriteSettingsPermission(this);
		boolean ret = writeSettingsPermission.canWriteSettings();
		if (!ret && isRequestPermission) {
			writeSettingsPermission.openWriteSettings();
		}
		return ret;
	}

	/**
	 * True for the outer quarters of the width, where a single tap turns the page instead of
	 * toggling the mask.
	 */
	private boolean isTapPageingZone(float tapOffset) {
		if (tapOffset < leftTapZone) {
			return true;
		} else if (tapOffset > rightTapZone) {
			return true;
		}
		return false;
	}

	/**
	 * First chapter load, run from the top bar's size callback and from initReaderPage. It must
	 * fetch the TOC and spine lists first, since every later step and other methods index into
	 * them; otherwise it follows the same decoration steps as initEpubPage.
	 */
	private void loadDataFirstTime() {
		book.getTableOfContents();
		tocReferences = book.getTableOfContents().getTocReferences();
		spineReferences = book.getSpine().getSpineReferences();
		String firstTimeId = "";
		if (spineReferences != null && spineReferences.size() > chapterIndex) {
			firstTimeId = spineReferences.get(chapterIndex).getResource().getHref();
		}
		// Note : get content between header and footer

		firstTimeId = DisplayUtils.replaceExtension(firstTimeId, "ob");

		headerHeightPx = DisplayUtils.pxToDp(topLayout.getHeight(), EPUBUseListSpanActivity.this);
		footerHeightPx = DisplayUtils.pxToDp(footerLayout.getHeight(), EPUBUseListSpanActivity.this);
		setHeightHeaderBottomView();

		File viewPageFile = new File(sourceDir, firstTimeId);

		currentFile = viewPageFile;
		byte[] htmlData = ShareAndFileUtils.readFileDecrypted(viewPageFile, false);
		if (htmlData == null) {
			finishWithNoData();
			finish();
			return;
		}
		String divContent = new String(htmlData);
		spineCount = spineReferences.size();
		String js = getCssBody(webView.getPageWidth(), isFullWidthMode);
		divContent = applyDataToheader(divContent, js);

		js = getJavaScriptCheckContent();

		divContent = applyDivContent(divContent, "style=\"height : 100%; \n" + "padding : 0px 0px; \n" + "margin : 0px; \"");

		divContent = applyDataToheader(divContent, js);

		divContent = applyDivLastParagraph(divContent);

		divContent = divContent.replace("<image", "<img ").replace("</image>", "</img>").replace("xlink:href=", "src=");
		String baseUrl = "file://" + viewPageFile.getParent() + "/";

		webView.loadDataWithBaseURL(baseUrl, divContent, "text/html", "utf-8", null);
		initDisplayBookmark();

	}

	/**
	 * Logs the TOC recursively, indenting each level by one more tab.
	 */
	private void logTableOfContents(List<TOCReference> tocReferences, int depth) {
		if (tocReferences == null) {
			return;
		}
		for (TOCReference tocReference : tocReferences) {
			StringBuilder tocString = new StringBuilder();
			for (int i = 0; i < depth; i++) {
				tocString.append("\t");
			}
			TaggedLog.info("JDoe.testepub", tocString.append(tocReference.getTitle()).toString());
			logTableOfContents(tocReference.getChildren(), depth + 1);
		}
	}

	/**
	 * The slide distance is fixed by bookmarkRibbon's height on the first call, because the
	 * animation is built once and reused.
	 */
	private void moveDownBookmark() {
		if (bookmarkSlideDownAnimation == null) {
			bookmarkSlideDownAnimation = new TranslateAnimation(0, 0, 0, bookmarkRibbon.getHeight());
			bookmarkSlideDownAnimation.setDuration(250);
			bookmarkSlideDownAnimation.setFillAfter(true);
		}
		bookmarkRibbon.startAnimation(bookmarkSlideDownAnimation);
		isBookmarkShown = true;
	}

	private void moveUpBookmark() {
		if (bookmarkSlideUpAnimation == null) {
			bookmarkSlideUpAnimation = new TranslateAnimation(0, 0, bookmarkRibbon.getHeight(), 0);
			bookmarkSlideUpAnimation.setDuration(250);
			bookmarkSlideUpAnimation.setFillAfter(true);
		}
		bookmarkRibbon.startAnimation(bookmarkSlideUpAnimation);
		isBookmarkShown = false;
	}

	/**
	 * Load next spine
	 */
	private void nextChapter() {
		// At the last spine item, only the page-turning state is cleared. Otherwise the arguments
		// are evaluated left to right, so with chapterIndex 2 the call is initEpubPage(2, 3) and
		// the field is already 3 when the chapter loads.
		if (chapterIndex >= spineCount - 1) {
			webView.clearPageTurning();
			return;
		}

		webView.setScrollForwarding(true);
		initEpubPage(chapterIndex, ++chapterIndex);
	}

	/**
	 * At the first spine item, only the page-turning state is cleared. Otherwise it moves back one
	 * item and raises isRestoringChapter, which the restore pass consumes by jumping to the last
	 * page. The argument is forwarded to the web view as its scroll-forwarding flag.
	 */
	private void previousChapter(boolean isFromChapterChange) {
		if (chapterIndex <= 0) {
			webView.clearPageTurning();
			return;
		}

		webView.setScrollForwarding(isFromChapterChange);
		int oldCursor = chapterIndex;
		chapterIndex--;
		isRestoringChapter = true;
		initEpubPage(oldCursor, chapterIndex);
	}

	/**
	 * Cancels any running access timer, then asks the server whether the issue may still be read.
	 * Kind 0 uses the book permission call and any other kind the magazine call.
	 */
	private void requestAccess(int kind) {

		if (accessTimer != null)
			accessTimer.cancel();

		com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest userPermissionRequest;
		if (kind == 0) {
			userPermissionRequest = UserSessionManager.getInstance().getUserClient().getPermissionApi()
					.checkBookPermission(currentIssue.getIssueCode());
		} else {
			userPermissionRequest = UserSessionManager.getInstance().getUserClient().getPermissionApi()
					.checkMagazinePermission(currentIssue.getIssueCode());
		}

		spiceManager.execute(userPermissionRequest, new RequestListener<PermissionRest>() {
			@Override
			public void onRequestSuccess(PermissionRest result) {
				SharedPreferenceUtils.setCanAccessCorpContent(getApplicationContext(), result.getData().isAllowed());
				SharedPreferenceUtils.setSecondBeforeExpired(getApplicationContext(), result.getData().getSecondsBeforeExpired());
				// The expiry moment is now plus the returned seconds; 600 seconds gives a
				// timestamp 600,000 ms ahead, which timer ticks compare against the clock.
				Date currentDateTimeForFile = DateUtils.addSeconds(new Date(System.currentTimeMillis()),
						result.getData().getSecondsBeforeExpired());
				long timeStamp = currentDateTimeForFile.getTime();
				SharedPreferenceUtils.setAccessTimeStamp(getApplicationContext(), timeStamp);

				if (result.getData().isAllowed()) {
					// The stored seconds value is handed to startCheckAccessTimer, which uses it
					// as the CountDownTimer duration in milliseconds.
					startCheckAccessTimer(SharedPreferenceUtils.getSecondBeforeExpired(getApplicationContext()));

				} else {
					// Rotation is pinned before the modal, non-cancelable dialog appears;
					// confirming it finishes the reader.
					lockScreenRotation();
					AlertDialog.Builder responseMsg = new AlertDialog.Builder(EPUBUseListSpanActivity.this);
					responseMsg.setMessage(getResources().getString(AppResources.StringIds.access_denied_message)).setCancelable(false)
							.setPositiveButton(getResources().getString(AppResources.StringIds.ok), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
									finish();
								}
							});
					AlertDialog responseAlert = responseMsg.create();
					responseAlert.show();
				}

			}

			@Override
			public void onRequestFailure(SpiceException spiceException) {

				// An HTTP client error shows error.message from the JSON response body, or an
				// empty message if that body cannot be parsed; any other failure shows a generic
				// access-error text. Both dialogs finish the reader on OK.
				if (spiceException.getCause() instanceof org.springframework.web.client.HttpClientErrorException) {
					lockScreenRotation();
					String errorBody = ((org.springframework.web.client.HttpClientErrorException) spiceException.getCause()).getResponseBodyAsString();
					String message = "";

					try {
						JSONObject errorJson = new JSONObject(errorBody);
						JSONObject json = errorJson.getJSONObject("error");
						message = json.getString("message");
					} catch (JSONException jsonException) {
						jsonException.printStackTrace();
					}

					AlertDialog.Builder responseMsg = new AlertDialog.Builder(EPUBUseListSpanActivity.this);
					responseMsg.setMessage(message).setCancelable(false)
							.setPositiveButton(getResources().getString(AppResources.StringIds.ok), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
									finish();
								}
							});
					AlertDialog responseAlert = responseMsg.create();
					responseAlert.show();


				} else {
					lockScreenRotation();
					AlertDialog.Builder responseMsg = new AlertDialog.Builder(EPUBUseListSpanActivity.this);
					responseMsg.setMessage(getResources().getString(AppResources.StringIds.access_error_message))
							.setCancelable(false).setPositiveButton(getResources().getString(AppResources.StringIds.ok), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									finish();
								}
							});

					AlertDialog responseAlert = responseMsg.create();
					responseAlert.show();

				}
			}
		});

	}

	/**
	 * Renews the borrow with the current session's access token; the outcome is only logged.
	 */
	private void requestBorrowExtend(String code) {
		String token = SessionManager.getInstance().getSession().getCredential().getAccessToken();

		com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest ser = AuthApi.getInstance().extendBorrow(token, code);
		spiceManager.loadWithoutCache(ser, new ResultCallback<BorrowExtendResult>() {
			@Override
			public void onRequestFailure(ErrorData errorData) {
				TaggedLog.debug("readonline", "" + errorData.getMessage());

			}

			@Override
			public void onRequestSuccess(BorrowExtendResult lib) {
				TaggedLog.debug("readonline", "borrow extend success");

			}
		});
	}

	/**
	 * Returns the borrowed item. The listener receives false on failure and true on success;
	 * onBackPressed's listener leaves the reader in both cases.
	 */
	private void requestReturnBook(String code, final VisibilityListener listener) {
		String token = SessionManager.getInstance().getSession().getCredential().getAccessToken();

		com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest ser = AuthApi.getInstance().returnBook(token, code);
		spiceManager.loadWithoutCache(ser, new ResultCallback<LibraryMetaResponse>() {
			@Override
			public void onRequestFailure(ErrorData errorData) {
				TaggedLog.debug("readonline", "" + errorData.getMessage());
				if (listener != null)
					listener.onVisibilityChanged(false);

			}

			@Override
			public void onRequestSuccess(LibraryMetaResponse lib) {
				TaggedLog.debug("readonline", "return success");
				if (listener != null)
					listener.onVisibilityChanged(true);

			}
		});

	}

	/**
	 * Night theme gets white footer text, and normal and sepia get black; an unrecognised stored
	 * value changes nothing.
	 */
	private void retrieveCurrentThemeIcon() {
		currentTheme = ReadingSettings.getReadingInt(EPUBUseListSpanActivity.this, ReadingSettings.ReadingTheme.THEME_NORMAL,
				ReadingSettings.ReadingKey.KEY_THEME);
		if ((currentTheme) == ReadingSettings.ReadingTheme.THEME_NORMAL.getValue()) {
			themeButton.setImageResource(AppResources.DrawableIds.ic_theme_normal);

			pageCountView.setTextColor(Color.BLACK);
			bookTitleView.setTextColor(Color.BLACK);
			chapterNameView.setTextColor(Color.BLACK);

		} else if (currentTheme == ReadingSettings.ReadingTheme.THEME_NIGHT.getValue()) {
			themeButton.setImageResource(AppResources.DrawableIds.ic_theme_night);
			pageCountView.setTextColor(Color.WHITE);
			bookTitleView.setTextColor(Color.WHITE);
			chapterNameView.setTextColor(Color.WHITE);
		} else if (currentTheme == ReadingSettings.ReadingTheme.THEME_SEPIA.getValue()) {
			themeButton.setImageResource(AppResources.DrawableIds.ic_theme_sepia);
			pageCountView.setTextColor(Color.BLACK);
			bookTitleView.setTextColor(Color.BLACK);
			chapterNameView.setTextColor(Color.BLACK);
		}
	}

	/**
	 * Serialises the whole store as a JSON array and overwrites the encrypted file, so the file
	 * always mirrors memory.
	 */
	private void saveBookmark() {
		File bookmarkFile = new File(epubDir, BOOKMARK_FILE_NAME);

		JSONArray array = new JSONArray();
		for (BookMarkEpubInfo info : bookmarkStore.getListALL()) {
			array.put(info.parseToJson());
		}
		ShareAndFileUtils.writeEncryptedFile(bookmarkFile, array.toString().getBytes(), true);
	}

	/**
	 * Saves the reading position as chapter index plus page proportion rather than a page number,
	 * because a recreated layout may paginate into a different count. A failed brightness lookup
	 * is only logged.
	 */
	private Bundle saveBundleOutstate(Bundle outState) {
		try {
			savedBrightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}

		outState.putInt(KEY_CURRENT_PAGE, chapterIndex);
		outState.putInt(KEY_FONT_SIZE, fontSize);
		outState.putFloat(KEY_PAGE_PROPORTION, DisplayUtils.getProportion(webView.getCurrentPage(), webView.getPageCount()));
		outState.putString(KEY_FONT_FAMILY, fontFamily);
		outState.putInt(KEY_BRIGHTNESS, savedBrightness);
		outState.putBoolean(KEY_CURRENT_TOC, isTocOpen);
		outState.putBoolean(KEY_CURRENT_TAB_TOC, isTabTocOpen);
		return outState;
	}

	private void saveLatestPosition() {

		// Writes "chapter,page,pageCount", for example "3,12,40"; checklastedPosition reads back
		// only the first two fields.
		File savepointFIle = new File(epubDir, SAVE_POINT_FILE_NAME);
		String chapInn = chapterIndex + "," + webView.getCurrentPage() + "," + webView.getPageCount();
		byte[] data = chapInn.getBytes();
		ShareAndFileUtils.writeEncryptedFile(savepointFIle, data, true);
	}

	private void sendGoogleAnalyticsPageSelect(int pageNumber) {
		if (isBuffet()) {
			sendGoogleAnalyticsPageSelectBuffet(pageNumber);
		} else {
			sendGoogleAnalyticsPageSelectMelnevex(pageNumber);
		}
	}

	private void sendGoogleAnalyticsPageSelectBuffet(int pageNumber) {
		// Nothing is sent when the issue code or reader title is empty. The screen hit carries
		// fixed custom dimensions for brand, issue code, title and page.
		if (TextUtils.isEmpty(currentIssue.getIssueCode())) {
			return;
		}
		if (TextUtils.isEmpty(currentIssue.getDisplayTitleReader())) {
			return;
		}

		AnalyticsApplication application = (AnalyticsApplication) getApplication();
		Tracker tracker = application.getTracker(AnalyticsApplication.TrackerId.APP_TRACKER);
		tracker.setScreenName(EPUBUseListSpanActivity.this.getGoogleAnalyticsScreenName());

		HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder();
		builder.setCustomDimension(6, "samplebrand");
		builder.setCustomDimension(8, currentIssue.getIssueCode());
		builder.setCustomDimension(12, currentIssue.getDisplayTitleReader());
		builder.setCustomDimension(9, String.valueOf(pageNumber));
		builder.setCustomDimension(17, "page " + pageNumber);
		tracker.send(builder.build());
	}

	private void sendGoogleAnalyticsPageSelectMelnevex(int pageNumber) {
		if (TextUtils.isEmpty(currentIssue.getIssueCode())) {
			return;
		}
		if (TextUtils.isEmpty(currentIssue.getDisplayTitleReader())) {
			return;
		}

		AnalyticsApplication application = (AnalyticsApplication) getApplication();
		Tracker tracker = application.getTracker(AnalyticsApplication.TrackerId.APP_TRACKER);
		tracker.setScreenName(EPUBUseListSpanActivity.this.getGoogleAnalyticsScreenName());

		HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder();
		builder.setCustomDimension(6, "samplebrand");
		builder.setCustomDimension(8, currentIssue.getIssueCode());
		builder.setCustomDimension(12, currentIssue.getDisplayTitleReader());
		builder.setCustomDimension(9, String.valueOf(pageNumber));
		builder.setCustomDimension(17, "page " + pageNumber);
		// This variant adds one more dimension, the label from isBuffetOrAlacart.
		builder.setCustomDimension(2, isBuffetOrAlacart());
		tracker.send(builder.build());
	}

	/**
	 * Pushes the stored theme into the EpubConfiguation singleton before any chapter CSS is built;
	 * an unrecognised value leaves the singleton as it was.
	 */
	private void setDefualtTheme() {
		int valuetheme = ReadingSettings.getReadingInt(EPUBUseListSpanActivity.this, ReadingSettings.ReadingTheme.THEME_NORMAL,
				ReadingSettings.ReadingKey.KEY_THEME);
		if (valuetheme == ReadingSettings.ReadingTheme.THEME_NORMAL.getValue()) {
			EpubConfiguation.getInstant().setToDefaultMode();
		} else {
			if (valuetheme == ReadingSettings.ReadingTheme.THEME_NIGHT.getValue()) {
				EpubConfiguation.getInstant().setToNightMode();
			} else {
				if (valuetheme == ReadingSettings.ReadingTheme.THEME_SEPIA.getValue()) {
					EpubConfiguation.getInstant().setToSepiaMode();
				}
			}
		}
	}

	private void setHeightHeaderBottomView() {
		pageCountView.setHeight(footerLayout.getHeight());
	}

	private void showBookingBookmark() {
		if (bannerSlideInAnimation == null) {
			bannerSlideInAnimation = new TranslateAnimation(0, 0, -bookmarkPopup.getHeight(), 0);
			bannerSlideInAnimation.setDuration(250);
			bannerSlideInAnimation.setFillAfter(true);
		}
		bookmarkPopup.setVisibility(View.VISIBLE);
		bookmarkPopup.startAnimation(bannerSlideInAnimation);
		isBookmarkShown = true;
	}

	private String srcCustomFont() {

		String font = fontFamily;

		if (!font.equalsIgnoreCase(FONT_ANGSIMA) && !font.equalsIgnoreCase(FONT_BROMLILA) && !font.equalsIgnoreCase(FONT_CORADA)) {
			return "";
		}

		String customFontCss = "";

		customFontCss += "@font-face {\n";
		customFontCss += "font-family: '" + fontFamily + "'; \n";
		customFontCss += "src: url('file:///android_asset/fonts/" + fontFamily + ".ttf');\n";
		customFontCss += "}";

		return customFontCss;
	}

	private void startCheckAccessTimer(int te) {
		remainingAccessMillis = te;
		// te is used as milliseconds, with a tick every 5000 ms. Each tick records the remaining
		// time, which onResume and later onStart calls restart from, and requests access again
		// once the stored expiry time has passed.
		accessTimer = new CountDownTimer(te, 5000) {
			@Override
			public void onTick(long millisUntilFinished) {

				remainingAccessMillis = (int) millisUntilFinished;

				Date currentDateTimeForFile = new Date(System.currentTimeMillis());
				final long currentDateTimeForFileCTime = currentDateTimeForFile.getTime();
				final long timeStamp = SharedPreferenceUtils.getAccessTimeStamp(getApplicationContext());

				if (currentDateTimeForFileCTime >= timeStamp) {
					requestAccess(currentIssue.getKind());
				}
			}

			@Override
			public void onFinish() {
				// At the end, kinds 1 and 0 request access again; any other kind stops checking.
				if (currentIssue.getKind() == 1) {
					requestAccess(1);
				} else if (currentIssue.getKind() == 0) {
					requestAccess(0);
				}
			}
		}.start();
	}

	private void tagOpened() {

		if (currentIssue != null) {

			// The banner-view event is logged only for books.
			if (currentIssue.getKind() == ContentType.BOOK.getIntValue()) {
				String name = currentIssue.getTitle() + " | " + currentIssue.getAuthor();
				String buffetOrAlacart = isBuffetOrAlacart();

				getTracker().logBannerView(currentIssue.getIssueCode(), name, currentIssue.getAuthor(), buffetOrAlacart);
			}

			showTrackingToast("Samplebrand", isBuffetOrAlacart(), startTimeMillis);
		}

	}

	/**
	 * Logs the viewed event through the buffet or a-la-carte path, once per onCreate.
	 */
	private void tagViewed() {
		if (currentIssue != null) {

			if (isTrackingDone) {
				return;
			}

			if (isBuffet()) {
				trackBuffetViewed();
			} else {
				trackAlacarteViewed();
			}

			isTrackingDone = true;

		}

	}

	// Note;for single page.
	private void toggleLockSinglePage() {

		// The position is remembered before the flag flips. On non-phone devices the chapter is
		// rebuilt, since the double-column script is fixed into the HTML when it is built. commit
		// writes the new value to preferences synchronously.
		boolean isLockSinglePage = webView.isLockSinglePage();
		webView.rememberPosition();
		if (isLockSinglePage) {
			webView.setLockSinglePage(!isLockSinglePage);
			lockPageButton.setImageResource(AppResources.DrawableIds.ic_single_page_off);

			if (!DisplayUtils.isPhone(EPUBUseListSpanActivity.this)) {
				webView.rememberPosition();
				initEpubPage(chapterIndex, chapterIndex);
			}

		} else {
			webView.setLockSinglePage(!isLockSinglePage);
			lockPageButton.setImageResource(AppResources.DrawableIds.ic_single_page_on);

			if (!DisplayUtils.isPhone(EPUBUseListSpanActivity.this)) {
				webView.rememberPosition();
				initEpubPage(chapterIndex, chapterIndex);
			}

		}

		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(PREF_LOCK_SINGLE_PAGE, !isLockSinglePage);
		editor.commit();
	}

	private void updateChapterNameByCurrentPosition() {
		// An out-of-range index keeps the previous title instead of failing.
		if (chapterIndex < spineReferences.size()) {
			currentChapterTitle = spineReferences.get(chapterIndex).getResource().getTitle();
		}
		chapterNameView.setText(currentChapterTitle);
		bottomChapterNameView.setText(currentChapterTitle);
	}

	private void updateMaskTextview() {
		pageLabelView.setText("page " + webView.getCurrentPage() + " of " + webView.getPageCount());
	}

	private void initReaderPage() {
		// The flag is forced on before the save point is read, so savedPage is applied even when
		// no save point exists; in that case savedPage keeps its previous static value.
		if (!pendingRestorePosition) {
			pendingRestorePosition = true;
		}
		// Tap zones are recomputed here because onStart can run before the top bar's size
		// callback.
		leftTapZone = (float) (webView.getWidth() * 0.25);
		rightTapZone = webView.getWidth() - leftTapZone;
		// The save point is read before the first chapter is loaded, so the saved page is
		// applied to the saved chapter.
		checklastedPosition();
		loadDataFirstTime();
		if (pendingRestorePosition) {
			webView.setPage(savedPage, true);
			pendingRestorePosition = false;
		}
		if (isRestoringChapter) {
			webView.setPage(webView.getPageCount(), true);
			isRestoringChapter = false;
		}
		chapterTitleView.setText(book.getTitle());
		bookTitleView.setText(book.getTitle());
		updateChapterNameByCurrentPosition();
	}

	/**
	 * Used for in-book links: sets the chapter and title, then rebuilds the page.
	 */
	private void openChapter(int index) {
		int oldCursor = chapterIndex;
		chapterIndex = index;
		updateChapterNameByCurrentPosition();
		initEpubPage(oldCursor, index);
	}

	private void trackAlacarteViewed() {
		if (currentIssue == null)
			return;
		// Same period formula as trackBuffetViewed, but logged under the label from
		// isBuffetOrAlacart.
		int period = (int) (System.currentTimeMillis() - startTimeMillis) / 1000 + elapsedSeconds;
		String name = currentIssue.getTitle() + " | " + currentIssue.getAuthor();
		getTracker().logFeatureUse(currentIssue.getIssueCode(), name, currentIssue.getMagazineCode(), isBuffetOrAlacart(),
				getTracker().getSubscriptionTier(), period);
		showTrackingToast("EpubListSpan", isBuffetOrAlacart(), period);
	}

	public void addTextView(String text) {
		TextView textView = new TextView(this);
		textView.setText(text);
	}

	/**
	 * Maps the chosen size to a text zoom percentage: 14→90, 16→100, 18→110, 20→120, 22→130,
	 * 24→140, and any other size →100. The chapter is rebuilt only when the size actually changes.
	 */
	public void changeFontSize(int fontSize) {
		if (this.fontSize != fontSize) {
			this.fontSize = fontSize;
			webView.rememberPosition();
			int webzoomsize = 100;
			switch (fontSize) {
				case 14:
					webzoomsize = 90;
					break;

				case 16:
					webzoomsize = 100;
					break;

				case 18:
					webzoomsize = 110;
					break;

				case 20:
					webzoomsize = 120;
					break;

				case 22:
					webzoomsize = 130;
					break;

				case 24:
					webzoomsize = 140;
					break;
			}
			webView.getSettings().setTextZoom(webzoomsize);
			initEpubPage(chapterIndex, chapterIndex);
		}
	}

	/**
	 * Installs the web view touch handler; passing false installs one that swallows every touch.
	 */
	public void enableWebViewOnTouch(
			boolean enable) {
		if (enable) {
			webView.setOnTouchListener(new View.OnTouchListener() {
				float downX = 0;
				float upX = 0;

				@Override
				public boolean onTouch(View v, MotionEvent event) {

					// While the web view is animating a page turn, every touch is consumed so a
					// second turn cannot start.
					if (webView.isPageTurning) {
						return true;
					}

					// The gesture detector runs first. Its onDown, onSingleTapUp and onFling
					// return true, so a false result on release means a slow drag the detector did
					// not claim.
					boolean retVal = gestureDetector.onTouchEvent(event);
					final int action = event.getAction();
					switch (action & MotionEvent.ACTION_MASK) {
						case MotionEvent.ACTION_DOWN:
							uiReadyListener.saveDisplayBookmark();
							downX = event.getX();
							TaggedLog.info("" + logTag + "onAction Down", "" + downX);
							webView.setLockPage(true);
							break;
						case MotionEvent.ACTION_UP:
							upX = event.getX();
							TaggedLog.info("" + logTag + "onAction Up", "" + upX);
							webView.setLockPage(false);
							// falls through to the cancel handling
						case MotionEvent.ACTION_CANCEL: {
							upX = event.getX();
							// An unclaimed drag is settled by direction: down at x 600 and up at
							// 400 turns forward, up at 800 turns back, and equal x snaps back to
							// the current offset. Returning false below still lets the web view
							// see the event.
							if (!retVal) {
								if (isMaskVisible) {
									disableMask();
								}
								if (isShouldFlingNextIfScroll(downX, upX)) {
									TaggedLog.info("" + logTag + ": !fling shouldnext", "downX :" + downX + " upX:" + upX);
									webView.scrollToNext();
									webView.setEdgeNotify(true);
								} else if (isShouldFlingPreviousIfScroll(downX, upX)) {
									TaggedLog.info("" + logTag + ": !fling shouldprevious", "downX :" + downX + " upX:" + upX);
									webView.scrollToPrevious();
									webView.setEdgeNotify(false);
								} else {
									TaggedLog.info("" + logTag + ": !fling staystill", "downX :" + downX + " upX:" + upX);
									webView.restoreOffset();
								}
							}
						}
						break;
					}
					return false;
				}
			});
		} else {
			webView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
		}
	}

	@Override
	protected String getGoogleAnalyticsScreenName() {
		return "reader";
	}

	public boolean isShouldFlingNextIfScroll(float downX, float upX) {
		// A leftward drag (up x less than down x) means the next page; a rightward drag means the
		// previous one.
		return upX < downX;
	}

	public boolean isShouldFlingPreviousIfScroll(float downX, float upX) {
		return upX > downX;
	}

	public boolean isWillLastPage() {
		// True when the current page equals the page count minus one.
		return webView.getCurrentPage() == webView.getPageCount() - 1;
	}

	public void lockScreenRotation() {
		// Pins the current orientation family before a modal access dialog, so a rotation cannot
		// recreate the activity while the dialog waits.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		}
	}

	@Override
	public void onAttachedToWindow() {
		// For borrowed reading, renewal starts as soon as the window attaches;
		// onDetachedFromWindow removes the pending callback.
		if (isTkBorrow) {
			TaggedLog.debug("readonline", "onAttachedToWindow");
			handler.post(renewBorrowRunnable);
		} else {
			TaggedLog.debug("readonline_fromLib", "onAttachedToWindow");
		}

		super.onAttachedToWindow();

		if (mediaController != null) {
			mediaController.show();
		}
	}

	@Override
	public void onBackPressed() {

		if (isTkBorrow) {
			ReaderState currentViewer = ViewerController.getInstance().getCurrentViewer();
			if (currentViewer != null) {
				// A borrowed book is returned before leaving, and the back action runs once the
				// return request completes. If no viewer is current, back does nothing.
				requestReturnBook(currentViewer.getIssueListener() instanceof UserLibraryInfo
						? ((UserLibraryInfo) currentViewer.getIssueListener()).getTkItemCode() : null, new VisibilityListener() {

					@Override
					public void onVisibilityChanged(boolean visible) {
						EPUBUseListSpanActivity.super.onBackPressed();
					}
				});
			}
		} else {
			// Non-borrowed reading logs the viewed event before leaving.
			tagViewed();
			readerItem.isPaused();
			super.onBackPressed();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// When the profile disallows capture, FLAG_SECURE blocks screenshots and keeps the content
		// out of screen recordings.
		if (!UserSessionManager.getInstance().getUserSession().getAccount().getProfile().isCaptureAllowed()) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
		}

		windowParams = getWindow().getAttributes();

		try {
			// The user's brightness and brightness mode are captured here so onStop can restore
			// them after in-reader changes; a missing setting is only logged.
			originalBrightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
			int screenBrightnessMode = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
			if (screenBrightnessMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
				autoBrightnessMode = true;
			} else {
				autoBrightnessMode = false;
			}

		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}

		// The reader relies on ViewerController's current viewer, which is cast to EpubSource for
		// the parsed book; without a viewer the activity closes at once.
		readerItem = ViewerController.getInstance().getCurrentViewer();
		if (readerItem == null) {
			Toast.makeText(getApplicationContext(), "Error, Please try again. ", Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		currentIssue = readerItem.getIssueListener();
		readerData = (EpubSource) readerItem;
		book = readerData.getBook();

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		Intent intent = getIntent();

		// Any missing intent, book, TOC, contents or spine ends the activity through
		// finishWithNoData before any UI is built.
		if (intent == null || book == null || book.getTableOfContents() == null || book.getContents() == null ||
				book.getSpine() == null || book.getSpine().getSpineReferences() == null) {
			finishWithNoData();
			return;
		}

		String targetDirPath = intent.getStringExtra("targetFolder");
		isTkBorrow = intent.getBooleanExtra("tk", false);
		if (targetDirPath == null) {
			finishWithNoData();
			return;
		}

		// Directories are resolved before the UI, since the bookmark and save-point files read
		// below live in epubDir.
		initDirPath(targetDirPath);

		doEpubAPI();
		checkData();

		setDefualtTheme();

		gestureListener = new GestureDetector.OnGestureListener() {

			@Override
			public void onShowPress(MotionEvent event) {
			}

			@Override
			public boolean onSingleTapUp(MotionEvent event) {

				ImageView rightTapIndicator = (ImageView) findViewById(AppResources.ViewIds.tap_indicator_right);
				ImageView leftHalfTapIndicator = (ImageView) findViewById(AppResources.ViewIds.tap_indicator_left);

				TaggedLog.debug(logTag, "SingleTap");
				if (isTapPageingZone(event.getX())) {
					if (isMaskVisible) {
						disableMask();
					}

					webView.setLockPage(false);
					webView.setIsSingletap(true);
					if (event.getX() < leftTapZone) {
						leftHalfTapIndicator.startAnimation(AnimationUtils.loadAnimation(EPUBUseListSpanActivity.this,
								AppResources.Anim.tap_indicator_blink));
						webView.snapToPrevious();
					} else if (event.getX() > rightTapZone) {
						rightTapIndicator.startAnimation(AnimationUtils.loadAnimation(EPUBUseListSpanActivity.this,
								AppResources.Anim.tap_indicator_blink));
						webView.snapToNext();
					}
				} else {
					if (!isMaskVisible) {
						updatePageTextview();
						checkBookmarkExist();
						enableMask();

					} else {
						checkBookmarkExist();
						disableMask();
					}
				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				return false;
			}

			@Override
			public void onLongPress(MotionEvent event) {

			}

			@Override
			public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
				TaggedLog.debug(logTag, "onFling");
				if (isMaskVisible) {
					disableMask();
				}
				TaggedLog.info(logTag, "real velocity : x,y" + velocityX + " , " + velocityY);

				webView.setLockPage(false);

				// Negative horizontal velocity is a leftward fling and turns forward; zero or
				// positive turns back.
				if (velocityX < 0) {
					TaggedLog.debug(logTag, "flingnext");
					webView.setEdgeNotify(true);
					webView.scrollToNext();
					TaggedLog.info(logTag, "Fling with velocity " + velocityX);
				} else {
					TaggedLog.debug(logTag, "flingprevious");
					webView.setEdgeNotify(false);
					webView.scrollToPrevious();
					TaggedLog.info(logTag, "Fling with velocity " + velocityX);
				}
				return true;
			}

			@Override
			public boolean onDown(MotionEvent event) {
				TaggedLog.debug(logTag, "onDown");
				return true;
			}
		};

		gestureDetector = new GestureDetector(this, gestureListener);

		// The save point is read on launch only when the start flag is set, after bookmarks have
		// been loaded.
		boolean isStartingUp = intent.getBooleanExtra(KEY_JUST_START, false);
		initBookmark();
		if (isStartingUp) {
			checklastedPosition();
			intent.removeExtra(KEY_JUST_START);
		}

		if (currentIssue instanceof UserLibraryInfo) {
			// Stamps the item's last-read date in the signed-in user's library database.
			OrmUserLibraryDatabaseManager.getInstance(getApplicationContext(), UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserIdText())
					.updateReadedUserLibraryInfo(
							String.valueOf(((UserLibraryInfo) currentIssue).getIssueCode()), DisplayUtils.getCurrentDateString());
		}

		// Add tracking
		isTrackingDone = false;
		// startTimeMillis is reset here and set to the real clock in onStart, so the tracked
		// period counts from when the reader becomes visible.
		startTimeMillis = 0;
		tagOpened();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		if (id == DIALOG_LOADING_ID) {
			if (loadingDialog == null) {
				loadingDialog = new ProgressDialog(EPUBUseListSpanActivity.this);
				loadingDialog.setMessage("Loading Please wait...");
			}
			return loadingDialog;
		} else if (id == DIALOG_THEME_ID) {
			int valuetheme = ReadingSettings.getReadingInt(EPUBUseListSpanActivity.this, ReadingSettings.ReadingTheme.THEME_NORMAL,
					ReadingSettings.ReadingKey.KEY_THEME);
			int colorTheme = 0;
			if (valuetheme == ReadingSettings.ReadingTheme.THEME_NORMAL.getValue()) {
				colorTheme = AppResources.ColorIds.reader_theme_normal;
				EpubConfiguation.getInstant().setToDefaultMode();
			} else {
				if (valuetheme == ReadingSettings.ReadingTheme.THEME_NIGHT.getValue()) {
					colorTheme = AppResources.ColorIds.reader_theme_night;
					EpubConfiguation.getInstant().setToNightMode();
				} else {
					if (valuetheme == ReadingSettings.ReadingTheme.THEME_SEPIA.getValue()) {
						colorTheme = AppResources.ColorIds.reader_theme_sepia;
						EpubConfiguation.getInstant().setToSepiaMode();
					}
				}
			}

			bookmarkDialog = new TocDialog(EPUBUseListSpanActivity.this, webView.getPageCount(),
					webView.getSettings().getDefaultFontSize(), tocReferences.get(chapterIndex)
					.getResource().getTitle(), book, bookmarkStore.getListALL(), colorTheme, new TocDialog.TocListener() {
				@Override
				public void onTocItemSelected(int page, int chapter) {
					boolean isChangeChapter = false;
					if (EPUBUseListSpanActivity.this.chapterIndex != page) {
						final int oldCursor = EPUBUseListSpanActivity.this.chapterIndex;
						EPUBUseListSpanActivity.this.chapterIndex = page;
						currentChapterTitle = tocReferences.get(page).getTitle();
						initEpubPage(oldCursor, page);
						isChangeChapter = true;
					}
					webView.setPage(chapter, isChangeChapter);
				}

				@Override
				public void onModeChanged(int tabId) {

					if (tabId == AppResources.ViewIds.tab_toc) {
						isTabTocOpen = true;
					} else {
						isTabTocOpen = false;
					}

				}

				@Override
				public void onBookmarkSelected(BookMarkEpubInfo bookmark) {
					int chapter = bookmark.getChapter();
					boolean isChangeChapter = false;
					if (EPUBUseListSpanActivity.this.chapterIndex != chapter) {
						final int oldCursor = EPUBUseListSpanActivity.this.chapterIndex;
						EPUBUseListSpanActivity.this.chapterIndex = chapter;
						initEpubPage(oldCursor, EPUBUseListSpanActivity.this.chapterIndex);
						isChangeChapter = true;
					}

					webView.goToBookmark(bookmark, isChangeChapter);
				}

				@Override
				public void onBookmarkRemoved(BookMarkEpubInfo bookmark) {
					bookmarkStore.removeBookmark(bookmark);
					saveBookmark();
				}
			}, isTabTocOpen);
			bookmarkDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					DialogUtils.dismissDialog(EPUBUseListSpanActivity.this, getDialog(DIALOG_THEME_ID));
					bookmarkDialog = null;

				}
			});
			return bookmarkDialog;
		}
		return super.onCreateDialog(id);
	}

	@Override
	protected void onDestroy() {
		// The viewed event is logged here too; isTrackingDone keeps it from being logged twice
		// after a back press.
		tagViewed();
		super.onDestroy();

		if (accessTimer != null)
			accessTimer.cancel();
	}

	@Override
	public void onDetachedFromWindow() {
		if (isTkBorrow) {
			TaggedLog.debug("readonline", "onDetachedFromWindow");
			// Stops the four-minute renewal loop once the window goes away.
			handler.removeCallbacks(renewBorrowRunnable);

		} else {
			TaggedLog.debug("readonline_fromLib", "onDetachedFromWindow");
		}

		super.onDetachedFromWindow();

	}

	// Note: hide overlays but remain mask on
	public void onEpubPopupDismiss() {
		maskLayout.setBackgroundColor(Color.TRANSPARENT);
	}

	@Override
	protected void onPause() {
		// Overwrites rather than adds: with onStart at t and the pause at t + 90 s, elapsedSeconds
		// becomes 90. The timer is cancelled here and restarted from remainingAccessMillis in
		// onResume.
		elapsedSeconds = (int) (System.currentTimeMillis() - startTimeMillis) / 1000;
		saveLatestPosition();
		super.onPause();

		if (accessTimer != null)
			accessTimer.cancel();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// Runs after onStart has already loaded a chapter, so the restored values take effect
		// through isRestoringState when the next load calls retrieveInstanceState.
		chapterIndex = savedInstanceState.getInt(KEY_CURRENT_PAGE);
		fontSize = savedInstanceState.getInt(KEY_FONT_SIZE);
		savedProportion = savedInstanceState.getFloat(KEY_PAGE_PROPORTION);
		fontFamily = savedInstanceState.getString(KEY_FONT_FAMILY);
		isRestoringState = true;
		savedBrightness = savedInstanceState.getInt(KEY_BRIGHTNESS);
		isTocOpen = savedInstanceState.getBoolean(KEY_CURRENT_TOC);
		isTabTocOpen = savedInstanceState.getBoolean(KEY_CURRENT_TAB_TOC);

		webView.getSettings().setDefaultFontSize(fontSize);

		// If the TOC was open, the lists are refetched because the dialog indexes them, and the
		// dialog is reopened.
		if (isTocOpen) {
			if (book != null) {
				tocReferences = book.getTableOfContents().getTocReferences();
				spineReferences = book.getSpine().getSpineReferences();
			}

			DialogUtils.showDialog(EPUBUseListSpanActivity.this, getDialog(DIALOG_THEME_ID));
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Only for corporate accounts with buffet enabled, on buffet issues with a permission
		// level above zero. The timer started in onStart is cancelled and replaced: it resumes
		// from the remaining time before the stored expiry, or access is requested at once if
		// expiry has passed.
		if (UserSessionManager.getInstance().getUserSession().getAccount().getCorporateInfo() != null
				&& UserSessionManager.getInstance().getUserSession().getAccount().getCorporateInfo().isBuffetEnabled()) {
			if (currentIssue.isBeBuffet()) {
				if (currentIssue.getPermissionLevel() > 0) {

					if (accessTimer != null)
						accessTimer.cancel();

					Date currentDateTimeForFile = new Date(System.currentTimeMillis());
					final long currentDateTimeForFileCTime = currentDateTimeForFile.getTime();
					final long timeStamp = SharedPreferenceUtils.getAccessTimeStamp(getApplicationContext());

					if (currentDateTimeForFileCTime < timeStamp) {
						startCheckAccessTimer(remainingAccessMillis);
					} else {
						requestAccess(currentIssue.getKind());
					}
				}
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		// A showing TOC dialog is marked open so the recreated activity reopens it; both dialogs
		// are dismissed before the state is stored.
		if (bookmarkDialog != null && bookmarkDialog.isShowing()) {
			isTocOpen = true;
		}

		if (getDialog(DIALOG_LOADING_ID) != null) {
			DialogUtils.dismissDialog(EPUBUseListSpanActivity.this, getDialog(DIALOG_LOADING_ID));
		}

		if (getDialog(DIALOG_THEME_ID) != null) {
			DialogUtils.dismissDialog(EPUBUseListSpanActivity.this, getDialog(DIALOG_THEME_ID));
		}

		super.onSaveInstanceState(outState);
		outState = saveBundleOutstate(outState);
	}

	@Override
	protected void onStart() {
		super.onStart();

		spiceManager.start(this);
		getTracker().logScreenView("Reader");

		// The start time is taken before the chapter loads; onPause turns it into elapsedSeconds.
		startTimeMillis = System.currentTimeMillis();

		initReaderPage();

		// The first start times the access check from the stored seconds before expiry; later
		// starts continue from the time left at the last tick.
		if (UserSessionManager.getInstance().getUserSession().getAccount().getCorporateInfo() != null
				&& UserSessionManager.getInstance().getUserSession().getAccount().getCorporateInfo().isBuffetEnabled()) {
			if (currentIssue.isBeBuffet()) {
				if (currentIssue.getPermissionLevel() > 0) {
					if (!hasStartedAccessCheck) {
						startCheckAccessTimer(SharedPreferenceUtils.getSecondBeforeExpired(getApplicationContext()));
						hasStartedAccessCheck = true;
					} else {
						startCheckAccessTimer(remainingAccessMillis);
					}
				}
			}

		}
	}

	@Override
	protected void onStop() {

		// Requests are stopped, position and bookmarks are persisted, and the brightness and mode
		// captured in onCreate are written back when settings may be written.
		spiceManager.shouldStop();
		saveLatestPosition();
		saveBookmark();
		if (isEnablePermissionWRITE_SETTINGS(false)) {
			Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, originalBrightness);
			if (autoBrightnessMode) {
				Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
						Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
			} else {
				Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
						Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
			}
		}
		super.onStop();
	}

	@Override
	protected void restoreCore() {
	}

	/**
	 * Called after each page load. A recreation maps savedProportion to a page and reapplies the
	 * saved brightness to the system setting and the window; a brightness of 128 gives a window
	 * value of 128 / 255, about 0.50. A font change maps pendingProportion instead. Each flag is
	 * cleared after use.
	 */
	public void retrieveInstanceState() {

		if (isRestoringState) {
			// Note : Load postion by proportion

			savedPage = DisplayUtils.fractionOf(savedProportion, webView.getPageCount());
			if (isEnablePermissionWRITE_SETTINGS(false)) {
				Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, savedBrightness);
			}
			windowParams.screenBrightness = (float) savedBrightness / 255.0f;
			getWindow().setAttributes(windowParams);
			webView.setPage(savedPage, false);
			isRestoringState = false;
			uiReadyListener.saveDisplayBookmark();
		} else if (isFontChanged) {
			// Note : Load postion by proportion
			savedPage = DisplayUtils.fractionOf(pendingProportion, webView.getPageCount());
			webView.setPage(savedPage, false);

			isFontChanged = false;
			uiReadyListener.saveDisplayBookmark();
		}
	}

	public void updatePageTextview() {
		pageCountView.setText("page " + webView.getCurrentPage() + " of " + webView.getPageCount());
	}

	public void updateToLastPageTextView() {
		// On the last page, both numbers show the page count.
		pageCountView.setText("page " + webView.getPageCount() + " of " + webView.getPageCount());
	}

	private void showTrackingToast(String source, String type, long value) {
	}

	// Extends the borrow of the open book every four minutes while it is read online
	final Runnable renewBorrowRunnable = new Runnable() {
		@Override
		public void run() {

			// Reposts itself every 240,000 ms while a viewer is current; if ViewerController has
			// no current viewer the loop stops. The extension is requested only when the item has
			// a borrow code and the reader was opened for borrowing.
			ReaderState readerItem = ViewerController.getInstance().getCurrentViewer();

			if (readerItem != null) {
				String code = null;
				if (readerItem.getIssueListener() instanceof UserLibraryInfo) {
					code = ((UserLibraryInfo) readerItem.getIssueListener()).getTkItemCode();
				}

				if (code != null) {
					if (isTkBorrow) {
						requestBorrowExtend(code);
					}
				}

				handler.postDelayed(renewBorrowRunnable, 1000 * 60 * 4);

			}

		}
	};

	/**
	 * Declares the callbacks that uiReadyListener above implements, except onHrefChanged:
	 * display-bookmark saving, bookmark display, chapter navigation, load completion, last page,
	 * header detection and content loading.
	 */
	public interface UiReadyListener {
		void saveDisplayBookmark();

		void showBookmarkIfPresent();

		void goPreviousChapter();

		void onContentLoading();

		void goNextChapter();

		void onWebViewLoaded();

		void onLastPageReached();

		void onHeaderDetected(int pageIndex);
	}
}
