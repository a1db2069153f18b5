/*
 * Represents one timed entry of a SMIL overlay: a begin and end time in milliseconds, a text id,
 * and a path whose part after "#" becomes the fragment.
 */
package melnevex.lib.epub;

public class SmilFragment {
    private long beginMs;

    public long getBeginMs() {
        return beginMs;
    }

    public long getEndMs() {
        return endMs;
    }

    public String getFragment() {
        return fragment;
    }

    public String getTextId() {
        return textId;
    }

    public String getPath() {
        return path;
    }

    private long endMs;
    private String fragment;
    private String textId;
    private String path;
    public static String tokenOne = "v6U8[u";
    public static String tokenTwo = "vu[6U8";

    private String documentId;

    /**
     * Times are lowercased and stripped of "ms" before parsing, so "1500ms" gives 1500; any other
     * form, such as "1.5s", makes Long.parseLong throw. A path such as "ch1.xhtml#p3" gives
     * fragment "p3". The fragment stays null when the path has no "#" or when the part after it
     * contains "empty".
     */
    public SmilFragment(String documentId, String path, String begin, String end, String textId) {
        this.documentId = documentId;
        this.path = path;
        this.textId = textId;

        String beginValue = begin.toLowerCase().replace("ms", "");
        String endValue = end.toLowerCase().replace("ms", "");

        this.beginMs = Long.parseLong(beginValue);
        this.endMs = Long.parseLong(endValue);
        String[] comp = this.path.split("#");
        if (comp.length > 1) {
            if (!comp[1].contains("empty")) {
                this.fragment = comp[1];
            }
        }

    }
}
