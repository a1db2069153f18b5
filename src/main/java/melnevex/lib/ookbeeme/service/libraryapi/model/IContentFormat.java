/*
 * Contract for asking whether a title supports EPUB, Ixvavel or PDF.
 */
package melnevex.lib.ookbeeme.service.libraryapi.model;

public interface IContentFormat {
    boolean isSupportEpub();
    boolean isSupportIxvavel();
    boolean isSupportPDF();
}
