package app.ui.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import base.ApplicationHolder;
import dimen.Dimens;
import app.base.util.os.ThreadCheck;
import device.services.SystemServices;

/** keyboard util */
public class KeyboardUtil {

    /** height of keyboard */
    public static int keyboardHeight;

    /** preference name for storing keyboard height */
    public static final String PREF_NAME = "KEYBOARD_UTIL_PREF";
    /**
     * KEY_HEIGHT is the int entry inside PREF_NAME that survives restarts; keyboardHeight is its
     * in-memory copy.
     */
    public static final String KEY_HEIGHT = "KEYBOARD_HEIGHT";

    /** default height of keyboard */
    public static final int DEFAULT_HEIGHT = 200;

    /** Disable Constructor */
    private KeyboardUtil() {}

    /** @return height of keyboard */
    public static int getKeyboardHeight() {
        /* get stored value in preference */
        if(keyboardHeight <= 0)
            keyboardHeight = ApplicationHolder.getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                                                           .getInt(KEY_HEIGHT, Dimens.dpToPx(DEFAULT_HEIGHT));

        // Any value of 0 or less counts as not loaded, so preferences are read again; with nothing
        // stored, 200 dp converted to pixels is cached.
        return keyboardHeight;
    }

    /** hide keyboard from activity */
    public static void hideKeyboard(final Activity activity) {
        if(activity == null) return;

        // With no focused view, nothing is hidden.
        hideKeyboard(activity.getCurrentFocus());
    }

    /** hide keyboard from dialog */
    public static void hideKeyboard(final Dialog dialog) {
        if(dialog == null) return;

        hideKeyboard(dialog.getCurrentFocus());
    }

    /** hide keyboard from fragment */
    @TargetApi(11)
    public static void hideKeyboard(final Fragment fragment) {
        if(fragment == null ||
           fragment.getActivity() == null)
            return;

        // Delegates to whichever view currently has focus in the fragment's activity.
        hideKeyboard(fragment.getActivity());
    }

    /** hide keyboard */
    public static void hideKeyboard(final View view) {
        if(view == null) return;

        // Clears focus, then hides the input method attached to this view's window.
        view.clearFocus();
        final InputMethodManager imm = SystemServices.getInputMethodManager();

        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** hide keyboard from supported fragment */
    public static void hideKeyboard(final androidx.fragment.app.Fragment fragment) {
        if(fragment != null && fragment.getActivity() != null)
            hideKeyboard(fragment.getActivity());
    }

    /** save keyboard height */
    public static void saveKeyboardHeight(final int height) {
        // Memory is updated first, so reads see the new value at once; apply() writes
        // asynchronously. A stored 0 makes every read reload preferences and return 0.
        keyboardHeight = height;

        /* store keyboard height in preference  */
        ApplicationHolder.getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                                      .edit().putInt(KEY_HEIGHT, height).apply();
    }

    /**
     * show keyboard delayed after given focus
     *
     * @param   view    target view for focus & keyboard
     */
    public static void showKeyboardDelayed(final View view) {
        // Always runs through the view's message queue after 200 ms, even when called on the main
        // thread.
        if(view == null) return;

        /* show keyboard on given view after a delay */
        view.postDelayed(new Runnable() {
            /** {@inheritDoc} */
            @Override
            public void run() {
                doShowKeyboard(view);
            }
        }, 200);
    }

    /**
     * show keyboard to given view
     *
     * @param   view    target view for focus
     */
    public static void showKeyboard(final View view) {
        if(view == null) return;

        // Focus and input method calls run on the main thread; from other threads the work is
        // posted to the view.
        if(ThreadCheck.isMainThread())
            doShowKeyboard(view);
        else
            view.post(new Runnable() {
                /** {@inheritDoc} */
                @Override
                public void run() {
                    doShowKeyboard(view);
                }
            });
    }

    /** focus given view and show keyboard on it */
    private static void doShowKeyboard(View view) {
        if(view == null) return;

        // Focus is requested first because showSoftInput acts on the focused view.
        view.requestFocus();
        final InputMethodManager imm = SystemServices.getInputMethodManager();

        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }
}
