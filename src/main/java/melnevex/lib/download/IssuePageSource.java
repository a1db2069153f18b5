/*
 * Supplies an issue's page list in two ways: createSource reads a cached copy from the user's PDF
 * folder for the issue, and createRequest hands out a PageListLoader that fetches it from the
 * service. The loader is created once and reused until cancelLoader cancels and drops it, after
 * which the next createRequest builds a fresh one. reorderPages forwards page priorities to it
 * only while it exists.
 */
package melnevex.lib.download;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.support.TaggedLog;
import melnevex.lib.ShareAndFileUtils;
import melnevex.lib.content.ContentFormat2;
import melnevex.lib.data.PageInfo;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.storage.LibraryFileUtils;

public class IssuePageSource extends AbstractLoader<List<PageInfo>> {

    private PageListLoader pageLoader;
    public PListLoader issueSource;

    public IssuePageSource(PListLoader issueSource) {
        this.issueSource = issueSource;
    }

    @Override
    public Task<List<PageInfo>> createRequest(ValueHolder<List<PageInfo>> cache) {
        ServiceClient serviceSettings = AppContext.getInstance().getServiceClient();
        // Returns the same loader on every call, so the cache passed to later calls is ignored.
        if(pageLoader != null){
            return pageLoader;
        }

        // pageLoader is still null here, so without an issue source the request is null.
        if(issueSource == null){
            return pageLoader;
        }

        pageLoader = new PageListLoader(cache, issueSource, serviceSettings);
        pageLoader.setSourceInfo("Libraries", "PAGE", 0, 0);
        return pageLoader;
    }

    @Override
    protected ValueHolder<List<PageInfo>> createSource() {
        // No issue source yields an empty list without touching the file system.
        if(issueSource == null){
            return new ValueHolder<>(new ArrayList<>());
        }

        // The cache is pagelist.ob in the PDF format folder of this issue for the signed-in
        // username; a missing file gives an empty list.
        File f = new File(LibraryFileUtils.getFormatDir(ContentFormat2.PDF, issueSource.getIssue().getIssueCode(), AppContext.getInstance().getApiRequest().getUsername(), false), "pagelist.ob");
        List<PageInfo> list = new ArrayList<>();
        boolean fileExists = f.exists();
        if(fileExists){
           try {
               FileInputStream is = new FileInputStream(f);
               byte[] buffer = ShareAndFileUtils.readAllBytes(is);
               if(buffer == null){
                   System.out.println(" cannot read cache");
                   return new ValueHolder<>(list);
               }

               is.close();
               boolean isEverCrypted = true;
               // The file holds encrypted JSON; it is decrypted, decoded as UTF-8 and parsed into
               // PageInfo items.
               byte[] result = ShareAndFileUtils.decryptBytes(buffer, isEverCrypted);
               String json = new String(result, "UTF-8");
               list = new PageInfoParser().listConverter().parse(json);

           } catch (FileNotFoundException e) {
               e.printStackTrace();

           } catch (IOException e) {
               e.printStackTrace();

           }catch (JsonConvertException ex){
               TaggedLog.error("JsonConvertException", "convert json error");

           }catch (Exception e){
               e.printStackTrace();
           }

        }else {
            list = new ArrayList<>();
        }
        return new ValueHolder<>(list);
    }

    public void reorderPages(List<Integer> pageIndices) {
        if(pageLoader != null){
            pageLoader.prioritizePages(pageIndices);
        }
    }


    public String getIssueCode2() {
        // Requires a non-null issueSource.
        return issueSource.getIssue().getIssueCode();
    }

    public void cancelLoader() {
        if(pageLoader != null){
            pageLoader.cancel();
            pageLoader = null;
        }
    }
}
