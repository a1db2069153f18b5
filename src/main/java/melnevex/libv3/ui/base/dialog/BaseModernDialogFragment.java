/*
 * Base class for dialogs built from one shared layout: a header with title, message and footer, a
 * content area the subclass fills, a button bar with negative and positive buttons, and a close
 * button. All settings live in a Parcelable BaseBuilder, which onCreate reads from the fragment
 * arguments. onCreateView inflates the layout, caches its views and lets the subclass build its
 * content through initViews; applyBuilderState then copies the builder into those views. The
 * public setters only change the builder, so a change made after creation appears once updateViews
 * runs. Button, close and cancel events go to the builder's Callback before the dialog is
 * dismissed, and a configuration change triggers a delayed relayout.
 */
package melnevex.libv3.ui.base.dialog;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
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
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.io.Serializable;
import java.util.Observable;

import melnevex.lib.analytic.BaseAnalyticsFragment;
import melnevex.lib.utils.LanguageSettingManager;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.utilities.ColorUtils;

@SuppressWarnings({"ConstantConditions", "deprecation"})
public abstract class BaseModernDialogFragment extends BaseAnalyticsFragment {

    public static String CALLBACK_KEY = "CALLBACK";
    private static final String TAG = "BaseModernDialog";
    protected TextView messageView;
    protected TextView footerView;
    protected TextView titleView;
    protected TextView negativeButton;
    protected TextView positiveButton;
    protected ViewGroup contentContainer;
    protected ViewGroup messageContainer;
    protected ImageView closeButton;
    protected View rootView;
    // Shared configuration: the setters below write to it and applyBuilderState reads it. It stays
    // null unless the arguments carry one, and most methods use it without a null check.
    protected BaseBuilder builder;
    protected View divider;
    protected LinearLayout customContainer;
    protected LinearLayout windowContainer;
    protected LinearLayout buttonBar;
    protected LanguageSettingManager localeSettings = new LanguageSettingManager();

    // Title and message pass through this, so they are read as HTML: markup such as bold tags
    // renders, and a literal less-than sign must be escaped. API 24 and up takes the mode flag;
    // older releases only have the one-argument form.
    @SuppressWarnings("deprecation") public static Spanned toSpanned(String message) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(message);
        }
    }

    // onCreate looks up the builder in the arguments under this key, so whoever creates the
    // fragment must put it there before the fragment is added.
    protected static String BUILDER_KEY = "BUILDER";

    // Shrinks the inner window container to its content while setFullScreenSize stretches the
    // dialog window itself. onCreateView and relayoutDelayed apply the two together.
    private void wrapContentSize() {
        windowContainer.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        windowContainer.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        windowContainer.requestLayout();
        windowContainer.invalidate();
    }

    private void setFullScreenSize() {
        setWindowLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }

    // A back press or a touch outside reports onCancel through the callback. The listener can only
    // be attached once a dialog exists, so this does nothing before that; onResume and
    // relayoutDelayed attach it again.
    private void setCancelListener() {
        if (getDialog() != null) {
            getDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (builder.getCallback() != null) {
                        builder.getCallback().onCancel(BaseModernDialogFragment.this);
                    }
                }
            });
        }
    }

    @Override
    protected void onRootLayoutCreated() {
    }

    // A null builder field means the layout default is kept. The exception is an empty message,
    // which hides the message container. Positive enablement is applied whether or not a
    // background color is set.
    private void applyBuilderState() {
        if (builder.getBackgroundColor() != null) {
            positiveButton.setBackgroundColor(builder.getBackgroundColor());
        }
        // A disabled button ignores taps, so no callback fires for it.
        if (builder.isPositiveEnabled()) {
            positiveButton.setEnabled(true);
        } else {
            positiveButton.setEnabled(false);
        }
        if (builder.isNegativeEnabled()) {
            negativeButton.setEnabled(true);
        } else {
            negativeButton.setEnabled(false);
        }

        if (builder.getPositiveText() != null) {
            positiveButton.setText(builder.getPositiveText());
        }

        if (builder.getNegativeText() != null) {
            negativeButton.setText(builder.getNegativeText());
        }

        // Listeners are attached only to enabled buttons. Each one notifies the callback first and
        // then dismisses.
        if (builder.isPositiveEnabled()) {
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (builder.getCallback() != null) {
                        builder.getCallback().onPositiveClick(BaseModernDialogFragment.this);
                    }
                    dismiss();
                }
            });
        }

        // Replaces the plain dismiss listener set in onCreateView, so the close button also
        // reports onCancel to the callback.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (builder.getCallback() != null) {
                    builder.getCallback().onCancel(BaseModernDialogFragment.this);
                }
                dismiss();
            }
        });

        if (builder.isNegativeEnabled()) {
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (builder.getCallback() != null) {
                        builder.getCallback().onNegativeClick(BaseModernDialogFragment.this);
                    }
                    dismiss();
                }
            });
        }

        //auto handle message & titleView
        if (builder.getMessage() != null) {
            if (!TextUtils.isEmpty(builder.getMessage())) {
                messageContainer.setVisibility(View.VISIBLE);
                messageView.setText(toSpanned(builder.getMessage()));
            } else {
                messageContainer.setVisibility(View.GONE);
            }
        }

        if (builder.getTitle() != null) {
            titleView.setText(toSpanned(builder.getTitle()));
        }
        if (builder.getTitleColor() != null) {
            titleView.setTextColor(builder.getTitleColor());
        }

        // positiveVisible defaults to false in BaseBuilder, so with a fresh builder the positive
        // button is GONE until setPositiveVisible(true) is called.
        if (builder.getPositiveVisible() != null) {
            positiveButton.setVisibility(builder.getPositiveVisible() ? View.VISIBLE : View.GONE);
        }
        if (builder.getCloseVisible() != null) {
            // The close button becomes INVISIBLE rather than GONE, so it keeps its space in the
            // layout.
            closeButton.setVisibility(builder.getCloseVisible() ? View.VISIBLE : View.INVISIBLE);
        }
        if (builder.getDividerVisible() != null) {
            divider.setVisibility(builder.getDividerVisible() ? View.VISIBLE : View.GONE);
        }
        // headerVisible shows or hides the whole header in customContainer, title and message
        // included.
        customContainer.setVisibility(builder.isHeaderVisible() ? View.VISIBLE : View.GONE);
        if (builder.isButtonBarVisible()) {
            buttonBar.setVisibility(View.VISIBLE);
        } else {
            buttonBar.setVisibility(View.GONE);
        }

    }

    // Order matters here. The subclass content goes into contentContainer first. The header layout
    // is then inflated into customContainer, and bindViews looks up title, message and footer
    // inside it, so those fields exist before applyBuilderState uses them without null checks.
    // bindContentViews receives the container, not the view that createContentView returns.
    private void initViews() {
        createContentView(contentContainer);
        inflateCustomView(customContainer);
        bindViews(customContainer);
        bindContentViews(contentContainer);
        adjustLayoutSize();
        // The button style uses the accent color for the background and a text color that
        // ColorUtils picks to contrast with it.
        setButtonStyle(createButtonBackground(), getAccentColor(), ColorUtils.contrastingTextColor(getAccentColor()));
    }

    // Does nothing when there is no dialog or window yet, which is why onStart applies the
    // full-screen size again.
    private void setWindowLayout(int width, int height) {
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setLayout(width, height);
        }
    }

    protected void setDividerVisible(boolean visible) {
        builder.setDividerVisible(visible);
    }

    // Scales by the display density and truncates. At a density of 2.75, for example, 10 dp gives
    // 27.5, which is returned as 27.
    protected int dpToPx(int dp) {
        Resources r = getContext().getResources();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    }

    // Subclasses add their content to the given container. initViews calls this before the header
    // is inflated.
    protected abstract View createContentView(ViewGroup contentContainer);

    protected abstract void bindContentViews(View contentView);

    // With wrapContent, which is the builder default, the two spacers are shown and
    // contentContainer wraps its content; otherwise the spacers are removed. The header container
    // is set to wrap_content in both cases, and gets new LinearLayout params when it has none yet.
    protected void adjustLayoutSize() {
        if (builder.isWrapContent()) {
            //wrap content
            rootView.findViewById(ResourceIds.ViewIds.wrapSpacerStart).setVisibility(View.VISIBLE);
            rootView.findViewById(ResourceIds.ViewIds.wrapSpacerEnd).setVisibility(View.VISIBLE);

            if (contentContainer != null) {
                ViewGroup.LayoutParams layoutParams = contentContainer.getLayoutParams();
                if (layoutParams != null) {
                    layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    contentContainer.setLayoutParams(layoutParams);
                } else {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    contentContainer.setLayoutParams(params);
                }
            }

        } else {
            rootView.findViewById(ResourceIds.ViewIds.wrapSpacerStart).setVisibility(View.GONE);
            rootView.findViewById(ResourceIds.ViewIds.wrapSpacerEnd).setVisibility(View.GONE);
        }

        //fixing custom view layout size to wrap_content always
        if (customContainer != null) {
            ViewGroup.LayoutParams layoutParams = customContainer.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                contentContainer.requestLayout();
                contentContainer.invalidate();
            } else {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                customContainer.setLayoutParams(params);
                customContainer.requestLayout();
                customContainer.invalidate();
            }
        }

    }

    // Both states use a 10 dp radius. The corner array holds x/y pairs clockwise from top-left, so
    // its last four values round the bottom corners. The pressed state must be added before the
    // empty state set, because StateListDrawable uses the first match and an empty set matches
    // every state.
    protected StateListDrawable createButtonBackground() {
        int dp10 = dpToPx(10);
        GradientDrawable normal = new GradientDrawable();
        normal.setColor(getAccentColor());
        normal.setCornerRadii(new float[]{0f, 0f, 0f, 0f, dp10, dp10, dp10, dp10}); // only the bottom corners are rounded

        GradientDrawable pressed = new GradientDrawable();
        pressed.setColor(ColorUtils.darken(getAccentColor()));
        pressed.setCornerRadii(new float[]{0f, 0f, 0f, 0f, dp10, dp10, dp10, dp10});

        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
        drawable.addState(new int[]{}, normal);
        return drawable;
    }

    // Resolved from the library's accent color resource each time this is called.
    protected int getAccentColor() {
        return ContextCompat.getColor(getContext(), ResourceIds.ColorIds.accentColor);
    }

    // With attachToRoot true, inflate returns the parent rather than the header's root view, which
    // is why initViews binds views from customContainer. Overrides must still supply the ids that
    // bindViews looks up whenever a title or message is set.
    protected View inflateCustomView(ViewGroup parent) {
        return LayoutInflater.from(getContext()).inflate(ResourceIds.LayoutIds.modernDialogHeader, parent, true);
    }

    // findViewById returns null for an id that is missing. The casts assume the header layout uses
    // TextView and ViewGroup for these ids.
    protected void bindViews(View v) {
        titleView = (TextView) v.findViewById(ResourceIds.ViewIds.titleText);
        messageView = (TextView) v.findViewById(ResourceIds.ViewIds.messageText);
        footerView = (TextView) v.findViewById(ResourceIds.ViewIds.footerText);
        messageContainer = (ViewGroup) v.findViewById(ResourceIds.ViewIds.messageContainer);
    }

    @Override
    public void update(Observable observable, Object o) {

    }

    // Call this after any fragment setter, since those only change the builder. It reapplies every
    // builder field, including fresh click listeners.
    public void updateViews() {
        applyBuilderState();
    }

    protected boolean isTabletLayout() {
        return getContext().getResources().getBoolean(ResourceIds.BoolIds.isTablet);
    }

    public boolean isDialogShowing() {
        return getDialog() != null && getDialog().isShowing();
    }

    protected boolean isLargeScreenLayout() {
        return getContext().getResources().getBoolean(ResourceIds.BoolIds.isLargeScreen);
    }

    // Runs only while the dialog is showing, and waits 500 ms before it reattaches the cancel
    // listener and reapplies both sizes. The Handler is bound to the calling thread's looper,
    // which is the main thread when the call comes from onConfigurationChanged.
    public void relayoutDelayed() {
        if (getDialog() != null && getDialog().isShowing()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setCancelListener();
                    wrapContentSize();
                    setFullScreenSize();
                    rootView.requestLayout();
                    rootView.invalidate();
                }
            }, 500);
        }
    }

    // Only stores the color; it reaches the positive button in applyBuilderState, which runs in
    // onCreateView and in updateViews.
    protected void setButtonColor(int color) {
        builder.setBackgroundColor(color);
    }

    public void setPositiveText(String text) {
        builder.setPositiveText(text);
    }

    public void setPositiveEnabled(boolean enable) {
        builder.setPositiveEnabled(enable);
    }

    public void setNegativeEnabled(boolean enable) {
        builder.setNegativeEnabled(enable);
    }

    public void setNegativeText(String text) {
        builder.setNegativeText(text);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        relayoutDelayed();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the builder stays null and the first builder access in onCreateView
        // fails, so arguments carrying the builder are required.
        if (getArguments() != null) {
            builder = getArguments().getParcelable(BUILDER_KEY);
        }
    }

    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Compares the saved locale with the current configuration's locale by display name, and
        // applies the saved one when they differ. This happens before anything in this method is
        // inflated.
        if (!localeSettings.getLocale(getContext()).getDisplayName().equalsIgnoreCase(getResources().getConfiguration().locale.getDisplayName())) {
            localeSettings.setLocale(getContext(), localeSettings.getLocale(getContext()));
        }

        ViewGroup.LayoutParams lParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Because a parent is passed, inflate attaches the layout to the new LinearLayout and
        // returns that wrapper. rootView is therefore the wrapper, which then gets match_parent
        // params.
        rootView = inflater.inflate(ResourceIds.LayoutIds.modernDialog, new LinearLayout(getContext()));
        rootView.setLayoutParams(lParams);

        buttonBar = (LinearLayout) rootView.findViewById(ResourceIds.ViewIds.buttonBar);
        windowContainer = (LinearLayout) rootView.findViewById(ResourceIds.ViewIds.windowContainer);
        customContainer = (LinearLayout) rootView.findViewById(ResourceIds.ViewIds.customContainer);
        // Clears whatever the layout puts in the header container, so inflateCustomView starts
        // with it empty.
        customContainer.removeAllViews();
        contentContainer = (ViewGroup) rootView.findViewById(ResourceIds.ViewIds.contentContainer);
        divider = rootView.findViewById(ResourceIds.ViewIds.divider);
        // Shown by default; the builder's dividerVisible can hide it when applyBuilderState runs.
        divider.setVisibility(View.VISIBLE);
        negativeButton = (TextView) rootView.findViewById(ResourceIds.ViewIds.negativeButton);
        positiveButton = (TextView) rootView.findViewById(ResourceIds.ViewIds.positiveButton);
        closeButton = (ImageView) rootView.findViewById(ResourceIds.ViewIds.closeButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // initViews must come first because it creates the header views that applyBuilderState
        // writes to. Sizing runs last so it works on the final view tree.
        initViews();
        applyBuilderState();
        wrapContentSize();
        setFullScreenSize();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Attached again on each resume, when a dialog is expected to exist.
        setCancelListener();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window size is applied again here, once the dialog window is present.
        setFullScreenSize();
    }

    public void setCallback(Callback callback) {
        builder.setCallback(callback);
    }

    public void setMessage(String message) {
        builder.setMessage(message);
    }

    public void setTitle(String title) {
        builder.setTitle(title);
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        // The style must be set before the dialog is created, or the frameless modern theme is not
        // used.
        setStyle(STYLE_NO_FRAME, ResourceIds.StyleIds.modernDialogStyle);
        return super.show(transaction, tag);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Same style step, then the fragment is added through its own commit instead of the base
        // show. Commit is asynchronous, so the dialog appears when the transaction runs.
        setStyle(STYLE_NO_FRAME, ResourceIds.StyleIds.modernDialogStyle);
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(this, tag);
        transaction.commit();
    }

    @Override
    protected String getScreenName() {
        return null;
    }

    // Styles only the negative button: it gets the state-list background, set with setBackground
    // on API 16 and up or the older setter below that, and the disableTextColor argument as its
    // text color.
    protected void setButtonStyle(StateListDrawable background, int textColor, int disableTextColor) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            negativeButton.setBackground(background);
        } else {
            negativeButton.setBackgroundDrawable(background);
        }
        negativeButton.setTextColor(disableTextColor);
    }

    public void setPositiveVisible(boolean isVisible) {
        builder.setPositiveVisible(isVisible);
    }

    public void setCloseVisible(boolean isVisible) {
        builder.setCloseVisible(isVisible);
    }

    // Each method receives the fragment that raised the event. onCancel covers the close button,
    // back press and outside touch.
    public interface Callback extends Serializable {
        void onPositiveClick(DialogFragment dialogFragment);

        void onNegativeClick(DialogFragment dialogFragment);

        void onCancel(DialogFragment dialogFragment);
    }

    // Holds every setting. Boxed Boolean and Integer fields use null to mean the layout default is
    // kept, while primitive fields are always applied. Subclasses implement create() to build
    // their own fragment type.
    public static abstract class BaseBuilder<T extends BaseModernDialogFragment> implements Parcelable {
        /**
         * Unparcelling gives an anonymous BaseBuilder whose create() returns null. The fragment
         * only reads and writes its fields.
         */
        public static final Parcelable.Creator<BaseBuilder> CREATOR = new Parcelable.Creator<BaseBuilder>() {
            public BaseBuilder createFromParcel(Parcel source) {
                return new BaseBuilder(source) {
                    @Override
                    public BaseModernDialogFragment create() {
                        return null;
                    }
                };
            }

            public BaseBuilder[] newArray(int size) {
                return new BaseBuilder[size];
            }
        };
        private String message;
        private String title;
        /**
         * Defaults: the divider and close button are shown, the positive button is hidden, both
         * buttons are enabled, content wraps, and the header and button bar are shown.
         */
        private Boolean dividerVisible = true;
        private String positiveText;
        private Boolean positiveVisible = false;
        private Boolean closeVisible = true;
        private Integer backgroundColor;
        private String negativeText;
        private boolean positiveEnabled = true;
        private boolean negativeEnabled = true;
        private Callback callback;
        private boolean wrapContent = true;
        private boolean buttonBarVisible = true;
        private boolean headerVisible = true;
        private Integer titleColor;

        protected BaseBuilder() {
        }

        public void setTitleColor(int titleColor) {
            this.titleColor = titleColor;
        }

        public Integer getTitleColor() {
            return titleColor;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public Integer getBackgroundColor() {
            return backgroundColor;
        }

        public String getPositiveText() {
            return positiveText;
        }

        public boolean isPositiveEnabled() {
            return positiveEnabled;
        }

        public boolean isNegativeEnabled() {
            return negativeEnabled;
        }

        public String getNegativeText() {
            return negativeText;
        }

        public Callback getCallback() {
            return callback;
        }

        public String getMessage() {
            return message;
        }

        public String getTitle() {
            return title;
        }

        public boolean isWrapContent() {
            return wrapContent;
        }

        public abstract T create();

        public Boolean getPositiveVisible() {
            return positiveVisible;
        }

        public Boolean getCloseVisible() {
            return closeVisible;
        }

        public Boolean getDividerVisible() {
            return dividerVisible;
        }

        public boolean isButtonBarVisible() {
            return buttonBarVisible;
        }

        public void setWrapContent(boolean wrapContent) {
            this.wrapContent = wrapContent;
        }

        public void setBackgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
        }

        public void setPositiveText(String positiveText) {
            this.positiveText = positiveText;
        }

        public void setPositiveEnabled(boolean positiveEnabled) {
            this.positiveEnabled = positiveEnabled;
        }

        public void setNegativeEnabled(boolean negativeEnabled) {
            this.negativeEnabled = negativeEnabled;
        }

        public void setNegativeText(String negativeText) {
            this.negativeText = negativeText;

        }

        public void setCallback(Callback callback) {
            this.callback = callback;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public void setPositiveVisible(boolean isVisible) {
            this.positiveVisible = isVisible;
        }

        public void setCloseVisible(boolean isVisible) {
            this.closeVisible = isVisible;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Three-state encoding for the nullable flags: 0 for null, 1 for true, 2 for false.
            // For example, dividerVisible false writes 2, and the constructor reads 2 as neither 0
            // nor 1, which gives false.
            dest.writeByte((byte) (dividerVisible == null ? 0 : dividerVisible ? 1 : 2));
            dest.writeByte((byte) (positiveVisible == null ? 0 : positiveVisible ? 1 : 2));
            dest.writeByte((byte) (closeVisible == null ? 0 : closeVisible ? 1 : 2));
            // A presence byte comes before the color so null can be told apart from any int color,
            // including 0.
            if (backgroundColor == null) {
                dest.writeByte((byte) 0);
            } else {
                dest.writeByte((byte) 1);
                dest.writeInt(backgroundColor);
            }
            // Only these fields are written; callback, wrapContent, buttonBarVisible, headerVisible and
            // titleColor are not. After a round trip they fall back to their field defaults.
            dest.writeString(this.positiveText);
            dest.writeString(this.negativeText);
            dest.writeString(this.title);
            dest.writeString(this.message);
            dest.writeByte(this.positiveEnabled ? (byte) 1 : (byte) 0);
            dest.writeByte(this.negativeEnabled ? (byte) 1 : (byte) 0);
        }

        public void setDividerVisible(boolean visible) {
            this.dividerVisible = visible;
        }

        public boolean isHeaderVisible() {
            return headerVisible;
        }

        public void setHeaderVisible(boolean headerVisible) {
            this.headerVisible = headerVisible;
        }

        /**
         * Alias for setCallback. Both write the same field, so the last call wins.
         */
        public void setDismissCallback(Callback callback) {
            setCallback(callback);
        }

        public void setButtonBarVisible(boolean buttonBarVisible) {
            this.buttonBarVisible = buttonBarVisible;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        /**
         * Must read in exactly the order writeToParcel writes, and any new field needs the same
         * position on both sides. The enabled flags treat any nonzero byte as true, and fields
         * that are not parcelled keep their initializer defaults.
         */
        protected BaseBuilder(Parcel in) {
            byte tmpDividerVisible = in.readByte();
            this.dividerVisible = tmpDividerVisible == 0 ? null : tmpDividerVisible == 1;
            byte tmpPositiveVisible = in.readByte();
            this.positiveVisible = tmpPositiveVisible == 0 ? null : tmpPositiveVisible == 1;
            byte tmpCloseVisible = in.readByte();
            this.closeVisible = tmpCloseVisible == 0 ? null : tmpCloseVisible == 1;
            if (in.readByte() == 0) {
                this.backgroundColor = null;
            } else {
                this.backgroundColor = in.readInt();
            }
            this.positiveText = in.readString();
            this.negativeText = in.readString();
            this.title = in.readString();
            this.message = in.readString();
            this.positiveEnabled = in.readByte() != 0;
            this.negativeEnabled = in.readByte() != 0;
        }
    }
}
