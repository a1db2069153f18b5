/*
 * Builds parts of an in-app message in code: a coupon box, a terms row with a checkbox, a lead
 * input field and action buttons. Each part is inflated from a layout, sized as a percentage of a
 * dims array and appended to a container looked up by id in the host view. In the dims array,
 * dim[0] drives widths and margins, dim[1] drives heights and dim[2] drives text sizes and corner
 * radii. For some types, addButtons places its buttons inside the layout that addCouponView or
 * addLeadView already added, so one of those must run first. Many public methods catch Exception
 * and send it to Insider.Instance.putLog instead of throwing.
 */
package com.pelteno.insider.inapps;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Build;
import android.text.Html;
import android.text.InputType;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelteno.insider.Insider;
import com.pelteno.insider.R;

import java.util.HashMap;

/**
 * Utility class for programmatic InApp view construction.
 * Provides layout inflation, styling, text setup, and layout param helpers
 * shared across InApp display types.
 */
public class InAppViewUtils {

    /**
     * Creates a rounded corner background on the given view
     * and returns the computed radius in pixels.
     *
     * @param width        reference size in pixels
     * @param v            target view
     * @param background   hex color string; empty leaves the background unchanged
     * @param borderRadius percentage of the reference size
     * @return computed corner radius in pixels
     */
    public static float applyCornerBackground(float width, View v, String background, float borderRadius) {
        // The radius is a percentage of the reference size, for example width 400 and borderRadius
        // 10 give 40px. It is returned even when no background is set or the color fails to parse.
        float radius = width * borderRadius / 100;
        try {
            if (!background.equals("")) {
                // Color.parseColor throws on a malformed color string. The catch below logs that,
                // so the view keeps its old background.
                PaintDrawable shape = new PaintDrawable(Color.parseColor(background));
                shape.setCornerRadius(radius);

                // setBackground exists only from API 16. Older devices take the deprecated
                // setBackgroundDrawable, which has the same effect.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    v.setBackground(shape);
                } else {
                    v.setBackgroundDrawable(shape);
                }
            }
        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }
        return radius;
    }

    /**
     * Converts density-independent pixels (dp) to actual pixels based on device screen density.
     *
     * @param context Application/Activity context
     * @param dp      Value in dp units to convert
     * @return Equivalent value in pixels, or 0 on failure
     */
    public static float dpToPx(Context context, float dp) {
        // Starts at 0 so a failure, for example a null context, returns 0 rather than propagating.
        float pixel = 0.0f;
        try {
            final Resources resources = context.getResources();
            final DisplayMetrics metrics = resources.getDisplayMetrics();
            // applyDimension multiplies dp by the display density, for example 16dp at density 2.0
            // gives 32px.
            pixel = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }
        return pixel;
    }

    /**
     * Parses HTML string and returns Spanned text for TextView display.
     */
    @SuppressWarnings("deprecation")
    private static Spanned fromHtml(String html) {
        Spanned result;
        // The two-argument fromHtml with a mode flag exists only from API 24. Older devices use
        // the single-argument form.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            result = Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT);
        } else {
            result = Html.fromHtml(html);
        }
        return result;
    }

    /**
     * Hides the soft keyboard if it is currently visible.
     */
    public static void hideKeyboard(Activity activity) {
        try {
            // The window token comes from the focused view, so with no focused view there is
            // nothing to hide from and the call is skipped.
            if (activity != null && activity.getCurrentFocus() != null) {
                ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }
    }

    /**
     * Sets left/right and top margins on a view's LinearLayout.LayoutParams;
     * the bottom margin is set to zero.
     */
    public static void setMargins2(View v, int spaceHorizontal, int spaceVertical) {
        try {
            // The cast requires the view to already sit in a LinearLayout. A missing parent or
            // another layout type throws, and the catch logs it.
            LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) v.getLayoutParams();
            // The params object is changed in place and not passed back through setLayoutParams.
            p.setMargins(spaceHorizontal, spaceVertical, spaceHorizontal, 0);
        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }
    }

    /**
     * Applies common layout params (width, height, gravity, margins) to a LinearLayout view.
     *
     * @param view        target view
     * @param width       layout width in pixels
     * @param height      layout height in pixels
     * @param margin      left/right margin (0 leaves the margins unchanged)
     * @param topMargin   top margin for vertical spacing
     */
    private static void applyLayoutParams(View view, int width, int height, int margin, int topMargin) {
        // There is no try block here, so a null or non-LinearLayout params object throws into the
        // caller. Callers therefore add the view to its LinearLayout before calling this.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        params.height = height;
        params.width = width;
        params.gravity = Gravity.CENTER;
        // A zero margin skips setMargins entirely, so both the side and top margins keep their
        // earlier values, not just the sides.
        if (margin != 0) {
            params.setMargins(margin, topMargin, margin, 0);
        }
        // Reassigning the params makes the view request a new layout with the changed size.
        view.setLayoutParams(params);
    }

    /**
     * Inflates and configures a coupon code view with
     * the coupon code as a centered, styled TextView.
     */
    public static void addCouponView(View view, Activity activity, InAppProperties inAppInfos, int[] dim) {
        // The base spacing is 5% of dim[0], for example 50px when dim[0] is 1000.
        int margin = (int) ((5 * dim[0]) / 100.0f);
        LayoutInflater inflater = LayoutInflater.from(activity);
        LinearLayout coupon = null;
        int coupondw = 0;
        int coupondh = 0;
        int couponMarginSide = 0;
        int couponMarginTop = 0;

        // Types 0 and 2 share one layout and sizing, and type 1 uses another. Any other type
        // leaves coupon null and adds nothing.
        switch (inAppInfos.getInt("type")) {
            case 0:
            case 2:
                coupondw = (int) ((60 * dim[0]) / 100.0f);
                // With dim[0] = 1000 this gives a 600px coupon text box inside a 900px-wide
                // container. The container width is passed as the width argument of
                // applyLayoutParams below.
                couponMarginSide = (int) ((90 * dim[0]) / 100.0f);
                coupondh = (int) ((25 * dim[1]) / 100.0f);
                couponMarginTop = margin;
                coupon = (LinearLayout) inflater.inflate(R.layout.ins_lay_xcv_cou_bot_top, null);
                break;
            case 1:
                coupondw = (int) (((80) * dim[0]) / 100.0f);
                couponMarginSide = (int) ((80 * dim[0]) / 100.0f);
                coupondh = (int) ((15 * dim[1]) / 100.0f);
                // Type 1 doubles the top spacing, for example to 100px when dim[0] is 1000.
                couponMarginTop = margin * 2;
                coupon = (LinearLayout) inflater.inflate(R.layout.ins_lay_xcv_cou_dir, null);
                break;
            default:
                break;
        }
        if (coupon == null) {
            return;
        }
        InAppProperties.CouponConfig couponConfig = inAppInfos.getCoupon();
        // The text size is in pixels as a percentage of dim[2], for example dim[2] = 500 and
        // textSize 8 give 40px.
        float couponTextSize = (dim[2] * couponConfig.getTextSize()) / 100.0f;
        TextView insCoupon = coupon.findViewById(R.id.insider_coupon_content);
        // Unlike most methods here, this one has no try block, so a bad coupon color string throws
        // into the caller.
        setTextWithStyle(insCoupon, couponConfig.getCoupon(), Color.parseColor(couponConfig.getTextColor()), couponTextSize, Typeface.NORMAL);
        // The border is drawn in the coupon text color with the dash pattern, and it replaces any
        // background from the layout.
        applyDashedBorder(insCoupon, couponConfig.getTextColor(), true);
        // Registered before the view is attached, the shrink listener fires on the first layout
        // after the coupon is added below.
        autoShrinkText(insCoupon, couponTextSize);
        ((LinearLayout) view.findViewById(R.id.contentLayout)).addView(coupon);
        applyLayoutParams(coupon, couponMarginSide, coupondh, margin, couponMarginTop);
        // Passing margin 0 leaves the text view's own margins from the layout file untouched.
        applyLayoutParams(insCoupon, coupondw, coupondh, 0, 0);
    }

    /**
     * Inflates and configures the terms and conditions view with
     * a checkbox and clickable text link.
     */
    public static void addTermsView(View view, Activity activity, InAppProperties inAppInfos, int[] dim, UrlCallback callback) {
        try {
            int type = inAppInfos.getInt("type");
            // The row is 90% of dim[0] wide, or 80% for type 1, for example 900px or 800px when
            // dim[0] is 1000.
            int resp = 90;
            if (type == 1) {
                resp = 80;
            }
            int w = (int) ((resp * dim[0]) / 100.0f);
            int initialSpace = (int) ((6 * dim[0]) / 100.0f);
            LayoutInflater inflater = LayoutInflater.from(activity);
            final InAppProperties.TermsConfig termsConfig = inAppInfos.getTerms();
            float termsFontSize = (dim[2] * termsConfig.getTextSize()) / 100.0f;

            LinearLayout terms = (LinearLayout) inflater.inflate(R.layout.ins_lay_ter_con, null);

            TextView termsTxt = terms.findViewById(R.id.isTermsOkTv);
            LinearLayout.LayoutParams termsLayoutParams = (LinearLayout.LayoutParams) termsTxt.getLayoutParams();
            // The text height is switched to wrap its content so multi-line terms text is not
            // clipped to the height set in the layout.
            termsLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            termsTxt.setLayoutParams(termsLayoutParams);

            // The checkbox is created in code and wrapped with Insider.activityTheme so it takes
            // that theme's styling, not the host activity's.
            CheckBox isTermsOk = new CheckBox(new ContextThemeWrapper(activity, Insider.activityTheme));
            isTermsOk.setId(R.id.isTermsOkCb);
            // Inserting at index 0 puts the checkbox before the text in the row. The id is set so
            // other code can find it with findViewById.
            terms.addView(isTermsOk, 0);
            Spanned termsText = fromHtml(termsConfig.getText());
            // The HTML is parsed first, so tags in the configured text become spans in the
            // TextView.
            setTextContent(termsTxt, termsText, Color.parseColor(termsConfig.getTextColor()), termsFontSize);

            termsTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only the text is clickable, not the checkbox. The link is handed to the
                    // callback together with the fixed values 5 and 10.
                    callback.onUrlClicked(5, 10, termsConfig.getLink());
                }
            });

            // The row is added only for types 0 to 2. Its LinearLayout params, read next, exist
            // only after this addView.
            switch (type) {
                case 0:
                case 1:
                case 2:
                    ((LinearLayout) view.findViewById(R.id.contentLayout)).addView(terms);
                    break;
            }

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) terms.getLayoutParams();
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.width = w;

            switch (type) {
                case 0:
                    int sideMargin = (int) ((3 * dim[0]) / 100.0f);
                    params.setMargins(sideMargin, 0, sideMargin, 0);
                    break;
                case 1:
                    // For type 1 the sides use 6% of dim[0] and the top uses half of that, for
                    // example 60px and 30px when dim[0] is 1000.
                    params.setMargins(initialSpace, initialSpace / 2, initialSpace, 0);
                    break;
                case 2:
                    int sideMargin2 = (int) ((3 * dim[0]) / 100.0f);
                    params.setMargins(sideMargin2, 0, sideMargin2, 0);
                    break;
            }
            // Left gravity keeps the checkbox and text at the start of the row even though the row
            // is narrower than its parent.
            terms.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            terms.setLayoutParams(params);
        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }
    }

    /**
     * Creates a dashed or solid border shape drawable and applies it to a view.
     *
     * @param etView     target view
     * @param rectColor  hex color for the border
     * @param isCoupon   if true uses dash pattern [4,4], otherwise solid [0,0]
     */
    private static void applyDashedBorder(View etView, String rectColor, boolean isCoupon) {
        // A ShapeDrawable with a RectShape in stroke style draws only the outline, 3px wide in the
        // parsed color.
        ShapeDrawable rect = new ShapeDrawable(new RectShape());
        Paint paint = rect.getPaint();
        paint.setColor(android.graphics.Color.parseColor(rectColor));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        // The coupon pattern {4, 4} draws 4px dashes separated by 4px gaps, starting at phase 0.
        float[] intervals = isCoupon ? new float[]{4, 4} : new float[]{0, 0};
        paint.setPathEffect(new DashPathEffect(intervals, 0));

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            etView.setBackground(rect);
        } else {
            etView.setBackgroundDrawable(rect);
        }
    }

    /**
     * Hides the view and shrinks its text size in 0.5px steps while it spans
     * more than one line, then shows it again.
     */
    private static void autoShrinkText(final TextView textView, float textSize) {
        // INVISIBLE, unlike GONE, still lays the view out, so its line count can be measured while
        // the shrinking stays hidden.
        textView.setVisibility(View.INVISIBLE);
        ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
            // The current size is held in a field of the listener because it must carry over from
            // one layout callback to the next.
            private float currentSize = textSize;

            @Override
            public void onGlobalLayout() {
                // Each setTextSize triggers another layout, so this callback repeats until the
                // text fits on one line. For example 40px text that needs 37.5px shrinks in 5
                // passes.
                if (textView.getLineCount() > 1) {
                    currentSize -= 0.5f;
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, currentSize);
                } else {
                    textView.setVisibility(View.VISIBLE);
                    // removeGlobalOnLayoutListener is the pre-API-16 name. Removing the listener
                    // stops further callbacks from changing the text size.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        textView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        textView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            }
        };
        // Nothing is measured until the view is attached and laid out, so callers may attach it
        // after this call.
        textView.getViewTreeObserver().addOnGlobalLayoutListener(listener);
    }

    /**
     * Sets text as Spanned HTML content (for terms text).
     */
    public static void setTextContent(TextView textView, Spanned text, int textColor, float textSize) {
        try {
            textView.setText(text);
            textView.setTextColor(textColor);
            // The size is set in raw pixels because callers compute it from the dims array, not
            // from sp units.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }
    }

    /**
     * Sets text as plain String content with custom style (for coupon codes).
     */
    public static void setTextWithStyle(TextView textView, String text, int textColor, float textSize, int style) {
        try {
            textView.setText(text);
            textView.setTextColor(textColor);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            // A null typeface with a style applies that style to the default font.
            textView.setTypeface(null, style);
        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }
    }

    /**
     * Inflates and configures a lead collection view with an input field.
     */
    public static void addLeadView(View view, Activity activity, InAppProperties inAppInfos, int[] dim) {
        try {
            // The base spacing is 10% of dim[0]. It is used only for the type 1 margins below.
            int uz = (int) ((10 * dim[0]) / 100.0f);

            LayoutInflater inflater = LayoutInflater.from(activity);
            int type = inAppInfos.getInt("type");
            LinearLayout etbl = null;
            int etw = 0;
            int eth = 0;
            // Types 0 and 2 share one layout, and type 1 uses a dedicated one. Other types leave
            // the layout null and return without adding anything.
            switch (type) {
                case 0:
                case 2:
                    etw = (int) ((60 * dim[0]) / 100.0f);
                    eth = (int) ((25 * dim[1]) / 100.0f);
                    etbl = (LinearLayout) inflater.inflate(R.layout.ins_lay_xcv_bot_top, null);
                    break;
                case 1:
                    etw = (int) ((80 * dim[0]) / 100.0f);
                    eth = (int) ((15 * dim[1]) / 100.0f);
                    etbl = (LinearLayout) inflater.inflate(R.layout.ins_lay_xcv_lead, null);
                    break;
            }
            if (etbl == null) {
                return;
            }

            InAppProperties.InputFieldConfig inputFieldConfig = inAppInfos.getLead();
            InAppProperties.TermsConfig termsConfig = inAppInfos.getTerms();
            EditText ltv = etbl.findViewById(R.id.insider_lead_content);
            ltv.setHint(inputFieldConfig.getHintText());
            // The hint color and border color are fixed here rather than read from the input field
            // config.
            ltv.setHintTextColor(android.graphics.Color.parseColor("#cccccc"));
            // Passing false selects the non-coupon {0, 0} interval pattern for the input's
            // outline.
            applyDashedBorder(ltv, "#d3d3d3", false);
            ((LinearLayout) view.findViewById(R.id.contentLayout)).addView(etbl);
            LinearLayout.LayoutParams etvMyParams = (LinearLayout.LayoutParams) ltv.getLayoutParams();
            etvMyParams.height = eth;
            etvMyParams.width = etw;
            ltv.setLayoutParams(etvMyParams);
            int pes = (int) ((4 * dim[0]) / 100.0f);
            // Only the left padding is set, in pixels (4% of dim[0]). The other sides become 0, so
            // the hint and text start inset from the border.
            ltv.setPadding(pes, 0, 0, 0);
            // Validation type 2 switches to a phone keypad. Other validation types keep the input
            // type from the layout.
            if (inputFieldConfig.getValidationType() == 2) {
                ltv.setInputType(InputType.TYPE_CLASS_PHONE);
            }
            LinearLayout.LayoutParams etlMyParams = (LinearLayout.LayoutParams) etbl.getLayoutParams();
            switch (type) {
                case 0:
                    int mrh = (int) ((1 * dim[0]) / 100.0f);
                    int mrw = (int) ((5 * dim[0]) / 100.0f);
                    etlMyParams.setMargins(mrw, mrh, mrw, mrh);
                    break;
                case 1:
                    etlMyParams = (LinearLayout.LayoutParams) etbl.getLayoutParams();
                    etlMyParams.width = etw;
                    etbl.setLayoutParams(etlMyParams);
                    // Smaller top margin when a terms view follows
                    int mt = termsConfig == null ? uz : uz / 2;
                    etlMyParams.setMargins(uz, mt, uz, 0);
                    break;
                case 2:
                    int mrh2 = (int) ((1 * dim[0]) / 100.0f);
                    int mrw2 = (int) ((5 * dim[0]) / 100.0f);
                    etlMyParams.setMargins(mrw2, mrh2, mrw2, mrh2);
                    break;
            }
            // The final setLayoutParams applies margins that were changed in place after the
            // earlier call in the type 1 branch.
            etbl.setLayoutParams(etlMyParams);

        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }
    }

    /**
     * Inflates and configures action buttons with styling,
     * click listeners, and layout positioning.
     */
    public static void addButtons(final View view, final Activity activity, InAppProperties inAppInfos, final int[] dimensions, final UrlCallback callback) {
        try {
            // Default button height is 9% of dim[1] and default spacing is 4% of dim[0]. Some
            // branches below override the height.
            int buttonHeight = (int) ((9 * dimensions[1]) / 100.0f);
            int buttonMarginHorizontal = (int) ((4 * dimensions[0]) / 100.0f);
            final LayoutInflater inflater = LayoutInflater.from(activity);
            int layoutType = inAppInfos.getInt("buttonLayout");
            int inappType = inAppInfos.getInt("inappType");
            int type = inAppInfos.getInt("type");

            LinearLayout buttonLayout = null;
            boolean isHorizontal = false;
            int buttonWidth = 0;
            // The button layout value chooses the container: 0 is a single button, 1 is stacked
            // and 2 is adjacent. Any other value leaves the layout null and returns.
            switch (layoutType) {
                case 0:
                    if (inappType == 2 || inappType == 3) {
                        switch (type) {
                            case 0:
                            case 2:
                                // Buttons go into the already added coupon or lead layout
                                buttonWidth = (int) ((30 * dimensions[0]) / 100.0f);
                                // The buttons go into a layout already added by addCouponView
                                // (inappType 3) or addLeadView (inappType 2). If that method has
                                // not run, findViewById returns null and the method returns.
                                buttonLayout = inappType == 3 ? view.findViewById(R.id.insider_coupon_layout) : view.findViewById(R.id.insider_lead_layout);
                                break;
                            case 1:
                                isHorizontal = true;
                                buttonHeight = (int) ((15 * dimensions[1]) / 100.0f);
                                buttonWidth = (int) ((60 * dimensions[0]) / 100.0f);
                                buttonLayout = (LinearLayout) inflater.inflate(R.layout.ins_but_xcv_single, null);
                                break;
                        }
                    } else {
                        // A single button in other in-app types gets 92% of dim[0], for example
                        // 920px when dim[0] is 1000.
                        buttonWidth = (int) ((92 * dimensions[0]) / 100.0f);
                        buttonLayout = (LinearLayout) inflater.inflate(R.layout.ins_but_xcv_single, null);
                    }
                    break;
                case 1:
                    isHorizontal = true;
                    buttonWidth = (int) ((92 * dimensions[0]) / 100.0f);
                    buttonLayout = (LinearLayout) inflater.inflate(R.layout.ins_but_xcv_stacked, null);
                    break;
                case 2:
                    isHorizontal = true;
                    // Adjacent buttons get 44% of dim[0] each, so two of them fit side by side
                    // with their margins.
                    buttonWidth = (int) ((44 * dimensions[0]) / 100.0f);
                    buttonLayout = (LinearLayout) inflater.inflate(R.layout.ins_but_xcv_adjacent, null);
                    break;
            }
            if (buttonLayout == null) {
                return;
            }

            for (InAppProperties.InAppButton b : inAppInfos.getButtons()) {
                int buttonIndex = 0;
                // Positions 2 and 4, and every button in types 0 and 2, map to child 1 and the
                // rest to child 0. Buttons mapped to the same child overwrite each other's
                // settings.
                if (b.getPosition() == 2 || b.getPosition() == 4 || type == 2 || type == 0)
                    buttonIndex = 1;

                float buttonTextSize = (dimensions[2] * b.getTextSize()) / 100.0f;
                final Button insiderButton = (Button) buttonLayout.getChildAt(buttonIndex);
                insiderButton.setText(b.getButtonText());
                insiderButton.setTextColor(Color.parseColor(b.getTextColor()));
                // A zero or negative computed size keeps the text size from the layout file.
                if (buttonTextSize > 0.0f)
                    insiderButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);

                // The button's data is stored as view tags so the click listener, which only
                // receives the view, can read it back.
                insiderButton.setTag(R.id.button_position, b.getPosition());
                insiderButton.setTag(R.id.action, b.getAction());
                insiderButton.setTag(R.id.action_helper, b.getActionHelper());
                insiderButton.setTag(R.id.button_event, b.getButtonEvent());
                insiderButton.setTag(R.id.button_attribute, b.getAttributes());

                insiderButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // The callback fires at once, while event tagging and user attributes run
                        // 800ms later on the view's handler.
                        v.getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                String buttonEvent = (String) v.getTag(R.id.button_event);
                                if (buttonEvent != null && buttonEvent.length() > 0) {
                                    Insider.Instance.tagEvent(activity, (String) v.getTag(R.id.button_event));
                                }
                                Object buttonAttr = v.getTag(R.id.button_attribute);
                                if (buttonAttr != null) {
                                    // The stored attributes are cast to a raw HashMap and passed
                                    // on as they are.
                                    Insider.Instance.setUserAttributes((HashMap) buttonAttr);
                                }
                            }
                        }, 800);
                        callback.onUrlClicked((int) v.getTag(R.id.button_position), (int) v.getTag(R.id.action), (String) v.getTag(R.id.action_helper));
                    }
                });

                // The corner radius is a percentage of dimensions[2], for example 500 with radius
                // 10 gives 50px.
                applyCornerBackground(dimensions[2], insiderButton, b.getBackgroundColor(), b.getBorderRadius());

                // Buttons placed inside the coupon or lead layout keep their layout params and get
                // only a pixel width.
                if ((inappType == 2 || inappType == 3)
                        && (type == 2 || type == 0)) {
                    insiderButton.setWidth(buttonWidth);
                } else {
                    LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
                    // In horizontal layouts a position 2 button has no top margin and a position 4
                    // button has no left margin. Other buttons get 4% on every side, except in
                    // inappType 2, where they get no margins.
                    if (isHorizontal && b.getPosition() == 2) {
                        buttonParams.setMargins(buttonMarginHorizontal, 0, buttonMarginHorizontal, buttonMarginHorizontal);
                    } else if (isHorizontal && b.getPosition() == 4) {
                        buttonParams.setMargins(0, buttonMarginHorizontal, buttonMarginHorizontal, buttonMarginHorizontal);
                    } else if (inappType != 2) {
                        buttonParams.setMargins(buttonMarginHorizontal, buttonMarginHorizontal, buttonMarginHorizontal, buttonMarginHorizontal);
                    }
                    insiderButton.setLayoutParams(buttonParams);
                }
            }

            ViewGroup.MarginLayoutParams lks;

            switch (inAppInfos.getInt("layoutStyle")) {
                // Layout style 4 puts the buttons in a RelativeLayout container and pins them to
                // its bottom. The RelativeLayout params exist only because addView runs first.
                case 4:
                    ((RelativeLayout) view.findViewById(R.id.buttonContainer)).addView(buttonLayout);
                    lks = (RelativeLayout.LayoutParams) buttonLayout.getLayoutParams();
                    ((RelativeLayout.LayoutParams) lks).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    break;
                default:
                    if ((inappType == 2 || inappType == 3) && type == 1) {
                        ((LinearLayout) view.findViewById(R.id.contentLayout)).addView(buttonLayout);
                        lks = (LinearLayout.LayoutParams) buttonLayout.getLayoutParams();
                        // The top gap is doubled for coupons (inappType 3), for example 80px
                        // instead of 40px when dim[0] is 1000. The row spans the full dim[0].
                        lks.topMargin = inappType == 3 ? buttonMarginHorizontal * 2 : buttonMarginHorizontal;
                        lks.height = buttonHeight;
                        lks.width = dimensions[0];
                    } else {
                        // For types 0 and 2 the buttons already sit in the coupon or lead layout,
                        // so nothing is added here.
                        if (type != 2 && type != 0) {
                            ((LinearLayout) view.findViewById(R.id.parentOfInapp)).addView(buttonLayout);
                        }
                        // Returning here skips setLayoutParams, so a layout added to the parent
                        // keeps the default params that addView gave it.
                        return;
                    }
                    break;
            }
            // The margins and rule above changed the params object in place. Setting it again
            // makes the layout take them up.
            buttonLayout.setLayoutParams(lks);
        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }
    }

    /**
     * Removes the terms and conditions view from the activity's decor view.
     */
    public static boolean removeTermsView(Activity act) {
        if (act != null) {
            // The terms view is searched for from the decor view, so it is found wherever it sits
            // in the window's hierarchy.
            ViewGroup rootView = (ViewGroup) act.getWindow().getDecorView();
            if (rootView != null) {
                FrameLayout termsView = rootView.findViewById(R.id.termsViewLayout);
                if (termsView != null) {
                    // Returns true once the terms view is found and removeView is called. It
                    // returns false for a null activity or when no view with that id exists.
                    rootView.removeView(termsView);
                    return true;
                }
            }
        }
        return false;
    }
}
