/*
 * Action provider that shows a menu item's title as plain text in the toolbar. The text sits
 * centred in an action-button-styled frame. Its colour changes while pressed, and a default-action
 * click is reported as handled.
 */
package cn.branonex.chelunheadline.widget.toolbar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.view.ActionProvider;
import android.support.v7.widget.AppCompatTextView;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;

import cn.branonex.chelunheadline.R;

import com.dratetia.support.utils.display.DensityUtils;

public class TextActionProvider extends ActionProvider {

	public TextActionProvider(Context context) {
		super(context);
	}

	@SuppressWarnings("deprecation")
	@Override
	public View onCreateActionView() {
		// Builds no view; only the MenuItem overload below builds one.
		return null;
	}
	
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	@Override
	public View onCreateActionView(MenuItem forItem) {
		// Styles come in as defStyleAttr: the frame takes the action button style and the text
		// takes the action menu text appearance.
		FrameLayout frame = new FrameLayout(getContext(), null, R.attr.actionButtonStyle);
		AppCompatTextView textView = new AppCompatTextView(getContext(), null, R.attr.actionMenuTextAppearance);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;
		textView.setLayoutParams(lp);
		textView.setText(forItem.getTitle());
		// 2dp converted to pixels, so the text gets 8dp on the left and right and 2dp on the top
		// and bottom.
		int padding = DensityUtils.dp2px(2.0F);
		textView.setPadding(padding*4, padding, padding*4, padding);
		textView.setTextColor(createTextColors());
		frame.addView(textView);
		return frame;
	}
	
	@Override
	public boolean onPerformDefaultAction() {
		//禁止点击文字时把ActionBar收起来
		return true;
	}
	
	private ColorStateList createTextColors(){
		int[] colors = new int[] {0xffdddddd,0xff17b0ff};
		// ColorStateList picks the first state set that matches, and the empty set matches every
		// state. Pressed must therefore come first or it would never be chosen.
		int[][] states = new int[2][];
		states[0] = new int[] {android.R.attr.state_pressed};
		states[1] = new int[] {};
		ColorStateList csl = new ColorStateList(states, colors);
		return csl;
	}

	@Override
	public void onPrepareSubMenu(SubMenu menu) {
		super.onPrepareSubMenu(menu);
	}

}
