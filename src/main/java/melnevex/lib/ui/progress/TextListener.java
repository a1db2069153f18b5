/*
 * Single callback delivering a piece of text.
 */
package melnevex.lib.ui.progress;

public interface TextListener {

    void onText (String text);
}
