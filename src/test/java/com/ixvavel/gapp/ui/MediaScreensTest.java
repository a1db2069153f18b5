package com.ixvavel.gapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.viewpager.widget.ViewPager;

import com.ixvavel.gapp.LaneSupport;
import com.ixvavel.gapp.audio.AudioService;
import com.ixvavel.gapp.audio.model.AudioItem;

import core.lane.app.R;

import it.sephiroth.android.library.widget.HListView;

import java.io.File;

import melnevex.StartSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The photo sections of a lane: a tap on the picture fetches its video or narration and plays it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartSupport.StartApplication.class)
public class MediaScreensTest {

    private final Application application = RuntimeEnvironment.getApplication();

    private ArticleReaderActivity openPhoto(int position) throws Exception {
        LaneSupport.useServer(application, "L300");
        Activity lane = StartSupport.startFromLauncher(application, LaneHomeActivity.class.getName());
        HListView list = lane.findViewById(R.id.laneList);
        LaneSupport.await(() -> list.getCount() > 2, 5000);
        shadowOf(application).clearStartedServices(); // the lane's own start of SyncService
        list.performItemClick(list.getChildAt(position + 1), position + 1, 0);
        ArticleReaderActivity reader = Robolectric.buildActivity(ArticleReaderActivity.class,
                shadowOf(lane).getNextStartedActivity()).setup().get();
        ViewPager pager = reader.findViewById(R.id.article_pager);
        LaneSupport.await(() -> pager.findViewWithTag(position) != null, 3000);
        return reader;
    }

    /** The picture's touch listener is the reader; its gesture detector reports the single tap. */
    private static void tapPicture(ArticleReaderActivity reader, int position) {
        View photo = ((ViewPager) reader.findViewById(R.id.article_pager)).findViewWithTag(position).findViewById(R.id.photo_view);
        MotionEvent tap = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
        reader.onTouch(photo, tap);
        reader.onSingleTapConfirmed(tap);
    }

    @Test
    public void aTapOnAPictureWithAVideoFetchesItAndPlaysItInTheVideoPlayer() throws Exception {
        ArticleReaderActivity reader = openPhoto(0);
        tapPicture(reader, 0);
        assertTrue(LaneSupport.await(() -> shadowOf(reader).peekNextStartedActivity() != null, 5000));
        Intent[] started = {shadowOf(reader).getNextStartedActivity()};
        assertEquals(VideoPlayerActivity.class.getName(), started[0].getComponent().getClassName());
        assertEquals("L300", started[0].getStringExtra("isbn"));
        String path = started[0].getStringExtra("path");
        assertTrue(path.endsWith("/Video/harbour.mp4"));
        assertTrue(new File(path).isFile());

        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, started[0]).setup().get();
        assertEquals(path, shadowOf((VideoView) player.findViewById(R.id.video_view)).getVideoPath());
    }

    @Test
    public void aTapOnAPictureWithANarrationPlaysItAndTheReaderShowsItsPanel() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(90000, 0));
        ArticleReaderActivity reader = openPhoto(1);
        tapPicture(reader, 1);
        assertTrue(LaneSupport.await(() -> shadowOf(application).peekNextStartedService() != null, 5000));
        Intent[] started = {shadowOf(application).getNextStartedService()};
        assertEquals(AudioService.class.getName(), started[0].getComponent().getClassName());
        assertEquals("START", started[0].getAction());
        AudioItem item = (AudioItem) started[0].getSerializableExtra("audio");
        assertEquals("Voices of the market", item.getTitle());

        Robolectric.buildService(AudioService.class, started[0]).create().startCommand(0, 1);
        LaneSupport.await(() -> false, 200);
        assertEquals(View.VISIBLE, reader.findViewById(R.id.audio_panel).getVisibility());
        assertEquals("Voices of the market", ((TextView) reader.findViewById(R.id.audio_title)).getText().toString());

        reader.findViewById(R.id.audio_play_button).performClick();
        Intent toggle = shadowOf(application).getNextStartedService();
        assertEquals("TOGGLE_PLAY", toggle.getAction());
    }

    /** Nothing in the code opens ImageViewActivity or DefaultActivity; they start from a plain intent. */
    @Test
    public void theImageAndDefaultScreensStartOnTheirOwn() {
        String url = StartSupport.server().serviceUrl("lane_content_service") + "L300/Images/p1.png";
        ImageViewActivity image = Robolectric.buildActivity(ImageViewActivity.class,
                new Intent(application, ImageViewActivity.class).putExtra("url", url)).setup().get();
        assertNotNull(image.findViewById(app.base.core.R.id.image_view));
        DefaultActivity screen = Robolectric.buildActivity(DefaultActivity.class).setup().get();
        assertTrue(screen.getWindow().getDecorView().isShown());
    }
}
