/*
 * Lists ItemWrapper entries as rows with a title, a status text and a status image, in one of two
 * modes. In the default mode only the row matching the reader's active format gets the marker
 * image, and only when the reader was not opened from a detail page. In issue mode each row is
 * checked first against the download queue and then against library storage. That check shows
 * either a queued message or one of two images.
 */
package melnevex.lib.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import melnevex.lib.AppResources;
import melnevex.lib.DownloadQueueManager;
import melnevex.lib.content.IssueQueueItem;
import melnevex.lib.storage.LibraryStorageManager;
import melnevex.lib.ui.ItemWrapper;
import melnevex.lib.ui.reader.issue.ReadableIssueInfo;

public class FormatItemAdapter extends BaseAdapter {

    private Context context;
    private List<ItemWrapper> items;
    /**
     * Compared with MODE_DEFAULT and MODE_ISSUE; any other value leaves the status image hidden
     * and the status text untouched.
     */
    private int mode;
    private ReadableIssueInfo reader;
    
    public static int MODE_DEFAULT = 0;
    public static int MODE_ISSUE = 1;
    
    
    public FormatItemAdapter(Context context, List<ItemWrapper> items, ReadableIssueInfo reader, int mode) {
        this.context = context;
        this.items = items;
        this.reader = reader;
        this.mode = mode;
    }

    @Override
    public ItemWrapper getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        if (view == null) {
            LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = li.inflate(AppResources.LayoutIds.Z3, null, true);
        }

        TextView txtTitle = (TextView) view.findViewById(AppResources.ViewIds.Sg);
        TextView txtStatus = (TextView) view.findViewById(AppResources.ViewIds.Bi);
        ImageView imgStatus = (ImageView) view.findViewById(AppResources.ViewIds.c7);

        ItemWrapper item = getItem(i);

        // In issue mode this always takes the else branch and hides the image; the issue block
        // below may show it again.
        if (mode == MODE_DEFAULT && reader.getActiveFormat().equals(item.getItemData()) && !reader.isViewFromDetailPage()) {
            imgStatus.setVisibility(View.VISIBLE);
            imgStatus.setImageResource(AppResources.DrawableIds.Y2);
        } else {
            imgStatus.setVisibility(View.GONE);
        }

        if (mode == MODE_ISSUE) {

            // The queue lookup key is built from the reader's issue code together with this row's
            // item data.
            IssueQueueItem queueItem = new IssueQueueItem(reader.getIssueCode(), item.getItemData());
            if (DownloadQueueManager.getInstance().isQueued(queueItem)) {
                // Queued rows show the two strings joined by one space, in red, and keep the image
                // hidden.
                txtStatus.setText(context.getResources().getString(AppResources.StringIds.Q5) + " " + context.getResources().getString(AppResources.StringIds.Dc));
                txtStatus.setTextColor(context.getResources().getColor(android.R.color.holo_red_light));
                txtStatus.setVisibility(View.VISIBLE);
            } else {
                txtStatus.setVisibility(View.GONE);
                imgStatus.setVisibility(View.VISIBLE);
                // Unqueued rows start with the l6 image and switch to Y2, the same image the
                // default mode uses for the active format, when storage reports complete info.
                imgStatus.setImageResource(AppResources.DrawableIds.l6);

                if (LibraryStorageManager.getInstance().isCompleteInfo(reader, item.getItemData())) {
                    imgStatus.setImageResource(AppResources.DrawableIds.Y2);
                }
            }
        }

        txtTitle.setText(getItem(i).getName());

        return view;
    }

}
