/*
 * One dialog menu entry: icon resource, text, text color as a color resource id, and visibility,
 * where 0 means no icon or no custom color. It also holds the TextView created for it when a menu
 * renders it.
 */
package cn.branonex.chelunheadline.widget.dialog;

import android.widget.TextView;

/**
 * Dialog menu item.
 */
public class DialogItem {

	private int iconRes;
	
	private String text;
	
	private int textColor;
	
	private boolean visible = true;

	private TextView view;

	public int getIconRes() {
		return iconRes;
	}
	
	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getTextColor() {
		return textColor;
	}

	public TextView getView() {
		return view;
	}

	public void setView(TextView view) {
		this.view = view;
	}

	public boolean isVisible() {
		return visible;
	}
}
