/*
 * Minimal magazine description: its code and title.
 */
package melnevex.lib.ui.reader.issue;

public interface MagazineInfo2 {

    String getMagazineCode();
    String getTitle();
}
