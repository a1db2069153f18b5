/*
 * Builds a modal dialog from one inflated layout whose header, content area, footer buttons and
 * close button are set up from a builder object. Construction does all the work at once: the
 * layout is inflated, subclasses add the header and custom content through abstract hooks, the
 * builder's values are pushed onto the views, and the window is sized to fill the screen. The
 * builder holds texts, colors, visibility flags and a button listener, and writes part of that
 * state to a Parcel. Clicks and cancellation reach the builder's listener first, then the dialog
 * dismisses or a caller's cancel listener runs; refresh re-applies changed builder values to the
 * existing views.
 */
package melnevex.libv3.ui.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import java.io.Serializable;

import melnevex.lib.utils.LanguageSettingManager;
import melnevex.libv3.R.BoolIds;
import melnevex.libv3.R.ColorIds;
import melnevex.libv3.R.LayoutIds;
import melnevex.libv3.R.StyleIds;
import melnevex.libv3.R.ViewIds;
import melnevex.libv3.utilities.ColorUtils;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

/**
 * Subclasses supply the header and custom content; T ties a concrete dialog to the builder type
 * that creates it through createDialog.
 */
public abstract class BaseModernDialog<T extends BaseModernDialog> extends Dialog {
    /**
     * Callbacks for the three footer actions. Each receives this dialog, and the dialog dismisses
     * itself after a positive, neutral or close click. Extending Serializable means
     * implementations must be Serializable types.
     */
    public interface ButtonListener extends Serializable {
        void onNeutralClick(Dialog dialog);

        void onPositiveClick(Dialog dialog);

        /**
         * Called on a close-button click and on any cancel (back key or touch outside), so one
         * handler covers every way of closing without choosing an action.
         */
        void onCancelClick(Dialog dialog);
    }

    private static final String TAG = "BaseModernDialog";

    public static String CALLBACK_KEY = "CALLBACK";

    /**
     * Holds the views inflated by inflateContent; it is emptied before that inflation so only
     * those views appear.
     */
    protected LinearLayout contentLayout;
    protected LinearLayout wrapperLayout;
    /**
     * Parent passed to buildHeader and bindCustomContent; its size is set to wrap content when the
     * header is shown.
     */
    protected ViewGroup contentContainer;
    protected TextView positiveButton;
    protected TextView neutralButton;
    protected View footerView;
    protected TextView messageView;
    protected TextView detailView;
    protected TextView hintView;
    protected ImageView closeButton;
    protected ViewGroup detailContainer;

    /**
     * Source of every text, color and flag that applyBuilder reads; refresh reads it again, so
     * changing its values and calling refresh updates the views.
     */
    protected BaseBuilder builder;
    /**
     * The LinearLayout created in createContentView that holds the inflated dialog layout; every
     * view lookup starts here.
     */
    protected View rootView;
    protected LanguageSettingManager helper = new LanguageSettingManager();
    /**
     * Caller's own cancel listener, run after the builder listener's onCancelClick so both are
     * notified.
     */
    private OnCancelListener cancelListener;

    protected static String BUILDER_KEY = "BUILDER";

    /**
     * Mutable settings read by the dialog at construction and on refresh. Subclasses implement
     * createDialog to build their dialog from these values.
     */
    public static abstract class BaseBuilder<T extends BaseModernDialog> implements Parcelable {

        private Integer buttonColor;
        private String positiveText;
        private String neutralText;
        private String message;
        private String detail;
        private boolean positiveEnabled = true;
        private boolean neutralEnabled = true;
        private ButtonListener listener;
        private boolean headerVisible = true;
        private boolean dismissible = true;
        /**
         * Defaults to false, so the positive button stays hidden unless setPositiveVisible(true)
         * is called.
         */
        private Boolean positiveVisible = false;
        /**
         * Nullable Booleans let a Parcel carry an unset state: applyBuilder leaves the layout's
         * own visibility in place when one of these is null.
         */
        private Boolean closeVisible = true;
        private Boolean footerVisible = true;

        protected BaseBuilder() {
        }


        public Integer getButtonColor() {
            return buttonColor;
        }

        public String getPositiveText() {
            return positiveText;
        }

        public boolean isPositiveEnabled() {
            return positiveEnabled;
        }

        public boolean isNeutralEnabled() {
            return neutralEnabled;
        }

        public String getNeutralText() {
            return neutralText;
        }

        public ButtonListener getListener() {
            return listener;
        }

        public String getDetail() {
            return detail;
        }

        public String getMessage() {
            return message;
        }

        public boolean isHeaderVisible() {
            return headerVisible;
        }

        public Boolean getPositiveVisible() {
            return positiveVisible;
        }

        public Boolean getCloseVisible() {
            return closeVisible;
        }

        public Boolean getFooterVisible() {
            return footerVisible;
        }

        public boolean isDismissible() {
            return dismissible;
        }

        public void setHeaderVisible(boolean headerVisible) {
            this.headerVisible = headerVisible;
        }

        public void setButtonColor(int buttonColor) {
            this.buttonColor = buttonColor;
        }

        public void setPositiveText(String positiveText) {
            this.positiveText = positiveText;
        }

        public void setPositiveEnabled(boolean positiveEnabled) {
            this.positiveEnabled = positiveEnabled;
        }

        public void setNeutralEnabled(boolean neutralEnabled) {
            this.neutralEnabled = neutralEnabled;
        }


        public void setNeutralText(String neutralText) {
            this.neutralText = neutralText;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public void setListener(ButtonListener listener) {
            this.listener = listener;
        }

        public void setPositiveVisible(boolean positiveVisible) {
            this.positiveVisible = positiveVisible;
        }

        public void setCloseVisible(boolean closeVisible) {
            this.closeVisible = closeVisible;
        }

        /**
         * @param footerVisible - Use this parameter to show/hide footer.
         */
        public void setFooterVisible(boolean footerVisible) {
            this.footerVisible = footerVisible;
        }

        public void setDismissible(boolean dismissible) {
            this.dismissible = dismissible;
        }

        /**
         * Returns the concrete dialog, normally passing this builder to a BaseModernDialog
         * constructor.
         */
        public abstract T createDialog(Context context);

        /**
         * @param detail - HTML text shown in the detail view; an empty string hides the detail area.
         */
        public void setDetail(String detail) {
            this.detail = detail;
        }

        /**
         * Reads fields in exactly the order writeToParcel wrote them; reordering either side
         * shifts every later value. The listener, headerVisible and dismissible are not read, so
         * they keep their field initializer values: null, true and true.
         */
        protected BaseBuilder(Parcel in) {
            byte footerVisibleByte = in.readByte();
            // Decodes the three-state byte: 0 gives null, 1 gives true, and 2 (or any other value)
            // gives false.
            footerVisible = footerVisibleByte == 0 ? null : footerVisibleByte == 1;
            byte positiveVisibleByte = in.readByte();
            positiveVisible = positiveVisibleByte == 0 ? null : positiveVisibleByte == 1;
            byte closeVisibleByte = in.readByte();
            closeVisible = closeVisibleByte == 0 ? null : closeVisibleByte == 1;
            // A leading flag byte records whether a color follows, so a null color costs one byte
            // and no int is read.
            if (in.readByte() == 0) {
                buttonColor = null;
            } else {
                buttonColor = in.readInt();
            }
            positiveText = in.readString();
            neutralText = in.readString();
            message = in.readString();
            detail = in.readString();
            this.positiveEnabled = in.readByte() != 0;
            this.neutralEnabled = in.readByte() != 0;
        }

        /**
         * Recreates a builder whose createDialog returns null, so a restored builder only carries
         * values and cannot build a dialog itself.
         */
        public static final Creator<BaseBuilder> CREATOR = new Creator<BaseBuilder>() {
            @Override
            public BaseBuilder createFromParcel(Parcel in) {
                return new BaseBuilder(in) {
                    @Override
                    public BaseModernDialog createDialog(Context context) {
                        return null;
                    }
                };
            }

            @Override
            public BaseBuilder[] newArray(int size) {
                return new BaseBuilder[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Nullable Booleans are packed as 0 for null, 1 for true and 2 for false; for example
            // footerVisible = false writes 2, which the Parcel constructor reads back as false.
            dest.writeByte((byte) (footerVisible == null ? 0 : footerVisible ? 1 : 2));
            dest.writeByte((byte) (positiveVisible == null ? 0 : positiveVisible ? 1 : 2));
            dest.writeByte((byte) (closeVisible == null ? 0 : closeVisible ? 1 : 2));
            // Presence byte 1 followed by the int, or byte 0 alone when no color is set.
            if (buttonColor == null) {
                dest.writeByte((byte) 0);
            } else {
                dest.writeByte((byte) 1);
                dest.writeInt(buttonColor);
            }
            dest.writeString(positiveText);
            dest.writeString(neutralText);
            dest.writeString(message);
            dest.writeString(detail);
            dest.writeByte((byte) (this.positiveEnabled ? 1 : 0));     //if positiveEnabled == true, byte == 1
            dest.writeByte((byte) (this.neutralEnabled ? 1 : 0));     //if neutralEnabled == true, byte == 1
        }
    }

    /**
     * Parses simple HTML into styled text, so message and detail strings may carry tags such as
     * bold; API 24 and later use the legacy parsing mode explicitly, older releases the
     * single-argument form.
     */
    protected static Spanned toSpanned(String text) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(text);
        }
    }

    /**
     * Shrinks the wrapper to its content after the window is set to full size, so the dialog body
     * stays its natural size inside a full-screen window. It assumes the wrapper already has
     * layout params, which inflation into a parent provides.
     */
    private void wrapContent() {
        wrapperLayout.getLayoutParams().width = WRAP_CONTENT;
        wrapperLayout.getLayoutParams().height = WRAP_CONTENT;
        wrapperLayout.requestLayout();
        wrapperLayout.invalidate();
    }

    private void fillWindow() {
        setWindowSize(MATCH_PARENT, MATCH_PARENT);
    }

    /**
     * Uses the library's dialog theme. Construction builds the whole view tree through overridable
     * methods, so subclass overrides such as buildHeader run before the subclass's own fields are
     * initialized and must not rely on them.
     */
    public BaseModernDialog(@NonNull Context context, BaseBuilder<T> builder) {
        super(context, StyleIds.ModernDialog);
        this.builder = builder;
        initView(context);
    }

    protected BaseModernDialog(@NonNull Context context, int themeResId, BaseBuilder<T> builder) {
        super(context, themeResId);
        this.builder = builder;
        initView(context);
    }

    /**
     * The cancel listener is passed to the superclass and also stored, because initView replaces
     * the dialog's cancel listener with one that calls this stored copy.
     */
    protected BaseModernDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener, BaseBuilder<T> builder) {
        super(context, cancelable, cancelListener);
        this.builder = builder;
        this.cancelListener = cancelListener;
        initView(context);
    }

    private void initView(Context context) {
        // The content view is built before the title feature is requested, but both happen before
        // setContentView, which Dialog requires for requestWindowFeature.
        View dialogView = createContentView(LayoutInflater.from(context));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(dialogView);
    }

    /**
     * Installs the same cancel chaining as createContentView; refreshDelayed uses it to restore
     * that chaining after the dialog is shown.
     */
    private void bindCancelListener() {
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (builder.getListener() != null) {
                    builder.getListener().onCancelClick(BaseModernDialog.this);
                }
                if (cancelListener != null) {
                    cancelListener.onCancel(dialog);
                }
            }
        });
    }

    /**
     * Only values the builder holds are applied: a null text, color or visibility leaves the view
     * as the layout or an earlier call left it.
     */
    private void applyBuilder() {
        // The positive button's enabled state is applied whether or not a button color is set.
        if (builder.getButtonColor() != null) {
            // A custom color replaces the positive button's background with a flat color, and the
            // text color is picked by ColorUtils for contrast against it.
            positiveButton.setBackgroundColor(builder.getButtonColor());
            positiveButton.setTextColor(ColorUtils.contrastingTextColor(builder.getButtonColor()));
        }
        if (builder.isPositiveEnabled()) {
            positiveButton.setEnabled(true);
        } else {
            positiveButton.setEnabled(false);
        }
        if (builder.isNeutralEnabled()) {
            neutralButton.setEnabled(true);
        } else {
            neutralButton.setEnabled(false);
        }

        if (builder.getPositiveText() != null) positiveButton.setText(builder.getPositiveText());
        if (builder.getNeutralText() != null) neutralButton.setText(builder.getNeutralText());
        // A disabled button gets no click listener here, so it keeps any listener attached
        // earlier.
        if (builder.isPositiveEnabled()) {
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (builder.getListener() != null) {
                        builder.getListener().onPositiveClick(BaseModernDialog.this);
                    }
                    dismiss();
                }
            });
        }
        // Replaces the dismiss-only listener set in createContentView so the builder listener
        // hears about close clicks; dismiss does not fire the cancel listener, so onCancelClick
        // runs only once.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (builder.getListener() != null) {
                    builder.getListener().onCancelClick(BaseModernDialog.this);
                }
                dismiss();
            }
        });
        if (builder.isNeutralEnabled()) {
            neutralButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (builder.getListener() != null) {
                        builder.getListener().onNeutralClick(BaseModernDialog.this);
                    }
                    dismiss();
                }
            });
        }
        // Three cases: null leaves the detail area untouched, an empty string hides it, and text
        // such as "<i>note</i>" shows the area with italic text.
        if (builder.getDetail() != null) {
            if (!TextUtils.isEmpty(builder.getDetail())) {
                detailContainer.setVisibility(View.VISIBLE);
                detailView.setText(toSpanned(builder.getDetail()));
            } else {
                detailContainer.setVisibility(View.GONE);
            }
        }
        if (builder.getMessage() != null) {
            messageView.setText(toSpanned(builder.getMessage()));
        }
        if (builder.getPositiveVisible() != null) {
            positiveButton.setVisibility(builder.getPositiveVisible() ? View.VISIBLE : View.GONE);
        }
        if (builder.getCloseVisible() != null) {
            // A hidden close button becomes INVISIBLE rather than GONE, so it still takes up its
            // space in the header.
            closeButton.setVisibility(builder.getCloseVisible() ? View.VISIBLE : View.INVISIBLE);
        }
        if (builder.getFooterVisible() != null) {
            footerView.setVisibility(builder.getFooterVisible() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Order matters: content is inflated before its views are looked up in bindViews, and sizing
     * runs after the header and content exist. Only the neutral button takes the accent style
     * here; the positive button is styled from the builder in applyBuilder.
     */
    private void setupLayout() {
        buildHeader(contentContainer);
        inflateContent(contentLayout);
        adjustContentSize();
        bindViews(contentLayout);
        bindCustomContent(contentContainer);

        StateListDrawable buttonBackground = createButtonBackground();

        int buttonTextColor = ColorUtils.contrastingTextColor(getAccentColor());
        applyButtonStyle(buttonBackground, getAccentColor(), buttonTextColor);
    }


    private void setWindowSize(int width, int height) {
        if (getWindow() != null) {
            getWindow().setLayout(width, height);
        }
    }

    protected abstract View buildHeader(ViewGroup header);

    /**
     * Shows or hides the header and its divider from the builder flag, then sets both content
     * areas to wrap their content so a short message does not stretch the dialog.
     */
    protected void adjustContentSize() {
        if (builder.isHeaderVisible()) {
            rootView.findViewById(ViewIds.header_layout).setVisibility(View.VISIBLE);
            rootView.findViewById(ViewIds.header_divider).setVisibility(View.VISIBLE);

            if (contentContainer != null) {
                ViewGroup.LayoutParams params = contentContainer.getLayoutParams();
                if (params != null) {
                    params.width = WRAP_CONTENT;
                    params.height = WRAP_CONTENT;
                    contentContainer.setLayoutParams(params);
                } else {
                    LinearLayout.LayoutParams outParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
                    contentContainer.setLayoutParams(outParams);
                }
            }
        } else {
            rootView.findViewById(ViewIds.header_layout).setVisibility(View.GONE);
            rootView.findViewById(ViewIds.header_divider).setVisibility(View.GONE);
        }


        //set size contentLayout
        if (contentLayout != null) {
            // When params exist they are changed in place and a new layout pass is requested;
            // otherwise fresh wrap-content LinearLayout params are attached.
            ViewGroup.LayoutParams params2 = contentLayout.getLayoutParams();
            if (params2 != null) {
                params2.width = WRAP_CONTENT;
                params2.height = WRAP_CONTENT;
                contentContainer.requestLayout();
                contentContainer.invalidate();
            } else {
                LinearLayout.LayoutParams outParams2 = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
                contentLayout.setLayoutParams(outParams2);
                contentLayout.requestLayout();
                contentLayout.invalidate();
            }
        }


    }

    /**
     * Builds a two-state background from the accent color: a darkened shade while pressed, the
     * plain accent otherwise.
     */
    protected StateListDrawable createButtonBackground() {
        int corner = dpToPx(10);
        //  Normal button background
        GradientDrawable drawableNormal = new GradientDrawable();
        drawableNormal.setColor(getAccentColor());
        // Radii come in x,y pairs for top-left, top-right, bottom-right and bottom-left, so only
        // the bottom corners are rounded; at density 2.0 the 10 dp radius is 20 px.
        drawableNormal.setCornerRadii(new float[]{0, 0, 0, 0, corner, corner, corner, corner});

        // Pressed button background
        GradientDrawable drawablePressed = new GradientDrawable();
        drawablePressed.setColor(ColorUtils.darken(getAccentColor()));
        drawablePressed.setCornerRadii(new float[]{0, 0, 0, 0, corner, corner, corner, corner});

        StateListDrawable states = new StateListDrawable();
        // The pressed state is added first because a StateListDrawable uses the first matching
        // entry, and the empty state set added next matches every state.
        states.addState(new int[]{android.R.attr.state_pressed}, drawablePressed);
        states.addState(new int[]{}, drawableNormal);

        return states;
    }

    protected int getAccentColor() {
        return ContextCompat.getColor(getContext(), ColorIds.accent);
    }

    /**
     * Only the neutral button is restyled; buttonColor is accepted but the background already
     * carries the accent color. setBackground is used from API 16, setBackgroundDrawable before
     * it.
     */
    protected void applyButtonStyle(StateListDrawable background, int buttonColor, int buttonTextColor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            neutralButton.setBackground(background);
        } else {
            neutralButton.setBackgroundDrawable(background);
        }

        neutralButton.setTextColor(buttonTextColor);
    }

    /**
     * Attaches the default message layout to the given parent; subclasses may override to inflate
     * a different content layout.
     */
    protected View inflateContent(ViewGroup parent) {
        return LayoutInflater.from(getContext())
                .inflate(LayoutIds.dialog_modern_content, parent, true);
    }

    protected abstract void bindCustomContent(View contentLayout);

    /**
     * Lookups use the content layout, so these fields stay null if an overriding inflateContent
     * lacks these ids.
     */
    protected void bindViews(View contentLayout) {
        // Message
        messageView = (TextView) contentLayout.findViewById(ViewIds.message_text);
        detailView = (TextView) contentLayout.findViewById(ViewIds.detail_text);
        hintView = (TextView) contentLayout.findViewById(ViewIds.hint_text);
        detailContainer = contentLayout.findViewById(ViewIds.detail_layout);
    }

    /**
     * Re-runs sizing, view binding and builder application without rebuilding the header or
     * content, so call it after changing builder values on a dialog that already exists.
     */
    public void refresh() {
        adjustContentSize();
        bindViews(contentLayout);
        bindCustomContent(contentContainer);
        applyBuilder();
    }

    /**
     * Converts density-independent pixels to pixels and truncates; for example 10 dp at density
     * 1.5 gives 15.
     */
    protected int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getContext().getResources().getDisplayMetrics());
    }

    /**
     * Reads a boolean resource, whose value can differ per device configuration through resource
     * qualifiers.
     */
    protected boolean isWideScreen() {
        return getContext().getResources().getBoolean(BoolIds.is_wide_screen);
    }

    protected boolean isCompactLayout() {
        return getContext().getResources().getBoolean(BoolIds.is_compact_layout);
    }

    /**
     * Builds the full view tree and returns it for setContentView; it runs inside the constructor,
     * so every view field is set before any public method can be called.
     */
    protected View createContentView(LayoutInflater layoutInflater) {
        // When the saved locale's display name differs from the current configuration's, the saved
        // locale is applied first so inflated strings use that language.
        if (!helper.getLocale(getContext()).getDisplayName().equalsIgnoreCase(getContext().getResources().getConfiguration().locale.getDisplayName()))
            helper.setLocale(getContext(), helper.getLocale(getContext()));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
        // With a non-null parent, inflate attaches the layout to that new LinearLayout and returns
        // the parent, so rootView is the wrapper rather than the layout's own root.
        rootView = layoutInflater.inflate(LayoutIds.dialog_modern, new LinearLayout(getContext()));
        rootView.setLayoutParams(params);
        wrapperLayout = rootView.findViewById(ViewIds.wrapper_layout);
        contentLayout = rootView.findViewById(ViewIds.content_layout);
        // Clears any children the layout itself declares, so only views added by inflateContent
        // end up in the content area.
        contentLayout.removeAllViews();
        contentContainer = rootView.findViewById(ViewIds.content_container);
        footerView = rootView.findViewById(ViewIds.footer_layout);
        // Forced visible here; applyBuilder may then hide it from the builder's footer flag.
        footerView.setVisibility(View.VISIBLE);
        neutralButton = rootView.findViewById(ViewIds.neutral_button);
        positiveButton = rootView.findViewById(ViewIds.positive_button);
        closeButton = rootView.findViewById(ViewIds.close_button);

        // Temporary dismiss-only handler; applyBuilder a few lines later replaces it with one that
        // also calls the builder listener.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Setup comes before applyBuilder because applyBuilder writes to the message and detail
        // views that bindViews finds.
        setupLayout();
        applyBuilder();
        wrapContent();
        fillWindow();
        // Cancellation reports to the builder listener first, then to the caller's listener.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (builder != null) {
                    if (builder.getListener() != null) {
                        builder.getListener().onCancelClick(BaseModernDialog.this);
                    }
                }
                if (cancelListener != null) {
                    cancelListener.onCancel(dialog);
                }
            }
        });
        return rootView;
    }

    /**
     * Does nothing unless the dialog is showing. After 500 ms on the calling thread's looper it
     * restores the cancel chaining and re-applies the wrap-content body and full-screen window;
     * builder values are not re-applied.
     */
    public void refreshDelayed() {
        if (isShowing()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    bindCancelListener();
                    wrapContent();
                    fillWindow();
                    rootView.requestLayout();
                    rootView.invalidate();
                }
            }, 500);
        }
    }

    /**
     * Sets the full-screen window size again after showing, on the window that show has just
     * displayed.
     */
    @Override
    public void show() {
        super.show();
        fillWindow();
    }
}
