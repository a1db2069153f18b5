package melnevex.libv3.shop.detail.book.info;

import java.io.Serializable;

/**
 * The lines of a book's or magazine issue's information panel, as display text.
 */
public interface BookDetailDisplay extends Serializable {
    String getSummary();

    String getLanguage();

    String getFormattedSaleDate();

    String getIsbn();

    String getSize();

    String getInteractiveSize();

    int getPageCount();

    String getCountry();

    String getType();
}
