/*
 * Modal loading dialog built from a custom layout with a single title line.
 */
package cn.branonex.baojia.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.branonex.baojia.R;

public class LoadingDialog extends Dialog {
    TextView titleView;

    public LoadingDialog(Context context) {
        super(context, R.style.Baojia_LoadingDialogStyle);
        View view = LayoutInflater.from(context).inflate(R.layout.bj_widget_dialog_loading, null);
        titleView = (TextView) view.findViewById(R.id.dialog_loading_title);
        setContentView(view);
        // Touches outside the dialog do not dismiss it.
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Writes into the layout's text view instead of the window title bar.
        titleView.setText(title);
    }
}
