/*
 * Opens an EPUB issue in a reader activity, downloading and unpacking it first when no usable
 * local copy exists. start() checks storage, then checkCacheAndOpen picks one of three paths:
 * download it, extract a downloaded archive, or read the already extracted book. Extraction goes
 * importBook, then extractResources, then OPF and SMIL parsing, saveEpubInfo and openReader.
 * openDirect skips storage checks and downloading and opens only a complete cached copy. The work
 * runs on a background handler that is set in start()'s onShow or in openDirect before anything is
 * posted, and the cancelled flag set by stop() is checked between stages.
 */
package melnevex.lib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.domain.Resource;
import nl.siegmann.epublib.domain.SpineReference;
import nl.siegmann.epublib.domain.TOCReference;
import nl.siegmann.epublib.epub.EpubReader;

import melnevex.lib.content.ContentFormat2;
import melnevex.lib.content.IssueQueueItem;
import melnevex.lib.data.EpubInfo;
import melnevex.lib.data.EpubInfoPacker;
import melnevex.lib.data.PListInfo;
import melnevex.lib.data.PageInfo;
import melnevex.lib.data.ui.ThumbnailInfo;
import melnevex.lib.device.StorageHelper;
import melnevex.lib.download.AppContext;
import melnevex.lib.download.EpubDownloader;
import melnevex.lib.download.EpubInfoProvider;
import melnevex.lib.download.ListChange;
import melnevex.lib.download.LoadResult;
import melnevex.lib.download.ValueHolder;
import melnevex.lib.data.listener.ProgressListener;
import melnevex.lib.epub.EpubOverlayIndex;
import melnevex.lib.epub.ManifestItem;
import melnevex.lib.epub.SmilFragment;
import melnevex.lib.gallery.CallbackRunnable;
import melnevex.lib.storage.files.BookFileStorage;
import melnevex.lib.storage.AppUtils;
import melnevex.lib.storage.LibraryFileUtils;
import melnevex.lib.storage.LibraryStorageManager;
import melnevex.lib.storage.SharedPreferenceUtils;
import melnevex.lib.ui.DisneyActivity;
import melnevex.lib.ui.EPUBActivity;
import melnevex.lib.ui.EPUBUseListSpanActivity;
import melnevex.lib.ui.dialog.DialogHelper;
import melnevex.lib.ui.progress.ConfirmListener;
import melnevex.lib.ui.progress.EpubSource;
import melnevex.lib.ui.progress.ReaderCallback;
import melnevex.lib.ui.reader.issue.IssueInfo;
import melnevex.lib.ui.reader.issue.ReadableIssueInfo;
import melnevex.lib.ui.reader.issue.ZoomListener;
import app.support.TaggedLog;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

/**
 * Drives one load of one issue and then serves the loaded Book, its SMIL clips and its OPF index
 * to the reader through the EpubSource getters. Each instance can be started once; getNext builds
 * a fresh one that carries over the reader-open, running and result-callback state.
 */
public class EpubLoader extends BaseLoader implements ProgressListener, EpubSource {
    public enum LoadState {
        Blank,
        Downloading,
        Extracting,
        Complete,
    }

    /**
     * Coarse phase of this loader: downloadEpub sets Downloading, extractEpub sets Extracting, and
     * stop() sets Blank again. Nothing in the loader sets Complete.
     */
    public LoadState state = LoadState.Blank;

    /**
     * Holds the issue's folders and EpubInfo; it is created in onShow or openDirect, so it is null
     * until one of them has run.
     */
    private EpubInfoPacker packer;
    private CallbackRunnable coverRunnable;
    private CallbackRunnable contentRunnable;
    private boolean cancelled;
    private EpubDownloader downloadTask;
    private ManifestItem mediaInfo;
    /**
     * SMIL clips keyed by resource href, filled by parseSmil. A second parse of the same href
     * replaces the entry, so a reparse does not add duplicates.
     */
    private Map<String, List<SmilFragment>> smilClipMap = new HashMap<>();

    private static final String OPF_FILE_NAME = "package.opf";
    private static final String BOOK_OI_FILE_NAME = "bookoi.ob";
    private static final String IBOOK_MARKER = "ibook";
    private static final String FIX_LAYOUT_FILE_NAME = "fix_layout.ob";

    public Book book;
    private ReadableIssueInfo issueInfo;
    private ReaderCallback listener;
    private boolean readerOpened;
    /**
     * Starts as an empty index and is replaced only when the extracted OPF file parses as XML.
     */
    private EpubOverlayIndex packageInfo = new EpubOverlayIndex();
    private Activity activity;
    private Handler handler;
    /**
     * Created with the constructing thread's looper, so runnables posted to it from the background
     * handler run on that thread.
     */
    private Handler mainHandler = new Handler();

    public EpubLoader(Activity activity, ReadableIssueInfo issueInfo, ReaderCallback listener) {
        super();

        this.activity = activity;
        this.issueInfo = issueInfo;
        this.listener = listener;
    }

    /**
     * Copies bundled epub files into the issue's epub folder
     * when no extracted epub exists yet and the bundled copy is larger.
     */
    private void copyFromBundled(IssueInfo issue) {
        // An existing "epub" folder under the issue directory means an earlier copy exists, so
        // nothing is done.
        File issueDir = BookFileStorage.getIssueDir(issue);
        File oldEpub = new File(issueDir, "epub");
        if (oldEpub.exists()) {
            return;
        }

        if (!LibraryStorageManager.getInstance().isCompleteInfo(issue, null)) {
            return;
        }

        // The copy runs on the background handler behind a non-cancelable dialog, so the user cannot
        // interact until it finishes.
        final ProgressDialog progressDialog = ProgressDialog.show(activity, "", activity.getResources().getString(AppResources.StringIds.progressMessage));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        final File cacheDir = BookFileStorage.ensureEpubDir(issue.getIssueCode());

        // The bundled copy lives under the storage root at obbooks/epub/<magazine code>/<issue
        // code>.
        final File bundleDir = new File(StorageHelper.getRootDir(), "obbooks/epub/" + issue.getMagazineCode() + "/" + issue.getIssueCode());
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    long newSize = LibraryStorageManager.getInstance().getFolderSize(cacheDir);
                    long oldSize = LibraryStorageManager.getInstance().getFolderSize(bundleDir);
                    // The bundle is copied over the cache only when the cache is smaller. For
                    // example, an empty cache of 0 bytes against a 5 MB bundle is copied, but
                    // equal sizes are not. Any failure is swallowed so that the dialog is still
                    // dismissed.
                    if (newSize < oldSize) {
                        FileUtils.copyDirectory(bundleDir, cacheDir);
                    }
                }
                catch (Exception ex) {

                }

                // The dialog belongs to the UI thread, so it is dismissed from there after the
                // copy attempt, whether or not the copy succeeded.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                    }
                });
            }
        });
    }

    /**
     * Tells the listener to cancel only when there is no network. With a connection it does
     * nothing.
     */
    private void cancelOnFailure() {
        if (!AppUtils.isNetworkAvailable(activity)) {
            if (listener != null) {
                listener.onCancel();
            }
        }
    }

    /**
     * Writes the OPF and every book resource as files under packer.getDir()/source, updating
     * content progress in percent as it goes. It returns false when any resource has no href,
     * resolves outside the source folder, or fails to write. It returns true after marking the
     * content as downloaded. A failed OPF write returns false, but an IOException there is only
     * printed and the resources are still written.
     */
    private boolean extractResources(EpubInfoPacker packer, Book book) {
        File baseDir = packer.getDir();
        if (!baseDir.exists()) {
            baseDir.mkdir();
        }

        File sourceDir = new File(baseDir, "source");
        if (!sourceDir.exists()) {
            sourceDir.mkdir();
        }

        try {
            File opfFile = new File(sourceDir, OPF_FILE_NAME);
            boolean result = ShareAndFileUtils.writeFileAtomic(opfFile, book.getOpfResource().getData(), false, false);
            if (!result) {
                return false;
            }
        }
        catch (IOException ioe) {
            ioe.printStackTrace();
        }

        int size = book.getResources().size();
        Collection<Resource> resources = book.getResources().getAll();
        List<TOCReference> tableOfContents = book.getTableOfContents().getTocReferences();

        // progress counters
        int pageNo = 0;
        int resSize = resources.size();

        // Content progress is counted in percent, so the maximum is 100.
        issueInfo.setMaxContentSize(100);

        // Progress is pageNo * 100 / resSize in integer maths. For example, after 3 of 12
        // resources it is 25. CSS resources advance pageNo once more in their branch.
        for (final Resource res : resources) {
            String href = res.getHref();

            File destFile = new File(href);

            File parentFile = destFile.getParentFile();

            boolean isMissParent = parentFile == null || !parentFile.exists();

            // html pages are stored with the "ob" extension
            boolean isSetPage = false;
            // HTML pages get the "ob" extension, so "text/ch1.html" is stored as "text/ch1.ob".
            // isSetPage is passed as the third argument to writeFileAtomic for these pages only. A
            // resource whose href contains "smil" marks the EpubInfo as having a media overlay.
            if (href == null) {
                return false;
            }
            else if (DisplayUtils.hasExtension(href, "html") || DisplayUtils.hasExtension(href, "htm")) {
                isSetPage = true;
                href = DisplayUtils.replaceExtension(href, "ob");
            }
            else if (href.contains(".css")) {
                pageNo++;
                issueInfo.setCurrentContentSize(pageNo * 100 / resSize);
            }
            else if (href.contains("smil")) {
                packer.getEpubInfo().setMediaOverlay();
            }

            // copy resource data into file
            try {
                // The href is appended to the source folder's URI, and the resulting path is
                // checked against the canonical source folder.
                Uri uri = Uri.fromFile(sourceDir).buildUpon().appendPath(href).build();
                File outFile = new File(uri.getPath());
                // An href such as "../x" resolves outside source/, which makes the whole
                // extraction fail.
                if (!isInsideDir(sourceDir, outFile)) {
                    return false;
                }

                // if this resource is nested, then we have to make directory
                // including the parent to resource
                if (isMissParent) {
                    outFile.getParentFile().mkdirs();
                }
                // Parent folders are created only when isMissParent is set. Any exception during
                // the write aborts extraction with false.
                boolean result = ShareAndFileUtils.writeFileAtomic(outFile, res.getData(), isSetPage, false);
                if (!result) {
                    return false;
                }
            }
            catch (Exception dex) {
                System.out.println("error write file ");
                return false;
            }

            pageNo++;
            issueInfo.setCurrentContentSize(pageNo * 100 / resSize);
        }

        // Reached only after every resource was written.
        issueInfo.setIsDownloadedContent(true);
        return true;
    }

    /**
     * Compares canonical paths, with a separator appended to the folder. This stops "/a/sourceX"
     * from counting as inside "/a/source". It throws IOException if a canonical path cannot be
     * resolved.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String basePath = dir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(basePath);
    }

    /**
     * Must run on a thread where the provider's load() may block, and only after handler and
     * packer are set. A null holder or an incomplete EpubInfo leads to a download. A complete but
     * unextracted one is extracted on the handler. An extracted one is read and opened on the
     * handler.
     */
    private void checkCacheAndOpen() {

        // check the cache first
        EpubInfoProvider epubInfoProvider = AppContext.getInstance().getApiRequest().getCategory(packer.getMagazineIssueInfo());
        ValueHolder<EpubInfo> valueHolder = epubInfoProvider.load();
        if (valueHolder == null) {
            downloadEpub(epubInfoProvider);
        }
        else {
            EpubInfo epubInfo = valueHolder.getValue();
            packer.setEpubInfo(epubInfo);

            // The cached EpubInfo is stored in the packer before branching, because extraction and
            // reading both take their paths from it.
            if (epubInfo.isComplete()) {
                //open reader
                TaggedLog.debug("epub", "isExtracted = " + epubInfo.isExtracted());
                if (!epubInfo.isExtracted()) {
                    this.coverRunnable = new CallbackRunnable() {
                        @Override
                        public void run() {
                            extractEpub(packer);
                        }
                    };
                    handler.post(coverRunnable);
                }
                else {
                    // This is the path for a book that is already extracted. The encrypted book.ob
                    // is read, the OPF index is rebuilt from source/package.opf, and the reader is
                    // opened.
                    this.contentRunnable = new CallbackRunnable() {

                        @Override
                        public void run() {
                            book = readBook(packer);

                            File opfFile = new File(packer.getSourceDir(), OPF_FILE_NAME);
                            // Without an extracted OPF, the user's Epub format folder and the
                            // packer folder are deleted, and nothing is opened.
                            if (!opfFile.exists()) {
                                File statusFile = LibraryFileUtils.getFormatDir(ContentFormat2.Epub, issueInfo.getIssueCode(), AppContext.getInstance().getApiRequest().getUsername(), true);
                                statusFile.delete();
                                try {
                                    FileUtils.deleteDirectory(packer.getDir());
                                }
                                catch (Exception ex) {

                                }
                                return;
                            }

                            String opfString = new String(ShareAndFileUtils.readFileBytes(opfFile, true, false));

                            try {
                                // org.json's XML converter turns the OPF into a JSONObject for
                                // EpubOverlayIndex. If parsing fails, the previous packageInfo is
                                // kept.
                                JSONObject object = XML.toJSONObject(opfString);
                                packageInfo = new EpubOverlayIndex(object);
                            }
                            catch (JSONException je) {
                                je.printStackTrace();
                            }

                            // isReopen is false, so openReader schedules the download queue
                            // afterwards.
                            openReader(packer, book, false);
                        }
                    };
                    handler.post(contentRunnable);
                }
            }
            else {
                downloadEpub(epubInfoProvider);
            }
        }
    }

    /**
     * Runs on the background handler. importBook unpacks the downloaded archive into a readable
     * book, extractResources writes its files, and then the OPF and metadata are recorded before
     * the reader opens. Any failure before the OPF check falls through to the cleanup at the end,
     * which re-enqueues the issue for download.
     */
    private void extractEpub(EpubInfoPacker packer) {
        state = LoadState.Extracting;
        setState(DownloadState.Extract_EPUB);
        this.book = importBook(packer);
        if (book != null) {
            try {
                // If extractResources returns false, control leaves this block and reaches the
                // cleanup and re-enqueue below.
                if (extractResources(packer, book)) {
                    // The OPF path comes from the field this.packer, not from the parameter. The
                    // two are the same object when called from this class.
                    File opfFile = new File(this.packer.getSourceDir(), OPF_FILE_NAME);
                    if (opfFile.exists()) {
                        String opfString = new String(ShareAndFileUtils.readFileBytes(opfFile, true, false));

                        try {
                            JSONObject object = XML.toJSONObject(opfString);
                            packageInfo = new EpubOverlayIndex(object);
                        }
                        catch (JSONException je) {
                            je.printStackTrace();
                        }

                        applyPageTitles(book, packer);

                        // A null EpubInfo means the method returns without saving state and
                        // without opening the reader.
                        EpubInfo epubInfo = packer.getEpubInfo();
                        if (epubInfo != null) {

                            boolean isPagenate = false;
                            new File(packer.getBaseDir(), "book.zip").delete();
                            // The book is marked paginated when any extra metadata property name
                            // contains "rendition:layout". openReader reads this flag when it
                            // chooses the activity.
                            for (QName key : book.getMetadata().getOtherProperties().keySet()) {
                                String nodeName = key.getLocalPart();
                                if (nodeName.contains("rendition:layout")) {
                                    isPagenate = true;
                                }
                            }
                            if (isPagenate) {
                                epubInfo.setPageginate();
                            }

                            // It is marked extracted and complete before saving. This way the next
                            // checkCacheAndOpen takes the read-and-open branch instead of
                            // downloading again.
                            epubInfo.extracted();
                            epubInfo.complete();

                            saveEpubInfo(packer);
                            openReader(packer, book, false);
                        }

                        return;
                    }
                    else {
                        // Same cleanup as in checkCacheAndOpen: a missing OPF after extraction
                        // removes the status folder and the packer folder.
                        File statusFile = LibraryFileUtils.getFormatDir(ContentFormat2.Epub, issueInfo.getIssueCode(), AppContext.getInstance().getApiRequest().getUsername(), true);
                        statusFile.delete();
                        try {
                            FileUtils.deleteDirectory(this.packer.getDir());
                        }
                        catch (Exception ex) {
                        }
                        return;
                    }


                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // dysfunctional
        new File(packer.getBaseDir(), "book.ob").delete();
        // Deleting book.ob and epInfo.ob removes the local book and its saved info, so the next
        // attempt starts from a download. The re-enqueue is posted to mainHandler, so the queue
        // manager is called on the thread that built this loader.
        File cacheFile = LibraryFileUtils.getOrCreateFormatDir(ContentFormat2.Epub, packer.getMagazineIssueInfo().getIssueCode(), AppContext.getInstance().getApiRequest().getUsername());
        File infoFile = new File(cacheFile, "epInfo.ob");
        infoFile.delete();

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                DownloadQueueManager.getInstance().enqueue(new IssueQueueItem(getIssueInfo().getIssueCode(), getIssueInfo().getContentType(), EpubLoader.this, ContentFormat2.Epub), true);
            }
        });
    }

    /**
     * Unpacks the downloaded zip into baseDir, using a password decrypted from the EpubInfo only
     * if the zip is encrypted. The archive is expected to contain book.epub. That file is unpacked
     * again into tcheck to look in META-INF, and it is then renamed to bookoi.ob for importBook.
     * Returns false on any exception.
     */
    private boolean prepareEpubFiles(File originalZipFile, EpubInfoPacker packer) {

        // decrypt
        EpubInfo epubInfo = packer.getEpubInfo();
        String passPhrase = ShareAndFileUtils.decryptText(epubInfo.getPP(), epubInfo.getPS(), StorageHelper.folderName);

        try {
            net.lingala.zip4j.core.ZipFile packageZip = new net.lingala.zip4j.core.ZipFile(originalZipFile);
            if (packageZip.isEncrypted()) {
                packageZip.setPassword(passPhrase);
            }
            File baseDir = packer.getBaseDir();
            if (!baseDir.exists()) {
                baseDir.mkdir();
            }
            // Extracts every entry into baseDir, which must hold book.epub afterwards, or opening
            // it as a zip fails.
            packageZip.extractAll(baseDir.getPath());
            File ePubFile = new File(baseDir, "book.epub");
            net.lingala.zip4j.core.ZipFile epubZip = new net.lingala.zip4j.core.ZipFile(ePubFile);
            File tcheckDir = new File(ePubFile.getParentFile(), "tcheck");
            tcheckDir.mkdir();
            epubZip.extractAll(tcheckDir.getPath());

            File metaDir = new File(tcheckDir, "META-INF");
            File ibookFile = null;
            // The last META-INF entry whose name contains IBOOK_MARKER is copied to fix_layout.ob.
            // That file's presence later selects the paginated reader activity.
            for (File x : metaDir.listFiles()) {
                String filename = x.getName();
                if (filename.contains(IBOOK_MARKER)) {
                    ibookFile = x;
                }
            }
            if (ibookFile != null) {
                File destFile = new File(baseDir, FIX_LAYOUT_FILE_NAME);
                FileUtils.copyFile(ibookFile, destFile);
            }

            tcheckDir.delete();

            // change name to bookoi.ob
            File bookFile = new File(baseDir, BOOK_OI_FILE_NAME);
            // The rename result is not checked. importBook then fails to open bookoi.ob if the
            // rename did not happen.
            ePubFile.renameTo(bookFile);
        }
        catch (net.lingala.zip4j.exception.ZipException zipException) {
            zipException.printStackTrace();
            return false;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Searches only the top-level TOC entries and returns the title of the first one whose
     * resource id equals idRef. It returns null for a null list or when nothing matches.
     */
    private String findTitleByResource(String idRef, List<TOCReference> references) {
        if (references == null) {
            return null;
        }
        for (TOCReference reference : references) {

            if (reference.getResourceId() == null || !reference.getResourceId().equals(idRef)) {
                continue;
            }
            return reference.getTitle();
        }
        return null;
    }

    /**
     * Loads the book stored at baseDir/book.ob, decrypting it with the cipher from
     * createDecryptCipher(false) as it is read. SMIL and page titles are then applied. Any
     * exception returns null, and openReader and openDirect both handle null by showing an error
     * toast.
     */
    private Book readBook(EpubInfoPacker epPacker) {
        EpubInfo epubInfo = epPacker.getEpubInfo();
        File epubFile = new File(epubInfo.getFilePath());
        File openFile = new File(epPacker.getBaseDir(), "book.ob");

        try {
            FileInputStream inputStream = new FileInputStream(openFile);

            // decrypt the stored book while reading
            org.bouncycastle.crypto.io.CipherInputStream decryptStream = new org.bouncycastle.crypto.io.CipherInputStream(inputStream, ShareAndFileUtils.createDecryptCipher(false));
            EpubReader reader = new EpubReader();
            Book book = reader.readEpub(decryptStream);

            applyPageTitles(book, epPacker);

            return book;
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Requires a downloaded archive at the EpubInfo file path. prepareEpubFiles produces
     * bookoi.ob, which is parsed as an EPUB and then copied to book.ob, the file readBook opens on
     * later launches. The bookoi.ob intermediate is deleted afterwards. Returns null if
     * preparation or reading fails.
     */
    private Book importBook(EpubInfoPacker epPacker) {
        EpubInfo epubInfo = epPacker.getEpubInfo();
        File epubFile = new File(epubInfo.getFilePath());
        boolean fileRestructured = prepareEpubFiles(epubFile, epPacker);
        Book book;

        if (!fileRestructured) {
            return null;
        }

            File openFile = new File(epPacker.getBaseDir(), BOOK_OI_FILE_NAME);
            File destFile = new File(epPacker.getBaseDir(), "book.ob");

            try {
                FileInputStream inputStream = new FileInputStream(openFile);

                EpubReader reader = new EpubReader();
                // The first stream is consumed by the reader, so a second stream over the same
                // file is opened for the copy.
                book = reader.readEpub(inputStream);


                // save to local book
                FileInputStream newInputStream = new FileInputStream(openFile);
                FileOutputStream os = new FileOutputStream(destFile);

                ShareAndFileUtils.copyStreamWithProgress(os, newInputStream, null, true, false);
                // bookoi.ob is deleted only after the copy call returns without throwing.
                openFile.delete();
                return book;
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }

        return null;
    }

    /**
     * Parses every resource whose href contains "smil" into smilClipMap first. This reads the
     * extracted file under the source folder of the field packer. For unflagged issues nothing
     * else is done.
     */
    private void applyPageTitles(Book book, EpubInfoPacker epPacker) {
        Collection<Resource> resources = book.getResources().getAll();
        for (Resource resource : resources) {
            String href = resource.getHref();

            // initilaize smil files
            if (href.contains("smil")) {
                parseSmil(resource, this.packer);
            }
        }

        // disney only
        if (!issueInfo.isDisney()) {
            return;
        }

        // Each spine item gets its title from the TOC, or "page N" when the TOC lacks it. N counts
        // every spine item, so the third item with no TOC entry becomes "page 3" even if items 1
        // and 2 had TOC titles.
        List<SpineReference> pages = book.getSpine().getSpineReferences();
        List<TOCReference> references = book.getTableOfContents().getTocReferences();
        pages.size();
        references.size();

        int pageIx = 0;
        for (SpineReference page : pages) {
            pageIx++;
            String title = findTitleByResource(page.getResourceId(), references);
            if (title == null) {
                title = "page " + pageIx;
            }
            page.getResource().setTitle(title);
        }
    }

    /**
     * Reads the extracted SMIL file source/<href> and collects one SmilFragment per par element
     * under smil/body. A single par becomes a JSONObject and several become a JSONArray, so both
     * shapes are handled. If there is no par element or the XML is malformed, a JSONException
     * occurs and nothing is stored.
     */
    private void parseSmil(Resource resource, EpubInfoPacker packer) {
        File resFile = new File(packer.getDir(), "source");
        File file = new File(resFile, resource.getHref());
        List<SmilFragment> chapterList = new ArrayList<>();
        byte[] fileBytes = ShareAndFileUtils.readFileBytes(file, true, false);
        String smilString = new String(fileBytes);

        try {
            JSONObject object = XML.toJSONObject(smilString);
            JSONObject root = object.getJSONObject("smil").getJSONObject("body");
            JSONObject parObject = root.optJSONObject("par");
            if (parObject == null) {
                JSONArray parArray = root.getJSONArray("par");
                for (int i = 0; i < parArray.length(); i++) {
                    JSONObject item = parArray.getJSONObject(i);
                    chapterList.add(parseClip(item));
                }
            }
            else {
                chapterList.add(parseClip(parObject));
            }

            // Empty results are not stored, so getChapters only has hrefs that produced at least
            // one clip.
            if (!chapterList.isEmpty()) {
                smilClipMap.put(resource.getHref(), chapterList);
            }
        }
        catch (JSONException je) {
            je.printStackTrace();
        }
    }

    /**
     * Builds one clip from a par element: its id, the text element's src, and the audio element's
     * clipBegin, clipEnd and src. Attributes that are missing become empty strings through
     * optString, but a missing audio element throws JSONException.
     */
    private SmilFragment parseClip(JSONObject obj) throws JSONException {
        String clipId = obj.optString("id");
        String textSrc = obj.optJSONObject("text").optString("src");
        JSONObject audioObject = obj.getJSONObject("audio");
        String audioStart = audioObject.optString("clipBegin");
        String audioEnd = audioObject.optString("clipEnd");
        String audioSrc = audioObject.optString("src");

        return new SmilFragment(clipId, textSrc, audioStart, audioEnd, audioSrc);
    }

    /**
     * Cuts at the last dot anywhere in the string, so "chap.01.xhtml" becomes "chap.01". A string
     * with no dot is returned as is.
     */
    private String stripExtension(String src) {
        String file = src;

        if (file.contains(".")) {
            int index = file.lastIndexOf(".");
            file = file.substring(0, index);
        }

        return file;
    }

    /**
     * Sets the Downloading state, then builds and starts a download request from the provider.
     * Success stores the new EpubInfo and posts extractEpub to the background handler. Failure
     * shows the message and puts the issue back in the download queue. A cancel before or during
     * the request stops further work.
     */
    private void downloadEpub(EpubInfoProvider epubInfoProvider) {
        state = LoadState.Downloading;
        setState(DownloadState.LoadPage);
        if (cancelled) {
            return;
        }

        // The cast assumes the provider's request is an EpubDownloader.
        downloadTask = (EpubDownloader) epubInfoProvider.createRequest(epubInfoProvider.load());
        downloadTask.setListener(new melnevex.lib.download.ProgressListener<EpubInfo>() {
            @Override
            public void onResult(LoadResult<EpubInfo> result) {
                if (cancelled) {
                    return;
                }

                // On success the new EpubInfo replaces the packer's. This must happen before
                // extractEpub runs, because extraction reads the archive path from it.
                if (result.isSuccess()) {
                    issueInfo.setIsDownloadedCover(true);
                    packer.setEpubInfo(result.getData());
                    coverRunnable = new CallbackRunnable() {
                        @Override
                        public void run() {
                            extractEpub(packer);

                            // Always true when activity is non-null. onComplete runs on the UI
                            // thread after extractEpub returns, and in this class it does nothing.
                            if (activity instanceof Activity) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        onComplete();
                                    }
                                });
                            }
                        }
                    };
                    handler.post(coverRunnable);
                }
                else {
                    Toast.makeText(activity, result.getMessage(), Toast.LENGTH_LONG).show();
                    setState(DownloadState.Failed);
                    // Re-enqueuing passes this loader as the queue item's source, so the queue can
                    // retry the same issue.
                    DownloadQueueManager.getInstance().enqueue(new IssueQueueItem(getIssueInfo().getIssueCode(), getIssueInfo().getContentType(), EpubLoader.this, ContentFormat2.Epub), true);
                }

                // Clearing the task makes isDownloaded() return false once a result has arrived.
                downloadTask = null;
            }

            @Override
            public void onProgress(int timeElapsed, int percent) {

            }

            @Override
            public void onSpeed(double bytesPerMilisecond) {

            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onResult(EpubInfo epubInfo, ListChange.ChangeType changeType) {

            }
        });

        // This object receives byte progress through onProgress and onError.
        downloadTask.setProgressCallback(this);
        downloadTask.setQueueEventListener(new DownloadQueueManager.QueueEventListener() {
            @Override
            public void onStarted() {
                // When the queue starts this download, the issue's Epub download is marked
                // complete in preferences, and the listener is notified at the same time.
                SharedPreferenceUtils.setDownloadComplete(activity, issueInfo.getIssueCode(), ContentFormat2.Epub, true);
                if (listener != null) {
                    listener.onComplete(issueInfo, ContentFormat2.Epub);
                }
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError() {

            }
        });
        downloadTask.start(activity);
    }

    /**
     * Saves the EpubInfo as encrypted JSON in epInfo.ob in the user's Epub format folder. This is
     * the same file the extraction failure path deletes.
     */
    private void saveEpubInfo(EpubInfoPacker packer) {
        EpubInfo epInfo = packer.getEpubInfo();

        String jsonString = epInfo.parseToJson().toString();
        File userDir = LibraryFileUtils.getOrCreateFormatDir(ContentFormat2.Epub, packer.getMagazineIssueInfo().getIssueCode(), AppContext.getInstance().getApiRequest().getUsername());
        File infoFile = new File(userDir, "epInfo.ob");

        ShareAndFileUtils.writeEncryptedFile(infoFile, jsonString.getBytes(), false);
    }

    /**
     * Reached from background runnables and from reloadAll. cancelled is checked again at
     * each stage because stop() may run at any time. The issue info file is written even when the
     * loader is inactive or the book is null.
     */
    private void openReader(EpubInfoPacker epPacker, Book book, boolean isReopen) {
        // The Finished state is set before the cancel check, so even a cancelled load reports
        // Finished here.
        setState(DownloadState.Finished);
        if (cancelled) {
            return;
        }

        if (listener != null) {
            listener.onComplete(getIssueInfo(), ContentFormat2.Epub);
        }

        // write information file for issue
        File infoFile = new File(LibraryFileUtils.getOrCreateFormatDir(ContentFormat2.Epub, epPacker.getMagazineIssueInfo().getIssueCode(), AppContext.getInstance().getApiRequest().getUsername()), "information_issue.ob");
        String issueJson = epPacker.getMagazineIssueInfo().parseToJson().toString();
        ShareAndFileUtils.writeFileAtomic(infoFile, issueJson.getBytes(), false, false);

        // When the loader is not running, the reader is not launched. The queue is still scheduled
        // unless this is a reopen.
        if (!isRunning()) {
            if (!isReopen) {
                DownloadQueueManager.getInstance().scheduleQueue();
            }
            return;
        }
        if (cancelled) {
            return;
        }

        // The book is stored even when it is null. A null book shows an error toast and nothing is
        // launched.
        this.book = book;
        if (book == null) {
            Toast.makeText(activity, "There was an error on this EPUB file. Contact support for more information", Toast.LENGTH_SHORT).show();
            return;
        }

        // The default activity is EPUBActivity. For flagged issues, the presence of fix_layout.ob
        // or the paginate flag selects the paginated activity, and otherwise the list-span one.
        File fixLayoutFile = new File(epPacker.getBaseDir(), FIX_LAYOUT_FILE_NAME);

        Intent intent = new Intent(activity, EPUBActivity.class);
        if (issueInfo.isDisney()) {
            if (fixLayoutFile.exists() || epPacker.getEpubInfo().isPaginate()) {
                // paginate
                intent = new Intent(activity, DisneyActivity.class);
            }
            else {
                // normal list span
                intent = new Intent(activity, EPUBUseListSpanActivity.class);
            }
        }

        // The reader receives the packer folder, whose source/ subfolder holds the extracted
        // files.
        intent.putExtra("targetFolder", epPacker.getDir().getPath());
        intent.putExtra("isJuststart", true);

        if (cancelled) {
            return;
        }

        // Marked downloaded and readerOpened only after the last cancel check. This way reloadAll
        // reopens only a reader that was actually launched.
        this.issueInfo.setIsDownloadedCover(true);
        this.issueInfo.setIsDownloadedContent(true);
        this.readerOpened = true;

        if (activity != null) {
            activity.startActivity(intent);
        }

        // resultCallback is told after the activity has been started.
        if (resultCallback != null) {
            resultCallback.onResult(this.issueInfo);
        }

        // Reopens from reloadAll do not schedule the queue, so a refresh does not start new
        // downloads.
        if (!isReopen) {
            DownloadQueueManager.getInstance().scheduleQueue();
        }
    }

    @Override
    public void setPageListener(ZoomListener listener) {

    }

    @Override
    public ContentFormat2 getConfig() {
        return ContentFormat2.Epub;
    }

    @Override
    public ReadableIssueInfo getIssueListener() {
        return issueInfo;
    }

    @Override
    public PListInfo getInfo() {
        return null;
    }

    @Override
    public void onProgress(int currentPercent) {
        // The incoming value is divided by 1000 with truncation, so 45999 becomes 45. Content
        // progress then mirrors the cover percent.
        issueInfo.setCurrentCoverSize(currentPercent / 1000);
        issueInfo.setCurrentContentSize(issueInfo.getCurrentCoverPercent());
    }

    @Override
    public void onError(int maxPercent) {
        // The max cover size is scaled by 1000 in the same way, and the max content size is reset
        // to 100 percent.
        issueInfo.setMaxCoverSize(maxPercent / 1000);
        issueInfo.setMaxContentSize(100);
    }

    @Override
    public void onComplete() {

    }

    @Override
    public int getPageCount() {
        return 0;
    }

    @Override
    public int getCurrentPage() {
        return 0;
    }

    @Override
    public int getTotal() {
        return 0;
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public EpubInfoPacker getPacker() {
        return packer;
    }

    @Override
    public boolean isLoaded() {
        return true;
    }

    /**
     * True only while a download task exists and is still requesting. The result listener and
     * stop() clear the task.
     */
    @Override
    public boolean isDownloaded() {
        if (downloadTask == null) {
            return false;
        }
        else {
            return downloadTask.isRequesting();
        }
    }

    /**
     * Only a loader whose reader has opened reopens. isReopen is true, so the download queue is
     * not scheduled again. refresh() calls this as well.
     */
    @Override
    public void reloadAll()  {
        if (readerOpened) {
            openReader(packer, book, true);
        }
    }

    @Override
    public Map<Integer, PageInfo> getPageMap() {
        return null;
    }

    @Override
    public List<PageInfo> getPages() {
        return null;
    }

    @Override
    public void refresh() {
        reloadAll();
    }

    @Override
    public List<ThumbnailInfo> getThumbnails() {
        return null;
    }

    @Override
    public ManifestItem getFormatSource() {
        return mediaInfo;
    }

    /**
     * Returns the OPF index built during extraction or reading, or an empty index if no OPF was
     * parsed.
     */
    @Override
    public EpubOverlayIndex getFormatOptions() {
        return packageInfo;
    }

    /**
     * Cancels any running download and clears readerOpened, so reloadAll does nothing
     * afterwards. Runnables already posted still run, but they stop at their cancelled checks.
     */
    @Override
    public void stop() {
        setState(DownloadState.Stopped);
        cancelled = true;

        // cancel when downloading
        if (downloadTask != null) {
            downloadTask.cancel();
            downloadTask = null;
        }
        readerOpened = false;
        state = LoadState.Blank;
    }

    /**
     * Reports the cancel flag that stop() sets. Nothing in this class clears it.
     */
    @Override
    public boolean isPaused() {
        return cancelled;
    }

    /**
     * is in blank state
     */
    @Deprecated
    public boolean isBlankState() {
        return state == LoadState.Blank;
    }

    /**
     * This may be called only once per instance and throws on a second call. Use getNext for
     * a fresh loader.
     */
    @Override
    public void start() {
        // started may also be set by openDirect, so calling start after openDirect throws.
        if (started) {
            throw new IllegalStateException("Don't start this object many time time");
        }
        started = true;
        setState(DownloadState.Prepare);

        // The storage check decides the path. onShow continues loading, onHide pauses the queue
        // and cancels, and onCancel also removes the issue record.
        LibraryStorageManager.getInstance().checkBeforeOpen(getIssueInfo(), new ConfirmListener() {
            @Override
            public void onHide() {
                setState(DownloadState.CheckStore);
                DownloadQueueManager.getInstance().pauseAll();

                if (listener != null) {
                    listener.onCancel();
                }
            }

            @Override
            public void onShow() {
                if (cancelled) {
                    return;
                }

                setState(DownloadState.CheckStore);

                // The handler and the packer must be set before checkCacheAndOpen, because every
                // runnable it posts uses both.
                handler = ViewerController.getInstance().getPdfHandler();
                packer = new EpubInfoPacker(issueInfo);
                checkCacheAndOpen();
            }

            @Override
            public void onCancel() {
                if (listener != null) {
                    listener.onCancel();
                }
                LibraryStorageManager.removeIssueRecord(getIssueInfo().getIssueCode());
            }
        });
    }

    @Override
    public void openDirect() {
        // Sets started, so a later start() on this instance throws.
        super.openDirect();
        started = true;

        handler = ViewerController.getInstance().getPdfHandler();
        packer = new EpubInfoPacker(issueInfo);

        // copyFromBundled posts its copy to the same handler before openRunnable is posted.
        // Messages on one looper run in order, so the copy finishes before the cached info is
        // read.
        copyFromBundled(issueInfo);

        // Opens only a complete cached copy and never downloads. It reads book.ob and rebuilds the
        // OPF index and SMIL clips, then launches the same activity choice as openReader. It does
        // not call openReader, so no listener onComplete, information file or queue scheduling
        // happens on this path. Any other case shows the open-failed dialog.
        Runnable openRunnable = new Runnable() {
            @Override
            public void run() {
                // epub
                ValueHolder<EpubInfo> valueHolder = AppContext.getInstance().getApiRequest().getCategory(packer.getMagazineIssueInfo()).load();
                if (valueHolder != null) {
                    EpubInfo epubInfo = valueHolder.getValue();
                    packer.setEpubInfo(epubInfo);

                    if (epubInfo.isComplete()) {
                        // readBook already parses SMIL through applyPageTitles. The loop below
                        // parses again with the packer that was just created, which replaces the
                        // same map entries.
                        book = readBook(packer);

                        File opfFile = new File(packer.getSourceDir(), OPF_FILE_NAME);
                        if (!opfFile.exists()) {
                            File statusFile = LibraryFileUtils.getFormatDir(ContentFormat2.Epub, issueInfo.getIssueCode(), AppContext.getInstance().getApiRequest().getUsername(), true);
                            statusFile.delete();

                            try {
                                FileUtils.deleteDirectory(packer.getDir());
                            }
                            catch (Exception ex) {

                            }
                            return;
                        }
                        String opfString = new String(ShareAndFileUtils.readFileBytes(opfFile, true, false));

                        try {
                            JSONObject object = XML.toJSONObject(opfString);
                            packageInfo = new EpubOverlayIndex(object);
                        }
                        catch (JSONException je) {
                            je.printStackTrace();
                        }

                        // re-apply smil clips
                        if (book != null) {
                            Collection<Resource> resources = book.getResources().getAll();
                            for (Resource resource : resources) {
                                String href = resource.getHref();

                                // initilaize smil files
                                if (href.contains("smil")) {
                                    parseSmil(resource, packer);
                                }
                            }
                        }

                        // An unreadable book cancels through the listener and shows an error toast
                        // instead of opening.
                        if (book == null) {
                            if (listener != null) {
                                listener.onCancel();
                            }

                            Toast.makeText(activity, "There was an error on this EPUB file. Contact support for more information", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        File fixLayoutFile = new File(packer.getBaseDir(), FIX_LAYOUT_FILE_NAME);

                        Intent intent = new Intent(activity, EPUBActivity.class);
                        if (issueInfo.isDisney()) {
                            if (fixLayoutFile.exists() || epubInfo.isPaginate()) {
                                // paginate
                                intent = new Intent(activity, DisneyActivity.class);
                            }
                            else {
                                // normal list span
                                intent = new Intent(activity, EPUBUseListSpanActivity.class);
                            }
                        }

                        intent.putExtra("targetFolder", packer.getDir().getPath());
                        intent.putExtra("isJuststart", true);

                        // readerOpened is set before launching, so a later refresh reopens through
                        // openReader.
                        readerOpened = true;
                        activity.startActivity(intent);
                        // After a successful launch this cancels the listener only when there is
                        // no network.
                        cancelOnFailure();

                        return;
                    }
                }

                // Reached when there is no cached info or it is incomplete.
                cancelOnFailure();

                DialogHelper.showTwoButtonDialog(activity, false, activity.getResources().getString(AppResources.StringIds.openFailedTitle), activity.getResources().getString(AppResources.StringIds.openFailedMessage), activity.getResources().getString(AppResources.StringIds.openFailedButton), null, true, true, null, null);
            }
        };
        // Posting requires the handler assigned above. All file work in openRunnable runs off the
        // UI thread.
        handler.post(openRunnable);
    }

    @Override
    public Book getBook() {
        return book;
    }

    /**
     * Returns the live map, so clips parsed later show up in it.
     */
    @Override
    public Map<String, List<SmilFragment>> getChapters() {
        return smilClipMap;
    }

    @Override
    public BaseLoader getNext() {
        // The new loader has started and cancelled set to false, so it can be started again. Its
        // handler, packer and book are set only once it is started or opened.
        EpubLoader loader = new EpubLoader(activity, issueInfo, listener);
        // Carrying readerOpened over lets the new loader's reloadAll reopen the reader.
        loader.readerOpened = readerOpened;
        loader.setRunning(isRunning());
        loader.resultCallback = this.resultCallback;
        return loader;
    }
}
