/*
 * Centered vertical layout that inflates its icon and message children into itself and starts
 * hidden. show fills the text, shows or hides the icon by resource id and makes the view visible,
 * while hide collapses it again. showAlert, showNoData and hideAlert only forward to show and
 * hide, so every path shares the same state.
 */
package com.dratetia.libraries.clui.tips;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratetia.libraries.clui.R;

/**
 * Whole-page notice for an empty or failed load: an icon over a message, hidden until shown.
 */
public class PageAlertView extends LinearLayout {

    private ImageView iconView;
    private TextView textView;

    public PageAlertView(Context context) {
        this(context, null);
    }

    public PageAlertView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // Inflated with attachToRoot true, so the layout's views become children of this
        // LinearLayout and the two lookups below find them.
        LayoutInflater.from(context).inflate(R.layout.clui_page_alert_view, this, true);
        iconView = (ImageView) findViewById(R.id.clui_alert_icon);
        textView = (TextView) findViewById(R.id.clui_alert_text);
        setVisibility(GONE);
    }

    /**
     * An icon of 0 shows the message alone.
     */
    public void show(String text, int iconRes) {
        textView.setText(text);
        if (iconRes != 0) {
            iconView.setImageResource(iconRes);
            iconView.setVisibility(VISIBLE);
        } else {
            iconView.setVisibility(GONE);
        }
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void showAlert(String text, int iconRes) {
        show(text, iconRes);
    }

    public void hideAlert() {
        hide();
    }

    public void showNoData(String text, int iconRes) {
        show(text, iconRes);
    }
}
