/*
 * MagazineInfo whose isDisney always returns true.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

public class DisneyBooksInfo extends MagazineInfo {
    @Override
    public boolean isDisney() {
        return true;
    }

}
