/*
 * Supplies the parts of a loaded EPUB: the epublib Book, its packer, a manifest item, an overlay
 * index, and SmilFragment lists keyed by string.
 */
package melnevex.lib.ui.progress;

import java.util.List;
import java.util.Map;

import nl.siegmann.epublib.domain.Book;

import melnevex.lib.data.EpubInfoPacker;
import melnevex.lib.epub.EpubOverlayIndex;
import melnevex.lib.epub.ManifestItem;
import melnevex.lib.epub.SmilFragment;

public interface EpubSource {

    EpubInfoPacker getPacker ();

    ManifestItem getFormatSource ();

    EpubOverlayIndex getFormatOptions();

    Book getBook();

    Map<String, List<SmilFragment>> getChapters();
}
