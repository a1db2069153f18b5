package melnevex.lib.ui;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import melnevex.lib.ShareAndFileUtils;
import melnevex.lib.content.ContentFormat2;
import melnevex.lib.data.EpubInfo;
import melnevex.lib.download.AppContext;
import melnevex.lib.ookbeeme.service.libraryapi.model.LibraryIssueInfo;
import melnevex.lib.storage.LibraryFileUtils;
import melnevex.server.DataSet;

import org.json.JSONObject;

/**
 * What the reader tests share: a library item of the data set, and its EPUB as the download
 * leaves it on disk (base/book.zip holding book.epub, with the stored info saying complete).
 */
final class ReaderBooks {

    private ReaderBooks() {
    }

    /** The library item for a data set book, as the user library lists it. */
    static LibraryIssueInfo libraryItem(DataSet.Item item, boolean disney) throws Exception {
        return new LibraryIssueInfo(new JSONObject().put("code", item.code).put("title", item.title)
                .put("kind", 1).put("author", item.author).put("magazineCode", item.author).put("isDisney", disney));
    }

    /** An EPUB of the book with the given chapters; fixed layout (iBooks display options) when paginated. */
    static byte[] epub(DataSet.Item item, boolean paginated, String... chapters) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        StringBuilder manifest = new StringBuilder("<item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>");
        StringBuilder spine = new StringBuilder();
        StringBuilder nav = new StringBuilder();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            put(zip, "mimetype", "application/epub+zip");
            put(zip, "META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
                    + "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
            if (paginated) {
                put(zip, "META-INF/com.apple.ibooks.display-options.xml", "<?xml version=\"1.0\"?><display_options>"
                        + "<platform name=\"*\"><option name=\"fixed-layout\">true</option></platform></display_options>");
            }
            for (int i = 0; i < chapters.length; i++) {
                String href = "chapter" + (i + 1) + ".html";
                manifest.append("<item id=\"c").append(i + 1).append("\" href=\"").append(href).append("\" media-type=\"application/xhtml+xml\"")
                        .append(paginated ? " media-overlay=\"s" + (i + 1) + "\"/>" : "/>");
                if (paginated) {
                    // EPUB 3 read-along: each page has its narration clip
                    manifest.append("<item id=\"s").append(i + 1).append("\" href=\"chapter").append(i + 1)
                            .append(".smil\" media-type=\"application/smil+xml\"/>");
                    put(zip, "OEBPS/chapter" + (i + 1) + ".smil", "<smil xmlns=\"http://www.w3.org/ns/SMIL\" version=\"3.0\"><body>"
                            + "<par id=\"p1\"><text src=\"" + href + "#t1\"/><audio src=\"audio/page" + (i + 1)
                            + ".mp3\" clipBegin=\"0ms\" clipEnd=\"2500ms\"/></par>"
                            + "<par id=\"p2\"><text src=\"" + href + "#t2\"/><audio src=\"audio/page" + (i + 1)
                            + ".mp3\" clipBegin=\"2500ms\" clipEnd=\"4000ms\"/></par></body></smil>");
                }
                spine.append("<itemref idref=\"c").append(i + 1).append("\"/>");
                nav.append("<navPoint id=\"p").append(i + 1).append("\" playOrder=\"").append(i + 1).append("\"><navLabel><text>Chapter ")
                        .append(i + 1).append("</text></navLabel><content src=\"").append(href).append("\"/></navPoint>");
                put(zip, "OEBPS/" + href, "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>Chapter " + (i + 1)
                        + "</title>" + (paginated ? "<meta name=\"viewport\" content=\"width=768, height=1024\"/>" : "")
                        + "</head><body><p id=\"t1\">" + chapters[i] + "</p></body></html>");
            }
            put(zip, "OEBPS/content.opf", "<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"" + (paginated ? "3.0" : "2.0") + "\" unique-identifier=\"id\">"
                    + "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>" + item.title + "</dc:title><dc:creator>" + item.author
                    + "</dc:creator><dc:identifier id=\"id\">" + item.code + "</dc:identifier>"
                    + (paginated ? "<meta property=\"rendition:layout\">pre-paginated</meta>" : "") + "</metadata>"
                    + "<manifest>" + manifest + "</manifest><spine toc=\"ncx\">" + spine + "</spine></package>");
            put(zip, "OEBPS/toc.ncx", "<?xml version=\"1.0\"?><ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\">"
                    + "<head/><docTitle><text>" + item.title + "</text></docTitle><navMap>" + nav + "</navMap></ncx>");
        }
        return bytes.toByteArray();
    }

    private static void put(ZipOutputStream zip, String name, String text) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }

    /**
     * Leaves the book as a finished download whose extraction has not run: base/book.zip with
     * book.epub inside, base/book.ob from the earlier copy, and the stored info complete.
     */
    static void downloaded(LibraryIssueInfo issue, byte[] epub) throws Exception {
        File base = new File(ShareAndFileUtils.getIssueDir(issue), "base");
        base.mkdirs();
        File zipFile = new File(base, "book.zip");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipFile))) {
            zip.putNextEntry(new ZipEntry("book.epub"));
            zip.write(epub);
            zip.closeEntry();
        }
        ShareAndFileUtils.writeFileAtomic(new File(base, "book.ob"), epub, true, false);
        EpubInfo info = new EpubInfo(zipFile.getPath(), "", "");
        info.complete();
        File infoFile = new File(LibraryFileUtils.getOrCreateFormatDir(ContentFormat2.Epub, issue.getIssueCode(),
                AppContext.getInstance().getApiRequest().getUsername()), "epInfo.ob");
        ShareAndFileUtils.writeEncryptedFile(infoFile, info.parseToJson().toString().getBytes(StandardCharsets.UTF_8), false);
    }
}
