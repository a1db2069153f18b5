/*
 * Abstract RecyclerView holder for an action card: it inflates one layout, caches its image,
 * title, description and see-all views, and fills them from a WidgetInfoServiceV4. The constructor
 * inflates and then calls initViews, which also routes see-all clicks to this holder's onClick,
 * which is left for subclasses to define. setWidgetInfo stores the info and binds only when it is
 * non-null. Binding loads the image with Glide behind a randomly chosen placeholder colour and
 * sets the two texts.
 */
package melnevex.libv3.ui.v4.feature.collectionview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.Random;

import melnevex.libv3.R;
import melnevex.libv3.servicev4.shop.widget.model.WidgetInfoServiceV4;

public abstract class ActionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    protected WidgetInfoServiceV4 widgetInfo;
    protected ImageView imageView;
    protected TextView titleView;
    protected TextView descriptionView;
    protected TextView seeAllView;
    protected BaseViewType.ViewTypeListener listener;

    public ActionViewHolder(Context context, ViewGroup parent) {
        // attachToRoot is false because RecyclerView attaches the item view itself; parent only
        // supplies the layout params.
        super(LayoutInflater.from(context).inflate(R.layout.a0_action_view_holder, parent, false));
        // initViews is overridable and runs inside the constructor, so an override executes before
        // the subclass's own field initialisers.
        initViews();
    }

    private int getPlaceholderResId() {
        int[] placeholderArray = {
                R.color.placeholder_color_1,
                R.color.placeholder_color_2,
                R.color.placeholder_color_3,
                R.color.placeholder_color_4,
                R.color.placeholder_color_5,
                R.color.placeholder_color_6,
                R.color.placeholder_color_7,
                R.color.placeholder_color_8,
                R.color.placeholder_color_9,
                R.color.placeholder_color_10,
                R.color.placeholder_color_11,
                R.color.placeholder_color_12,
                R.color.placeholder_color_13,
                R.color.placeholder_color_14,
                R.color.placeholder_color_15,
                R.color.placeholder_color_16,
                R.color.placeholder_color_17,
                R.color.placeholder_color_18,
                R.color.placeholder_color_19,
                R.color.placeholder_color_20,
        };

        // nextInt(20) yields 0 to 19, one index per array entry; the bound has to change with the
        // array length or the lookup goes out of range.
        int index = new Random().nextInt(20);

        return placeholderArray[index];
    }

    private void bindContent() {
        Glide.with(itemView.getContext())
                .load(widgetInfo.getImageUrl())
                .centerCrop()
                .placeholder(getPlaceholderResId())
                .into(imageView);
        titleView.setText(widgetInfo.getTitle());
        descriptionView.setText(widgetInfo.getDescription());
    }

    protected void initViews() {
        imageView = itemView.findViewById(R.id.action_image);
        titleView = itemView.findViewById(R.id.action_title_text);
        descriptionView = itemView.findViewById(R.id.action_description_text);
        seeAllView = itemView.findViewById(R.id.see_all_text);
        seeAllView.setText(itemView.getContext().getString(R.string.see_all));
        seeAllView.setOnClickListener(this);
    }

    public void setWidgetInfo(WidgetInfoServiceV4 widgetInfo) {
        this.widgetInfo = widgetInfo;
        // With null the stored info is cleared but the views keep whatever was bound before.
        if (widgetInfo != null) {
            bindContent();
        }
    }

    public void setListener(BaseViewType.ViewTypeListener listener) {
        this.listener = listener;
    }

}
