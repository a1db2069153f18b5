package melnevex.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import melnevex.server.DataSet.Item;

/**
 * stubs/server: the files of the data set's items, made small from the item's own data: a book's
 * download (book.zip holding book.epub, an EPUB 2 with three chapters and their table of contents;
 * for a read-along, a fixed-layout EPUB 3 whose pages have their narration as media overlays), and
 * a magazine's plist (its pages, the second with a slideshow widget), page PDFs and widget images,
 * and a sample's plist and page (the first page) of a book or magazine.
 */
final class ItemFiles {

    static final String BOOK_FILE = "book.zip";
    static final String PLIST_FILE = "issue.plist";
    /** A sample's plist: the first page alone (any item but an audiobook has it, as pageFile(0)). */
    static final String SAMPLE_PLIST = "sample.plist";
    private static final List<String> PAGES = Arrays.asList("cover", "contents", "back");
    private static final List<String> SLIDES = Arrays.asList("slide1.png", "slide2.png");

    private ItemFiles() {
    }

    static String pageFile(int index) {
        return "page" + index + ".pdf";
    }

    /** The page names of a magazine, in order; none for other items. */
    static List<String> pageNames(Item item) {
        return item.type == DataSet.MAGAZINE ? PAGES : new ArrayList<String>();
    }

    /** The named file of the item, or null when the item has no such file. */
    static byte[] file(Item item, String name) throws IOException {
        if (item.type != DataSet.AUDIO && (name.equals(SAMPLE_PLIST) || name.equals(pageFile(0)))) {
            return name.equals(SAMPLE_PLIST) ? plist(item, 1).getBytes(StandardCharsets.UTF_8) : pdf(0);
        }
        if (item.type == DataSet.MAGAZINE) {
            if (name.equals(PLIST_FILE)) {
                return plist(item, PAGES.size()).getBytes(StandardCharsets.UTF_8);
            }
            for (int i = 0; i < PAGES.size(); i++) {
                if (name.equals(pageFile(i))) {
                    return pdf(i);
                }
            }
            return SLIDES.contains(name) ? Images.cover(item.code + "-" + name) : null;
        }
        if (item.type != DataSet.AUDIO && name.equals(BOOK_FILE)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                put(zip, "book.epub", epub(item, item.type == DataSet.DISNEY));
            }
            return bytes.toByteArray();
        }
        return null;
    }

    /** The plist of the item's first pages (count of them). */
    private static String plist(Item item, int count) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<plist version=\"1.0\"><dict>"
                + "<key>Name</key><string>" + item.title + "</string><key>HasSingleCoverPage</key><true/>"
                + "<key>TableOfContentPageName</key><string>contents</string><key>Pages</key><dict>");
        for (int i = 0; i < count; i++) {
            xml.append("<key>").append(i).append("</key><dict><key>PageName</key><string>").append(PAGES.get(i)).append("</string>");
            if (i == 1) {
                xml.append("<key>Widgets</key><array><dict><key>WidgetType</key><string>SlideshowButton</string>"
                        + "<key>Frame</key><string>{20, 20, 80, 80}</string><key>ImageFileNames</key><array>");
                for (String slide : SLIDES) {
                    xml.append("<string>").append(slide).append("</string>");
                }
                xml.append("</array></dict></array>");
            }
            xml.append("<key>PageInsets</key><dict><key>Left</key><integer>0</integer><key>Top</key><integer>0</integer>"
                    + "<key>Right</key><integer>0</integer><key>Bottom</key><integer>0</integer></dict></dict>");
        }
        return xml.append("</dict></dict></plist>").toString();
    }

    /** A one-page PDF filled with a colour of its own. */
    private static byte[] pdf(int index) {
        String content = new String[]{"0.9 0.4 0.3", "0.3 0.7 0.4", "0.3 0.4 0.9"}[index % 3] + " rg 0 0 300 400 re f";
        String[] objects = {
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 300 400] /Contents 4 0 R >>",
            "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 5\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size 5 /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.US_ASCII);
    }

    /** Silent MPEG audio (layer III, 128 kbit/s, 44.1 kHz) of about the given length. */
    private static byte[] silence(int millis) {
        int frames = millis * 44100 / 1152 / 1000 + 1;
        byte[] audio = new byte[frames * 417];
        for (int f = 0; f < frames; f++) {
            audio[f * 417] = (byte) 0xFF;
            audio[f * 417 + 1] = (byte) 0xFB;
            audio[f * 417 + 2] = (byte) 0x90;
        }
        return audio;
    }

    private static byte[] epub(Item item, boolean readAlong) throws IOException {
        String[] chapters = {"Where " + item.title + " begins.", "The middle of " + item.title + ".", "The end of " + item.title + "."};
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        StringBuilder manifest = new StringBuilder("<item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>");
        StringBuilder spine = new StringBuilder();
        StringBuilder nav = new StringBuilder();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            put(zip, "mimetype", "application/epub+zip".getBytes(StandardCharsets.UTF_8));
            put(zip, "META-INF/container.xml", ("<?xml version=\"1.0\"?><container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
                    + "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>")
                    .getBytes(StandardCharsets.UTF_8));
            if (readAlong) {
                put(zip, "META-INF/com.apple.ibooks.display-options.xml", ("<?xml version=\"1.0\"?><display_options>"
                        + "<platform name=\"*\"><option name=\"fixed-layout\">true</option></platform></display_options>").getBytes(StandardCharsets.UTF_8));
            }
            for (int i = 1; i <= chapters.length; i++) {
                String href = "chapter" + i + ".html";
                manifest.append("<item id=\"c").append(i).append("\" href=\"").append(href).append("\" media-type=\"application/xhtml+xml\"")
                        .append(readAlong ? " media-overlay=\"s" + i + "\"/>" : "/>");
                if (readAlong) {
                    // each page's narration: two clips of its audio, one for each of its sentences
                    manifest.append("<item id=\"s").append(i).append("\" href=\"chapter").append(i).append(".smil\" media-type=\"application/smil+xml\"/>")
                            .append("<item id=\"a").append(i).append("\" href=\"audio/page").append(i).append(".mp3\" media-type=\"audio/mpeg\"/>");
                    put(zip, "OEBPS/chapter" + i + ".smil", ("<smil xmlns=\"http://www.w3.org/ns/SMIL\" version=\"3.0\"><body>"
                            + "<par id=\"p1\"><text src=\"" + href + "#t1\"/><audio src=\"audio/page" + i + ".mp3\" clipBegin=\"0ms\" clipEnd=\"2500ms\"/></par>"
                            + "<par id=\"p2\"><text src=\"" + href + "#t2\"/><audio src=\"audio/page" + i + ".mp3\" clipBegin=\"2500ms\" clipEnd=\"4000ms\"/></par>"
                            + "</body></smil>").getBytes(StandardCharsets.UTF_8));
                    put(zip, "OEBPS/audio/page" + i + ".mp3", silence(4000));
                }
                spine.append("<itemref idref=\"c").append(i).append("\"/>");
                nav.append("<navPoint id=\"p").append(i).append("\" playOrder=\"").append(i).append("\"><navLabel><text>Chapter ")
                        .append(i).append("</text></navLabel><content src=\"").append(href).append("\"/></navPoint>");
                put(zip, "OEBPS/" + href, ("<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>Chapter " + i + "</title>"
                        + (readAlong ? "<meta name=\"viewport\" content=\"width=768, height=1024\"/>" : "")
                        + "</head><body><p id=\"t1\">" + chapters[i - 1] + "</p><p id=\"t2\">" + item.author + "</p></body></html>")
                        .getBytes(StandardCharsets.UTF_8));
            }
            put(zip, "OEBPS/content.opf", ("<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\""
                    + (readAlong ? "3.0" : "2.0") + "\" unique-identifier=\"id\"><metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\">"
                    + "<dc:title>" + item.title + "</dc:title><dc:creator>" + item.author + "</dc:creator><dc:identifier id=\"id\">" + item.code
                    + "</dc:identifier>" + (readAlong ? "<meta property=\"rendition:layout\">pre-paginated</meta>" : "") + "</metadata>"
                    + "<manifest>" + manifest + "</manifest><spine toc=\"ncx\">" + spine + "</spine></package>").getBytes(StandardCharsets.UTF_8));
            put(zip, "OEBPS/toc.ncx", ("<?xml version=\"1.0\"?><ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\">"
                    + "<head/><docTitle><text>" + item.title + "</text></docTitle><navMap>" + nav + "</navMap></ncx>").getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    private static void put(ZipOutputStream zip, String name, byte[] data) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(data);
        zip.closeEntry();
    }
}
