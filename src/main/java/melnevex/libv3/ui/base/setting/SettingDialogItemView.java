/*
 * A settings row view that inflates its own layout into itself and binds the title, detail,
 * subtitle and submenu icon once in the constructor. setInfo copies the three texts from a
 * SettingItem2, and the other methods only switch visibility.
 */
package melnevex.libv3.ui.base.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import melnevex.libv3.ResourceIds;

/**
 * The Class SettingDialogItemView.
 */
public class SettingDialogItemView extends LinearLayout{
		
		private TextView titleView, detailView, subtitleView;
		private ImageView submenuIcon;
		
		
		
		public SettingDialogItemView(Context context) {
			super(context);
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		    // With attachToRoot true the layout's views become children of this LinearLayout,
		    // which is why bindViews can find them with findViewById on this.
		    inflater.inflate(ResourceIds.LayoutIds.view_setting_dialog_item, this, true);
		    
		    bindViews();
		    
		}
		
		private void bindViews()
		{
			titleView = (TextView) findViewById(ResourceIds.ViewIds.setting_item_title);
			detailView = (TextView) findViewById(ResourceIds.ViewIds.setting_item_detail);
			subtitleView = (TextView) findViewById(ResourceIds.ViewIds.setting_item_subtitle);
			submenuIcon = (ImageView) findViewById(ResourceIds.ViewIds.setting_item_submenu_icon);
		}
		
		public void setGoneDatil()
		{
			detailView.setVisibility(TextView.GONE);
		}
		
		public void setVisibleDatil()
		{
			detailView.setVisibility(TextView.VISIBLE);
		}
		
		/**
		 * setGoneInfo and setVisibleInfo act on the same detail view as setGoneDatil and
		 * setVisibleDatil.
		 */
		public void setGoneInfo()
		{
			detailView.setVisibility(TextView.GONE);
		}
		
		public void setVisibleInfo()
		{
			detailView.setVisibility(TextView.VISIBLE); 
		}
		
		public void setVisibleSubMenu()
		{
			submenuIcon.setVisibility(ImageView.VISIBLE);
		}
		
		public void setGoneSubmenu()
		{
			// INVISIBLE hides the icon but keeps its space in the row, unlike GONE, which the
			// detail methods use.
			submenuIcon.setVisibility(ImageView.INVISIBLE);
		}
		
		/**
		 * item must not be null. Its title, detail and subtitle are set even while the detail view
		 * is hidden.
		 */
		public void setInfo(SettingItem2 item)
		{
			titleView.setText(item.getTitle());
			detailView.setText(item.getDetail());
			subtitleView.setText(item.getSubtitle());
		}

	
}
