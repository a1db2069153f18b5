/*
 * Renders article HTML in a WebView, injects the reader scripts once a page finishes loading, and
 * talks with them through a JavaScript bridge. Font level, reading mode, theme and alignment are
 * read from shared preferences, saved again when they change, and pushed to every live instance
 * through a static list of weak references. The page scripts report element regions, and those
 * drive image handling: files already on disk are swapped in, the rest are queued by distance from
 * the viewport once scrolling settles, and sized placeholders are drawn until then. The reading
 * position is saved as "position:elementId" and restored after a load, a font change or a mode
 * change, but only on the view marked current. Depending on the mode, touch handling turns swipes
 * into readability steps or page flips.
 */
package com.ixvavel.gapp.ui.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.database.ContentStore;
import app.database.DatabaseManager;
import app.executor.PriorityThreadPool;
import app.article.media.ArticlePlaceholderHandler;
import app.article.media.ImageLoadRunnable;
import app.library.model.Issue;
import app.library.model.Lane;
import app.library.model.PageEntry;
import app.library.model.ReaderSettings;
import app.library.model.ReadingPosition;
import app.storage.BookmarkStore;
import app.storage.RegionParser;
import app.util.AppUtils;
import app.util.FileStreams;
import app.util.Logger;
import android.animation.Animator;
import android.animation.ObjectAnimator;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.IOUtils;

/**
 * Every constructor runs initialize, so each instance registers itself in the shared list and
 * reads the saved settings before first use.
 */
public class ArticleWebView extends WebView {
	/**
	 * The integer values are what gets stored under "reading_mode", and fromValue maps them back.
	 */
	public enum ReadingMode {
		SCROLLING(0), READABILITY(1), PAGINATION(2);

		/**
		 * Any unknown stored value falls back to SCROLLING.
		 */
		public static ReadingMode fromValue(final int value) {
			switch (value) {
			case 0:
				return SCROLLING;
			case 1:
				return READABILITY;
			case 2:
				return PAGINATION;
			default:
				return SCROLLING;
			}
		}

		private int value;

		private ReadingMode(final int value) {
			this.value = value;
		}

		public int getValue() {
			return this.value;
		}
	}

	public enum ReadingTheme {
		WHITE(0),
		SEPIA(1),
		NIGHT(2);

		/**
		 * Unknown stored values fall back to WHITE.
		 */
		public static ReadingTheme fromValue(final int value) {
			switch (value) {
				case 0:
					return WHITE;
				case 1:
					return SEPIA;
				case 2:
					return NIGHT;
				default:
					return WHITE;
			}
		}

		/**
		 * Supplies the fill colour for the placeholder SVGs drawn in redrawImagePlaceholders;
		 * WHITE and any unmatched theme share the default branch.
		 */
		public static String getCssColor(ReadingTheme theme) {
			switch (theme) {
				case SEPIA:
					return "#e6dabe";
				case NIGHT:
					return "#313131";
				default:
				case WHITE:
					return "#e6e6e6";
			}
		}

		private int value;

		ReadingTheme(final int value) {
			this.value = value;
		}

		public int getValue() {
			return this.value;
		}
	}

	public enum TextAlignment {
		LEFT(0),
		JUSTIFY(1);

		/**
		 * Unknown stored values fall back to LEFT.
		 */
		public static TextAlignment fromValue(final int value) {
			switch (value) {
				case 0:
					return LEFT;
				case 1:
					return JUSTIFY;
				default:
					return LEFT;
			}
		}

		private int value;

		TextAlignment(final int value) {
			this.value = value;
		}

		public int getValue() {
			return this.value;
		}
	}

	public enum FontLevel {
		SMALL(0),
		MEDIUM(1),
		LARGE(2),
		XLARGE(3);

		/**
		 * Out-of-range values give MEDIUM, including the -1 that initialize passes when no level
		 * is stored.
		 */
		public static FontLevel fromValue(final int value) {
			switch (value) {
				case 0:
					return SMALL;
				case 1:
					return MEDIUM;
				case 2:
					return LARGE;
				case 3:
					return XLARGE;
				default:
					return MEDIUM;
			}
		}

		/**
		 * Steps down one level and stays at SMALL, so repeated decreases saturate: XLARGE, LARGE,
		 * MEDIUM, SMALL, SMALL.
		 */
		public static FontLevel previous(FontLevel current) {
			switch (current) {
				case LARGE:
					return MEDIUM;
				case MEDIUM:
					return SMALL;
				case XLARGE:
					return LARGE;
				case SMALL:
				default:
					return SMALL;
			}
		}

		/**
		 * Mirror of previous: steps up one level and stays at XLARGE once it gets there.
		 */
		public static FontLevel next(FontLevel current) {
			switch (current) {
				case LARGE:
					return XLARGE;
				case MEDIUM:
					return LARGE;
				case SMALL:
					return MEDIUM;
				case XLARGE:
				default:
					return XLARGE;
			}
		}

		private int value;

		@SuppressWarnings("SameParameterValue")
		FontLevel(final int value) {
			this.value = value;
		}

		public int getValue() {
			return this.value;
		}
	}

	/**
	 * Registered as "webApi" in initialize. The page scripts call its methods on a WebView
	 * background thread, not the UI thread, so view work is posted to handlers instead of being
	 * done inline.
	 */
	class JavaScriptBridge {

		@JavascriptInterface
		public void currentElementChanged(String elementId, String text) {
			// The element id arrives as a string and is parsed to an int, so a non-numeric id
			// throws NumberFormatException.
			Logger.debug(TAG, "Current element changed: " + elementId);
			if (listener != null)
				listener.onCurrentElementChanged(Integer.parseInt(elementId), text);
		}

		@JavascriptInterface
		public void foundFirstVisibleElementId(final String elementId) {
			// Saves the first visible element as "position:elementId", the format
			// restoreScrollPosition splits on ':'; position 3 and id 42 give "3:42". The value is
			// written both to the lane through the database manager and to the recent-position
			// map, which is then saved to recentPath.
			Logger.debug(TAG, String.format("javascriptInterface foundFirstVisibleElementId(%s)", elementId));

			if(dbController!=null && laneInfo!=null) {
				laneInfo.currentParagraphId = laneInfo.currentPosition + ":" + elementId;
				dbController.saveLane(laneInfo);	
			}
			if(laneInfo!=null) {
				// The recent-map entry builds its prefix from its own stored position, not from
				// laneInfo.currentPosition.
				ReadingPosition pos = recentMap.get(laneInfo.isbn);
				pos.setParagraphId(pos.getPosition() + ":" + elementId);
				recentMap.get(laneInfo.isbn).setParagraphId(pos.getParagraphId());
				BookmarkStore.saveNotes(recentMap, recentPath);
			}
		}

		@JavascriptInterface
		public void onQuotePress(String quote) {
			Logger.debug(TAG, String.format("Quote pressed: %s", quote));
			notifyQuotePress(quote);
		}

		@JavascriptInterface
		public void passLazyElements(String rows) {
			// Parses the rows into page entries scaled by screen density and posts them to a
			// placeholder handler that shows media; the listener is passed along so taps on that
			// media can reach it.
			Logger.debug(TAG, "passLazyElements: " + rows);
			float scale = context.getResources().getDisplayMetrics().density;
			lazyElements = RegionParser.parseSegments(rows, scale);
			ArticlePlaceholderHandler handler = new ArticlePlaceholderHandler(context, ArticleWebView.this);
			handler.setClickListener(listener);
			handler.obtainMessage(ArticlePlaceholderHandler.MSG_SHOW_MEDIA, lazyElements).sendToTarget();
		}

		@JavascriptInterface
		public void passObject(String rows) {
			// The first report builds the element list, swaps in images already on disk and queues
			// the visible downloads. Later reports only update region geometry and ask for a
			// relayout. The screen size is refreshed first because collectVisibleElements measures
			// against it.
			updateScreenSize();
			if (elements != null && elements.size() > 0) {
				Logger.debug(TAG, "passObject updated main array, total current: " + elements.size());
				RegionParser.updateRegions(elements, rows);
				ArticlePlaceholderHandler handler = new ArticlePlaceholderHandler(context, ArticleWebView.this);
				handler.obtainMessage(ArticlePlaceholderHandler.MSG_RELAYOUT, elements).sendToTarget();
			} else {
				Logger.debug(TAG, "passObject created current array & updated main array");
				elements = RegionParser.parseRegionList(rows);
				queueImageLoads(true);
				downloadVisibleImages();
			}
		}

		@JavascriptInterface
		public void saveBookmark(int currentActive, String text) {
			if (listener != null)
				listener.onBookmarkSaved(currentActive, text);
		}

		@JavascriptInterface
		public void scrollToLocation(final int top, final int bottom) {
			// Only the bottom value becomes the target, in dp, and the scroll itself is handed to
			// ScrollHandler on the main looper.
			Logger.debug(TAG, String.format(" android.widget.Toast.makeText(mContext,\"scroll end\", Toast.LENGTH_LONG).show();(%d, %d)", top, bottom));
			ScrollHandler scrollHandler = new ScrollHandler();
			Message msg = scrollHandler.obtainMessage(ScrollHandler.MSG_SCROLL_TO, bottom);
			scrollHandler.sendMessage(msg);
		}
	}

	/**
	 * Base class with no-op defaults, so callers override only the callbacks they need; the false
	 * returns mean the event is not consumed.
	 */
	public static class Listener {
		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
			return false;
		}

		public void onLoadResource (WebView view, String url) {
		}

		public void onQuotePress(String quote) {
		}

		public void onPageFinished(WebView view, String url) {
		}

		public void onProgressChanged(WebView view, int progress) {
		}

		public void onReadingModeChanged(ArticleWebView view, ReadingMode oldMode, ReadingMode newMode) {
		}

		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		}

		public void onCurrentElementChanged(int currentActive, String text) {
		}

		public void onPositionChanged(int positionPercents) {
		}

		public void onBookmarkSaved(int currentActive, String text) {
		}

		public boolean onTouchEvent(View view, MotionEvent event) {
			return false;
		}

		/**
		 * This view's own URL override always passes selectedPage as null.
		 */
		public void shouldOverrideUrl(WebView view, String url, PageEntry selectedPage) {
		}
	}

	/**
	 * Bound to the main looper so that scroll animations requested from the bridge thread run on
	 * the UI thread.
	 */
	@SuppressLint("HandlerLeak")
	class ScrollHandler extends Handler {

		public static final int MSG_SCROLL_TO = 1;

		public ScrollHandler() {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			// The message object is the target top in dp, boxed as an Integer.
			final int scrollTo = (Integer) msg.obj;
			switch (msg.what) {
				default:
				case MSG_SCROLL_TO:
					int screenBottomDp = pxToDp(getHeight());
					int maxScroll = getContentHeight();
					// Clamps the target so the bottom of the viewport stays within the content.
					// With a 600 dp viewport, content height 2000 and a target of 1800, the sum
					// 2400 exceeds 2000, so the scroll goes to 1400.
					final int scrollToFinal = (scrollTo + screenBottomDp > maxScroll) ? maxScroll - screenBottomDp : scrollTo;

					// Animates scrollY over 400 ms from the current pixel offset to the target
					// converted back to pixels; while it runs, animatingScroll keeps
					// updateReadability from switching readability off.
					ObjectAnimator anim = ObjectAnimator.ofInt(ArticleWebView.this, "scrollY", getScrollY(), AppUtils.dpToPx(scrollToFinal));
					anim.setDuration(400);
					anim.addListener(new Animator.AnimatorListener() {
						@Override
						public void onAnimationStart(Animator animation) {
							animatingScroll = true;
						}

						@Override
						public void onAnimationEnd(Animator animation) {
							animatingScroll = false;
						}

						@Override
						public void onAnimationCancel(Animator animation) {
						}

						@Override
						public void onAnimationRepeat(Animator animation) {
						}
					});
					anim.start();
					break;
			}
		}
	}

	/**
	 * Static page index shared by all instances. On a font change, the view whose currentPosition
	 * equals it re-requests its images, and image loads receive it.
	 */
	public static int currentPageIndex;

	private static final String TAG = Logger.tagFor(ArticleWebView.class);
	/**
	 * Weak references let the all-instance setters reach every view without keeping dead ones
	 * alive; entries whose view has been collected are skipped.
	 */
	private static List<WeakReference<ArticleWebView>> instances = new ArrayList<>();
	/**
	 * A new level reflows the text, so the page on screen also asks the scripts again for its
	 * visible images.
	 */
	public static void setFontLevelForAll(FontLevel level) {
		for (final WeakReference<ArticleWebView> instance : instances) {
			if (instance.get() != null) {
				instance.get().setFontLevel(level);
				if(instance.get().currentPosition == currentPageIndex)
					instance.get().getVisibleImages();
			}
		}
	}

	private FontLevel fontLevel;
	/**
	 * Set when the first load finishes; the font push in setFontLevel and the deferred end scroll
	 * check it.
	 */
	private boolean pageFinished = false;
	/**
	 * Records a scrollToEndWhenReady request made before the page finished loading.
	 */
	private boolean scrollToEndPending = false;
	private int currentPosition;
	/**
	 * Only a view marked current restores a saved paragraph position.
	 */
	private boolean current = false;
	private Listener listener;
	private Lane laneInfo;
	private Issue laneIndex;
	private DatabaseManager dbController;
	private String currentContent;
	private Map<String, ReadingPosition> recentMap;
	private String recentPath;

	private Context context;
	/**
	 * Regions reported by the page scripts; each element's handled flag marks it as already
	 * replaced or already queued.
	 */
	private ArrayList<ReaderSettings> elements;
	private PageEntry[] lazyElements;
	/**
	 * -1 means no scroll run is being watched; otherwise it holds the time of the last scroll
	 * event in milliseconds.
	 */
	private long lastScrollTime = -1;
	/**
	 * Created lazily in downloadVisibleImages.
	 */
	private PriorityThreadPool visibleImageLoader;

	private SharedPreferences preferences;
	private int screenHeight;
	private int screenWidth;

	private Activity parentActivity;

	private TextAlignment textAlignment;
	private ReadingTheme readingTheme;
	private ReadingMode readingMode;
	/**
	 * True while ScrollHandler's animation runs.
	 */
	private boolean animatingScroll = false;

	private GestureDetector gestureDetector;

	public ArticleWebView(Context context) {
		super(context);
		this.context = context;
		initialize();
	}

	public ArticleWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initialize();
	}

	public ArticleWebView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		initialize();
	}

	private void applyPagination() {
		super.loadUrl("javascript:applyPagination();");
	}

	/**
	 * Each live view persists the mode and reshapes its layout; views already in that mode are
	 * left unchanged.
	 */
	public static void setReadingModeForAll(ReadingMode readingMode) {
		for (final WeakReference<ArticleWebView> instance : instances) {
			if (instance.get() != null) {
				instance.get().setReadingMode(readingMode);
			}
		}
	}

	public static void setReadingThemeForAll(ReadingTheme readingTheme) {
		for (final WeakReference<ArticleWebView> instance : instances) {
			if (instance.get() != null) {
				instance.get().applyReadingTheme(readingTheme);
			}
		}
	}

	public static void setTextAlignmentForAll(TextAlignment textAlignment) {
		for (final WeakReference<ArticleWebView> instance : instances) {
			if (instance.get() != null) {
				instance.get().applyTextAlignment(textAlignment);
			}
		}
	}


	// Picks elements not yet handled that lie within about two screens of the viewport
	private ArrayList<ReaderSettings> collectVisibleElements() {
		ArrayList<ReaderSettings> list = new ArrayList<>();
		// Returns null, not an empty list, when no regions are known, so downloadVisibleImages
		// checks for both.
		if (elements == null || elements.size() == 0)
			return null;

		// Scrolling and readability lay out vertically, while pagination scrolls horizontally.
		boolean vertical = (readingMode == ReadingMode.SCROLLING || readingMode == ReadingMode.READABILITY);
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Despite their names, top holds the horizontal scroll offset and bottom the vertical one,
		// both in pixels.
		int top = getScrollX();
		int bottom = getScrollY();
		for (int i = 0; i < elements.size(); i++) {
			ReaderSettings current = elements.get(i);
			if (current.isHandled())
				continue;

			// Element offsets are stored in dp and scaled by density to compare with scroll
			// pixels; getX() holds the horizontal offset and getY() the vertical
			// one.
			int left = (int) (current.getX() * metrics.density);
			int right = (int) (current.getY() * metrics.density);
			// A positive topD means the element lies above the scroll offset and a positive
			// bottomD means it lies below; leftD and rightD do the same horizontally.
			int topD = bottom - right;
			int bottomD = right - bottom;
			int leftD = top - left;
			int rightD = left - top;

			// Elements up to one screen before the offset get priority 1. With density 2 and
			// scrollY 1000, an element at 200 dp sits at 400 px, giving topD 600, which fits a
			// 1920 px screen.
			if ((vertical && topD > 0 && topD <= screenHeight) || (!vertical && leftD > 0 && leftD <= screenWidth)) {
				current.setPriority(1);
				list.add(current);
				// Setting the handled flag marks the element, so later passes skip
				// it.
				elements.get(i).setHandled(true);
			} else if ((vertical && bottomD >= 0 && bottomD <= screenHeight) || (!vertical && rightD >= 0 && rightD < screenWidth)) {
				// Elements within one screen after the offset count as on screen and get priority
				// 0; an element at 800 dp sits at 1600 px, giving bottomD 600. The horizontal test
				// leaves out an element exactly one screen width away.
				current.setPriority(0);
				list.add(current);
				elements.get(i).setHandled(true);
			} else if ((vertical && (bottomD > screenHeight && bottomD <= screenHeight * 2)) || (!vertical && (rightD > screenWidth && rightD <= screenWidth * 2))) {
				current.setPriority(1);
				list.add(current);
				elements.get(i).setHandled(true);
			}
		}

		// The sort is ascending by priority, so priority-0 elements come before priority-1
		// elements.
		Collections.sort(list, new Comparator<ReaderSettings>() {
			@Override
			public int compare(ReaderSettings obj1, ReaderSettings obj2)
			{
			   // Subtraction cannot overflow here because priorities are only ever set to 0 or 1.
			   return obj1.getPriority() - obj2.getPriority();
			}
		});

		return list;
	}

	/**
	 * Stores the display's pixel size, not the view's, which collectVisibleElements then uses as
	 * its screen bounds.
	 */
	public void updateScreenSize() {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		screenHeight = metrics.heightPixels;
		screenWidth = metrics.widthPixels;
		Logger.debug(TAG, "getScreenVerticalSize " + screenWidth + "-" + screenHeight);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initialize() {
		// Runs for every constructor, so each instance joins the shared list.
		instances.add(new WeakReference<>(this));
		getSettings().setJavaScriptEnabled(true);
		// Four settings live in the private "ixvavel" preference file, each under its own key; the
		// setters below write back to the same keys.
		preferences = context.getSharedPreferences("ixvavel", Context.MODE_PRIVATE);
		fontLevel = FontLevel.fromValue(preferences.getInt("font_level", -1));
		readingMode = ReadingMode.fromValue(preferences.getInt("reading_mode", ReadingMode.SCROLLING.getValue()));
		readingTheme = ReadingTheme.fromValue(preferences.getInt("reading_theme", ReadingTheme.WHITE.getValue()));
		textAlignment = TextAlignment.fromValue(preferences.getInt("reading_alignment", TextAlignment.LEFT.getValue()));
		// Long clicks are consumed so the WebView's default text selection does not start; long
		// presses go through the gesture detector instead, which asks the page for a quote.
		setLongClickable(false);
		setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		setWebViewClient(new WebViewClient() {
			@Override
			public void onLoadResource(WebView view, String url) {
				if (listener != null)
					listener.onLoadResource(view, url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// app.js is loaded first because the font, theme and alignment pushes call
				// functions on its app object.
				loadScript("js/app.js");
				pageFinished = true;
				setJsFontLevel(fontLevel.getValue());
				setJsTheme(readingTheme.getValue());
				setJsTextAlign(textAlignment.getValue());
				loadScript("js/bridge.js");
				loadScript("js/pagination.js");
				loadScript("js/jquery.min.js");
				loadScript("js/scroll-startstop.events.jquery.js");
				loadScript("js/detector.js");

				// Pagination and scroll restore run only after the scripts are injected, since
				// both call script functions.
				applyPaginationIfNeeded();
				restoreScrollPosition();

				// On platforms older than KitKat an extra layout script is injected.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
					loadScript("fixflex.js");

				if (listener != null)
					listener.onPageFinished(view, url);

				// Checks every element, handled or not, so images already on disk are swapped in
				// after each load.
				queueImageLoads(false);

				// After a 500 ms delay, asks the scripts for the visible images and elements, then
				// writes placeholders for images not yet handled.
				Handler h = new Handler();
				h.postDelayed(new Runnable() {
					@Override
					public void run() {
						getVisibleImages();
						getVisibleElements();
						redrawImagePlaceholders();
					}
				}, 500);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// The failing page is replaced with a blank one before the error is reported.
				view.loadUrl("about:blank");
				if (listener != null)
					listener.onReceivedError(view, errorCode, description, failingUrl);
			}

			// Always returns true, which cancels the WebView's own navigation and leaves the
			// listener to decide what a link does.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (listener != null)
					listener.shouldOverrideUrl(view, url, null);
				return true;
			}
		});
		setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
				Logger.debug(TAG, consoleMessage.lineNumber() + ": " + consoleMessage.message());

				if (listener != null)
					listener.onConsoleMessage(consoleMessage);
				// The message is logged and treated as handled, whatever the listener returns.
				return true;
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (listener != null)
					listener.onProgressChanged(view, newProgress);
			}
		});
		initTouchListeners();
		addJavascriptInterface(new JavaScriptBridge(), "webApi");
	}

	private void initTouchListeners() {
		// In scrolling mode every event passes straight through; the other modes watch for a swipe
		// between the down and up events.
		setOnTouchListener(new OnTouchListener() {
			boolean moving = false;
			float originX;
			float originY;

			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if (readingMode == ReadingMode.SCROLLING)
					return handleTouch(view, motionEvent);
				switch (motionEvent.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// The origin is recorded on a down event, which then falls through to
						// handleTouch.
						originY = motionEvent.getY(0);
						originX = motionEvent.getX(0);
						break;
					case MotionEvent.ACTION_MOVE:
						moving = true;
						return handleTouch(view, motionEvent);
					case MotionEvent.ACTION_UP:
						// In readability mode, a vertical swipe of more than 20 px steps the view:
						// direction 2 when the finger moved up, 1 when it moved down. Shorter
						// moves are treated as ordinary touches, and moving is cleared only when a
						// swipe is acted on.
						if (readingMode == ReadingMode.READABILITY && moving) {
							if (Math.abs(motionEvent.getY() - originY) > 20) {
								moving = false;
								int direction = motionEvent.getY() < originY ? 2 : 1;
								enableReadability(direction);
								return true;
							} else {
								return handleTouch(view, motionEvent);
							}
						} else if (readingMode == ReadingMode.PAGINATION && moving) {
							// In pagination mode, a horizontal swipe of more than 20 px snaps to a
							// page, with currentPage rounded down from scrollX. With width 1080
							// and scrollX 2300, currentPage is 2: a swipe left (direction 1)
							// animates to 3240, a swipe right (direction 0) back to 2160.
							if (Math.abs(motionEvent.getX() - originX) > 20) {
								moving = false;
								int direction = motionEvent.getX() < originX ? 1 : 0;
								int currentPage = (getScrollX() / getWidth());
								animateScrollX((currentPage + direction) * getWidth());
								return true;
							} else {
								return handleTouch(view, motionEvent);
							}
						} else {
							return handleTouch(view, motionEvent);
						}
				}
				return handleTouch(view, motionEvent);
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public void onLongPress(MotionEvent e) {
				// X is taken from the screen-relative raw position and Y from the view-relative
				// one; both go through pxToDp before being passed to findQuoteAtPosition.
				int xPos = pxToDp((int) e.getRawX());
				int yPos = pxToDp((int) e.getY());
				loadUrl(String.format("javascript:findQuoteAtPosition(%d,%d);", xPos, yPos));
			}
		});
	}

	private void restoreScrollPosition() {
		// Expects "position:elementId" and scrolls only when the stored position matches this
		// view's position and the view is current, so neighbouring pages do not jump. A
		// non-numeric position throws.
		if (laneInfo != null && laneInfo.currentParagraphId != null) {
			String[] paragraphId = laneInfo.currentParagraphId.split(":");
			if (paragraphId.length >= 2) {
				int lanePos = Integer.parseInt(paragraphId[0]);
				Logger.debug(TAG, String.format("initializePageView() lanePos:%d - currentPos:%d", lanePos, laneInfo.currentPosition));
				if (lanePos == currentPosition && current) {
					super.loadUrl("javascript:scrollToElementId(" + paragraphId[1] + ");");
				}
			}
		}
		// A pending scroll to the end is replayed on the first restore after the page has finished
		// loading, and then cleared.
		if (scrollToEndPending) {
			scrollToEndElement();
			if (pageFinished)
				scrollToEndPending = false;
		}
	}

	public void applyPaginationIfNeeded() {
		if (readingMode == ReadingMode.PAGINATION)
			applyPagination();
	}

	/**
	 * Reads the whole asset into a string and runs it as a javascript: URL through super, skipping
	 * the logging override. A missing asset is printed and skipped, and the later scripts still
	 * load.
	 */
	private void loadScript(String file) {
		try {
			String jsString = IOUtils.toString(context.getAssets().open(file));
			super.loadUrl("javascript:" + jsString);
			Logger.debug(TAG, "Loaded file " + file);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The gesture detector sees every event routed here, so long presses are detected in every
	 * mode; the listener's return value decides consumption, and without a listener the event is
	 * not consumed.
	 */
	private boolean handleTouch(View view, MotionEvent motionEvent) {
		gestureDetector.onTouchEvent(motionEvent);
		if (listener != null)
			return listener.onTouchEvent(view, motionEvent);
		return false;
	}

	/**
	 * Runs when scrolling settles and after the first region report; each collected element
	 * becomes its own job, submitted in priority order.
	 */
	private void downloadVisibleImages() {
		ArrayList<ReaderSettings> currentQueue = collectVisibleElements();
		if (currentQueue == null || currentQueue.size() <= 0)
			return;

		Logger.debug(TAG, "onScrollStopped position: " + currentPosition + ", todo: " + currentQueue.size() + ", total current: " + elements.size()+", iscurrent: "+current);
		// One pool per view is built on first use and reused for later scrolls.
		if (visibleImageLoader == null)
			visibleImageLoader = new PriorityThreadPool(1, 9, 1, TimeUnit.SECONDS);
		for (ReaderSettings image : currentQueue) {
			// Receives the static currentPageIndex, not this view's own position.
			ImageLoadRunnable runnable = new ImageLoadRunnable(laneInfo, laneIndex, currentContent, currentPageIndex, context, this, image);
			visibleImageLoader.submit(runnable);
		}
	}

	private void notifyQuotePress(String quote) {
		if (listener != null)
			listener.onQuotePress(quote);
	}

	/**
	 * Divides by xdpi/160 rather than by density: with an xdpi of 320, 600 px becomes 300.
	 */
	private int pxToDp(int px) {
		DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
		return Math.round(px / (displayMetrics.xdpi / (float) DisplayMetrics.DENSITY_DEFAULT));
	}

	private void removePagination() {
		super.loadUrl("javascript:removePagination();");
	}

	/**
	 * Strips the ".___.svg" marker from every listed source found in the content. Null content
	 * gives an empty string, and sources without the marker leave the content unchanged.
	 */
	private String replaceSvgExtensions(String content, ArrayList<ReaderSettings> list) {
			if(content==null)
				return "";
        for(ReaderSettings data : list) {
            if(data.getSrc().contains(".___.svg")) {
                String fontName = data.getSrc().replace(".___.svg", "");
                if(content.contains(data.getSrc()))
                    content = content.replace(data.getSrc(),fontName);
            }
        }
		return content;
	}

	/**
	 * With onlyMissing set, handled elements are skipped; otherwise all are checked. The path is
	 * the lane folder plus the source with its marker removed. If that file exists, a replace
	 * message is posted and the element is marked handled, so the visibility pass will not
	 * download it. laneInfo must be set once elements exist.
	 */
	private void queueImageLoads(boolean onlyMissing) {
		if (elements == null || elements.size() < 1)
			return;
		for (int i = 0; i < elements.size(); i++) {
			if (!onlyMissing || !elements.get(i).isHandled()) {
				String path = laneInfo.path + "/" + elements.get(i).getSrc().replace(".___.svg","");
				if (FileStreams.isFile(path)) {
					ArticlePlaceholderHandler handler = new ArticlePlaceholderHandler(context, this);
					handler.obtainMessage(ArticlePlaceholderHandler.MSG_REPLACE_IMAGE, elements.get(i)).sendToTarget();
					elements.get(i).setHandled(true);
				}
			}
		}
	}

	private boolean isAtBottom() {
		// Compares the remaining scaled content below the offset with 1.25 viewport heights:
		// content 2000 at scale 1.5 is 3000 px, minus scrollY 2200 leaves 800, which is within
		// 1000 for an 800 px view, so it returns true.
		return (int) Math.floor(getContentHeight() * getScale()) - getScrollY() <= getHeight() * 1.25;
	}

	private void scrollToEndElement() {
		super.loadUrl("javascript:app.scrollToEndElement();");
	}

	/**
	 * The target is used directly as a pixel scrollX with no dp conversion, animated over 300 ms.
	 */
	private void animateScrollX(int toDp) {
		ObjectAnimator anim = ObjectAnimator.ofInt(this, "scrollX", getScrollX(), toDp);
		anim.setDuration(300);
		anim.start();
	}

	/**
	 * This and the other JavaScript setters call super.loadUrl, so their calls are not logged.
	 */
	private void setJsFontLevel(int level) {
		super.loadUrl("javascript:app.setFontLevel(" + level + ");");
	}

	private void setJsTheme(int theme) {
		super.loadUrl("javascript:app.setTheme(" + theme + ");");
	}

	/**
	 * Does nothing if the theme is unchanged; otherwise it persists the theme and pushes it to the
	 * script straight away, with no wait for page load.
	 */
	private void applyReadingTheme(ReadingTheme theme) {
		if (readingTheme == theme)
			return;
		readingTheme = theme;
		preferences.edit().putInt("reading_theme", readingTheme.getValue()).apply();
		setJsTheme(readingTheme.getValue());
	}

	private void setJsTextAlign(int align) {
		super.loadUrl("javascript:app.setTextAlign(" + align + ");");
	}

	private void applyTextAlignment(TextAlignment align) {
		if (textAlignment == align)
			return;
		textAlignment = align;
		preferences.edit().putInt("reading_alignment", textAlignment.getValue()).apply();
		setJsTextAlign(textAlignment.getValue());
	}

	/**
	 * For each unhandled element, writes an SVG rectangle of the element's size, filled with the
	 * theme colour at half opacity, to that image's path, so the page shows a sized block until
	 * the image loads. It needs a theme, elements and a lane.
	 */
	public void redrawImagePlaceholders() {
		if (readingTheme == null || elements == null || elements.size() == 0 || laneInfo == null)
			return;

		for (ReaderSettings setting : elements) {
			if (setting.isHandled())
				continue;

			int width = setting.getWidth();
			int height = setting.getHeight();
			String bgColor = ReadingTheme.getCssColor(readingTheme);
			String svgPlaceholder = String.format("<svg width=\"%d\" height=\"%d\" xmlns=\"http://www.w3.org/2000/svg\"><g><rect width=\"%d\" height=\"%d\" fill=\"%s\" fill-opacity=\"0.5\"/></g></svg>", width, height, width, height, bgColor);
			ContentStore.writeFakeImage(laneInfo.path + "/" + setting.getSrc(), svgPlaceholder);
		}
	}

	/**
	 * Works out the next level from this view's current level, then applies it to every live view,
	 * this one included.
	 */
	public void decreaseFontLevel() {
		for (final WeakReference<ArticleWebView> instance : instances) {
			if (instance.get() != null) {
				instance.get().setFontLevel(FontLevel.previous(fontLevel));
			}
		}
	}

	public PageEntry[] getLazyElements() {
		return lazyElements;
	}

	public List<WeakReference<ArticleWebView>> getInstances() {
		return instances;
	}

	public Activity getParentActivity() {
		return parentActivity;
	}

	public ReadingMode getReadingMode() {
		return readingMode;
	}

	/**
	 * Passes -1,-1 to the script; results come back through the bridge's passObject and
	 * passLazyElements.
	 */
	public void getVisibleElements() {
		loadUrl("javascript:getVisibleElements(-1,-1);");
	}

	public void getVisibleImages() {
		loadUrl("javascript:getVisibleImages(-1,-1);");
	}

	public int getCurrentPosition() {
		return currentPosition;
	}

	public ArrayList<ReaderSettings> getElements() {
		return elements;
	}

	/**
	 * Only readability mode lets the caller act on flings.
	 */
	public boolean shouldHandleFling(MotionEvent


											 e1, MotionEvent e2, float velocityX, float velocityY) {
		return readingMode == ReadingMode.READABILITY;
	}

	/**
	 * Only works in readability mode; a downward step (direction 2) near the bottom jumps to the
	 * end element instead of stepping.
	 */
	public void enableReadability(int direction) {
		if (readingMode != ReadingMode.READABILITY) {
			return;
		}
		if (direction == 2 && isAtBottom()) {
			scrollToEndElement();
		} else {
			super.loadUrl("javascript:enableReadability(" + direction + ");");
		}
	}

	/**
	 * Switches readability off in the script when the mode is not readability and no scroll
	 * animation is running, and also whenever the viewport bottom, in dp, reaches the content
	 * height.
	 */
	public void updateReadability() {
		if (!animatingScroll && readingMode != ReadingMode.READABILITY) {
			super.loadUrl("javascript:disableReadability();");
		}

		int height = pxToDp(getHeight());
		int contentHeight = getContentHeight();
		if (getScrollY() + height >= contentHeight) {
			super.loadUrl("javascript:disableReadability();");
		}

	}

	public void increaseFontLevel() {
		for (final WeakReference<ArticleWebView> instance : instances) {
			if (instance.get() != null) {
				instance.get().setFontLevel(FontLevel.next(fontLevel));
			}
		}
	}

	/**
	 * True when a fling heads towards an edge already reached: negative X velocity at scroll 0, or
	 * positive X velocity at the right end of the range.
	 */
	public boolean isAtHorizontalEdge(float velocityX, float velocityY) {
		if (velocityX < 0 && getScrollX() == 0) return true;

		if (velocityX > 0 && getScrollX() + getWidth() >= computeHorizontalScrollRange()) return true;

		return false;
	}

	/**
	 * Only acts in pagination mode; before the page has finished loading, the request is recorded
	 * and replayed by restoreScrollPosition.
	 */
	public void scrollToEndWhenReady() {
		if (readingMode == ReadingMode.PAGINATION) {
			if (pageFinished) {
				scrollToEndElement();
			} else {
				scrollToEndPending = true;
			}
		}
	}

	/**
	 * Logs every URL passed through this override; internal script calls go through super.loadUrl
	 * and are not logged.
	 */
	@Override
	public void loadUrl(String url) {
		Logger.debug(TAG, String.format("loadUrl(%s)", url));
		super.loadUrl(url);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Starts polling for the end of scrolling only once per scroll run
		if (lastScrollTime == -1) {
			// Every scroll event pushes lastScrollTime forward, so the checker keeps waiting for
			// as long as scrolling continues.
			Handler mHandler = new Handler(context.getMainLooper());
			mHandler.postDelayed(new ScrollStateChecker(), 100);
		}
		lastScrollTime = System.currentTimeMillis();
	}

	public void scrollToElementId(int id) {
		loadUrl("javascript:scrollToElementId(" + id + ");");
	}

	public void setCurrent(boolean current) {
		this.current = current;
	}

	public void setCurrentPosition(int position) {
		this.currentPosition = position;
	}

	public void setDbController(DatabaseManager dbController) {
		this.dbController = dbController;
	}

	/**
	 * Persisted at once. The script update waits for page load, because onPageFinished pushes the
	 * stored level anyway, and the scroll is restored because reflow moves paragraphs.
	 */
	public void setFontLevel(FontLevel level) {
		if (fontLevel == level)
			return;
		fontLevel = level;
		preferences.edit().putInt("font_level", fontLevel.getValue()).apply();

		if (pageFinished)
			setJsFontLevel(fontLevel.getValue());
		restoreScrollPosition();
	}

	public void setLaneInfo(Lane laneInfo) {
		this.laneInfo = laneInfo;
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	/**
	 * Keeps only the first activity given; later calls are ignored.
	 */
	public void setParentAct(Activity activity) {
		if (this.parentActivity == null)
			this.parentActivity = activity;
	}

	/**
	 * Persists the mode, then switches layout: entering pagination applies it, leaving pagination
	 * removes it, and moving between scrolling and readability changes neither. The listener
	 * receives the previous mode.
	 */
	public void setReadingMode(ReadingMode mode) {
		if (readingMode == mode)
			return;
		ReadingMode oldMode = ReadingMode.PAGINATION;
		oldMode = readingMode;
		readingMode = mode;

		preferences.edit().putInt("reading_mode", readingMode.getValue()).apply();

		if (mode == ReadingMode.PAGINATION)
			applyPagination();
		else if (oldMode == ReadingMode.PAGINATION)
			removePagination();

		restoreScrollPosition();

		if (listener != null)
			listener.onReadingModeChanged(this, oldMode, mode);
	}

	public void setRecentMap(Map<String, ReadingPosition> recentMap) {
		this.recentMap = recentMap;
	}

	public void setRecentPath(String recentPath) {
		this.recentPath = recentPath;
	}

	public void setlaneIndex(Issue laneIndex) {
		this.laneIndex = laneIndex;
	}

	public void setmCurrentContent(String content) {
		this.currentContent = content;
	}

	/**
	 * Polls every 100 ms until 100 ms pass without a scroll event. With events at 0, 50 and 150
	 * ms, it runs at 100 (gap 50, repost), 200 (gap 50, repost) and 300 (gap 150), then resets the
	 * timer and loads the visible images.
	 */
	private class ScrollStateChecker implements Runnable {
		@Override
		public void run() {
			Logger.debug(TAG, "ScrollStateHandler " + Thread.currentThread().getId());
			if ((System.currentTimeMillis() - lastScrollTime) > 100) {
				lastScrollTime = -1;
				downloadVisibleImages();
			} else {
				// Reposts through the outer view's postDelayed.
				postDelayed(this, 100);
			}
		}
	}
}
