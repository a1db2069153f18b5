/*
 * Takes an issue's EPUB from a stored or downloaded archive to an open reader screen. start()
 * builds the packer and calls checkCache(), which reads the saved info and branches three ways.
 * Missing or incomplete info goes to requestEpub(). Complete but unextracted info posts
 * extractEpub() to the background handler. Extracted info posts a task that decrypts book.ob
 * through readBook(). extractEpub() calls unpackBook(), which runs repackageEpub(), then
 * extractFiles(), each reading the files the previous step wrote, before saving the info and
 * calling openReader(); openDirect() opens a complete cached copy without downloading, and the
 * canceled flag set by stop() is checked at several points so later steps are skipped.
 */
package melnevex.libv3.download;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import app.support.TaggedLog;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;

import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.domain.Resource;
import nl.siegmann.epublib.domain.SpineReference;
import nl.siegmann.epublib.domain.TOCReference;
import nl.siegmann.epublib.epub.EpubReader;

import melnevex.lib.BaseLoader;
import melnevex.lib.DisplayUtils;
import melnevex.lib.DownloadQueueManager;
import melnevex.lib.R;
import melnevex.lib.ShareAndFileUtils;
import melnevex.lib.ViewerController;
import melnevex.lib.content.ContentFormat2;
import melnevex.lib.content.IssueQueueItem;
import melnevex.lib.data.EpubInfo;
import melnevex.lib.data.EpubInfoPacker;
import melnevex.lib.data.EpubInfoPacker_Buffet;
import melnevex.lib.data.PListInfo;
import melnevex.lib.data.PageInfo;
import melnevex.lib.data.ui.ThumbnailInfo;
import melnevex.lib.download.AppContext;
import melnevex.lib.download.ListChange;
import melnevex.lib.download.LoadResult;
import melnevex.lib.download.ValueHolder;
import melnevex.lib.data.listener.ProgressListener;
import melnevex.lib.epub.EpubOverlayIndex;
import melnevex.lib.epub.ManifestItem;
import melnevex.lib.epub.SmilFragment;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.gallery.CallbackRunnable;
import melnevex.lib.ui.DisneyActivity;
import melnevex.lib.ui.EPUBActivity;
import melnevex.lib.ui.EPUBUseListSpanActivity;
import melnevex.lib.ui.dialog.DialogHelper;
import melnevex.lib.ui.progress.EpubSource;
import melnevex.lib.ui.progress.ReaderCallback;
import melnevex.lib.ui.reader.issue.IssueInfo;
import melnevex.lib.ui.reader.issue.ReadableIssueInfo;
import melnevex.lib.ui.reader.issue.ZoomListener;
import melnevex.lib.app.AppConfig;
import melnevex.lib.storage.LibraryFileUtils;
import melnevex.lib.storage.SharedPreferenceUtils;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

/**
 * Loads an issue's EPUB: reuses the cached copy when its info says complete and extracted,
 * otherwise downloads, unpacks and extracts it, then opens the reader activity. start() and load()
 * may each run only once per instance; getNext() gives a fresh one.
 */
public class EpubLoader extends BaseLoader implements Serializable, ProgressListener, EpubSource {

    /**
     * Substring searched for in file names under the unpacked EPUB's META-INF folder; a matching
     * file is copied to FIXEDLAYOUT_MARKER in the base dir, and that file's existence later helps
     * choose DisneyActivity.
     */
    private static final String IBOOK_MARKER = "ibook";
    private static final String FIXEDLAYOUT_MARKER = "fix_layout.ob";
    /**
     * Written into the source folder by extractFiles and parsed into opfInfo afterwards;
     * openDirect treats its absence as a broken cache and deletes the issue files.
     */
    private static final String PACKAGE_OPF_FILE = "package.opf";
    /**
     * Name given to book.epub after repackageEpub inspects it; unpackBook parses this file, copies
     * it to book.ob and deletes it.
     */
    private static final String OI_FILENAME = "bookoi.ob";
    public Book book;
    /**
     * Coarse stage: Downloading in requestEpub, Extracting in extractEpub, and back to Blank on
     * stop().
     */
    public LoadState state;
    protected ReaderCallback listener;
    protected String sourceId;
    protected Activity activity;
    protected ReadableIssueInfo issueInfo;
    /**
     * Set just before the reader activity starts; reloadAll only reopens when it is true, stop()
     * clears it and getNext() copies it.
     */
    protected boolean readyToOpen;
    /**
     * Keyed by resource href and filled by parseSmil; a SMIL file that yields no fragments adds no
     * entry. getChapters returns this map itself.
     */
    private Map<String, List<SmilFragment>> smilItems;
    /**
     * Replaced whenever package.opf parses; stays the empty index made in the constructor if no
     * parse has succeeded yet.
     */
    private EpubOverlayIndex opfInfo;
    /**
     * Set only by stop() and never cleared, so every later check returns early.
     */
    private boolean canceled;
    private ManifestItem overlayInfo;
    /**
     * Null until start() or openDirect() creates it, so every path that reads it must run after
     * one of those.
     */
    private EpubInfoPacker_Buffet packer;
    /**
     * Background handler from ViewerController; extraction, book loading and openDirect's work are
     * posted here rather than run on the caller's thread.
     */
    private Handler mainHandler;
    /**
     * Non-null only while a download is outstanding; the result callback and stop() both clear it.
     */
    private EpubFileTask requester;
    /**
     * Created in the constructor, so it posts to the constructing thread's looper; the
     * extraction-failure path uses it to re-enqueue the issue.
     */
    private Handler uiHandler;
    private CallbackRunnable extractTask;
    private CallbackRunnable loadTask;
    /**
     * Start time for the elapsed-seconds debug logs in openDirect.
     */
    private long snapshotStart = 0L;

    /**
     * Only stores collaborators and makes empty containers. The no-argument Handler binds to the
     * current thread's Looper, so this must run on a thread that has one or construction throws.
     */
    public EpubLoader(Activity activity, ReadableIssueInfo issueInfo, ReaderCallback paginateCallback) {
        state = LoadState.Blank;
        smilItems = new HashMap<>();
        opfInfo = new EpubOverlayIndex();
        uiHandler = new Handler();
        this.activity = activity;
        this.issueInfo = issueInfo;
        this.listener = paginateCallback;
    }

    /**
     * Writes package.opf, then every resource, into packer.getDir()/source, keeping each href's
     * relative path. Returns false at the first failed write or rejected path, leaving the files
     * already written; only a full pass marks the content as downloaded. The progress maximum is
     * fixed at 100.
     */
    private boolean extractFiles(EpubInfoPacker packer, Book book) {
        File extractTo = packer.getDir();

        if (!extractTo.exists())
            extractTo.mkdir();

        File targetFolder = new File(extractTo, "source");

        if (!targetFolder.exists())
            targetFolder.mkdir();

        // An IOException from the OPF write is only printed and extraction goes on; only a false
        // return from writeFileAtomic aborts.
        try {
            if (!ShareAndFileUtils.writeFileAtomic(new File(targetFolder, EpubLoader.PACKAGE_OPF_FILE), book.getOpfResource().getData(), false, false))
                return false;
        } catch (IOException e) {
            e.printStackTrace();
        }

        book.getResources().size();
        Collection<Resource> resources = book.getResources().getAll();
        int count = 0;
        book.getTableOfContents().getTocReferences();
        int resourcesSize = resources.size();
        issueInfo.setMaxContentSize(100);

        for (Resource resource : resources) {
            boolean hasDirectory;
            String fileHref = resource.getHref();
            File targetFile = new File(fileHref);
            hasDirectory = targetFile.getParentFile() != null && targetFile.getParentFile().exists();
            // A resource with no href ends the whole extraction with false.
            if (fileHref == null)
                return false;
            boolean bySite = false;
            try {
                // HTML files are stored under an .ob extension and written with bySite set, e.g.
                // OEBPS/ch1.html becomes OEBPS/ch1.ob; an href containing smil marks the info as
                // having a media overlay.
                if (DisplayUtils.hasExtension(fileHref, "html") || DisplayUtils.hasExtension(fileHref, "htm")) {
                    bySite = true;
                    fileHref = DisplayUtils.replaceExtension(fileHref, "ob");
                } else if (fileHref.contains(".css")) {
                    count++;
                    issueInfo.setCurrentContentSize(count / resourcesSize * 100);
                } else if (fileHref.contains("smil")) {
                    packer.getEpubInfo().setMediaOverlay();
                }

                // The href is appended to the source folder's URI and read back with getPath(),
                // giving the decoded file path, e.g. source/Text/ch1.ob.
                Uri uri = Uri.fromFile(targetFolder).buildUpon().appendPath(fileHref).build();
                File file = new File(uri.getPath());

                // An href such as ../../x whose canonical path leaves the source folder ends
                // extraction with false.
                if (!isInsideFolder(targetFolder, file)) {
                    return false;
                }

                if (!hasDirectory) {
                    file.getParentFile().mkdirs();
                }

                if (!ShareAndFileUtils.writeFileAtomic(file, resource.getData(), bySite, false)) {
                    return false;
                }
            } catch (Exception e) {

                System.out.println("error write file ");
                return false;
            }
            count++;
            issueInfo.setCurrentContentSize(count / resourcesSize * 100);

        }
        issueInfo.setIsDownloadedContent(true);
        return true;
    }

    /**
     * Compares canonical paths, so .. segments and symlinks are resolved first. Appending the
     * separator excludes the folder itself and look-alike siblings: /a/source2/x does not start
     * with /a/source/, so it is rejected.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String folderPath = folder.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        return filePath.startsWith(folderPath + File.separator);
    }


    /**
     * Loads the saved info on the calling thread, then branches. No holder or incomplete info
     * starts a download. Complete but unextracted info posts extraction. Extracted info posts a
     * task that reads the cached book. mainHandler and packer must already be set, which start()
     * does before calling this.
     */
    private void checkCache() {

        final EpubInfoLoader lEpubInfoController;
        ValueHolder<EpubInfo> lEpubInfoHolder;
        lEpubInfoController = new EpubInfoLoader(packer.getMagazineIssueInfo());
        lEpubInfoHolder = lEpubInfoController.load();

        // A stop() during the blocking info load ends here, before any download or posted task.
        if (canceled)
            return;

        if (lEpubInfoHolder == null) {
            requestEpub(lEpubInfoController);
            return;
        } else {
            final EpubInfo epubInfo = lEpubInfoHolder.getValue();
            packer.setEpubInfo(epubInfo);
            if (!epubInfo.isComplete()) {
                requestEpub(lEpubInfoController);
                return;
            } else {
                TaggedLog.debug("epub", "isExtracted = " + epubInfo.isExtracted());
                if (!epubInfo.isExtracted()) {


                    extractTask = new CallbackRunnable() {
                        @Override
                        public void run() {
                            extractEpub(packer);
                        }
                    };
                    mainHandler.post(extractTask);
                }
                else {

                    // Decrypts book.ob, reloads opfInfo from package.opf, then opens the reader as
                    // a first open. A missing OPF only resets opfInfo to an empty index here,
                    // unlike openDirect, which deletes the issue files.
                    loadTask = new CallbackRunnable() {
                        @Override
                        public void run() {
                            book = readBook(packer);

                            File file = new File(packer.getSourceDir(), PACKAGE_OPF_FILE);
                            if (!file.exists()) {
                                opfInfo = new EpubOverlayIndex();
                            } else {
                                String source = new String(ShareAndFileUtils.readFileBytes(file, true, false));
                                try {
                                    JSONObject jsonObject = XML.toJSONObject(source);
                                    opfInfo = new EpubOverlayIndex(jsonObject);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            openReader(packer, book, false);
                        }
                    };
                    mainHandler.post(loadTask);
                }
            }
        }
    }

    /**
     * Runs on the background handler. Calls unpackBook, which repackages the archive and parses
     * the book, then extractFiles. It then parses package.opf and runs applyTitles, which needs
     * the extracted SMIL files. It detects fixed layout, marks the info extracted and complete,
     * saves it and opens the reader. A null book, a failed extraction or an exception falls
     * through to the recovery at the end, which deletes book.ob and epInfo.ob and re-enqueues the
     * download.
     */
    private void extractEpub(EpubInfoPacker packer) {

        state = LoadState.Extracting;
        setState(BaseLoader.DownloadState.Extract_EPUB);

        // Null when repackaging or parsing fails, which skips straight to the final recovery.
        book = unpackBook(packer);
        if (book != null) {
            try {
                if (extractFiles(packer, book)) {
                    File opfPackage = new File(this.packer.getSourceDir(), PACKAGE_OPF_FILE);
                    if (opfPackage.exists()) {
                        String source = new String(ShareAndFileUtils.readFileBytes(opfPackage, true, false));
                        try {
                            JSONObject jsonObject = XML.toJSONObject(source);
                            opfInfo = new EpubOverlayIndex(jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Must follow extractFiles, because parseSmil reads the SMIL files from
                        // the extracted source folder.
                        applyTitles(book, packer);
                        EpubInfo epubInfo = packer.getEpubInfo();
                        // With no info the method returns without opening the reader and without
                        // cleanup.
                        if (epubInfo != null) {
                            new File(packer.getBaseDir(), "book.zip").delete();

                            boolean hasFixedLayoutTag = false;

                            // Any metadata property whose local part contains rendition:layout
                            // sets paginate, one of the two conditions for choosing
                            // DisneyActivity.
                            for (QName qName : book.getMetadata().getOtherProperties().keySet()) {
                                if (qName.getLocalPart().contains("rendition:layout"))
                                    hasFixedLayoutTag = true;

                            }
                            if (hasFixedLayoutTag)
                                epubInfo.setPageginate();
                            // Both flags are saved together so the next checkCache goes straight
                            // to the cached-book branch.
                            epubInfo.extracted();

                            epubInfo.complete();
                            saveEpInfo(packer);

                            openReader(packer, book, false);
                        }
                        return;
                    }

                    // error recovering
                    File file = LibraryFileUtils.getFormatDir(ContentFormat2.Epub, issueInfo.getIssueCode(), AppContext.getInstance().getApiRequest().getUsername(), false);
                    // Reached when extraction succeeded but package.opf is absent. The format
                    // entry and the packer dir are removed and the method returns without
                    // re-enqueueing.
                    file.delete();

                    try {
                        FileUtils.deleteDirectory(this.packer.getDir());
                    } catch (Exception ea) {
                    }
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // error recovering
        new File(packer.getBaseDir(), "book.ob").delete();
        // Removing epInfo.ob makes the next checkCache find no info, so the issue downloads again.
        File epubInfo = LibraryFileUtils.getOrCreateFormatDir(ContentFormat2.Epub,
                packer.getMagazineIssueInfo().getIssueCode(), String.valueOf(UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId()));
        epubInfo = new File(epubInfo, "epInfo.ob");
        epubInfo.delete();

        // extraction failed, so put the issue back in the download queue
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                DownloadQueueManager.getInstance().enqueue(new IssueQueueItem(
                        getIssueInfo().getIssueCode(), getIssueInfo().getContentType(), EpubLoader.this, ContentFormat2.Epub), true);
            }
        });
    }

    /**
     * Decrypts the archive password from the info's PP and PS values. It then extracts the outer
     * archive into the base dir, where book.epub is expected. book.epub is unpacked into a tcheck
     * folder to look for the marker in META-INF, the folder is removed, and book.epub is renamed
     * to bookoi.ob for unpackBook. Any exception returns false, including an EPUB with no META-INF
     * folder, where listFiles returns null and the loop throws.
     */
    private boolean repackageEpub(File file, EpubInfoPacker packer) {
        EpubInfo epubInfo = packer.getEpubInfo();
        String password = ShareAndFileUtils.decryptText(epubInfo.getPP(), epubInfo.getPS(), AppConfig.getInstance().getDataFileName());


        try {
            ZipFile zipBook = new ZipFile(file);
            // The password is only applied when the archive reports encryption.
            if (zipBook.isEncrypted()) {
                zipBook.setPassword(password);
            }
            File extractTo = packer.getBaseDir();

            if (!extractTo.exists())
                extractTo.mkdir();

            zipBook.extractAll(extractTo.getPath());

            //population tcheck folder
            File bookEpub = new File(extractTo, "book.epub");
            ZipFile zipStore = new ZipFile(bookEpub);
            File tFolder = new File(bookEpub.getParentFile(), "tcheck");
            tFolder.mkdir();
            zipStore.extractAll(tFolder.getPath());

            File fileIbook = new File(tFolder, "META-INF"); ///checking marker for fixed layout
            File ibookMarker = null;
            // When several names contain the marker, the last one listed is copied.
            for (File f : fileIbook.listFiles()) {///indetify IBOOK_MARKER
                if (f.getName().contains(IBOOK_MARKER))
                    ibookMarker = f;
            }

            if (ibookMarker != null) {///make marker file for fixedlayout.ob

                FileUtils.copyFile(ibookMarker, new File(extractTo, FIXEDLAYOUT_MARKER));
            }
            // The extracted tcheck copy is removed with its contents.
            FileUtils.deleteQuietly(tFolder);//delete tcheck folder


            File oiFile = new File(bookEpub.getParentFile(), "bookoi.ob");
            // Renamed only after inspection, because the tcheck extraction reads book.epub by that
            // name.
            bookEpub.renameTo(oiFile);

        } catch (ZipException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }


    /**
     * Linear search of the given TOC list for the first entry with the same resource id. Only this
     * list is searched, not child entries. Returns null for a null list or no match.
     */
    private String findTocTitle(String resId, List<TOCReference> tocReferences) {
        if (tocReferences == null)
            return null;

        for (TOCReference r : tocReferences) {
            if (r.getResourceId() != null && r.getResourceId().equals(resId)) {
                return r.getTitle();
            }
        }
        return null;
    }

    /**
     * Device id for buffet issues, data file name otherwise.
     */
    private String getApiHost(IssueInfo issueInfo) {
        return issueInfo.isBeBuffet() ? AppConfig.getInstance().getDeviceId() : AppConfig.getInstance().getDataFileName();
    }

    /**
     * Opens book.ob, as written by unpackBook, through a decrypting stream, parses it and applies
     * SMIL and titles. Any exception gives null, which openReader and openDirect treat as a broken
     * EPUB.
     */
    private Book readBook(EpubInfoPacker packer) {
        EpubInfo epubInfo = packer.getEpubInfo();
        final File file = new File(epubInfo.getFilePath());
        File targetFile = new File(packer.getBaseDir(), "book.ob");
        try {
            FileInputStream fileInputStream;
            fileInputStream = new FileInputStream(targetFile);
            org.bouncycastle.crypto.io.CipherInputStream inputStream = new org.bouncycastle.crypto.io.CipherInputStream(fileInputStream, ShareAndFileUtils.createDecryptCipher(false));


            EpubReader epubReader = new EpubReader();
            Book book = epubReader.readEpub(inputStream);
            applyTitles(book, packer);
            return book;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Runs repackageEpub, parses bookoi.ob as a plain EPUB and copies it to book.ob, the file
     * readBook later opens through a decrypting stream, then deletes bookoi.ob. Returns null if
     * repackaging or any step fails.
     */
    private Book unpackBook(EpubInfoPacker packer) {

        EpubInfo epubInfo = packer.getEpubInfo();
        final File file = new File(epubInfo.getFilePath());

        if (repackageEpub(file, packer)) {
            ///read original book
            File targetStoreOi = new File(packer.getBaseDir(), OI_FILENAME); ///bookoi.ob
            File targetStore = new File(packer.getBaseDir(), "book.ob"); ///book.ob

            try {
                FileInputStream fileInputStream;
                fileInputStream = new FileInputStream(targetStoreOi);
                InputStream inputStream = fileInputStream;


                EpubReader epubReader = new EpubReader();
                Book book = epubReader.readEpub(inputStream);


                FileInputStream fis = new FileInputStream(targetStoreOi);
                FileOutputStream fileOutputStream = new FileOutputStream(targetStore);
                ShareAndFileUtils.copyStreamWithProgress(fileOutputStream, fis, null, true, false);

                targetStoreOi.delete();
                return book;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private void onBookLoaded(Book book) {

    }

    /**
     * Parses every SMIL resource into smilItems. For Disney issues only, it also titles each spine
     * resource from the TOC, or page N by 1-based spine position. Example: a spine of three where
     * only the second has the TOC entry Intro gives page 1, Intro, page 3.
     */
    private void applyTitles(Book book, EpubInfoPacker packer) {
        for (Resource r : book.getResources().getAll()) {
            if (r.getHref().contains("smil")) {
                parseSmil(r, this.packer);
            }
        }

        if (!issueInfo.isDisney())
            return;

        List<SpineReference> spineReferences = book.getSpine().getSpineReferences();
        List<TOCReference> tocReferences = book.getTableOfContents().getTocReferences();

        int count = 0;
        int tocRef = tocReferences.size();
        int spineRef = spineReferences.size();

        for (SpineReference reference : spineReferences) {
            count++;
            String title = findTocTitle(reference.getResourceId(), tocReferences);
            if (title == null)
                title = "page " + count;
            reference.getResource().setTitle(title);
        }
    }

    /**
     * Reads an extracted SMIL file from the source folder and converts it to JSON. org.json turns
     * a single par element into an object and repeated ones into an array, hence optJSONObject
     * first and getJSONArray as fallback: one par gives one fragment, three give three. A
     * JSONException, such as a missing body, is logged and the file is skipped.
     */
    private void parseSmil(Resource resource, EpubInfoPacker packer) {
        File sourceDir = new File(packer.getDir(), "source");
        File file = new File(sourceDir, resource.getHref());
        List<SmilFragment> fragments = new ArrayList<>();

        byte[] data = ShareAndFileUtils.readFileBytes(file, true, false);
        String content = new String(data);
        try {
            JSONObject object = XML.toJSONObject(content);

            // We can't take any indexing but only use name token
            // See the rule in xml to json
            JSONObject smilNode = object.getJSONObject("smil");
            JSONObject body = smilNode.getJSONObject("body");

            JSONObject parItem = body.optJSONObject("par");

            if (parItem == null) {
                JSONArray parArray = body.getJSONArray("par");

                for (int i = 0; i < parArray.length(); i++) {
                    parItem = parArray.getJSONObject(i);
                    SmilFragment fragment = parseSmilPar(parItem);

                    fragments.add(fragment);
                }
            } else {
                SmilFragment fragment = parseSmilPar(parItem);
                fragments.add(fragment);
            }

            if (!fragments.isEmpty()) {
                smilItems.put(resource.getHref(), fragments);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps one par to a fragment from text src and audio clipBegin, clipEnd and src; optString
     * gives an empty string for missing attributes. A par with no audio throws, which drops the
     * whole file in parseSmil.
     */
    private SmilFragment parseSmilPar(JSONObject par) throws JSONException {
        String id = par.optString("id");
        JSONObject text = par.optJSONObject("text");

        String href = text.optString("src");

        JSONObject audio = par.getJSONObject("audio");
        String begin = audio.optString("clipBegin");
        String end = audio.optString("clipEnd");
        String audioSrc = audio.optString("src");

        return new SmilFragment(id, href, begin, end, audioSrc);
    }

    /**
     * Posts onComplete to the UI thread; nothing happens without a listener.
     */
    private void notifyFinished() {
        if (listener != null)
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onComplete(getIssueInfo(), ContentFormat2.Epub);
                }
            });
    }

    /**
     * Cuts at the last dot anywhere in the string: book.epub gives book, a.b.c gives a.b, and
     * dir.v2/book gives dir; with no dot the input is returned unchanged.
     */
    private String stripExtension(String epubFolder) {

        return epubFolder.contains(".") ? epubFolder.substring(0, epubFolder.lastIndexOf(".")) : epubFolder;
    }

    /**
     * Marks the loader as downloading, builds an EpubFileTask from the controller's freshly loaded
     * info, wires the result, progress and queue listeners, and starts it. Success stores the new
     * info and posts extraction, followed by onComplete on the UI thread. Failure shows the
     * message, sets Failed and re-enqueues the issue.
     */
    private void requestEpub(EpubInfoLoader lEpubInfoController) {
        state = LoadState.Downloading;
        setState(BaseLoader.DownloadState.LoadPage);

        if (canceled)
            return;

        // load() runs again here; the cast requires createRequest to return an EpubFileTask.
        requester = (EpubFileTask) lEpubInfoController.createRequest(lEpubInfoController.load());
        requester.setSpiceManager(AppConfig.getInstance().getNetworkConfig().getSpiceManager());
        requester.setListener(new melnevex.lib.download.ProgressListener<EpubInfo>() {
            @Override
            public void onResult(LoadResult<EpubInfo> result) {
                if (result.isSuccess()) {
                    issueInfo.setIsDownloadedCover(true);
                    packer.setEpubInfo(result.getData());

                    extractTask = new CallbackRunnable () {
                        @Override
                        public void run() {
                            extractEpub(packer);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    EpubLoader.this.onComplete();
                                }
                            });
                            }
                    };
                    mainHandler.post(extractTask);
                } else {
                    Toast.makeText(activity, result.getMessage(), Toast.LENGTH_LONG).show();
                    setState(BaseLoader.DownloadState.Failed);
                    DownloadQueueManager.getInstance().enqueue(
                            new IssueQueueItem(getIssueInfo().getIssueCode(), getIssueInfo().getContentType(), EpubLoader.this, ContentFormat2.Epub),
                            true
                    );
                }
                // Cleared after either outcome, so isDownloaded reports false from then on.
                requester = null;
            }

            @Override
            public void onResult(EpubInfo data, ListChange.ChangeType changeType) {

            }

            @Override
            public void onProgress(int percentage, int totalSize) {

            }

            @Override
            public void onSpeed(double speed) {

            }

            @Override
            public void onCancelled() {

            }
        });


        // Byte progress and the total length arrive through this object's onProgress and onError.
        requester.setProgressCallback(this);
        requester.setQueueEventListener(new DownloadQueueManager.QueueEventListener() {

            @Override
            public void onStarted() {

            }

            @Override
            public void onCompleted() {
                // The issue is marked downloaded and the callback notified once the queue
                // completes the task.
                SharedPreferenceUtils.setDownloadComplete(activity, issueInfo.getIssueCode(), ContentFormat2.Epub, true);
                if (listener != null)
                    listener.onComplete(issueInfo, ContentFormat2.Epub);
            }

            @Override
            public void onError() {

            }
        });
        requester.start(activity);
    }

    /**
     * Serialises the info to JSON and writes it encrypted as epInfo.ob in the per-user format dir
     * keyed by numeric user id. The extraction-failure path deletes this same file.
     */
    private void saveEpInfo(EpubInfoPacker packer) {
        JSONObject epJson = packer.getEpubInfo().parseToJson();
        String content = epJson.toString();
        File fileInfo = LibraryFileUtils.getOrCreateFormatDir(ContentFormat2.Epub,
                packer.getMagazineIssueInfo().getIssueCode(), String.valueOf(UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId()));

        fileInfo = new File(fileInfo, "epInfo.ob");
        ShareAndFileUtils.writeEncryptedFile(fileInfo, content.getBytes(), false);
    }

    /**
     * Sets Finished and notifies the listener. If the loader is not running, it only writes
     * information_issue.ob and schedules the queue, skipping both on a resume, and opens nothing.
     * Otherwise it picks the activity, writes information_issue.ob, sets both downloaded flags and
     * readyToOpen, starts the activity and reports resultCallback. It schedules the queue unless
     * resuming.
     */
    private void openReader(EpubInfoPacker packer, Book book, boolean isResume) {

        setState(BaseLoader.DownloadState.Finished);

        if (canceled)
            return;

        if (listener != null) {
            notifyFinished();
        }

        if (!isRunning()) {

            if (!isResume) {
                File infoFile = LibraryFileUtils.getOrCreateFormatDir(ContentFormat2.Epub,
                        packer.getMagazineIssueInfo().getIssueCode(), String.valueOf(UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId()));
                infoFile = new File(infoFile, "information_issue.ob");
                ShareAndFileUtils.writeFileAtomic(infoFile, packer.getMagazineIssueInfo().parseToJson().toString().getBytes(), false, false);

                DownloadQueueManager.getInstance().scheduleQueue();
            }
            return;
        }

        if (canceled)
            return;

        this.book = book;
        // A null book shows a toast and opens nothing.
        if (book == null) {
            Toast.makeText(activity, "There was an error on this EPUB file. Contact support for more information", Toast.LENGTH_SHORT).show();
            return;
        }

        File fixedFile = new File(packer.getBaseDir(), FIXEDLAYOUT_MARKER);
        Intent intent = new Intent(activity, EPUBActivity.class);
        // Disney with the fixed-layout marker file or paginate set gives DisneyActivity; Disney
        // without either gives EPUBUseListSpanActivity; any other issue gives EPUBActivity.
        if (issueInfo.isDisney()) {
            if (fixedFile.exists() || packer.getEpubInfo().isPaginate()) {
                intent = new Intent(activity, DisneyActivity.class);
            } else {
                intent = new Intent(activity, EPUBUseListSpanActivity.class);
            }
        }

        intent.putExtra("targetFolder", packer.getDir().getPath());
        intent.putExtra("isJuststart", true);

        File infoFile = LibraryFileUtils.getOrCreateFormatDir(ContentFormat2.Epub,
                packer.getMagazineIssueInfo().getIssueCode(), String.valueOf(UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId()));

        infoFile = new File(infoFile, "information_issue.ob");
        ShareAndFileUtils.writeFileAtomic(infoFile, packer.getMagazineIssueInfo().parseToJson().toString().getBytes(), false, false);


        // Checked again after the file write, so a stop() in between still prevents the activity
        // from starting.
        if (canceled)
            return;

        issueInfo.setIsDownloadedCover(true);
        issueInfo.setIsDownloadedContent(true);


        readyToOpen = true;
        if (activity != null)
            activity.startActivity(intent);

        if (resultCallback != null)
            resultCallback.onResult(issueInfo);

        // reloadAll passes isResume true, so a reopen does not schedule the queue again.
        if (!isResume)
            DownloadQueueManager.getInstance().scheduleQueue();
    }

    @Override
    public ContentFormat2 getConfig() {
        return ContentFormat2.Epub;

    }

    @Override
    public ReadableIssueInfo getIssueListener() {
        return issueInfo;
    }

    /**
     * Page-based members return fixed 0, false or null values; this loader's content is reached
     * through getBook(), getChapters() and getFormatOptions().
     */
    @Override
    public int getPageCount() {
        return 0;
    }

    @Override
    public int getCurrentPage() {
        return 0;
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public void setPageListener(ZoomListener zoomListener) {

    }

    @Override
    public PListInfo getInfo() {
        return null;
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
    public List<ThumbnailInfo> getThumbnails() {
        return null;
    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onProgress(int percent) {
        // Integer division by 1000 before storing, e.g. 2500 gives 2; content progress then
        // mirrors the cover percentage.
        issueInfo.setCurrentCoverSize(percent / 1000);
        issueInfo.setCurrentContentSize(issueInfo.getCurrentCoverPercent());
    }

    @Override
    public void onError(int lengthTotal) {
        // The total length is stored divided by 1000, e.g. 5000000 gives 5000, and content
        // progress keeps a maximum of 100.
        issueInfo.setMaxCoverSize(lengthTotal / 1000);
        issueInfo.setMaxContentSize(100);
    }

    @Override
    public EpubInfoPacker getPacker() {
        return packer;
    }

    @Override
    public boolean isDownloaded() {
        // True only while a request object exists and reports that it is requesting.
        if (requester == null)
            return false;
        return requester.isRequesting();
    }

    @Override
    public void reloadAll() {
        // Only reopens after a successful open, passing isResume so the queue is not rescheduled.
        if (readyToOpen) {
            openReader(packer, book, true);
        }
    }

    @Override
    public void refresh() {
        reloadAll();
    }

    @Override
    public int getTotal() {
        return 0;
    }

    /**
     * @return true if the state is {@link LoadState#Blank}.
     */
    @Deprecated
    public boolean isBlank() {
        return state == LoadState.Blank;
    }

    @Override
    public ManifestItem getFormatSource() {
        return overlayInfo;
    }

    @Override
    public EpubOverlayIndex getFormatOptions() {
        return opfInfo;
    }

    /**
     * The canceled flag is never cleared, so a stopped loader cannot be restarted; use
     * getNext() instead.
     */
    @Override
    public void stop() {
        TaggedLog.debug("uuu.epub", "stopAllPrecress");
        setState(BaseLoader.DownloadState.Stopped);
        // Every later cancel check returns early, and with readyToOpen cleared below, reloadAll
        // does nothing.
        canceled = true;

        if (requester != null) {
            TaggedLog.debug("uuu.epub", "mRequester before canceled");
            // An outstanding download is cancelled and dropped, so its result callback no longer
            // matters to isDownloaded.
            requester.cancel();
            TaggedLog.debug("uuu.epub", "mRequester canceled");
            requester = null;
        }
        readyToOpen = false;
        state = LoadState.Blank;
    }

    @Override
    public boolean isPaused() {
        // True after stop(), since it reports the canceled flag.
        return canceled;
    }

    protected void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    @Override
    public void start() {
        // A second call throws; the flag is shared with openDirect, which sets it without this
        // check.
        if (started) {
            throw new IllegalStateException("Don't start this object many time time");
        }
        started = true;
        setState(BaseLoader.DownloadState.Prepare);
        TaggedLog.debug("uuu.epub", "onTrue");
        if (canceled)
            return;

        TaggedLog.debug("uuu.epub", "isCancel = " + canceled);
        setState(BaseLoader.DownloadState.CheckStore);
        // Handler and packer must exist before checkCache, which reads packer and posts to
        // mainHandler.
        mainHandler = ViewerController.getInstance().getBackgroundHandler();
        packer = new EpubInfoPacker_Buffet(issueInfo);

        checkCache();
    }

    /**
     * Posts all work to the background handler and opens only an existing complete cache. Missing
     * package.opf deletes the issue files and returns silently. A null book calls onCancel and
     * shows a toast. No info or incomplete info shows the open-error dialog. Unlike openReader, it
     * writes no information_issue.ob, reports no resultCallback and schedules no queue.
     */
    @Override
    public void openDirect() {

        super.openDirect();
        started = true;
        mainHandler = ViewerController.getInstance().getBackgroundHandler();
        packer = new EpubInfoPacker_Buffet(issueInfo);
        Runnable r = new Runnable() {
            public void run() {
                snapshotStart = System.currentTimeMillis();
                final EpubInfoLoader lEpubInfoController = new EpubInfoLoader(packer.getMagazineIssueInfo());
                final ValueHolder<EpubInfo> lEpubInfoHolder = lEpubInfoController.load();
                // Whole seconds since snapshotStart: 2750 ms logs 2.
                TaggedLog.debug("tam.tag", "snapshot time in sec" + (int) (System.currentTimeMillis() - snapshotStart) / 1000);

                if (lEpubInfoHolder != null) {
                    final EpubInfo epubInfo = lEpubInfoHolder.getValue();
                    packer.setEpubInfo(epubInfo);

                    if (epubInfo.isComplete()) {
                        book = readBook(packer);

                        TaggedLog.debug("tam.tag", "initBook time in sec" + (int) (System.currentTimeMillis() - snapshotStart) / 1000);

                        File file = new File(packer.getSourceDir(), PACKAGE_OPF_FILE);
                        if (!file.exists()) {
                            // error recovering
                            ShareAndFileUtils.deleteIssueFiles(ContentFormat2.Epub, issueInfo.getIssueCode(), AppContext.getInstance().getApiRequest().getUsername());
                            return;
                        }

                        String source = new String(ShareAndFileUtils.readFileBytes(file, true, false));
                        try {
                            JSONObject jsonObject = XML.toJSONObject(source);
                            TaggedLog.debug("tam.tag", "XML.toJSONObject time in sec" + (int) (System.currentTimeMillis() - snapshotStart) / 1000);

                            opfInfo = new EpubOverlayIndex(jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (book != null) {
                            for (Resource r : book.getResources().getAll()) {
                                if (r.getHref().contains("smil")) {
                                    parseSmil(r, packer);
                                }
                            }
                        }
                        TaggedLog.debug("tam.tag", "parseSmaill time in sec" + (int) (System.currentTimeMillis() - snapshotStart) / 1000);
                        if (book == null) {
                            if (listener != null)
                                listener.onCancel();
                            Toast.makeText(activity, "There was an error on this EPUB file. Contact support for more information", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // Same activity choice as openReader, but using the epubInfo loaded here
                        // for paginate.
                        File fixedFile = new File(packer.getBaseDir(), FIXEDLAYOUT_MARKER);
                        Intent intent = new Intent(activity, EPUBActivity.class);
                        if (issueInfo.isDisney()) {
                            if (fixedFile.exists() || epubInfo.isPaginate()) {
                                intent = new Intent(activity, DisneyActivity.class);
                            } else {
                                intent = new Intent(activity, EPUBUseListSpanActivity.class);
                            }
                        }

                        intent.putExtra("targetFolder", packer.getDir().getPath());
                        intent.putExtra("isJuststart", true);

                        // A stop() during the slow reads above prevents the activity from
                        // starting.
                        if (canceled)
                            return;

                        readyToOpen = true;
                        activity.startActivity(intent);
                        return;
                    }
                }
                DialogHelper.showTwoButtonDialog(activity, false, activity.getResources().getString(R.string.open_error_title)
                        , activity.getResources().getString(R.string.open_error_message), activity.getResources().getString(R.string.open_error_button)
                        , null, true, true, null, null);
            }
        };
        mainHandler.post(r);
    }

    @Override
    public boolean isLoaded() {
        // Tells the listener onFinished(true) on every call and always returns true.
        if (listener != null) {
            listener.onFinished(true);
        }

        return true;
    }

    @Override
    public Book getBook() {
        return book;
    }

    @Override
    public Map<String, List<SmilFragment>> getChapters() {

        return smilItems;
    }

    @Override
    public BaseLoader getNext() {
        // A fresh loader with the same activity, issue and listener, carrying over readyToOpen,
        // running and resultCallback. canceled and started start cleared, and packer and book are
        // rebuilt only by start() or openDirect().
        EpubLoader loader = new EpubLoader(activity, issueInfo, listener);
        loader.readyToOpen = readyToOpen;
        loader.setRunning(isRunning());
        loader.resultCallback = resultCallback;
        return loader;
    }

    /**
     * Complete is never assigned by the shown code; the other three values are set by the
     * constructor, requestEpub, extractEpub and stop().
     */
    public enum LoadState {
        Blank, Downloading, Extracting, Complete
    }
}
