/*
 * One-method contract supplying the text that trackCategorySelected and trackOptionSelected
 * receive.
 */
package melnevex.lib.analytic;

public interface DisplayTextProvider {
    String getDisplayText();
}
