/*
 * Extends the issue loader so it acts on the shared metadata request. onStart installs a listener
 * on that request and then hands over to the base class. When the request returns a non-empty
 * list, the issues held by the value holder are appended. loadPreview fetches the feature pages of
 * one issue, places them by presentation index, and saves a JSON object whose "d" key holds
 * pageData. That object goes into a preview cache file under the issue code.
 */
package melnevex.lib.download;

import java.util.List;

import melnevex.lib.data.MagazineIssueInfo;
import melnevex.lib.data.MetaMagazineIssueInfo;
import melnevex.lib.data.PageInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MagazinePreviewTask extends MagazineIssueLoader {

    /**
     * Shared array stored under the "d" key of each preview cache object.
     */
    JSONArray pageData = new JSONArray();

    public MagazinePreviewTask(
            String storageKey,
            ValueHolder<List<MagazineIssueInfo>> task,
            TaskRequest<List<MetaMagazineIssueInfo>> metaCallback,
            ServiceClient repository) {
        super(storageKey, task, metaCallback, repository);

    }

    private void loadPreview(final MagazineIssueInfo info) {
        TaskRequest<List<PageInfo>> pageLoader;

        pageLoader = serviceClient.getBookPages(info.getMagazineIssueCode(), "Feature");

        pageLoader.setListener(new RequestCallback<List<PageInfo>>() {

            @Override
            public void onResult(LoadResult<List<PageInfo>> result) {
                if (result.isSuccess()) {
                    List<PageInfo> allPages = result.getData();
                    int pageLen = allPages.size();

                    PageInfo[] pages = new PageInfo[pageLen];
                    PageInfo page;

                    for (int a = 0; a < pageLen; a++) {
                        page = allPages.get(a);

                        // Each page goes to the slot given by its presentation index, so the
                        // indices must lie in 0 to size-1. Pages with indices 2, 0, 1 end up in
                        // order 0, 1, 2.
                        pages[page.getPresentationPageIndex()] = page;
                    }

                    JSONObject itemObj = new JSONObject();

                    try {
                        itemObj.put("d", pageData);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Cached under the issue code with the "preview" kind, as the JSON text
                    // encoded in the platform default charset.
                    saveCachedFile(info.getMagazineIssueCode(), itemObj.toString().getBytes(), "preview");
                }
            }

            @Override
            public void onCancelled() {
            }

        });
        pageLoader.start(context);
    }

    @Override
    protected void onStart() {
        metaCallback.setListener(new RequestCallback<List<MetaMagazineIssueInfo>>() {

            @Override
            public void onResult(LoadResult<List<MetaMagazineIssueInfo>> result) {
                // Failed or empty metadata results are ignored here, and nothing is posted for
                // them.
                if (result.isSuccess()) {
                    List<MetaMagazineIssueInfo> metaList = result.getData();

                    if (metaList.size() > 0) {
                        appendIssues(issueCallback.getValue());

                        post(new Runnable() {

                            @Override
                            public void run() {
                            }

                        });

                    }
                }
            }

            @Override
            public void onCancelled() {
            }

        });

        // The base start logic runs only after the listener is in place.
        super.onStart();
    }
}
