package melnevex.libv3.shop.detail.audio.info;

/**
 * The lines of an audiobook's information panel, as display text.
 */
public interface AudioDetailDisplay {
    String getDescription();

    String getLanguage();

    String getFormattedSaleDate();

    String getIsbn();

    String getSize();

    String getChapter();

    String getCountry();

    String getDuration();

    String getType();
}
