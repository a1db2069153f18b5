/*
 * Plain data holder for one menu entry: label, checked flag, icon as a resource id or a Drawable,
 * text color and click listener. Values are set through constructors and setters and read back by
 * getters, with no other logic. Unset fields keep their defaults: null label, unchecked, icon
 * resource 0, null Drawable and white text. iconRes can be given only through its constructor.
 */
package melnevex.lib.ui.dialog;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;

public class DialogItem {
	private String label;
	private boolean checked = false;
	private int iconRes;
	private Drawable icon;
	private View.OnClickListener clickListener;
	private int textColor = Color.WHITE;

	public int getTextColor() {
		return textColor;
	}

	public Drawable getIcon() {
		return icon;
	}

	public View.OnClickListener getClickListener() {
		return clickListener;
	}

	public int getIconRes() {
		return iconRes;
	}

	public String getLabel() {
		return label;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}
	public DialogItem() {

	}

	public DialogItem(int iconRes) {
		this.iconRes = iconRes;
	}

	public DialogItem(Drawable icon) {
		this.icon = icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public void setClickListener(View.OnClickListener clickListener) {
		this.clickListener = clickListener;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public void setLabel(String label) {
		this.label = label;
	}

}
