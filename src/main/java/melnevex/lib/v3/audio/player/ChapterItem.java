/*
 * Row view for one chapter. It inflates the chapter layout into itself, and setInfo then fills in
 * the title, duration, play icon and download state from an AudioChapter. The play icon follows
 * the MusicService singleton. The download indicators are chosen by comparing the chapter's
 * encrypted file on disk with the size the AudioDownloader expects. Subclasses supply refresh.
 */
package melnevex.lib.v3.audio.player;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import melnevex.lib.AppResources.DrawableIds;
import melnevex.lib.AppResources.LayoutIds;
import melnevex.lib.AppResources.StringIds;
import melnevex.lib.AppResources.ViewIds;
import melnevex.lib.audio.download.AudioChapter;
import melnevex.lib.v3.audio.player.download.AudioDownloader;

public abstract class ChapterItem extends LinearLayout {

    private Context context;
    private int chapterIndex;
    private ImageView playIcon;
    private TextView titleView;
    private TextView durationView;
    private ImageView downloadIcon;
    private TextView downloadPercentView;
    private Handler handler;

    private TimeFormatter timeFormatter = new TimeFormatter();

    public ChapterItem(Context context){
        // An index of -1 matches no chapter, so the row shows as idle until setInfo gives it a
        // real index.
        this(context,-1);
    }

    public ChapterItem(Context context, int chapterIndex){
        super(context);
        this.context = context;
        this.chapterIndex = chapterIndex;
        init();
    }

    private void init(){
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(LayoutIds.item_chapter, this, true);

        playIcon = (ImageView) findViewById(ViewIds.play_icon);
        playIcon.setColorFilter(0xff000000);
        titleView = (TextView) findViewById(ViewIds.chapter_title);
        durationView = (TextView) findViewById(ViewIds.chapter_duration);
        downloadIcon = (ImageView) findViewById(ViewIds.download_icon);
        downloadPercentView = (TextView) findViewById(ViewIds.download_percent);

        handler = new Handler();
    }

    public abstract void refresh();

    /**
     * Shows the playing icon only when a service exists, its current chapter index equals this
     * row's index and it is playing; every other case, including no service, shows the idle icon.
     */
    public void setDisplayPlayState(){
        if(MusicService.getInstance() != null){
            if(MusicService.getInstance().getChapterIndex() == chapterIndex && MusicService.getInstance().isPlaying()) {
                playIcon.setImageDrawable(getResources().getDrawable(DrawableIds.ic_chapter_playing));
                return;
            }
        }
        playIcon.setImageDrawable(getResources().getDrawable(DrawableIds.ic_chapter_idle));
    }

    public void setInfo(AudioChapter chapter, int index, boolean isMe){
        // A null chapter leaves the row untouched and only shows a toast; any exception thrown
        // while showing it is ignored.
        if(chapter == null) {
            try{
                Toast.makeText(context, context.getString(StringIds.chapter_unavailable), Toast.LENGTH_SHORT).show();
            }catch (Exception ex){ }
            return;
        }

        titleView.setText(chapter.getTitle());
        // The duration is in seconds and is converted to milliseconds: 125 gives 125000 ms, shown
        // as 02:05.
        String durationText = timeFormatter.formatMillis(chapter.getDuration() * 1000L);

        chapterIndex = index;
        setDisplayPlayState();
        durationView.setText(durationText);

        AudioDownloader downloader = new AudioDownloader(chapter,context);
        // A file of exactly the expected size counts as fully downloaded, so both indicators are
        // hidden.
        if(downloader.getEncryptedFile().length() == downloader.getExpectedSize()) {
            downloadIcon.setVisibility(GONE);
            downloadPercentView.setVisibility(GONE);
        }else if(downloader.getRootAudio().getEncryptedFile().getName().equals(downloader.getEncryptedFile().getName())) {
            try {
                downloadIcon.setVisibility(GONE);
                downloadPercentView.setVisibility(VISIBLE);

                if (downloader.getProgress() <= 100)
                    downloadPercentView.setText(downloader.getProgress() + " %");
            }catch (Exception ex){
            }
        }else if(downloader.getEncryptedFile().length() < downloader.getExpectedSize()) {
            downloadIcon.getVisibility();
            // A shorter file that is not the root audio shows the download icon; a file larger
            // than expected matches no branch and keeps its earlier visibility.
            downloadIcon.setVisibility(VISIBLE);
            downloadPercentView.setVisibility(GONE);
        }
    }
}
