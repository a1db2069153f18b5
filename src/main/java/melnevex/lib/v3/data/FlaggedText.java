/*
 * Pairs a text with an enabled flag. Both are fixed at construction and exposed through getters.
 */
package melnevex.lib.v3.data;

public class FlaggedText {

  private String text;
  private boolean enabled;
  
  public FlaggedText(boolean enabled, String text) {
    this.enabled = enabled;
    this.text = text;
  }
  
  public String getText() {
    return text;
  }
  
  public boolean isEnabled() {
    return enabled;
  }
  
  
  
}
