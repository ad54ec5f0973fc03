/*
 * create returns an AlertDialog.Builder whose setMessage puts the message into a custom view
 * instead of the standard message area. That view is padded grey 18sp text above a full-width
 * 1-pixel divider. All other builder calls behave as in AlertDialog.Builder.
 */
package com.dratetia.libraries.clui.dialog;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratetia.support.utils.display.DensityUtils;

public class DialogFactory {

    /**
     * 创建对话框
     *
     * @param context 上下文
     */
    public static AlertDialog.Builder create(Context context) {
        MessageBuilder messageBuilder = new MessageBuilder(context);
        return messageBuilder;
    }

    private static class MessageBuilder extends AlertDialog.Builder {

        private Context context;

        public MessageBuilder(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        public AlertDialog.Builder setMessage(CharSequence message) {
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);

            TextView text = new TextView(context);
            // The same padding is used on three sides; the bottom gets a quarter, so 48 becomes
            // 12.
            int padding = DensityUtils.dp2px(24.0F);
            text.setPadding(padding, padding, padding, padding / 4);
            text.setText(message);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

            //noinspection ResourceAsColor
            text.setTextColor(0xFFB6B6B6);

            View line = new View(context);
            // The divider fills the width and is exactly 1 pixel tall at any density.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
            line.setLayoutParams(layoutParams);
            line.setBackgroundColor(0xFFD6D6D6);

            layout.addView(text);
            layout.addView(line);

            return super.setView(layout);
        }
    }
}
