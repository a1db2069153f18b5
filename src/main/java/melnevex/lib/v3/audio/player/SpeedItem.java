/*
 * Row view for one playback speed option. It inflates the speed layout into itself and shows the
 * given label, keeping the speed value on the instance.
 */
package melnevex.lib.v3.audio.player;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import melnevex.lib.AppResources.LayoutIds;
import melnevex.lib.AppResources.ViewIds;

public class SpeedItem extends LinearLayout {

    private Context context;
    private float speed = 0;
    private String label = "";

    private ImageView iconView;
    private TextView labelView;

    public SpeedItem(Context context){
        // With no arguments, the item stands for normal speed: 1f, labelled 1x.
        this(context, 1f,"1x");
    }

    public SpeedItem(Context context, float speed, String label){
        super(context);
        this.context = context;
        this.speed = speed;
        this.label = label;
        inflateLayout();
    }

    private void inflateLayout(){
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(LayoutIds.item_speed, this, true);
        labelView = (TextView) findViewById(ViewIds.speed_label);
        // The label is set only here, so changing the label field later does not update the view.
        labelView.setText(label);
    }
}
