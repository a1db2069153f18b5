package melnevex.libv3.utilities;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.octo.android.robospice.SpiceManager;

import melnevex.lib.data.type.ContentType;
import melnevex.libv3.detail.loader.DetailLoader;

/**
 * Opens an audiobook from its content code: the audio detail is loaded through the caller's
 * request manager and shown on the caller's activity.
 */
public final class AudioUtils {
    private AudioUtils() {
    }

    public static void openAudio(Context context, String code, SpiceManager requestManager) {
        startAudioAction(context, code, requestManager);
    }

    public static void openAudioBook(Context context, String code, SpiceManager requestManager) {
        startAudioAction(context, code, requestManager);
    }

    public static void openAudioPlayer(Context context, String code, SpiceManager requestManager) {
        startAudioAction(context, code, requestManager);
    }

    public static void requestAudio(Context context, String code, SpiceManager requestManager) {
        startAudioAction(context, code, requestManager);
    }

    /**
     * Does nothing without a code or when the context is not an activity that can show the
     * detail.
     */
    public static void startAudioAction(Context context, String code, SpiceManager requestManager) {
        if (code == null || !(context instanceof FragmentActivity)) {
            return;
        }
        if (!requestManager.isStarted()) {
            requestManager.start(context);
        }
        DetailLoader.create(ContentType.AUDIO, requestManager, (FragmentActivity) context).newCodeLoader(code).load("");
    }
}
