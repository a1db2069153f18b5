/*
 * Shows the current player's chapters in a dialog with a close button, a darkened and blurred
 * cover image and a toggle for edit mode. The constructor stores its dependencies and inflates the
 * layout. It then runs findViews, which collects the player controls into a BookmarkDialogViews
 * holder, and setupListeners, which wires the clicks and builds the ChapterListAdapter over the
 * service's track list. Row clicks are forwarded to the ChapterListener as delete, download or
 * select requests. A select request is dropped while in edit mode, when the chapter is already
 * playing, or when its file is not fully on disk. Subclasses fill the player controls through
 * populateViews, which runs every time the dialog is attached to a window.
 */
package melnevex.lib.v3.audio.player;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import melnevex.lib.v3.audio.player.download.AudioDownloader;
import melnevex.lib.v3.audio.player.download.CachedAudioFile;

/**
 * Audio Player chapter list dialog container
 *
 */
public abstract class BookmarkDialog extends Dialog {

    private ImageView closeButton;
    private RecyclerView recyclerView;
    private BookmarkDialogViews adapter;
    private ChapterListener listener;

    public BookmarkDialog(Context context, MusicService service, ChapterListener itemListener, String coverImageUrl) {
        super(context);

        // Context, service, listener and cover URL must be stored before setupListeners runs,
        // because Glide and the adapter read them there.
        this.context = context;
        this.musicService = service;
        this.listener = itemListener;
        this.coverUrl = coverImageUrl;

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(melnevex.lib.AppResources.LayoutIds.chapterListDialog);
        this.setCancelable(true);
        // findViews must run before setupListeners, which dereferences coverImage, closeButton,
        // modeToggle and the views holder; swapping the two calls would throw
        // NullPointerException.
        findViews();
        setupListeners();
    }

    /**
     * True while the toggle shows the "on" label. It is pushed to
     * ChapterListAdapter.setBookmarkMode and makes onSelectClick ignore taps.
     */
    private boolean editMode = false;

    private ImageView coverImage;
    private String coverUrl;
    private TextView modeToggle;
    private Context context;
    private MusicService musicService;
    private boolean closeEnabled = false;


    private void setupListeners() {
        // The cover is only loaded for a non-empty URL. Brightness -0.5f darkens it and the blur
        // radius is 25, using Glide's shared bitmap pool for both transformations.
        if (!TextUtils.isEmpty(coverUrl)) {
            com.bumptech.glide.Glide.with(this.context)
                    .load(coverUrl)
                    .bitmapTransform(new jp.wasabeef.glide.transformations.gpu.BrightnessFilterTransformation(this.context, com.bumptech.glide.Glide.get(this.context).getBitmapPool(), -0.5f), new jp.wasabeef.glide.transformations.BlurTransformation(this.context, com.bumptech.glide.Glide.get(this.context).getBitmapPool(), 25))
                    .into(coverImage);
        }

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BookmarkDialog.this.dismiss();
            }
        });

        modeToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips editMode and its label, then pushes the new mode to the adapter
                // so every row rebinds; the null check covers taps before the adapter exists.
                if (editMode) {
                    //leave edit mode
                    editMode = false;
                    modeToggle.setText(context.getString(melnevex.lib.AppResources.StringIds.editModeOffLabel));
                } else {
                    //enter edit mode
                    editMode = true;
                    modeToggle.setText(context.getString(melnevex.lib.AppResources.StringIds.editModeOnLabel));
                }
                if (adapter.adapter != null)
                    adapter.adapter.setBookmarkMode(editMode);
            }
        });


        recyclerView.setSoundEffectsEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Turning off change animations keeps the full rebinds from notifyDataSetChanged, such as
        // progress updates, from cross-fading each row.
        if (recyclerView.getItemAnimator() instanceof androidx.recyclerview.widget.SimpleItemAnimator) {
            ((androidx.recyclerview.widget.SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }
        // Runs last so the layout manager is set before the adapter is attached.
        setupRecyclerAdapter();
    }

    private void findViews() {
        recyclerView = (RecyclerView) findViewById(melnevex.lib.AppResources.ViewIds.chapterList);
        closeButton = (ImageView) findViewById(melnevex.lib.AppResources.ViewIds.chapterDialogClose);
        coverImage = (ImageView) findViewById(melnevex.lib.AppResources.ViewIds.chapterDialogCover);
        modeToggle = (TextView) findViewById(melnevex.lib.AppResources.ViewIds.editModeToggle);

        // The holder named adapter gathers the player controls that populateViews fills later, and
        // it also carries the ChapterListAdapter once one is created.
        adapter = new BookmarkDialogViews();
        adapter.titleText = (TextView) findViewById(melnevex.lib.AppResources.ViewIds.playerTitle);
        adapter.subtitleText = (TextView) findViewById(melnevex.lib.AppResources.ViewIds.playerSubtitle);
        adapter.playButton = (ImageView) findViewById(melnevex.lib.AppResources.ViewIds.playerPlayButton);
        adapter.prevButton = (ImageView) findViewById(melnevex.lib.AppResources.ViewIds.playerPrevButton);
        adapter.nextButton = (ImageView) findViewById(melnevex.lib.AppResources.ViewIds.playerNextButton);
        adapter.progressBar = (SeekBar) findViewById(melnevex.lib.AppResources.ViewIds.playerProgress);
        adapter.elapsedText = (TextView) findViewById(melnevex.lib.AppResources.ViewIds.playerElapsed);
        adapter.durationText = (TextView) findViewById(melnevex.lib.AppResources.ViewIds.playerDuration);
        adapter.container = (RelativeLayout) findViewById(melnevex.lib.AppResources.ViewIds.playerContainer);

        adapter.prevButton.setSoundEffectsEnabled(false);
        adapter.nextButton.setSoundEffectsEnabled(false);
        adapter.playButton.setSoundEffectsEnabled(false);

    }

    /**
     * Initializes the adapter and setups the list
     */
    private void setupRecyclerAdapter() {
        // The first call builds the adapter over the list returned by musicService.getTracks(), so
        // the rows follow that same list; later calls only refresh the rows.
        if (adapter.adapter == null) {
            adapter.adapter = new ChapterListAdapter(musicService, context, musicService.getTracks());

            adapter.adapter.setListener(new ChapterListAdapter.ChapterItemListener() {
                @Override
                public void onRemoveClick(View v, int chapterIndex) {
                    if (listener != null) {
                        listener.onChapterDeleteRequested(chapterIndex);
                    }
                }

                @Override
                public void onAddClick(View v, int chapterIndex) {
                    if (listener != null) {
                        listener.onChapterDownloadRequested(chapterIndex);
                    }
                }

                @Override
                public void onSelectClick(View v, int chapterIndex) {
                    // Taps on a row's icon never start playback while in edit mode.
                    if (editMode) return;
                    try {
                        List<AudioDownloader> tracks = musicService.getTracks();
                        // Negative indices and indices above the list size return early; any
                        // exception from the lookup or the file checks is swallowed by the catch
                        // below.
                        if (chapterIndex > tracks.size() || chapterIndex < 0) return;

                        CachedAudioFile track = tracks.get(chapterIndex);
                        // Because && binds tighter than ||, the tap is ignored if this chapter is
                        // the one playing, or if its encrypted file is still shorter than
                        // expected. For example, 3,000,000 bytes on disk out of 5,000,000 expected
                        // means the chapter is not fully downloaded.
                        if ((musicService.getChapterIndex() == chapterIndex) && musicService.isPlaying()
                                || (track != null && track.getEncryptedFile().length() < track.getExpectedSize()))
                            return;
                        if (listener != null) {
                            listener.onChapterSelected(chapterIndex);
                        }
                    } catch (Exception e) {
                    }
                }
            });
            recyclerView.setAdapter(adapter.adapter);

        } else {

            adapter.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Closing while in edit mode clicks the toggle once, which flips the mode back off and resets
     * the adapter, so the next showing starts in normal mode.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (editMode) {
            modeToggle.performClick();
        }
    }

    public void setCloseEnabled(boolean b) {
        closeEnabled = b;
    }

    /**
     * Subclasses bind the current track and controls into the holder's views; the holder is built
     * in findViews before this can be called.
     */
    public abstract void populateViews(BookmarkDialogViews adapter);

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs each time the dialog's window attaches, so the player views are refreshed on every
        // show.
        populateViews(adapter);
    }

    /**
     * Package-private fields are filled by findViews and read by subclasses in populateViews;
     * adapter stays null until setupRecyclerAdapter first runs.
     */
    public class BookmarkDialogViews {
        RelativeLayout container;
        TextView titleText;
        TextView subtitleText;
        ImageView playButton;
        ImageView prevButton;
        ImageView nextButton;
        SeekBar progressBar;
        TextView elapsedText;
        TextView durationText;
        ChapterListAdapter adapter;
    }

}
