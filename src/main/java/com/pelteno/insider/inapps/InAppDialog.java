/*
 * Builds an in-app popup from a JSON property set, attaches it to an activity's window decor view,
 * and animates it in and out. A builder collects the data and metadata, and the constructor reads
 * the style, position and type numbers from the properties. show() waits 200 ms and inflates a
 * layout chosen by layoutStyle. It then sizes it into the shared dimensions array and applies
 * text, close button, buttons, terms and HTML content, in an order where each later step reads
 * sizes set by earlier ones. Attaching and the enter animation are driven by the content view's
 * load callbacks. Clicks route through onUrlClicked or onClick into hide(), whose exit animation
 * ends in cleanUp(), and impressions and entered input are reported as JSON objects.
 */
package com.pelteno.insider.inapps;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelteno.insider.Insider;
import com.pelteno.insider.InsiderConfig;
import com.pelteno.insider.InsiderCore;
import com.pelteno.insider.InsiderUtils;
import com.pelteno.insider.R;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Acts as its own close-button click listener, as the listener for every animation it starts (so
 * the end of the exit animation can tear the view down), and as the UrlCallback handed to the
 * action button, button, terms and web content helpers.
 */
public class InAppDialog implements View.OnClickListener, Animation.AnimationListener, UrlCallback {

    // list of constants
    private static final int STYLE_TYPE_1 = 1;
    private static final int STYLE_TYPE_2 = 2;
    private static final int STYLE_TYPE_3 = 3;
    private static final int STYLE_TYPE_4 = 4;
    /**
     * Placement codes read from the "type" property; a type of -1 makes show() record a cancelled
     * impression instead of displaying anything.
     */
    private static final int TYPE_TOP = 0;
    private static final int TYPE_CENTER = 1;
    private static final int TYPE_BOTTOM = 2;
    private static final int TYPE_FULL = 3;
    /**
     * Action codes compared with the buttonType passed to onUrlClicked; codes 1 and 2 are matched
     * there as bare literals.
     */
    private static final int ACTION_OPEN_URL = 0;
    private static final int ACTION_DEEP_LINK = 3;
    private static final int ACTION_ASK_FOR_INPUT = 6;
    private static final int ACTION_OPEN_LINK = 10;
    /**
     * Dismiss codes reported as "dismiss_type" in the impression JSON; DISMISS_TYPE_X is the
     * starting value.
     */
    private static final int DISMISS_TYPE_X = 5;
    private static final int DISMISS_TYPE_DIALOG = 6;
    private static final int DISMISS_TYPE_CANCEL = 8;
    /**
     * Animation length in milliseconds, used unless the builder or the constructor's style 1
     * bottom rule overrides it.
     */
    private static final int DEFAULT_ANIM_DURATION = 400;

    /**
     * Wrapper over the builder's JSON; every styling step reads its keys through this object.
     */
    private InAppProperties properties;
    /**
     * Builder that created this dialog; the getters for id, variant, category, priority, title and
     * event name read straight from it.
     */
    private InAppDialogBuilder config;
    /**
     * Decor view of the current activity; set on each show() and cleared by cleanUp().
     */
    private ViewGroup parentView;
    private Activity activity;
    private LayoutInflater inflater;

    /**
     * Root of the popup; after wrapWithOverlay it is the overlay frame that holds the inflated
     * layout, so removeView and findViewById act on the overlay.
     */
    private View view;
    /**
     * layoutStyle picks the layout resource and the web view arrangement, type the screen
     * position, and animDuration the length of both animations.
     */
    private int layoutStyle, type, animDuration;
    /**
     * True from animateIn until hide or dismissImmediately; click handlers do nothing while it is
     * false, and onAnimationEnd only cleans up when it is false.
     */
    private boolean visible;

    /**
     * impressionCount rises once per attach when show() is called with isMax, or once when type is
     * -1; both JSON exporters return empty objects while it is zero.
     */
    private int impressionCount = 0, dismissType = DISMISS_TYPE_X;
    /**
     * Offset passed to InAppActionButton; inflateLayout resets it to 3 or 5 by layout style.
     */
    private int actionOffset = 5;
    private int navigationBarHeight = 0;
    /**
     * Builder delay converted to milliseconds, for example 3 seconds gives 3000; only exposed
     * through getDisplayDuration.
     */
    private int displayDuration = 0;
    private int inappType = -1;
    /**
     * Last lead input that passed validation; stays empty when nothing was submitted and is
     * reported by toInputJson.
     */
    private String userInput = "";
    /**
     * Set when a non-move touch reaches the HTML content, so a later close click keeps
     * DISMISS_TYPE_DIALOG instead of resetting to DISMISS_TYPE_X.
     */
    private boolean touched = false;
    /**
     * Indexes: 0 dialog width, 1 dialog height, 2 parent width, 3 parent height, all in pixels;
     * filled during createLayoutParams and read by every later setup step.
     */
    private int[] dimensions = new int[]{0, 0, 0, 0};
    /**
     * Close glyph size in pixels; it is subtracted from the action button width, so it stays 0 if
     * the close font cannot be loaded.
     */
    private float closeButtonSize = 0;
    /**
     * Percentages used by calculateDimensions for top and bottom placements; these defaults apply
     * to any inappType other than 1, 2 and 3.
     */
    private float heightPercent = 12;
    private float widthPercent = 100;


    /**
     * Reads the style numbers once; if any read throws, the exception is logged and the remaining
     * fields keep their defaults, so type stays 0 (top).
     */
    private InAppDialog(InAppDialogBuilder b) {
        try {
            this.config = b;
            properties = new InAppProperties(b.data);
            displayDuration = this.config.delaySeconds * 1000;
            layoutStyle = properties.getInt("layoutStyle");
            type = properties.getInt("type");
            inappType = properties.getInt("inappType");
            // Style 1 at the bottom slides rather than fades, and gets a fixed 250 ms regardless
            // of the builder value.
            animDuration = this.inappType == STYLE_TYPE_1 && this.type == TYPE_BOTTOM ? 250 : b.animDuration;
        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }
    }

    /**
     * Collects the JSON data and metadata; unset ints stay 0 except priority, which defaults to
     * -1, and animDuration, which defaults to DEFAULT_ANIM_DURATION.
     */
    public static class InAppDialogBuilder {
        private JSONObject data;
        /**
         * Holds the most recently built dialog; each build() call replaces it.
         */
        private InAppDialog instance;
        private String eventName;
        private String title;
        private int animDuration = DEFAULT_ANIM_DURATION;
        private int delaySeconds = 0;
        private int variantId = 0;
        private int category = 0;
        private int inappId = 0;
        private int priority = -1;

        public InAppDialogBuilder setPriority(int priority) {
            this.priority = priority;
            return this;
        }

        public InAppDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public InAppDialogBuilder setData(JSONObject data) {
            this.data = data;
            return this;
        }

        /**
         * Creates a new dialog from the current builder state on every call.
         */
        public InAppDialog build() {
            return instance = new InAppDialog(this);
        }

        public InAppDialogBuilder setDelaySeconds(int delaySeconds) {
            this.delaySeconds = delaySeconds;
            return this;
        }

        public InAppDialogBuilder setEventName(String eventName) {
            this.eventName = eventName;
            return this;
        }

        public InAppDialogBuilder setVariantId(int variantId) {
            this.variantId = variantId;
            return this;
        }

        public InAppDialogBuilder setInappId(int inappId) {
            this.inappId = inappId;
            return this;
        }

        public InAppDialogBuilder setCategory(int category) {
            this.category = category;
            return this;
        }
    }

    /**
     * Starts as full width and wrap content, then chooses gravity, margins and the shared
     * dimensions by placement. It must run after inflateLayout, because the center branch wraps
     * the inflated view in an overlay. The params returned are applied to the inner insiderLayout
     * frame, not to the overlay.
     */
    private FrameLayout.LayoutParams createLayoutParams() {
        FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        try {
            if (type != -1) {
                switch (type) {
                    case TYPE_TOP:
                        calculateDimensions();
                        p.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                        // The top margin clears the status bar, and style 1 adds twice its own
                        // height. Example: status bar 60 px and dialog height 109 px give a top
                        // margin of 60 + 218 = 278 px.
                        p.setMargins(0, InsiderUtils.getStatusBarHeight(parentView)
                                + (inappType == STYLE_TYPE_1 ? dimensions[1] * 2 : 0), 0, 0);
                        break;
                    case TYPE_BOTTOM:
                        calculateDimensions();
                        p.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                        // The bottom margin clears the navigation bar, and style 1 adds half its
                        // height. Example: navigation bar 120 px and height 109 px give 120 + 54 =
                        // 174 px.
                        p.setMargins(0, 0, 0, navigationBarHeight + (inappType == STYLE_TYPE_1 ? dimensions[1] / 2 : 0));
                        break;
                    case TYPE_CENTER:
                        // Centered dialogs take a fixed share of the screen: 80% by 45% for styles
                        // 2 and 3, and 75% by 50% otherwise.
                        if (inappType == STYLE_TYPE_3 || inappType == STYLE_TYPE_2) {
                            dimensions = computeSize(80, 45);
                        } else {
                            dimensions = computeSize(75, 50);
                        }

                        p.gravity = Gravity.CENTER;
                        // Only centered dialogs get the dimmed, touch-swallowing backdrop.
                        wrapWithOverlay();
                        break;
                    case TYPE_FULL:
                        // Full screen uses the whole width and the usable height, pushed below the
                        // status bar.
                        dimensions = computeSize(100, 100);
                        p.gravity = Gravity.TOP;
                        p.setMargins(0, InsiderUtils.getStatusBarHeight(parentView), 0, 0);
                        break;
                }
            }

            // For every layout style except 5, the computed width and height replace MATCH_PARENT
            // and WRAP_CONTENT.
            if (layoutStyle != 5 && (type != TYPE_TOP || type != TYPE_BOTTOM)) {
                p.width = dimensions[0];
                p.height = dimensions[1];
            }

        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }

        return p;
    }

    /**
     * Updates the percentage fields as a side effect, then sizes the dialog. Styles 2 and 3 get a
     * 25% height at full width, style 1 a 6% height at 80% width (864 px on a 1080 px parent), and
     * other styles keep 12% by 100%.
     */
    private void calculateDimensions() {
        if (inappType == STYLE_TYPE_3 || inappType == STYLE_TYPE_2) {
            heightPercent = 25;
        } else if (inappType == STYLE_TYPE_1) {
            heightPercent = 6;
            widthPercent = 80;
        }

        dimensions = computeSize(widthPercent, heightPercent);
    }

    /**
     * Fills the header and body text views if the layout has them. Font sizes are percentages of
     * the parent width, and side margins are percentages of the dialog width. A view whose text is
     * empty is set to GONE.
     */
    private void fillTextViews() {
        try {
            TextView header = (TextView) view.findViewById(R.id.headerTv);
            if (header != null) {
                if (properties.has("headerText") && properties.getString("headerText").length() > 0) {
                    // The text size is headerSize percent of the parent width; for example
                    // headerSize 5 on a 1080 px parent gives 54 px.
                    InAppViewUtils.setTextWithStyle(header, properties.getString("headerText"), Color.parseColor(properties.getString("headerColor")),
                            (dimensions[2] * properties.getFloat("headerSize")) / 100, properties.getInt("headerWeight"));

                    // configure paddings
                    if (inappType == STYLE_TYPE_2 || inappType == STYLE_TYPE_3) {
                        if (inappType == STYLE_TYPE_2) {
                            if ((type == TYPE_TOP || type == TYPE_BOTTOM)) {
                                InAppViewUtils.setMargins2(header, (int) (dimensions[0] * 5.0f / 100), 0);
                            } else {
                                InAppViewUtils.setMargins2(header, (int) (dimensions[0] * 10.0f / 100), 0);
                            }
                        } else if (inappType == STYLE_TYPE_3) {
                            InAppViewUtils.setMargins2(header, (int) (dimensions[0] * 10.0f / 100), 0);
                        }
                    } else {
                        // Styles other than 2 and 3 use a 4% margin, for example 34 px on an 864
                        // px dialog; style 2 uses 5% when docked top or bottom and 10% otherwise,
                        // and style 3 always uses 10%.
                        InAppViewUtils.setMargins2(header, (int) (dimensions[0] * 4.0f / 100), 0);
                    }

                } else {
                    header.setVisibility(View.GONE);
                }
            }

            TextView body = (TextView) view.findViewById(R.id.bodyTv);
            if (body != null) {
                // Unlike the header, the body text is read without a has() check; any exception
                // here is logged and ends the remaining text setup.
                if (properties.getString("bodyText").length() > 0) {
                    InAppViewUtils.setTextWithStyle(body, properties.getString("bodyText"), Color.parseColor(properties.getString("bodyColor")),
                            (dimensions[2] * properties.getFloat("bodySize")) / 100, properties.getInt("bodyWeight"));

                    // configure paddings
                    if (inappType == STYLE_TYPE_2 || inappType == STYLE_TYPE_3) {
                        if (inappType == STYLE_TYPE_2) {
                            if ((type == TYPE_TOP || type == TYPE_BOTTOM)) {
                                InAppViewUtils.setMargins2(body, (int) (dimensions[0] * 5.0f / 100), 0);
                            } else {
                                InAppViewUtils.setMargins2(body, (int) (dimensions[0] * 10.0f / 100), 0);
                            }

                        } else if (inappType == STYLE_TYPE_3) {
                            InAppViewUtils.setMargins2(body, (int) (dimensions[0] * 10.0f / 100), 0);
                        }
                    } else {
                        InAppViewUtils.setMargins2(body, (int) (dimensions[0] * 4.0f / 100), 0);
                    }
                } else {
                    body.setVisibility(View.GONE);
                }
            }

        } catch (Exception ignore) {
            Insider.Instance.putLog(ignore);
        }
    }

    /**
     * Places the inflated view inside a full-screen frame that keeps clear of the navigation bar,
     * and makes that frame the dialog's view.
     */
    private void wrapWithOverlay() {
        try {
            FrameLayout overlay = new FrameLayout(activity);
            FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

            if (properties.has("overlayColor")) {
                int color = Color.parseColor(properties.getString("overlayColor"));
                // Alpha 179 out of 255 gives the backdrop about 70% opacity, tinted with the
                // overlay colour's RGB.
                overlay.setBackgroundColor(Color.argb(179, Color.red(color), Color.green(color),
                        Color.blue(color)));
            }

            p.setMargins(0, 0, 0, navigationBarHeight);
            overlay.setLayoutParams(p);
            overlay.addView(view);
            // Consuming every touch keeps taps on the dimmed area from reaching the activity
            // below; this does not dismiss the dialog.
            overlay.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });

            // From here on the overlay is what gets attached, animated and removed.
            this.view = overlay;
        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }
    }

    /**
     * Sets the final visibility before the animation runs, so the fade or slide plays toward that
     * state.
     */
    private void startAnimation(int animId, int visibility) {
        try {
            if (view != null) {
                view.setVisibility(visibility);
                Animation anim = AnimationUtils.loadAnimation(activity, animId);
                // Registering this object makes onAnimationEnd run for both enter and exit
                // animations.
                anim.setAnimationListener(this);
                anim.setDuration(animDuration);
                view.setAnimation(anim);
                anim.start();
            }
        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }
    }

    /**
     * Configures the inner frame, the optional action button, the rounded background and the HTML
     * or image content. It then signals the listener: after the web content loads, or at once when
     * the layout has no web view. Callers must set up the close button first, because
     * closeButtonSize narrows the action button.
     */
    private void setupContent(final FrameLayout.LayoutParams p, final InAppViewListener listener) {
        try {
            final FrameLayout content = (FrameLayout) this.view.findViewById(R.id.insiderLayout);
            content.setLayoutParams(p);

            if (properties.has("action")) {
                String helperValue = "";
                if (properties.has("actionHelper")) {
                    helperValue = properties.getString("actionHelper");
                }

                // The action button spans the dialog width minus the close glyph, for example 864
                // - 54 = 810 px.
                InAppActionButton actionButton = new InAppActionButton(
                        activity,
                        (int) (dimensions[0] - closeButtonSize),
                        actionOffset,
                        properties.getInt("action"),
                        helperValue,
                        this);

                content.addView(actionButton);
            }

            // Layout style 4 puts the rounded background on the button container instead of the
            // dialog body.
            View parent = (layoutStyle != STYLE_TYPE_4) ? this.view.findViewById(R.id.parentOfInapp) :
                    this.view.findViewById(R.id.buttonContainer);

            float radiusValue = 0;
            if (properties.has("borderRadius")) {
                radiusValue = properties.getFloat("borderRadius");
            }

            // The radius returned here, in pixels, also drives the web view corners and the CSS
            // border radius below.
            float radius = InAppViewUtils.applyCornerBackground(dimensions[2], parent, properties.getString("backgroundColor"), radiusValue);
            InsiderView htmlContent = (InsiderView) this.view.findViewById(R.id.htmlView);

            if (htmlContent != null) {
                // The content view's page-loaded callback attaches the view, and its content-ready
                // callback starts the enter animation, so attachment is expected to happen before
                // the animation starts.
                htmlContent.setCallbacks(new InsiderView.Callbacks() {
                    @Override
                    public void onPageLoaded() {
                        listener.onViewShown(view);
                    }

                    @Override
                    public void onContentReady() {
                        listener.onPageLoaded();
                    }
                });

                String data;
                // This is the reciprocal of the screen density, used to turn pixels into CSS
                // pixels; for example a 30 px radius on a density 3 screen becomes 10px.
                float density = 1 / activity.getResources().getDisplayMetrics().density;
                float scaledRadius = radius * density;
                if (properties.has("image")) {

                    // Corner radii are given as four x/y pairs in the order top-left, top-right,
                    // bottom-right, bottom-left. Style 4 rounds all four corners, non-style-1
                    // dialogs only the top two, and style 1 rounds the left or right side
                    // depending on layoutStyle 1.
                    float[] roundRadius;
                    if (layoutStyle == STYLE_TYPE_4) {
                        data = "<style>html {background: url(" + properties.getString("image")
                                + ") no-repeat center center fixed; -webkit-background-size: cover;background-size: cover;}</style>";
                        roundRadius = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};
                    } else {
                        data = "<style>html {background: url(" + properties.getString("image")
                                + ") no-repeat center center fixed; -webkit-background-size: cover;background-size: cover;}</style>";
                        if (inappType != STYLE_TYPE_1) {
                            roundRadius = new float[]{radius, radius, radius, radius, 0, 0, 0, 0};
                        } else {
                            if (layoutStyle == 1) {
                                roundRadius = new float[]{radius, radius, 0, 0, 0, 0, radius, radius};
                            } else {
                                roundRadius = new float[]{0, 0, radius, radius, radius, radius, 0, 0};
                            }
                        }
                    }

                    htmlContent.setRadius(roundRadius);
                } else {
                    if (type != TYPE_BOTTOM && type != TYPE_TOP) {
                        // Centered and full-screen HTML is wrapped in a box of the dialog's exact
                        // size in CSS pixels. With density 3, an 810 by 945 px dialog becomes 270
                        // by 315.
                        data =
                                "<!DOCTYPE html><html><head><meta charset='UTF-8' /></head><body>" +
                                        "<style>*{margin:0;padding:0;-webkit-tap-highlight-color:rgba(255,255,255,0);}#wrapper{" +
                                        "position:absolute;}#middle{border-radius:" +
                                        scaledRadius +
                                        "px;overflow:hidden;}#box{width:" +
                                        dimensions[0] * density +
                                        "px;height:" +
                                        dimensions[1] * density +
                                        "px;background-color: #FFFFFF;}</style><div id='wrapper'><div id='middle'>" +
                                        "<div id='box'>" +
                                        properties.getString("html") +
                                        "</div></div></div></body></html>";
                    } else {
                        // Top and bottom HTML is only horizontally centered, with no fixed box
                        // size.
                        data = "<style>*{margin:0;padding:0;-webkit-tap-highlight-color:rgba(255,255,255,0);}</style>" +
                                "<div style='margin:0 auto;'>" +
                                properties.getString("html") +
                                "</div>";
                    }

                    // Move events are consumed so the content does not scroll. Any other event
                    // marks the dismissal as coming from the content and is passed on (false), so
                    // links inside the page still receive the tap.
                    htmlContent.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                                return true;
                            } else {
                                // set dismiss type to dialog because user touched to content
                                dismissType = DISMISS_TYPE_DIALOG;
                                touched = true;
                                return false;
                            }
                        }
                    });
                }

                // This object is passed as the UrlCallback, so link taps in the page arrive in
                // onUrlClicked.
                htmlContent.loadContent(data, this);
            } else {
                // Without a web view, attach and animate run straight away, in the same order the
                // web callbacks would use.
                listener.onViewShown(this.view);
                listener.onPageLoaded();
            }

        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }
    }

    /**
     * Moves the dialog to just below the status bar while the window is shrunk; centered dialogs
     * get an extra 15 dp gap.
     */
    private void positionTop(FrameLayout content, boolean fromCenter) {
        try {
            // For example, a 60 px status bar plus 15 dp at density 3 gives a 105 px top margin.
            int paddingY = InsiderUtils.getStatusBarHeight(parentView) +
                    (fromCenter ? InsiderUtils.dpToPx(activity, 15) : 0);
            FrameLayout.LayoutParams newParams = (FrameLayout.LayoutParams) content.getLayoutParams();
            newParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
            newParams.setMargins(0, paddingY, 0, 0);
            content.setLayoutParams(newParams);
        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }
    }

    /**
     * Watches the activity content height and moves the dialog up when the height shrinks, for
     * example when a keyboard opens. It moves the dialog back when the height grows. Positioning
     * acts on whatever insiderLayout frame the activity currently contains.
     */
    private void observeLayoutChanges(final boolean isFromCenter) {
        final View content = activity.findViewById(android.R.id.content);
        content.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    // Holds the content height from the previous layout pass; 0 means no pass has
                    // been seen yet, so the first pass only records a height.
                    private int previousHeightDiff = 0;

                    @Override
                    public void onGlobalLayout() {
                        try {
                            // Get root view height
                            int contentHeight = content.getHeight();
                            if (previousHeightDiff != 0 && activity != null) {
                                FrameLayout contentLayout = (FrameLayout)
                                        activity.findViewById(R.id.insiderLayout);
                                if (contentLayout != null) {
                                    // Example: the height drops from 1800 to 1100 px, so
                                    // positionTop runs; it later returns to 1800, so
                                    // positionBottom runs; an equal height changes nothing.
                                    if (previousHeightDiff > contentHeight) {
                                        // Became smaller
                                        positionTop(contentLayout, isFromCenter);
                                    } else if (previousHeightDiff < contentHeight) {
                                        // Became bigger, return to first position
                                        positionBottom(contentLayout, isFromCenter);
                                    }
                                }
                            }
                            previousHeightDiff = contentHeight;
                        } catch (Exception e) {
                            Insider.Instance.putLog(e);
                        }
                    }
                });
    }

    /**
     * Width is a percentage of the parent width. Height is a percentage of the parent height minus
     * the status and navigation bars. On any exception the result is all zeros, so dependent sizes
     * become 0.
     */
    private int[] computeSize(float widthPercent, float heightPercent) {
        try {
            int parentWidth = parentView.getWidth();
            int parentHeight = parentView.getHeight();
            // Example: a 1080 by 2000 parent with 60 px and 120 px bars at 80% by 6% gives {864,
            // 109, 1080, 2000}.
            return new int[]{(int) ((widthPercent * parentWidth) / 100),
                    (int) (((parentHeight - (InsiderUtils.getStatusBarHeight(parentView) + navigationBarHeight))
                            * heightPercent) / 100), parentWidth, parentHeight};

        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }

        return new int[]{0, 0, 0, 0};
    }

    /**
     * Lays style 1 and 2 out as a square web view, as wide as the dialog is tall, beside a scroll
     * view that takes the remaining width; the two rules put them on opposite sides.
     */
    private void applyWebViewRules(int firstRule, int secondRule) {
        try {
            WebView webView = (WebView) view.findViewById(R.id.htmlView);
            // The web view is a square whose side is the dialog height, for example 109 by 109.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    dimensions[1], dimensions[1]);
            lp.addRule(firstRule);
            webView.setLayoutParams(lp);

            ScrollView sv = (ScrollView) view.findViewById(R.id.bottomContentSv);
            RelativeLayout.LayoutParams svp = new RelativeLayout.LayoutParams(
                    dimensions[0] - dimensions[1], dimensions[1]);
            svp.addRule(secondRule);
            sv.setLayoutParams(svp);

        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }
    }

    /**
     * Returns the dialog to center gravity (centered types) or bottom gravity after the window
     * grows again.
     */
    private void positionBottom(FrameLayout layout, boolean isFromCenter) {
        try {
            FrameLayout.LayoutParams newParams = (FrameLayout.LayoutParams) layout.getLayoutParams();
            newParams.gravity = (isFromCenter ? Gravity.CENTER : (Gravity.BOTTOM));
            // All margins are cleared here, including any set earlier by createLayoutParams.
            newParams.setMargins(0, 0, 0, 0);
            layout.setLayoutParams(newParams);
        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }
    }

    /**
     * @return true if there is a parent view and no inapp layout is attached to it yet
     */
    private boolean canAttach() {
        try {
            // The insiderLayout id marks a dialog already on this window, so only one such dialog
            // attaches per decor view at a time.
            return parentView != null && parentView.findViewById(R.id.insiderLayout) == null;
        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }

        return false;
    }

    /**
     * marks the inapp as visible and plays its enter animation
     */
    private void animateIn() {
        try {

            if (view == null) {
                return;
            }

            visible = true;
            int animationId = R.anim.ins_anim_xcv_fadein;
            // Style 1 docked at the bottom slides up; every other combination fades in, matching
            // the exit chosen in hide().
            if (inappType == 1 && type == TYPE_BOTTOM) {
                animationId = R.anim.ins_anim_xcv_slideup;
            }

            startAnimation(animationId, View.VISIBLE);
        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }
    }

    /**
     * Looks up the layout resource by name with layoutStyle appended, so each style number needs a
     * matching layout. It inflates without a parent, because show() attaches the view later.
     */
    private void inflateLayout() {
        try {
            int resId = InsiderUtils.getLayoutId(this.activity, "ins_lay_xcv_sty_" + layoutStyle);
            view = inflater.inflate(resId, null);
            // Layout styles 0, 1, 3, 4 and 5 give the action button an offset of 3, and any other
            // style 5.
            if (layoutStyle == 0 || layoutStyle == 1 || layoutStyle == 3
                    || layoutStyle == 4 || layoutStyle == 5) {
                actionOffset = 3;
            } else {
                actionOffset = 5;
            }
        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }
    }

    /**
     * Detaches the view and drops the activity, parent and inflater references, so a later show()
     * needs an activity again. It also finishes the host activity without a transition when the
     * class name of that activity contains the configured in-app activity name.
     */
    private void cleanUp() {
        try {
            if ((view != null) && (parentView != null)) {
                parentView.removeView(view);
            }

            view = null;
            parentView = null;
            if (activity != null && activity.getLocalClassName().contains(InsiderConfig.inAppActivityName)) {
                activity.finish();
                activity.overridePendingTransition(0, 0);
            }
            // After this, getActivity returns null.
            activity = null;
            inflater = null;
        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }
    }

    /**
     * Hooks the close view to onClick in every case, but only sizes, colours and sets its glyph
     * when the icon font loads.
     */
    private void setupCloseButton() {
        try {
            TextView closeBt = (TextView) view.findViewById(R.id.closeBt);
            closeBt.setOnClickListener(this);

            Typeface font = InsiderUtils.getTypeface(activity, "insider.ttf");
            if (font != null) {
                // The size is closeSize percent of the parent width, scaled by 5/6; for example 6%
                // of 1080 px is 64.8, giving 54 px.
                closeButtonSize = (dimensions[2] * properties.getFloat("closeSize")) / 100 * 5.0f / 6.0f;
                closeBt.setTextSize(TypedValue.COMPLEX_UNIT_PX, closeButtonSize);
                closeBt.setTypeface(font);
                if (properties.has("closeColor")) {
                    closeBt.setTextColor(Color.parseColor(properties.getString("closeColor")));
                }

                if (properties.has("closeStyle")) {

                    // The default glyph is used for any closeStyle value other than the two
                    // matched cases.
                    String closeText = "\uE802";
                    switch (properties.getString("closeStyle")) {
                        case "fa-times-circle":
                            closeText = "\uE801";
                            break;
                        case "fa-times-circle-o":
                            closeText = "\uE800";
                            break;
                    }

                    closeBt.setText(closeText);
                }

                // Raising the close view keeps it above content added later in setup.
                closeBt.bringToFront();
            }

        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }
    }

    /**
     * For style 2, adds the lead input view through InAppViewUtils. For positions other than top,
     * it starts watching window height changes.
     */
    private void applyTypeTwoStyle() {
        try {
            if (inappType == STYLE_TYPE_2) {
                // The type is read again from the properties rather than from the type field.
                int inAppType = properties.getInt("type");
                if (inAppType != TYPE_TOP) {
                    // Only the center type is treated as centered here; bottom and full-screen
                    // reposition with bottom gravity.
                    observeLayoutChanges(inAppType == TYPE_CENTER);
                }

                // Receives the shared dimensions, so it must run after createLayoutParams.
                InAppViewUtils.addLeadView(view, activity, properties, dimensions);
            }
        } catch (Exception ignore) {
            Insider.Instance.putLog(ignore);
        }
    }

    /**
     * Style 3 delegates to InAppViewUtils.addCouponView with the shared dimensions.
     */
    private void applyTypeThreeStyle() {
        try {
            if (inappType == STYLE_TYPE_3) {
                InAppViewUtils.addCouponView(view, activity, properties, dimensions);
            }
        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }
    }

    private void setupButtons() {
        try {
            // Buttons are skipped when buttonLayout is absent or equals 3.
            if (properties.has("buttonLayout") && properties.getInt("buttonLayout") != 3) {
                InAppViewUtils.addButtons(view, activity, properties, dimensions, this);
            }
        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }
    }

    /**
     * The terms view is only added when a "terms" entry exists; its check box is read again when
     * lead input is submitted.
     */
    private void setupTerms() {
        try {
            if (properties.has("terms")) {
                InAppViewUtils.addTermsView(view, activity, properties, dimensions, this);
            }
        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }
    }

    /**
     * Arranges the web view by layout style and then fills header and body text. Style 0 only
     * fills text, and styles 1 and 2 place a square web view on the left or right. Style 3 gives
     * the web view half the dialog height.
     */
    private void applyLayoutStyle() {
        try {
            if (layoutStyle != -1) {
                switch (layoutStyle) {
                    case 0:
                        break;
                    case 1:
                        applyWebViewRules(RelativeLayout.ALIGN_PARENT_LEFT,
                                RelativeLayout.ALIGN_PARENT_RIGHT);
                        break;
                    case 2:
                        applyWebViewRules(RelativeLayout.ALIGN_PARENT_RIGHT,
                                RelativeLayout.ALIGN_PARENT_LEFT);
                        break;
                    case 3:
                        WebView webView = (WebView) view.findViewById(R.id.htmlView);
                        // For example, a 945 px dialog gives the web view a 472 px height.
                        webView.getLayoutParams().height = (int) ((dimensions[1] * 50.0f) / 100);
                        break;
                    // Styles outside 0 to 3 return here, so their header and body text are never
                    // filled by this method.
                    default:
                        return;
                }

                // fill header and body text
                fillTextViews();
            }
        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }
    }

    /**
     * Handles a button or link press for an action code and records the dismiss type. It then
     * hides the dialog, except for the open-link action and for failed input validation, which
     * leave it shown. Presses while not visible are ignored, including during the exit animation.
     */
    @Override
    public void onUrlClicked(int dismissType, int buttonType, String urlValue) {
        try {
            if (visible) {
                this.dismissType = dismissType;
                switch (buttonType) {
                    case ACTION_OPEN_URL:
                        InsiderUtils.openWebPage(activity, urlValue);
                        break;
                    // Codes 1 and 2 open this app's details screen in system settings, and fall
                    // back to the list of applications if that launch throws.
                    case 1:
                    case 2:
                        // open the application details settings, falling back to the application list
                        Intent appSettingsIntent;
                        try {
                            appSettingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.parse("package:" + activity.getPackageName()));
                            activity.startActivity(appSettingsIntent);
                        } catch (Exception e) {
                            Insider.Instance.putLog(e);
                            appSettingsIntent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                            activity.startActivity(appSettingsIntent);
                        }

                        break;
                    // The value is tried as a JSON object whose string entries are stored as deep
                    // link data before the configured deep link activity starts. For example
                    // {"page":"cart"} stores page = cart. Text that is not JSON is opened as a URI
                    // with ACTION_VIEW.
                    case ACTION_DEEP_LINK:
                        Intent intent;
                        try {
                            JSONObject jsonObject = new JSONObject(urlValue);
                            Iterator<String> iter = jsonObject.keys();
                            while (iter.hasNext()) {
                                String iterationKey = iter.next();
                                Insider.Instance.putDeepLinkingData(iterationKey,
                                        jsonObject.getString(iterationKey));
                            }

                            intent = new Intent(activity, InsiderCore.deepLinkActivity);
                        } catch (Exception ignore) {
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlValue));
                        }

                        activity.startActivity(intent);
                        break;
                    // This return skips hide(), so the dialog stays on screen while the link
                    // opens.
                    case ACTION_OPEN_LINK:
                        InsiderUtils.openLink(this.activity, "url", urlValue, isCenteredLayout());
                        return;
                    // Validates the lead field and saves it; any failed check shows a toast and
                    // returns, leaving the dialog open so the user can correct it.
                    case ACTION_ASK_FOR_INPUT:
                        EditText editText = (EditText) view.findViewById(R.id.insider_lead_content);
                        CheckBox termsChb = (CheckBox) view.findViewById(R.id.isTermsOkCb);
                        InAppProperties.InputFieldConfig f = properties.getLead();
                        InAppProperties.TermsConfig t = properties.getTerms();

                        // The terms check comes first and only applies when the layout contains
                        // the check box.
                        if (termsChb != null && !termsChb.isChecked()) {
                            Toast.makeText(this.activity, t.getAcceptError(), Toast.LENGTH_SHORT).show();
                            return;
                        }

                        if (editText.getText() != null && editText.getText().toString().length() == 0) {
                            Toast.makeText(this.activity, f.getInputError(), Toast.LENGTH_SHORT).show();
                            return;
                        } else {
                            String text = editText.getText().toString();
                            // Validation type 1 uses isValidEmail and type 2 isValidPhoneNumber;
                            // any other type accepts non-empty text.
                            if (f.getValidationType() == 1 && !InsiderUtils.isValidEmail(text)) {
                                Toast.makeText(this.activity, f.getInputError(), Toast.LENGTH_SHORT).show();
                                return;
                            } else if (f.getValidationType() == 2 && !InsiderUtils.isValidPhoneNumber(text)) {
                                Toast.makeText(this.activity, f.getInputError(), Toast.LENGTH_SHORT).show();
                                return;
                            } else {
                                // The text is stored as a user attribute only when a lead
                                // attribute key is set, but it is always kept in userInput for
                                // toInputJson.
                                if (!f.getLeadAttributeKey().equals("")) {
                                    HashMap<String, Object> h = new HashMap<>();
                                    h.put(f.getLeadAttributeKey(), text);
                                    Insider.Instance.setUserAttributes(h);
                                }

                                userInput = text;
                            }
                        }

                        break;
                }

                // Starts the exit animation, after which onAnimationEnd releases the view.
                hide();
            }
        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }
    }

    /**
     * Checks that the window is free, handles the capped and untyped cases, then builds the view
     * after a 200 ms delay. With isMax, an impression is counted on attach, and a dialog already
     * counted is not shown again.
     */
    public void show(Activity activity, boolean isMax) {
        if (activity == null)
            return;
        try {
            ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
            parentView = decorView;
            if (canAttach()) {
                // Repeat showing is only blocked when isMax is set and isImpressionCounted reports
                // an earlier impression.
                if (isImpressionCounted() && isMax) {
                    return;
                }

                // A dialog with no placement type is never displayed; it is counted once as an
                // impression dismissed with the cancel code.
                if (type == -1) {
                    dismissType = DISMISS_TYPE_CANCEL;
                    impressionCount++;
                    return;
                }

                this.activity = activity;
                inflater = LayoutInflater.from(activity);
                InAppViewUtils.hideKeyboard(this.activity);
                // Inside the delayed run, canAttach is checked again, because another dialog may
                // have attached during the delay.
                decorView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (canAttach()) {
                                navigationBarHeight = InsiderUtils.getNavigationBarHeight(parentView);
                                inflateLayout();
                                // The order of the calls below matters: params fill dimensions
                                // (and may wrap in an overlay) before the styling steps read them.
                                // The close button sets closeButtonSize before setupContent uses
                                // it.
                                FrameLayout.LayoutParams params = createLayoutParams();
                                applyLayoutStyle();
                                setupCloseButton();
                                applyTypeTwoStyle();
                                applyTypeThreeStyle();
                                setupButtons();
                                setupTerms();
                                setupContent(params, new InAppViewListener() {
                                    @Override
                                    public void onPageLoaded() {
                                        try {
                                            animateIn();
                                        } catch (Exception e) {
                                            Insider.Instance.putLog(e);
                                        }
                                    }

                                    @Override
                                    public void onViewShown(View view2) {
                                        try {
                                            // Attaches only if no dialog appeared in the meantime;
                                            // the view is added invisible and becomes visible when
                                            // animateIn runs.
                                            if (canAttach()) {
                                                InAppViewUtils.hideKeyboard(InAppDialog.this.activity);
                                                // Only attaches made through isMax calls count as
                                                // impressions here.
                                                if (isMax) {
                                                    impressionCount++;
                                                }

                                                view.setVisibility(View.INVISIBLE);
                                                parentView.addView(view2);
                                            }

                                        } catch (Exception e) {
                                            Insider.Instance.putLog(e);
                                        }
                                    }
                                });
                            }
                        } catch (Exception e) {
                            Insider.Instance.putLog(e);
                        }
                    }
                }, 200);
            }
        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }
    }

    /**
     * Passes a rule value through to the properties, where the action helper and other values may
     * depend on it.
     */
    public void setHelperValue(String ruleValue) {
        try {
            properties.setHelperValue(ruleValue);
        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }
    }

    /**
     * True for center and full-screen placements; passed when opening links so the opener knows
     * the dialog covers the screen.
     */
    public boolean isCenteredLayout() {
        return (type == TYPE_CENTER || type == TYPE_FULL);
    }

    public int getCategory() {
        return config.category;
    }

    public int getPriority() {
        return config.priority;
    }

    public String getEventName() {
        return config.eventName;
    }

    public String getTitle() {
        return config.title;
    }

    /**
     * Dialogs whose event name is "event" never report as counted, so they can be shown again even
     * with isMax.
     */
    public boolean isImpressionCounted() {
        return !config.eventName.equals("event") && impressionCount > 0;
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Clearing visible first stops further clicks and makes onAnimationEnd call cleanUp once the
     * exit animation finishes.
     */
    public void hide() {
        try {
            visible = false;
            int animIn = R.anim.ins_anim_xcv_fadeout;
            if (inappType == 1 && type == TYPE_BOTTOM) {
                animIn = R.anim.ins_anim_xcv_slidedown;
            }

            startAnimation(animIn, View.INVISIBLE);
        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }
    }

    /**
     * Removes the dialog at once without an exit animation.
     */
    public void dismissImmediately() {
        try {
            visible = false;
            cleanUp();
        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }
    }

    /**
     * Tears down like dismissImmediately but leaves the visible flag unchanged, so isShowing keeps
     * its previous value.
     */
    public void release() {
        try {
            cleanUp();
        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }
    }

    public boolean isShowing() {
        return visible;
    }

    /**
     * Returns an empty object unless at least one impression was recorded and the dialog has a
     * non-zero id. For example:
     * {"inapp_id":12,"variant_id":3,"impression_count":1,"dismiss_type":6}.
     */
    public JSONObject toImpressionJson() {
        JSONObject inappJson = new JSONObject();

        try {
            if (impressionCount > 0) {

                try {
                    if (config.inappId != 0) {
                        inappJson.put("inapp_id", config.inappId);
                        inappJson.put("variant_id", config.variantId);
                        inappJson.put("impression_count", impressionCount);
                        inappJson.put("dismiss_type", dismissType);
                    }
                } catch (Exception e) {
                    Insider.Instance.putLog(e);
                }
            }
        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }

        return inappJson;
    }

    /**
     * Uses the same conditions as the impression JSON; "input" is the empty string when no lead
     * was submitted.
     */
    public JSONObject toInputJson() {
        JSONObject inputJson = new JSONObject();

        try {
            if (impressionCount > 0) {

                try {
                    if (config.inappId != 0) {
                        inputJson.put("inapp_id", config.inappId);
                        inputJson.put("variant_id", config.variantId);
                        inputJson.put("input", userInput);
                    }
                } catch (Exception e) {
                    Insider.Instance.putLog(e);
                }
            }
        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }

        return inputJson;
    }

    public int getDisplayDuration() {
        return displayDuration;
    }

    public int getInappId() {
        return config.inappId;
    }

    /**
     * Runs after both enter and exit animations, but only cleans up after hide or
     * dismissImmediately has cleared visible.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        try {
            if (!visible) {
                cleanUp();
            }
        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    /**
     * Close button handler; while visible, it marks the dismissal as a close click unless the user
     * already touched the content, then hides.
     */
    @Override
    public void onClick(View v) {
        try {
            if (visible) {
                if (!touched) {
                    dismissType = DISMISS_TYPE_X;
                }

                hide();
            }
        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }
    }

    public int getVariantId() {
        return config.variantId;
    }
}
