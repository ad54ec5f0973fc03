/*
 * Progress dialog that replaces the standard layout with widget_progressbar, set in onCreate after
 * the parent has done its own setup.
 */
package cn.branonex.chelunheadline.widget.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

import cn.branonex.chelunheadline.R;

public class LoadingDialog extends ProgressDialog {

	public LoadingDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initLayout();
	}

	public void initLayout() {
		setContentView(R.layout.widget_progressbar);
	}
}
