/*
 * Fetches and parses the property-list description of an issue. onStart asks the service for the
 * issue's PLIST asset in XML form and downloads the first listed file's bytes with a
 * CoverDownloader. It hands the raw bytes to the loader for saving and parses them into a
 * PListInfo. A parsed list is stored on the loader and posted as success. Connection problems post
 * a generic failure, and unparseable data posts a failure that names the error code.
 */
package melnevex.lib.download;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import melnevex.lib.data.FileInfo;
import melnevex.lib.data.PListInfo;

import org.json.JSONObject;
import org.xml.sax.SAXException;

public class PListTask extends TaskRequest<PListInfo> {

    private ServiceClient repository;
    /**
     * Supplies the issue code and position, and receives both the raw bytes and the parsed list.
     */
    private PListLoader issueInfo;

    private static final String FORMAT_PLIST = "PLIST";
    private static final String FORMAT_XML = "XML";
    /**
     * Shown in the failure message when the downloaded plist cannot be parsed.
     */
    private static final int ERROR_CODE = 503;

    public PListTask(PListLoader info) {
        this.issueInfo = info;
    }

    /**
     * Parses the XML and returns the root element, cast to a dictionary, wrapped in a PListInfo.
     * An I/O or SAX error, or a parse that yields no plist, gives null. A root of another type
     * fails the cast with a ClassCastException.
     */
    private PListInfo parsePList(String xml) {
        com.longevitysoft.android.xml.plist.PListXMLParser factory = new com.longevitysoft.android.xml.plist.PListXMLParser();
        factory.getHandler();

        com.longevitysoft.android.xml.plist.PListXMLHandler parser = new com.longevitysoft.android.xml.plist.PListXMLHandler();
        factory.setHandler(parser);

        com.longevitysoft.android.xml.plist.domain.PList doc;
        boolean success = true;

        try {
            factory.parse(xml);
        } catch (IOException e) {
            e.printStackTrace();
            success = false;
        } catch (SAXException e) {
            e.printStackTrace();
            success = false;
        }

        com.longevitysoft.android.xml.plist.domain.Dict dict;
        PListInfo info;

        if (success) {
            doc = parser.getPlist();

            if(doc != null){
                dict = (com.longevitysoft.android.xml.plist.domain.Dict) doc.getRootElement();
                info = new PListInfo(dict);

                return info;
            }
        }

        return null;

    }

    @Override
    protected void onStart() {
        List<String> content = new ArrayList();
        // Exactly one asset is requested, built from the content entry "0" with the PLIST and XML
        // formats.
        content.add("0");

        ServiceClient repository = AppContext.getInstance().getServiceClient();
        List<JSONObject> assets = new ArrayList();

        assets.add(repository.buildImageRequest(content, FORMAT_PLIST, FORMAT_XML, 0));

        TaskRequest<List<FileInfo>> fileListTask;

        fileListTask = AppContext.getInstance().getServiceClient().getAssetFiles(issueInfo.getIssue().getIssueCode(), assets);
        fileListTask.setListener(new RequestCallback<List<FileInfo>>() {

            @Override
            public void onResult(LoadResult<List<FileInfo>> result) {
                if (result.isSuccess()) {
                    List<FileInfo> files = result.getData();

                    // An empty file list posts a failure result.
                    if (files.size() > 0) {
                        // Only the first listed file is downloaded.
                        FileInfo file = files.get(0);

                        CoverDownloader coverTask = new CoverDownloader(file.getPrimaryUrl(), false);

                        coverTask.setListener(new RequestCallback<byte[]>() {

                            @Override
                            public void onResult(LoadResult<byte[]> result) {
                                // A missing result and missing data are both reported with the
                                // same connection-error message.
                                if (result == null) {
                                    LoadResult<PListInfo> failure = new LoadResult<PListInfo>(null, "Error in connection. Please try again later.", false);

                                    postResult(failure);

                                } else {
                                    PListInfo pList;
                                    byte[] data = result.getData();

                                    if(data == null){
                                        LoadResult<PListInfo> failure = new LoadResult<PListInfo>(null, "Error in connection. Please try again later.", false);
                                        postResult(failure);

                                        return;
                                    }

                                    // The bytes are decoded with the platform default charset.
                                    String xml = new String(data);

                                    // The raw bytes are saved before parsing, so they are kept
                                    // even when parsing fails.
                                    issueInfo.savePList(result.getData());
                                    pList = parsePList(xml);

                                    // Checked after saving and parsing: a task that has stopped
                                    // requesting still saves the bytes but posts nothing.
                                    if (!isRequesting()) {
                                        return;

                                    } else if(pList == null) {
                                        String bookKindText = "book";
                                        // Positions 0 and 2 are called a magazine in the message;
                                        // every other position is called a book.
                                        if(issueInfo.getPosition() == 0 || issueInfo.getPosition() == 2){
                                            bookKindText = "magazine";
                                        }
                                        LoadResult<PListInfo> failure = new LoadResult<PListInfo>(pList, "This " + bookKindText + " have a problem please contact support, error code : " + ERROR_CODE, false);
                                        postResult(failure);

                                    } else {
                                        issueInfo.setPList(pList);
                                        LoadResult<PListInfo> loaded = new LoadResult<PListInfo>(pList, "", true);

                                        postResult(loaded);

                                    }
                                }
                            }

                            @Override
                            public void onCancelled() {
                            }

                        });

                        coverTask.setSubscriptionCallback(new CoverSubscriptionCallback() {

                            @Override
                            public void onSubscription(CoverDownloader task) {
                            }

                        });
                        coverTask.start(context);

                    } else {
                        LoadResult<PListInfo> failure = new LoadResult<PListInfo>(null, "Error in connection. Please try again later.", false);
                        postResult(failure);
                    }
                } else {
                    LoadResult<PListInfo> failure = new LoadResult<PListInfo>(null, "Error in connection. Please try again later.", false);
                    postResult(failure);

                }
            }

            @Override
            public void onCancelled() {
            }

        });

        fileListTask.start(context);
    }

    @Override
    protected void onCancel() {
    }

}
