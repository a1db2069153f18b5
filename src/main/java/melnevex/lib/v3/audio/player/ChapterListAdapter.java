/*
 * Binds one chapter row per AudioDownloader in the list it was given, showing a playing or idle
 * icon, the title, the duration, and a download button, a percentage or a remove button. A chapter
 * counts as cached once its encrypted file's length reaches its expected size. In normal mode an
 * uncached chapter shows the download button, or the percentage while FileDownloader is fetching
 * it. In bookmark mode only a remove button can show, and only for a cached chapter that is not
 * playing. Icon, download and remove taps go to the ChapterItemListener with the row's adapter
 * position, and setBookmarkMode rebinds all rows.
 */
package melnevex.lib.v3.audio.player;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import melnevex.lib.audio.download.FileDownloader;
import melnevex.lib.v3.audio.player.download.AudioDownloader;

public class ChapterListAdapter extends RecyclerView.Adapter<ChapterListAdapter.ChapterViewHolder> {
    private Context context;
    private ChapterItemListener listener;
    private List<AudioDownloader> chapters;
    private TimeFormatter formatter;
    private MusicService musicService;
    /**
     * Set through setBookmarkMode; switches rows from download controls to remove controls.
     */
    private boolean bookmarkMode = false;

    public ChapterListAdapter(MusicService service, Context ctx, List<AudioDownloader> tracks) {
        musicService = service;
        context = ctx;
        formatter = new TimeFormatter();
        chapters = tracks;
    }

    @Override
    public void onBindViewHolder(final ChapterViewHolder holder, final int position) {
        // The list is the caller's own, so its size and contents can change between binds.
        final AudioDownloader cachedAudio = chapters.get(position);


        //return if the chapter or the player is missing
        if (cachedAudio == null || MusicService.getInstance() == null) {
            // A missing entry or player shows a short toast and leaves the holder's earlier
            // content as it was; nothing is shown without a context.
            try {
                if (context == null) return;
                Toast.makeText(context, context.getString(melnevex.lib.AppResources.StringIds.chapterMissingMessage), Toast.LENGTH_SHORT).show();
            } catch (Exception e) {

            }
            return;
        }

        // The icon state uses the MusicService singleton, while the bookmark-mode checks below use
        // the service passed to the constructor.
        if (MusicService.getInstance() != null && (MusicService.getInstance().getChapterIndex() == position) && MusicService.getInstance().isPlaying()) {
            holder.coverImage.setImageDrawable(ContextCompat.getDrawable(holder.coverImage.getContext(), melnevex.lib.AppResources.DrawableIds.chapterPlayingIcon));
        } else {
            holder.coverImage.setImageDrawable(ContextCompat.getDrawable(holder.coverImage.getContext(), melnevex.lib.AppResources.DrawableIds.chapterIdleIcon));
        }
        holder.coverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // getAdapterPosition returns -1 (RecyclerView.NO_POSITION) while the layout is
                    // pending, in which case the position captured at bind time is sent instead.
                    int p = holder.getAdapterPosition();

                    //fall back to the bound position when the holder has none
                    if (p == -1) p = position;

                    listener.onSelectClick(v, p);
                }
            }
        });


        holder.titleText.setText(cachedAudio.getTitle());

        // Duration is in seconds: 245 becomes 245000 ms before formatting.
        String time = formatter.formatMillis(cachedAudio.getDuration() * 1000L);
        holder.timeText.setText(time);
        // INVISIBLE keeps the add and progress views' space in the layout so rows do not shift
        // when the mode toggles.
        if (bookmarkMode) {
            holder.addButton.setVisibility(View.INVISIBLE);
            holder.progressText.setVisibility(View.INVISIBLE);


            if ((musicService.getChapterIndex() == position) && musicService.isPlaying()) {
                hideBookmarkControls(holder);
            } else if (cachedAudio.getEncryptedFile().length() >= cachedAudio.getExpectedSize()) {
                holder.removeButton.setVisibility(View.VISIBLE);
                holder.removeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onRemoveClick(v, holder.getAdapterPosition());
                        }

                    }
                });
            } else {
                hideBookmarkControls(holder);

            }

        } else {
            // In normal mode the remove button is always hidden and unbound.
            hideBookmarkControls(holder);

            // is cached ?
            if (cachedAudio.getEncryptedFile().length() >= cachedAudio.getExpectedSize()) {
                holder.addButton.setVisibility(View.GONE);

                holder.progressText.setVisibility(View.GONE);

            } else {

                FileDownloader downloader = FileDownloader.getInstance();
                // A download counts as in progress for this row only when the downloader's
                // requested source has the same encrypted file name.
                if (downloader != null && downloader.getRequestedSource() != null && downloader.getRequestedSource().getEncryptedFile().getName().equals(cachedAudio.getEncryptedFile().getName())) {
                    try {
                        holder.addButton.setVisibility(View.GONE);


                        holder.progressText.setVisibility(View.VISIBLE);

                        // Text is only rewritten when it changes, and only for values up to 100:
                        // 42 shows "42 %" while 130 leaves the previous text. An unchanged value
                        // returns early.
                        if (!((cachedAudio.getProgress() + " %").equals(holder.progressText.getText().toString()))) {
                            if (cachedAudio.getProgress() <= 100) {
                                holder.progressText.setText(cachedAudio.getProgress() + " %");
                            }
                        } else {
                            return;
                        }
                    } catch (Exception e) {
                    }
                } else {
                    // The button is made visible and bound only when it is not already visible. A
                    // recycled visible button keeps its earlier listener, which still works
                    // because it asks the holder for its current position.
                    if (cachedAudio.getEncryptedFile().length() < cachedAudio.getExpectedSize() && holder.addButton.getVisibility() != View.VISIBLE) {
                        holder.addButton.setVisibility(View.VISIBLE);

                        holder.progressText.setVisibility(View.GONE);

                        holder.addButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                if (listener != null) {
                                    listener.onAddClick(v, holder.getAdapterPosition());

                                }

                            }
                        });
                    }
                }
            }

        }
    }

    /**
     * Clearing the listener as well as hiding the button keeps a recycled row from sending remove
     * clicks for a chapter that no longer offers removal.
     */
    private void hideBookmarkControls(ChapterViewHolder holder) {
        holder.removeButton.setVisibility(View.GONE);
        holder.removeButton.setOnClickListener(null);
    }

    public void setListener(ChapterItemListener itemListener) {
        listener = itemListener;
    }

    @Override
    public ChapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but attachToRoot false gives the row the RecyclerView's layout
        // params without adding it twice.
        View row = LayoutInflater.from(context).inflate(melnevex.lib.AppResources.LayoutIds.chapterListItem, parent, false);
        return new ChapterViewHolder(row);
    }


    @Override
    public int getItemCount() {
        return chapters.size();
    }

    public interface ChapterItemListener {
        /**
         * Called when the remove button of a chapter is clicked
         */
        void onRemoveClick(View v, int position);

        /**
         * Called from a row's download button with that row's adapter position.
         */
        void onAddClick(View v, int position);

        /**
         * Called from a row's cover icon, with the bound position as fallback when the adapter
         * position is unknown.
         */
        void onSelectClick(View v, int position);
    }

    protected class ChapterViewHolder extends RecyclerView.ViewHolder {
        private ImageView coverImage;
        private TextView titleText;
        private TextView timeText;
        private ImageView addButton;
        private TextView progressText;
        private ImageView removeButton;

        public ChapterViewHolder(View itemView) {
            super(itemView);
            coverImage = (ImageView) itemView.findViewById(melnevex.lib.AppResources.ViewIds.chapterPlayIcon);
            titleText = (TextView) itemView.findViewById(melnevex.lib.AppResources.ViewIds.chapterTitle);
            timeText = (TextView) itemView.findViewById(melnevex.lib.AppResources.ViewIds.chapterTime);
            addButton = (ImageView) itemView.findViewById(melnevex.lib.AppResources.ViewIds.chapterDownloadButton);
            progressText = (TextView) itemView.findViewById(melnevex.lib.AppResources.ViewIds.chapterProgress);
            removeButton = (ImageView) itemView.findViewById(melnevex.lib.AppResources.ViewIds.chapterRemoveButton);
        }
    }

    /**
     * Every row is rebound, since each row's visible controls depend on the mode.
     */
    public void setBookmarkMode(boolean flag) {
        bookmarkMode = flag;
        notifyDataSetChanged();
    }

}
