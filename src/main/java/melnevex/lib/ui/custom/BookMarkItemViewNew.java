/*
 * A bookmark row that inflates the bookmark_item layout and shows the bookmark's page name, its
 * custom name, the book name with the sync date, and thumbnails of the two facing pages around the
 * bookmarked page. The row switches between a read mode and an edit mode, in which the name field
 * is enabled and the save, cancel and clear buttons appear. The mode is stored in the bookmark's
 * edit flag, so setInfo restores it when the row is bound again. Thumbnail, delete and save clicks
 * go to the ViewSwapListener, while edit and cancel go to the BookmarkItemListener. Button
 * handlers read bookMarkInfo, so setInfo must run first.
 */
package melnevex.lib.ui.custom;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;

import melnevex.lib.AppResources;
import melnevex.lib.DisplayUtils;
import melnevex.lib.ImageCacheManager;
import melnevex.lib.PdfPageStore;
import melnevex.lib.data.PListInfo;
import melnevex.lib.data.PageInfo;
import melnevex.lib.ookbeeme.service.libraryapi.model.UserSyncBookMarkInfo;
import melnevex.lib.ui.BookmarkDialog;
import melnevex.lib.ui.progress.ViewSwapListener;
import reader.page.PageCallback;

public class BookMarkItemViewNew extends LinearLayout {

    private EditText nameEdit;
    private Button saveButton;
    private Button cancelButton;
    private TextView pageNameText, dateText;
    private ViewSwapListener buttonListener;
    private ImageView leftThumb, rightThumb, editButton, deleteButton, clearButton;
    private InputMethodManager inputMethodManager;
    private UserSyncBookMarkInfo bookMarkInfo;
    private List<PageInfo> pages;
    private ImageLoader imageLoader;
    private AlphaAnimation fadeOutAnimation;
    private AlphaAnimation fadeInAnimation;
    /**
     * Set in the constructor; when true, the date line is made visible on entering and leaving
     * edit mode.
     */
    private boolean isLargeScreen = false;
    private PageCallback viewListener;
    public BookmarkDialog.BookmarkItemListener bookmarkListener;
    /**
     * defaultMarkName is shown whenever the bookmark's stored name is empty; bookName is the first
     * line of the date text.
     */
    private String defaultMarkName, bookName;

    public BookMarkItemViewNew(Context context, String markName, String namePrefix, PageCallback onPageListener, List<PageInfo> pages) {
        super(context);
        this.pages = pages;
        fadeOutAnimation = new AlphaAnimation(1.0F, 0.0F);
        fadeOutAnimation.setDuration(100);

        fadeInAnimation = new AlphaAnimation(0, 1);
        fadeInAnimation.setDuration(4000);

        // Large only for a non-tablet wider than 400 and taller than 800. For example, width 360
        // gives false; width 720 with height 1280 gives true; width 720 with height 800 stays
        // false.
        if ((DisplayUtils.getScreenWidth(context) <= 400) || DisplayUtils.isTablet(context)) {
            isLargeScreen = false;
        } else {
            if (DisplayUtils.getScreenHeight(context) > 800) {
                isLargeScreen = true;
            }
        }


        viewListener = onPageListener;
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        defaultMarkName = markName;
        bookName = namePrefix;

        // Attaches the inflated layout to this row; bindViews must follow because it looks up
        // those children.
        inflater.inflate(AppResources.LayoutIds.bookmark_item, this, true);
        bindViews();

        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

    }

    /**
     * Showing plays the platform fade-in; hiding switches to GONE at once with no animation.
     */
    private void setVisibleAnimated(View v, boolean show) {
        if (show) {
            Animation anim = AnimationUtils.loadAnimation(v.getContext(), android.R.anim.fade_in);
            v.startAnimation(anim);
            v.setVisibility(VISIBLE);

        } else {
            v.setVisibility(GONE);
        }
    }

    /**
     * Shared by the thumbnails, delete and save. Save copies the typed text into the bookmark and
     * leaves edit mode; then every click is passed to the swap listener with the clicked view so
     * it can tell them apart.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == AppResources.ViewIds.save_button) {
                //save the bookmark mark name.
                String name = nameEdit.getText().toString();
                bookMarkInfo.setMarkName(name);
                nameEdit.setText(name);

                nameEdit.setEnabled(false);
                exitEditMode();
            }
            if (buttonListener != null) {
                buttonListener.onViewsSwapped(v, BookMarkItemViewNew.this);
            }
        }
    };


    /**
     * Marks the bookmark as editing, shows the edit buttons, hides the page name and the edit and
     * delete buttons (true == false is false), and focuses the field with all text selected on a
     * darker background.
     */
    private void enterEditMode() {
        bookMarkInfo.setIsedit(true);
        setVisibleAnimated(saveButton, true);
        setVisibleAnimated(cancelButton, true);
        setVisibleAnimated(clearButton, true);
        setVisibleAnimated(pageNameText, true == false);
        setVisibleAnimated(editButton, true == false);
        setVisibleAnimated(deleteButton, true == false);
        nameEdit.setEnabled(true);
        nameEdit.selectAll();
        nameEdit.requestFocus();
        if (isLargeScreen) {
            dateText.setVisibility(VISIBLE);
        }
        nameEdit.setBackgroundColor(Color.parseColor("#55505050"));
    }

    /**
     * Edit mode without animations; unlike enterEditMode it leaves the page name and the edit and
     * delete buttons as they are, and it shows or hides the soft keyboard as the name field gains
     * or loses focus.
     */
    private void enterEditModeWithKeyboard() {
        saveButton.setVisibility(VISIBLE);
        cancelButton.setVisibility(VISIBLE);
        nameEdit.setEnabled(true);
        nameEdit.requestFocus();
        nameEdit.selectAll();
        nameEdit.setBackgroundColor(Color.parseColor("#55505050"));
        clearButton.setVisibility(VISIBLE);

        bookMarkInfo.setIsedit(true);
        nameEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    inputMethodManager.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
                } else {
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                inputMethodManager.toggleSoftInput(0, 0);
            }
        });
    }

    private void bindViews() {
        nameEdit = findViewById(AppResources.ViewIds.name_edit);
        dateText = findViewById(AppResources.ViewIds.date_text);
        // The name field stays disabled until edit mode, so it cannot be typed into in read mode.
        nameEdit.setEnabled(false);
        clearButton = findViewById(AppResources.ViewIds.clear_button);
        clearButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clears only the field; the bookmark's stored name is unchanged until save.
                nameEdit.setText("");
            }
        });

        pageNameText = findViewById(AppResources.ViewIds.page_name_text);
        leftThumb = findViewById(AppResources.ViewIds.left_thumb);
        rightThumb = findViewById(AppResources.ViewIds.right_thumb);
        editButton = findViewById(AppResources.ViewIds.edit_button);
        deleteButton = findViewById(AppResources.ViewIds.delete_button);
        leftThumb.setOnClickListener(clickListener);
        rightThumb.setOnClickListener(clickListener);
        deleteButton.setOnClickListener(clickListener);

        editButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Switches the row first so the bookmark's edit flag is already true when the
                // listener receives it.
                enterEditMode();
                if (bookmarkListener != null) {
                    bookmarkListener.onEdit(bookMarkInfo);
                }
            }
        });

        saveButton = findViewById(AppResources.ViewIds.save_button);
        saveButton.setOnClickListener(clickListener);

        cancelButton = findViewById(AppResources.ViewIds.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // exitEditMode reloads the name from the bookmark, discarding any typed text.
                exitEditMode();
                if (bookmarkListener != null) {
                    bookmarkListener.onDisable(bookMarkInfo);
                }
            }
        });

    }

    /**
     * Set the state when leaving editmode.
     */
    public void exitEditMode() {
        // The field is refilled from the stored name, or from defaultMarkName when the stored name
        // is empty, and the lighter read-mode background is restored.
        nameEdit.setEnabled(false);
        setVisibleAnimated(saveButton, false);
        setVisibleAnimated(cancelButton, false);
        setVisibleAnimated(clearButton, false);
        setVisibleAnimated(pageNameText, true);
        setVisibleAnimated(editButton, true);
        setVisibleAnimated(deleteButton, true);
        if (isLargeScreen) {
            dateText.setVisibility(VISIBLE);
        }
        if ("".equals(bookMarkInfo.getMarkName())) {
            nameEdit.setText(defaultMarkName);
        } else {
            nameEdit.setText(bookMarkInfo.getMarkName());
        }
        nameEdit.setBackgroundColor(Color.parseColor("#22505050"));
        bookMarkInfo.setIsedit(false);
    }

    public void releaseResources() {
    }

    public UserSyncBookMarkInfo getBookMarkInfo() {
        return bookMarkInfo;
    }

    public void setBookmarkListener(BookmarkDialog.BookmarkItemListener callback) {
        this.bookmarkListener = callback;

    }

    public void setInfo(UserSyncBookMarkInfo bookMarkInfo, PListInfo info) {
        // Any exception stops binding where it happened and is swallowed, leaving the fields set
        // so far in place.
        try {
            this.bookMarkInfo = bookMarkInfo;
            // One-based fallback label: index 4 shows "5" when the page has no name.
            int pageNumber = bookMarkInfo.getPageindex() + 1;
            String pageName = info.getPage(bookMarkInfo.getPageindex()).getPageName();
            if (pageName.isEmpty()) {
                pageName = pageNumber + "";
            }
            pageNameText.setText(pageName);
            if ("".equals(this.bookMarkInfo.getMarkName())) {
                nameEdit.setText(defaultMarkName);
            } else {
                nameEdit.setText(this.bookMarkInfo.getMarkName());
            }
            dateText.setText(bookName + "\n" + DisplayUtils.formatDate(bookMarkInfo.getDateOfSyncLastDate(), "MMM dd,yyyy"));


            int bookmarkIndex = bookMarkInfo.getPageindex();

            // Maps the index to the spread around it: index 0 gives right 0 and left -1; indexes 1
            // and 2 give left 1 and right 2; indexes 3 and 4 give left 3 and right 4.
            int rightPage = (bookmarkIndex % 2) + (bookmarkIndex / 2);
            rightPage *= 2;
            int leftPage = rightPage - 1;
            // The left thumbnail needs leftPage of at least 1 and inside the page list, so the
            // cover spread shows only the right page.
            if (leftPage - 1 < 0 || leftPage >= pages.size()) {
                //do nothing if the bookmark is out of bounds.
            } else {
                File pagePath1 = new File(pages.get(leftPage).getFilePath());
                // The thumbnail file for the page is loaded into the image view with options that
                // skip the disk cache.
                ImageLoader.getInstance().displayImage("enfile://" + PdfPageStore.getThumbnailFile(pagePath1), leftThumb, ImageCacheManager.getInstance().getNoDiskCacheOptions());
            }

            if (rightPage < 0 || rightPage >= pages.size()) {
                // do nothing if the bookmark is out of bounds.
            } else {
                if (pages.get(rightPage).getFilePath() != null) {
                    File f = new File(pages.get(rightPage).getFilePath());

                    ImageLoader.getInstance().displayImage("enfile://" + PdfPageStore.getThumbnailFile(f), rightThumb, ImageCacheManager.getInstance().getNoDiskCacheOptions());
                }
            }
            // Restores the mode saved in the bookmark's edit flag, so a row bound again while
            // editing stays in edit mode.
            if (bookMarkInfo.isEdit()) {
                enterEditMode();
            } else {
                exitEditMode();
            }
        } catch (Exception e) {
        }

    }


    public void setOnButtonListener(ViewSwapListener swapper) {
        this.buttonListener = swapper;
    }

    public void setIsShouldShowDate(boolean shouldShowDate2) {
    }
}
