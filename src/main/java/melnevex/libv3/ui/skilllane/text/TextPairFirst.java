/*
 * An empty TextPair subclass that adds no fields or behaviour.
 */
package melnevex.libv3.ui.skilllane.text;

public class TextPairFirst extends TextPair {
}
