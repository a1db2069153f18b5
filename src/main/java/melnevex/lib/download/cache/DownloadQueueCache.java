/*
 * Persists the download queue in a local ORMLite database so it can be read back in order. Each
 * constructor call replaces the static database helper and name, so every instance, including the
 * one Initialize stores, works on the most recently opened database. updateQueue writes one row
 * per queue item, getDownloadQueue returns non-None rows oldest first, and clearQueue deletes all
 * rows. Database errors are printed and not rethrown, so callers see an empty list or an unchanged
 * table.
 */
package melnevex.lib.download.cache;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import melnevex.lib.DisplayUtils;
import melnevex.lib.content.IssueQueueItem;
import melnevex.lib.ookbeeme.service.libraryapi.model.DownloadQueueCacheInfo;
import melnevex.lib.ookbeeme.service.libraryapi.model.DownloadQueueStatus;
import melnevex.lib.ui.reader.issue.IssueInfo;

public class DownloadQueueCache
{
    private static DownloadQueueCache instance;
    private Context context;
    private static String dbName;
    private static LibraryDatabaseHelper database;

    public DownloadQueueCache(Context context, String dbName)
    {
        this.context = context;
        DownloadQueueCache.dbName = dbName;
        database = new LibraryDatabaseHelper(this.context, DownloadQueueCache.dbName);
    }

    public static DownloadQueueCache Initialize(Context context, String dbName)
    {
        instance = new DownloadQueueCache(context, dbName);

        return instance;
    }

    public void clearQueue()
    {
        Dao<DownloadQueueCacheInfo, String>  queueDAO = this.getDatabase().getDownloadQueueCacheDao();
        try
        {
            // Loads every row and deletes them as one batch, including the rows marked None that
            // getDownloadQueue hides.
            List<DownloadQueueCacheInfo> queueCache = queueDAO.queryForAll();
            queueDAO.delete(queueCache);
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
    }

    public List<DownloadQueueCacheInfo> getDownloadQueue()
    {
        Dao<DownloadQueueCacheInfo, String> queueDAO = this.getDatabase().getDownloadQueueCacheDao();

        List<DownloadQueueCacheInfo> queueCache = new ArrayList<DownloadQueueCacheInfo>();
        try
        {
            // Sorting by timestamp ascending restores the order in which updateQueue wrote the
            // items; rows whose status equals None stay stored but are skipped.
            queueCache.addAll(queueDAO.queryBuilder().orderBy("downloadQueueTimeStamp", true).where().not().eq("downloadQueueStatusIntValue", DownloadQueueStatus.None.getValue()).query());
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }

        return queueCache;
    }

    public LibraryDatabaseHelper getDatabase()
    {
        return this.database;
    }

    public void updateQueue(List<IssueQueueItem> queue ,DownloadQueueStatus status)
    {
        if (queue.size() ==0)
        {
            return;
        }

        // Iterates over a copy so that changes to the caller's list during the writes do not shift
        // the loop.
        List<IssueQueueItem> queueCopy = new ArrayList<IssueQueueItem>(queue);
        Dao<DownloadQueueCacheInfo, String> queueDAO = this.getDatabase().getDownloadQueueCacheDao();

        // The offset uses the item's position in the full list, so skipped items leave gaps: when
        // only the items at positions 0 and 2 are saved, their timestamps differ by 2000 ms and
        // the order still holds.
        for (int i = 0; i < queueCopy.size(); i++)
        {
            IssueQueueItem item = queueCopy.get(i);

            IssueInfo issue = item.getViewer().getIssueListener();
            if (issue != null && issue.getIssueCode() != null)
            {
                DownloadQueueCacheInfo queueItem = new DownloadQueueCacheInfo();
                queueItem.setContentType(item.getContentType());
                queueItem.setDownloadQueueProgress(issue.getCurrentContentPercent());
                queueItem.setDownloadQueueStatus(status);
                // one second apart per position so the queue order is kept
                queueItem.setDownloadQueueTimeStamp(DisplayUtils.currentTimeWithOffset(i * 1000L));

                queueItem.setFormat(item.getFormat());
                queueItem.setIssueCode(issue.getIssueCode());

                try
                {
                    // createOrUpdate replaces an existing row with the same id rather than adding
                    // a duplicate.
                    queueDAO.createOrUpdate(queueItem);
                }
                catch (SQLException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }
}
