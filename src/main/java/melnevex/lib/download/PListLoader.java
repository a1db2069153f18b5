/*
 * Loads and saves one issue's PDF page list, a property-list XML file, together with its metabook
 * JSON, both kept in the issue's PDF format directory for the given folder. loadPList parses
 * plist.ob into the plist field and then loads metabook.ob. savePList writes raw bytes and then
 * the metabook if one is set. parseString parses XML already in memory, and createTask hands this
 * loader to a PListTask. getPList and getMetabook return null until a load or a setter has filled
 * them.
 */
package melnevex.lib.download;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import melnevex.lib.ShareAndFileUtils;
import melnevex.lib.content.ContentFormat2;
import melnevex.lib.data.PListInfo;
import melnevex.lib.ookbeeme.service.account2.IssueDownloadData;
import melnevex.lib.storage.LibraryFileUtils;
import melnevex.lib.ui.reader.issue.IssueInfo;

import org.json.JSONObject;
import org.xml.sax.SAXException;

public class PListLoader {

    public static final String PLIST_FILE_NAME = "plist.ob";
    public static final String METABOOK_FILE_NAME = "metabook.ob";

    private PListInfo plist;
    protected IssueDownloadData metabook;

    private IssueInfo issue;
    private int position;
    private String folderName;

    public PListLoader(IssueInfo issue, int position, String folderName) {
        this.issue = issue;
        this.position = position;
        this.folderName = folderName;
    }

    /**
     * Parse errors are swallowed here, so a bad file still reaches getRootElement; any exception
     * raised there propagates to loadPList, which logs it and keeps the previous plist.
     */
    private PListInfo parsePList(InputStream input) throws IOException {
        com.longevitysoft.android.xml.plist.PListXMLParser parser = new com.longevitysoft.android.xml.plist.PListXMLParser();
        parser.getHandler();

        com.longevitysoft.android.xml.plist.PListXMLHandler handler = new com.longevitysoft.android.xml.plist.PListXMLHandler();
        parser.setHandler(handler);
        try {
            parser.parse(input);
        } catch (SAXException e) {

        } catch (IllegalStateException e) {

        }
        // The root must be a dictionary; any other root type throws ClassCastException.
        com.longevitysoft.android.xml.plist.domain.Dict dict = (com.longevitysoft.android.xml.plist.domain.Dict) handler.getPlist().getRootElement();

        PListInfo plist = new PListInfo(dict);
        return plist;
    }

    public File getPListFile() {
        // Both file paths resolve in the same directory, keyed by issue code and folderName.
        File folderFormatDir = LibraryFileUtils.getOrCreateFormatDir(ContentFormat2.PDF, issue.getIssueCode(), folderName);
        return new File(folderFormatDir, PLIST_FILE_NAME);
    }

    protected File getMetabookFile() {
        File folderFormatDir = LibraryFileUtils.getOrCreateFormatDir(ContentFormat2.PDF, issue.getIssueCode(), folderName);
        return new File(folderFormatDir, METABOOK_FILE_NAME);
    }

    public PListInfo getPList() {
        return plist;
    }

    public IssueInfo getIssue() {
        return issue;
    }

    public int getPosition() {
        return position;
    }

    public IssueDownloadData getMetabook() {
        return metabook;
    }

    /**
     * Decodes metabook.ob in the platform default charset; any failure, including a missing file,
     * is ignored and leaves metabook unchanged.
     */
    public void loadMetabook() {
        try {
            File file = getMetabookFile();
            byte[] read = ShareAndFileUtils.readAllBytes(new FileInputStream(file));
            String json = new String(read);
            JSONObject jsonObject = new JSONObject(json);
            metabook = new IssueDownloadData(jsonObject);
        } catch (Exception e) {

        }
    }

    public TaskRequest<PListInfo> createTask() {
        return new PListTask(this);
    }

    /**
     * Unlike loadPList, this returns null when parsing throws and leaves the plist field alone;
     * the caller stores the result with setPList if wanted.
     */
    public PListInfo parseString(String xml) {
        com.longevitysoft.android.xml.plist.PListXMLParser parser = new com.longevitysoft.android.xml.plist.PListXMLParser();
        parser.getHandler();
        com.longevitysoft.android.xml.plist.PListXMLHandler handler = new com.longevitysoft.android.xml.plist.PListXMLHandler();
        parser.setHandler(handler);
        boolean isParsed = false;
        try {
            parser.parse(xml);
            isParsed = true;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }

        if (!isParsed) {
            return null;
        }

        com.longevitysoft.android.xml.plist.domain.Dict dict = (com.longevitysoft.android.xml.plist.domain.Dict) handler.getPlist().getRootElement();

        PListInfo plist = new PListInfo(dict);
        return plist;
    }

    /**
     * Writes the bytes as given, with no parsing or encryption, so loadPList can read them back
     * only if they are valid plist XML; it returns true even when the metabook write fails,
     * because saveMetabook handles its own errors.
     */
    public boolean savePList(byte[] bytes) {
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(getPListFile());
            fos.write(bytes);
            fos.close();
            // The metabook is saved alongside only if setMetabook has been called first.
            if (metabook != null) {
                saveMetabook();
            }
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void saveMetabook() {
        if (metabook != null) {
            try {
                FileOutputStream fos = new FileOutputStream(getMetabookFile());
                // Encoded with the platform default charset, which matches how loadMetabook
                // decodes it.
                fos.write(metabook.toJson().toString().getBytes());
                fos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public void setPList(PListInfo plist) {
        this.plist = plist;
    }

    public void setMetabook(IssueDownloadData metabook) {
        this.metabook = metabook;
    }

    /**
     * When the file is missing or fails to load, this returns the current field, which may be null
     * or an earlier value.
     */
    public PListInfo loadPList() {
        File plistFile = getPListFile();
        if (plistFile.exists()) {
            try {
                FileInputStream fis = new FileInputStream(plistFile);
                plist = parsePList(fis);
                fis.close();
                // The metabook is loaded only after the plist has parsed without throwing.
                loadMetabook();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return plist;
    }

}
