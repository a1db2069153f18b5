/*
 * A list-item view for one bookmark that shows its page number, its name, the book title with a
 * date, and thumbnails of the two-page spread holding the bookmarked page. setInfo must be called
 * before any button is used, because the edit, save and cancel handlers all read bookmarkInfo.
 * enterEditMode and exitEditMode swap which buttons are visible and also write the mode back into
 * the bookmark, so a view re-bound through setInfo reopens in the same mode. Save, thumbnail and
 * option clicks go to the ViewSwapListener, while edit and cancel clicks go to the
 * BookmarkListener.
 */
package melnevex.lib.ui;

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

import reader.page.PageCallback;
import melnevex.lib.AppResources;
import melnevex.lib.DisplayUtils;
import melnevex.lib.ImageCacheManager;
import melnevex.lib.PdfPageStore;
import melnevex.lib.data.BookMarksInfo;
import melnevex.lib.data.PageInfo;
import melnevex.lib.ui.progress.ViewSwapListener;

public class BookMarkItemViewNew_BeforeSyncBookmark extends LinearLayout {
    private ViewSwapListener buttonListener;
    private TextView indexText;
    private TextView dateText;
    private EditText nameEdit;
    private ImageView clearButton;
    private Button saveButton;
    private Button cancelButton;
    private ImageView thumbnail1;
    private ImageView thumbnail2;
    private ImageView editButton;
    private ImageView optionButton;
    private BookMarksInfo bookmarkInfo;
    private PageCallback pageCallback;
    /**
     * Set once in the constructor; when true, the date text is hidden during editing and shown
     * again afterwards.
     */
    private boolean isLargeScreen = false;
    private List<PageInfo> pageList;
    private String title;
    private InputMethodManager inputMethodManager;
    public BookmarkDialog.BookmarkListener bookmarkListener;

    public BookMarkItemViewNew_BeforeSyncBookmark(Context context, String titlePage, PageCallback pageCallback, List<PageInfo> pageInfoList) {
        super(context);

        this.pageList = pageInfoList;
        fadeOutAnim = new AlphaAnimation(1.0f, 0.0f);
        fadeOutAnim.setDuration(100);
        fadeInAnim = new AlphaAnimation(0.0f, 1.0f);
        fadeInAnim.setDuration(4000);
        // Large means a smallest width above 400dp, not portrait, and a current width above 800dp;
        // for example, a 600dp-wide tablet in landscape at 960dp qualifies, but the same tablet in
        // portrait does not.
        if (DisplayUtils.getSmallestScreenWidthDp(context) > 400 && !DisplayUtils.isPortrait(context)) {
            if (DisplayUtils.getScreenWidthDp(context) > 800) {
                isLargeScreen = true;
            } else {
                isLargeScreen = false;
            }
        } else {
            isLargeScreen = false;
        }

        this.pageCallback = pageCallback;
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.title = titlePage;
        // Inflates the item layout into this view itself, which must happen before bindViews looks
        // the children up by id.
        inflater.inflate(AppResources.LayoutIds.bookmark_item_view, this, true);
        bindViews();
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * Showing plays the platform fade-in before making the view visible; hiding uses GONE with no
     * animation, so hidden views give up their layout space.
     */
    private void setViewVisible(View view, boolean isVisible) {
        if (isVisible) {
            Animation myFadeInAnimation = AnimationUtils.loadAnimation(view.getContext(), android.R.anim.fade_in);
            view.startAnimation(myFadeInAnimation);
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Marks the bookmark as being edited so setInfo restores this mode on rebind, then swaps
     * index, edit and option for save, cancel and clear, and selects the whole name so typing
     * replaces it.
     */
    private void enterEditMode() {
        bookmarkInfo.setIsedit(true);
        setViewVisible(saveButton, true);
        setViewVisible(cancelButton, true);
        setViewVisible(clearButton, true);
        setViewVisible(indexText, false);
        setViewVisible(editButton, false);
        setViewVisible(optionButton, false);

        nameEdit.setEnabled(true);
        nameEdit.selectAll();
        nameEdit.requestFocus();
        if (isLargeScreen) {
            dateText.setVisibility(GONE);
        }

        // Editing Style
        nameEdit.setBackgroundColor(Color.parseColor("#55505050"));
    }

    /**
     * Enables the same editing controls as enterEditMode but leaves index, edit and option as they
     * are, and adds a focus listener that shows the keyboard on focus gain, hides it on focus
     * loss, and calls toggleSoftInput after either.
     */
    private void startEditing() {
        saveButton.setVisibility(VISIBLE);
        cancelButton.setVisibility(VISIBLE);
        nameEdit.setEnabled(true);
        nameEdit.requestFocus();
        nameEdit.selectAll();
        nameEdit.setBackgroundColor(Color.parseColor("#55505050"));
        clearButton.setVisibility(View.VISIBLE);
        bookmarkInfo.setIsedit(true);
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

    /**
     * Shared by both thumbnails, the option button and the save button; the ViewSwapListener
     * receives the clicked view plus this item and must tell them apart by view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // The typed name is committed to the bookmark before exitEditMode runs, because
            // exitEditMode refills the field from the bookmark's saved name.
            if (view.getId() == AppResources.ViewIds.bookmark_save) {
                String newName = nameEdit.getText().toString();
                bookmarkInfo.changeName(newName);
                nameEdit.setText(newName);
                nameEdit.setEnabled(false);
                exitEditMode();
            }
            if (buttonListener != null) {
                buttonListener.onViewsSwapped(view, BookMarkItemViewNew_BeforeSyncBookmark.this);
            }
        }
    };
    private AlphaAnimation fadeOutAnim;
    private AlphaAnimation fadeInAnim;

    private void bindViews() {
        nameEdit = (EditText) findViewById(AppResources.ViewIds.bookmark_name);
        dateText = (TextView) findViewById(AppResources.ViewIds.bookmark_date);
        // The name stays read-only until edit mode enables it.
        nameEdit.setEnabled(false);
        clearButton = (ImageView) findViewById(AppResources.ViewIds.bookmark_clear);
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                nameEdit.setText("");
            }
        });
        indexText = (TextView) findViewById(AppResources.ViewIds.bookmark_page_index);
        thumbnail1 = (ImageView) findViewById(AppResources.ViewIds.bookmark_thumbnail_left);
        thumbnail2 = (ImageView) findViewById(AppResources.ViewIds.bookmark_thumbnail_right);

        editButton = (ImageView) findViewById(AppResources.ViewIds.bookmark_edit);
        optionButton = (ImageView) findViewById(AppResources.ViewIds.bookmark_option);
        thumbnail1.setOnClickListener(clickListener);
        thumbnail2.setOnClickListener(clickListener);
        optionButton.setOnClickListener(clickListener);
        editButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                enterEditMode();
                if (bookmarkListener != null) {
                    bookmarkListener.onEdit(bookmarkInfo);
                }
            }
        });
        saveButton = (Button) findViewById(AppResources.ViewIds.bookmark_save);
        saveButton.setOnClickListener(clickListener);
        cancelButton = (Button) findViewById(AppResources.ViewIds.bookmark_cancel);
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel discards typed text, since exitEditMode refills the field from the saved
                // name, and then reports the bookmark through onDisable.
                exitEditMode();
                if (bookmarkListener != null) {
                    bookmarkListener.onDisable(bookmarkInfo);
                }
            }
        });
    }

    public void exitEditMode() {
        nameEdit.setEnabled(false);
        setViewVisible(saveButton, false);
        setViewVisible(cancelButton, false);
        setViewVisible(clearButton, false);
        setViewVisible(indexText, true);
        setViewVisible(editButton, true);
        setViewVisible(optionButton, true);
        if (isLargeScreen) {
            dateText.setVisibility(View.VISIBLE);
        }
        // Any unsaved text is replaced by the bookmark's stored name, and the lighter background
        // marks the field as not editable.
        nameEdit.setText(bookmarkInfo.getSaveName());
        nameEdit.setBackgroundColor(Color.parseColor("#22505050"));
        bookmarkInfo.setIsedit(false);
    }

    /**
     * Null until setInfo has been called.
     */
    public BookMarksInfo getBookmarkInfo() {
        return bookmarkInfo;
    }

    public void setBookmarkListener(BookmarkDialog.BookmarkListener bookmarkListener) {
        this.bookmarkListener = bookmarkListener;
    }

    public void setInfo(BookMarksInfo info) {
        bookmarkInfo = info;
        final int activePageIndex = info.getPresentInfex();
        indexText.setText(activePageIndex + "");
        nameEdit.setText(info.getSaveName());
        dateText.setText(title + "\n" + DisplayUtils.formatDate(info.getDate(), "MMM dd,yyyy"));
        // Rounds the source index up to an even number and takes that page and the one before it
        // as the spread: index 5 gives step 6, so pages 5 and 6; index 4 gives pages 3 and 4;
        // index 0 gives pages -1 and 0.
        int indexCurrent = info.getSourceIndex();
        int step = indexCurrent % 2;
        step = (indexCurrent / 2) + step;
        step = step * 2;
        int page1 = step - 1;
        int page2 = step;
        int live = page1 - 1;
        // The left slot needs page1 of at least 1, so for index 0 only the right thumbnail, page
        // 0, is loaded.
        if (live >= 0 && page1 < pageList.size()) {
            File imageFile = new File(pageList.get(page1).getFilePath());
            // Thumbnails go through the image loader's enfile scheme with no disk cache; a slot
            // whose page is out of range is left as it was.
            String thumbnailFilePath = "enfile://" + PdfPageStore.getThumbnailFile(imageFile);
            ImageLoader.getInstance().displayImage(thumbnailFilePath, thumbnail1, ImageCacheManager.getInstance().getNoDiskCacheOptions());
        }
        if (page2 >= 0 && page2 < pageList.size()) {
            File imageFile = new File(pageList.get(page2).getFilePath());
            String thumbnailFilePath = "enfile://" + PdfPageStore.getThumbnailFile(imageFile);
            ImageLoader.getInstance().displayImage(thumbnailFilePath, thumbnail2, ImageCacheManager.getInstance().getNoDiskCacheOptions());
        }
        // Restores whichever mode the bookmark last recorded, so a bookmark left mid-edit reopens
        // editable.
        if (info.isEdit()) {
            enterEditMode();
        } else {
            exitEditMode();
        }
    }

    public void setOnButtonListener(ViewSwapListener listener) {
        buttonListener = listener;
    }

    public void reset() {
    }

    public void setIsShouldShowDate(boolean isHide) {

    }
}
