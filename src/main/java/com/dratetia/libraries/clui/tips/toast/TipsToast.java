/*
 * Builds a new short toast on every show call: it inflates the toast layout, sets the icon
 * resource and the text, and centers the toast with no offset. The Toast itself is created on the
 * application context, and nothing but the context is kept between calls.
 */
package com.dratetia.libraries.clui.tips.toast;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dratetia.libraries.clui.R;

/**
 * Short toast in the middle of the screen with an icon over its text.
 */
public class TipsToast {

    private final Context context;

    public TipsToast(Context context) {
        this.context = context;
    }

    public void show(String text, int iconRes) {
        View view = LayoutInflater.from(context).inflate(R.layout.clui_tips_toast, null);
        ((ImageView) view.findViewById(R.id.clui_toast_icon)).setImageResource(iconRes);
        ((TextView) view.findViewById(R.id.clui_toast_text)).setText(text);
        Toast toast = new Toast(context.getApplicationContext());
        toast.setView(view);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }
}
