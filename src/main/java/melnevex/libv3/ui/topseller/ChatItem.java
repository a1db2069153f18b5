/*
 * Chat message row that fills the sender name, date and expandable message text from an
 * ItemChatInfo. setInfo always uses the same style: a bubble background, the right icon shown and
 * the left icon hidden. Text is black on every path. When AppFeatureFlags.isTablet is set it also
 * gives the bubble container a fixed right margin.
 */
package melnevex.libv3.ui.topseller;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ms.square.android.expandabletextview.ExpandableTextView;

import melnevex.libv3.R;
import melnevex.libv3.service.shop.ItemChatInfo;
import melnevex.libv3.ui.base.ObBaseItemView;

public class ChatItem extends ObBaseItemView<ItemChatInfo>{

    private TextView nameView;
    private TextView dateView;
    /**
     * Library expandable view for long messages, not the app's own ExpandableTextView.
     */
    private ExpandableTextView messageView;
    private ImageView leftIcon;
    private ImageView rightIcon;
    private LinearLayout container;

    public ChatItem(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.chat_item, this, true);
        initViews();
    }

    @Override
    protected void initViews() {
        messageView =  findViewById(R.id.message_text);
        dateView =  findViewById(R.id.date_text);
        nameView =  findViewById(R.id.name_text);
        leftIcon =  findViewById(R.id.left_icon);
        rightIcon =  findViewById(R.id.right_icon);
        container = findViewById(R.id.message_container);
    }

    @Override
    public void setInfo(ItemChatInfo info) {
        // Black on both branches, so the tablet check changes only the margin.
        int textColor = Color.parseColor("#000000");
        if (app.config.AppFeatureFlags.isTablet) {
            textColor = Color.parseColor("#000000");
            // The cast needs the container's parent to give margin layout params.
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)container.getLayoutParams();
            // Right margin of 130 pixels, since setMargins takes pixels, and requestLayout applies
            // it.
            layoutParams.setMargins(0,0,130,0);
            container.requestLayout();
        }
        dateView.setTextColor(textColor);
        nameView.setTextColor(textColor);
        container.setBackgroundResource(R.drawable.chat_bubble);
        // Always the same icon pair, whoever sent the message.
        leftIcon.setVisibility(GONE);
        rightIcon.setVisibility(VISIBLE);
        nameView.setText(info.getMessager());
        dateView.setText(info.getCreateDate());
        messageView.setText(info.getMessageText());
    }
}
