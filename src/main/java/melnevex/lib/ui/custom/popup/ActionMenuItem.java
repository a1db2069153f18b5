/*
 * Describes one menu entry for ActionMenu: a title, a type code, an icon, an optional subtitle,
 * arrow and colour overrides, and a list of child entries that turns the entry into a branch of
 * the tree menu. Every constructor funnels into the three-argument one, leaving missing parts null
 * and the type NONE.
 */
package melnevex.lib.ui.custom.popup;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public class ActionMenuItem {
	
	/**
	 * NONE is -1, the same value as ActionPopupIds.TYPE_BACK, so an entry left without a type acts
	 * as a Back row in the tree menu.
	 */
	public static final int NONE = -1;

	private String title;
	private boolean checked;
	private boolean clickable;
	/**
	 * An empty list makes a leaf; the tree menu opens an entry only when it has children.
	 */
	private List<ActionMenuItem> children = new ArrayList<ActionMenuItem>();
	private Bitmap image;
	private int type = NONE;
	private Drawable icon;
	private String subtitle = "";
	private boolean subtitleVisible;
	private boolean showArrow;
	private int textColor = -1;
	/**
	 * Passed to TextView.setTypeface as the style; 0 is Typeface.NORMAL.
	 */
	private int textStyle = 0;
	private int backgroundColor = -1;
	
	public int getType() {
		return type;
	}
	
	public int getBackgroundColor() {
		return backgroundColor;
	}
	
	public Drawable getIcon() {
		return icon;
	}
	
	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}
	
	public List<ActionMenuItem> getChildren() {
		return children;
	}
	
	public Bitmap getBitmap() {
		return image;
	}
	
	public String getTitle() {
		return title;
	}
	
	public int getTextColor() {
		return textColor;
	}
	
	public int getTextStyle() {
		return textStyle;
	}
	
	public String getSubtitle() {
		return subtitle;
	}
	
	public boolean isChecked() {
		return checked;
	}
	
	public boolean isSubtitleVisible() {
		return subtitleVisible;
	}
	
	public boolean isClickable() {
		return clickable;
	}
	
	public boolean isShowArrow() {
		return showArrow;
	}
	
	public void setType(int type) {
		this.type = type;
	}
	
	public void setBackgroundColor(int c) {
		backgroundColor = c;
	}
	
	public void setIcon(Drawable icon) {
		this.icon = icon;
	}
	
	public void setSubtitleVisible(boolean  subtitleVisible) {
		this.subtitleVisible = subtitleVisible;
	}
	
	public void setShowArrow(boolean showArrow) {
		this.showArrow = showArrow;
	}
	
	/**
	 * Copies the elements into this entry's own list, while setChildren adopts the caller's list
	 * itself, so later changes to that list show up in the menu.
	 */
	public void addChildren(List<ActionMenuItem> items) {
		children.addAll(items);
	}
	
	public void setChildren(List<ActionMenuItem> items) {
		children = items;
	}
	
	public void setChecked(boolean isChecked) {
		checked = isChecked;
	}
	
	public void setClickable(boolean isClickable) {
		clickable = isClickable;
	}
	
	public void setBitmap(Bitmap icon) {
		image = icon;
	}
	
	public void setTitle(String text) {
		title = text;
	}
	
	public void setTextColor(int color) {
		textColor = color;
	}
	
	public void setTextStyle(int style) {
		textStyle = style;
	}
	
	public ActionMenuItem() {
		this(NONE, null, null);
	}
	
	public ActionMenuItem(Drawable image) {
		this(NONE, null, image);
	}
	
	public ActionMenuItem(int type){
		this(type, null, null);
	}
	
	public ActionMenuItem(int type, String title){
		this(type, title, null);
	}
	
	public ActionMenuItem(int type, Drawable image) {
		this(type, null, image);
	}	
	
	public ActionMenuItem(int type, String title, Drawable image) {
		this.title = title;
		this.icon = image;
		this.type = type;
	}
	
}
