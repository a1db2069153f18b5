package melnevex.libv3.content.audio;

/**
 * The file format and quality asked for when fetching an audiobook's file list: a title read
 * through a buffet package streams at normal quality, a title bought on its own at high quality.
 */
public final class AudioRequestParams {
    public static final String FORMAT_MP3 = "mp3";
    public static final String QUALITY_NORMAL = "normal";
    public static final String QUALITY_HIGH = "high";

    private AudioRequestParams() {
    }

    public static String getFormat(boolean buffet) {
        return FORMAT_MP3;
    }

    public static String getQuality(boolean buffet) {
        return buffet ? QUALITY_NORMAL : QUALITY_HIGH;
    }
}
