/*
 * Base adapter for rows made of a single styled button; subclasses supply binding and item count.
 * Each view holder keeps an integer state that picks the button's background, text style and
 * right-hand icon. Button clicks are forwarded to a listener that can be replaced on each bind.
 */
package melnevex.libv3.ui.shop.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.core.widget.TextViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import melnevex.libv3.ResourceIds;

public abstract class WidgetAdapter extends RecyclerView.Adapter<WidgetAdapter.ViewHolder> {

    /**
     * Kept only in source and has no members.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface StateType {};

    public static final int STATE_NORMAL = 1;
    public static final int STATE_SECOND = 2;
    public static final int STATE_THIRD = 3;


    public class ViewHolder extends RecyclerView.ViewHolder {

        private View.OnClickListener clickListener;
        public Button button;
        int state = STATE_NORMAL;

        public ViewHolder(View itemView) {
            super(itemView);
            button = itemView.findViewById(ResourceIds.ViewIds.widget_button);
            setState(STATE_NORMAL);
            // One listener is registered on the button for the holder's lifetime, and it reads
            // clickListener at click time. Rebinding only swaps the field, and clicks are ignored
            // while it is null.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null)
                        clickListener.onClick(v);
                }
            });
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
            if (state == STATE_NORMAL)
            {
                button.setBackgroundResource(ResourceIds.DrawableIds.bg_button_normal);
                TextViewCompat.setTextAppearance(button, ResourceIds.StyleIds.text_button_normal);
                button.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            else {
                button.setBackgroundResource(ResourceIds.DrawableIds.bg_button_selected);
                TextViewCompat.setTextAppearance(button, ResourceIds.StyleIds.text_button_selected);
                // Any state other than the three constants gets the selected background and text
                // style but keeps whatever compound drawables the button already had.
                if (state == STATE_THIRD)
                {
                    button.setCompoundDrawablesWithIntrinsicBounds(0, 0, ResourceIds.DrawableIds.ic_state_third, 0);
                }
                else if (state == STATE_SECOND)
                {
                    button.setCompoundDrawablesWithIntrinsicBounds(0, 0, ResourceIds.DrawableIds.ic_state_second, 0);
                }
            }
            // This runs after setTextAppearance, so the 14 sp size overrides any size the style
            // sets.
            button.setTextSize(14);
        }

        public void setOnItemClickListener(View.OnClickListener onClickListener) {
            this.clickListener = onClickListener;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, so every row uses the same layout. The view is inflated without
        // attaching because the RecyclerView adds it itself.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(ResourceIds.LayoutIds.item_widget_button, parent, false));
    }
}
