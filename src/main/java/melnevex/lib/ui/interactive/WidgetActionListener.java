package melnevex.lib.ui.interactive;

import java.io.File;

import melnevex.lib.data.PageInfo;
import melnevex.lib.data.ui.AudioPlayer;
import melnevex.lib.data.ui.EmailLink;
import melnevex.lib.data.ui.SlideshowButton;
import melnevex.lib.data.ui.UrlLink;

/**
 * What the reader's page views ask of their host: taps, interactive widgets (links, media,
 * slideshows), paging buttons and running work on the UI thread.
 */
public interface WidgetActionListener {
    void onTap(float x, float y);

    void onWidgetTap(float x, float y);

    void onBackgroundClick();

    void onBorderClick();

    void onPrevClicked();

    void onNextClicked();

    void onReloadClicked();

    void onCloseClicked();

    void onLayoutReady();

    void onPagesReady();

    void onPageLayoutChanged();

    void onUrlLink(UrlLink link);

    void onEmailLink(EmailLink link);

    void onPageLink(String pageName);

    void openPage(String pageName);

    void openUrl(UrlLink link);

    void sendEmail(EmailLink link);

    void playAudio(AudioPlayer player, PageInfo pageInfo);

    void playVideo(File videoFile);

    void showSlideshow(SlideshowButton button, PageInfo pageInfo);

    void postTask(Runnable task);

    void runOnUiThread(Runnable task);
}
