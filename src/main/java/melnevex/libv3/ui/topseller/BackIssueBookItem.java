/*
 * Cell view for one book back issue in a horizontal shelf. It inflates its layout, finds the title
 * and cover views, and setbackissueInfo fills them, loading the cover image through Glide.
 */
package melnevex.libv3.ui.topseller;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import melnevex.libv3.R;
import melnevex.libv3.service.content.ContentInfo;
import melnevex.libv3.ui.base.ObBaseItemView;
import melnevex.libv3.ui.custom.V3BookImageViewCustom;

public class BackIssueBookItem extends ObBaseItemView<ContentInfo> {

    /**
     * Keeps the cover as V3BookImageViewCustom, the same issue_cover view that coverView finds.
     */
    private BookItemHolder holder;
    private ImageView coverView;
    private TextView titleView;

    public BackIssueBookItem(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.back_issue_book_item, this, true);
        initViews();
        // holder has no initializer and is not set earlier, so this branch runs and builds the
        // holder from the inflated layout.
        if (holder == null) {
            holder = new BookItemHolder();
            holder.cover = (V3BookImageViewCustom) findViewById(R.id.issue_cover);
        } else {
            holder = (BookItemHolder) getTag();
        }
    }

    @Override
    protected void initViews() {
        titleView = (TextView) findViewById(R.id.issue_name);
        coverView = (ImageView) findViewById(R.id.issue_cover);
    }

    /**
     * Does nothing, so callers fill this cell through setbackissueInfo.
     */
    @Override
    public void setInfo(ContentInfo info) {
    }

    public void setbackissueInfo(ContentInfo info){
        titleView.setText(info.getIssueName());
        // Clears the old bitmap so a reused cell shows no earlier cover while Glide loads the new
        // one.
        holder.cover.setImageBitmap(null);
        Glide.with(getContext()).load(info.getCoverUrl()).asBitmap().into(holder.cover);
    }

    static class BookItemHolder {
        private TextView title;
        private V3BookImageViewCustom cover;
    }
}
