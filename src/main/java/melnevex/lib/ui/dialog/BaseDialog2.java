/*
 * Base for framed dialog fragments that place a subclass-supplied content fragment under a shared
 * header. The header has a title, an optional divider, a left button that dismisses and an
 * optional right button. Header settings live in a DialogOptions object chosen by the constructor
 * and adjusted through the setters. onCreateView reads them once while building the header, so
 * they must be set before the view is created. Every constructed instance joins the static
 * openDialogs list and leaves it in onDestroy, which lets dismissAll close every tracked dialog at
 * once. Both show overloads apply the theme from the options just before showing.
 */
package melnevex.lib.ui.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;

import melnevex.lib.AppResources;
import melnevex.lib.analytic.BaseAnalyticsFragment;
import melnevex.lib.analytic.ManagedDialogFragment;

public abstract class BaseDialog2 extends BaseAnalyticsFragment {
    /**
     * Entries are removed by dismissAll or when a dialog is destroyed.
     */
    public static final ArrayList<DialogFragment> openDialogs = new ArrayList<>();
    private TextView titleView;
    private DialogOptions options;

    /**
     * Dismisses each tracked dialog while allowing state loss, so it can run after the host has
     * saved its state. A NullPointerException from one dialog is swallowed so the loop reaches the
     * rest. The list is then emptied whether or not each dismissal worked.
     */
    public static void dismissAll() {
        for (DialogFragment dialogFragment : openDialogs) {
            if (dialogFragment != null) {
                try {
                    dialogFragment.dismissAllowingStateLoss();
                } catch (NullPointerException ignored) {

                }
            }
        }
        openDialogs.clear();
    }

    /**
     * Only changes the options. Once onCreateView has run, the button already on screen keeps its
     * visibility.
     */
    public void hideRightButton() {
        options.setShowRightButton(false);
    }

    /**
     * The click handler reads the listener from the options at click time, so a later call swaps
     * the handler of a button that is already visible. Visibility is applied only in onCreateView.
     */
    public void showRightButton(View.OnClickListener listener) {
        options.setShowRightButton(true);
        options.setRightClickListener(listener);

    }

    /**
     * Unlike setTitle, this writes straight to the title view, so it works after the view exists
     * and does nothing before then.
     */
    public void setTitleText(String name) {
        if (titleView != null) {
            titleView.setText(name);
        }
    }

    public void setLeftButtonVisible(boolean isVisible) {
        options.setShowLeftButton(isVisible);
    }

    public void setTitleColor(int titleColor) {
        options.setTitleColor(titleColor);
    }

    /**
     * A null or empty title is ignored and the previous one is kept, which is empty by default.
     * The value reaches the screen only when onCreateView runs.
     */
    public void setTitle(String title) {
        if (!TextUtils.isEmpty(title))
            options.setTitle(title);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Sets the enter and exit animation style on the window attributes of the dialog built by
        // the superclass.
        layoutParams.windowAnimations = AppResources.ColorIds.dialogAnimation;
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(AppResources.LayoutIds.baseDialog, container,
                false);
        ImageButton mLeftbutton = (ImageButton) view
                .findViewById(AppResources.ViewIds.leftButton);
        FrameLayout mTitleLayout = (FrameLayout) view.findViewById(AppResources.ViewIds.titleLayout);
        titleView = (TextView) view.findViewById(AppResources.ViewIds.titleText);
        titleView.setSelected(true);
        View mDivider = view.findViewById(AppResources.ViewIds.divider);
        ImageButton mImageButton = (ImageButton) view
                .findViewById(AppResources.ViewIds.rightButton);
        if (options.showDivider)
            mDivider.setVisibility(View.VISIBLE);
        else
            mDivider.setVisibility(View.GONE);

        titleView.setText(options.title);
        titleView.setTextColor(options.titleColor);
        // backgroundColor is a color resource id resolved here through ContextCompat. titleColor,
        // in contrast, is applied as a color value.
        mTitleLayout.setBackgroundColor(ContextCompat.getColor(getContext(), options.backgroundColor));
        if (!options.showLeftButton)
            mLeftbutton.setVisibility(View.GONE);
        // The left button always dismisses, and its listener is attached even when showLeftButton
        // has hidden it.
        mLeftbutton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        if (!options.showRightButton) {
            mImageButton.setVisibility(View.GONE);
        } else {
            mImageButton.setVisibility(View.VISIBLE);
            mImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (options.rightClickListener != null)
                        options.rightClickListener.onClick(v);
                }
            });
        }
        // createContentFragment is called at most once; a fragment restored in the container is
        // kept and given setFragmentManager instead of adding another.
        FragmentTransaction mTransaction = getChildFragmentManager().beginTransaction();
        Fragment restored = getChildFragmentManager().findFragmentById(AppResources.ViewIds.contentContainer);
        // If restored is non-null but not a ManagedDialogFragment, contentFragment is also null.
        // Neither branch below then runs, and the container keeps that fragment untouched.
        ManagedDialogFragment contentFragment = restored == null ? createContentFragment() : null;
        if (restored instanceof ManagedDialogFragment) {
            ((ManagedDialogFragment) restored).setFragmentManager(this);
        } else if (contentFragment != null) {
            contentFragment.setFragmentManager(this);
            mTransaction.add(
                    AppResources.ViewIds.contentContainer, contentFragment);
            mTransaction.commit();
        }

        return view;
    }

    /**
     * Called from onCreateView only when the content container holds no fragment. A null return
     * adds nothing.
     */
    protected abstract ManagedDialogFragment createContentFragment();

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the add in each constructor, so a destroyed dialog drops out of openDialogs.
        openDialogs.remove(this);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Applies STYLE_NO_FRAME with the theme from the options. themeStyle has no setter, so the
        // theme can only come from the three-argument constructor.
        setStyle(DialogFragment.STYLE_NO_FRAME, options.themeStyle);
        super.show(manager, tag);
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        setStyle(DialogFragment.STYLE_NO_FRAME, options.themeStyle);
        return super.show(transaction, tag);
    }

    public BaseDialog2() {
        // Default header: the android darker_gray color resource as background, divider shown,
        // default theme.
        this.options = new DialogOptions(android.R.color.darker_gray, true);
        openDialogs.add(this);
    }

    public BaseDialog2(int backgroundColor, boolean showDivider) {
        this.options = new DialogOptions(backgroundColor, showDivider);
        openDialogs.add(this);
    }

    public BaseDialog2(int backgroundColor, boolean showDivider, int themeStyle) {
        this.options = new DialogOptions(backgroundColor, showDivider, themeStyle);
        openDialogs.add(this);
    }

    /**
     * Mutable holder read by onCreateView. Fields not given to a constructor keep their initial
     * values: white title color, empty title, right button hidden, left button shown.
     */
    public static class DialogOptions {
        private View.OnClickListener rightClickListener;
        private int backgroundColor = android.R.color.darker_gray;
        private boolean showDivider = true;
        private int themeStyle = AppResources.ColorIds.dialogTheme;
        private int titleColor = Color.WHITE;
        private String title = "";
        private boolean showRightButton = false;
        private boolean showLeftButton = true;

        public DialogOptions(int backgroundColor, boolean showDivider) {
            this.backgroundColor = backgroundColor;
            this.showDivider = showDivider;
        }

        public void setShowLeftButton(boolean showLeftButton) {
            this.showLeftButton = showLeftButton;
        }

        public void setShowRightButton(boolean showRightButton) {
            this.showRightButton = showRightButton;
        }

        public void setRightClickListener(View.OnClickListener rightClickListener) {
            this.rightClickListener = rightClickListener;
        }


        public void setTitleColor(int titleColor) {
            this.titleColor = titleColor;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public DialogOptions(int backgroundColor, boolean showDivider, int themeStyle) {
            this.backgroundColor = backgroundColor;
            this.showDivider = showDivider;
            this.themeStyle = themeStyle;
        }
    }
}
