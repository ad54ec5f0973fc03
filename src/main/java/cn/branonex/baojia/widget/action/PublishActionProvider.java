/*
 * Supplies a centred text view with the publish label, in the bj_blue colour resource, as the
 * toolbar item's action view.
 */
package cn.branonex.baojia.widget.action;

import android.content.Context;
import android.support.v4.view.ActionProvider;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.branonex.baojia.R;

import com.dratetia.support.utils.display.DensityUtils;

/**
 * The toolbar's "发表" (publish) button.
 */
public class PublishActionProvider extends ActionProvider {

    /**
     * Kept so that onCreateActionView can build the view from it.
     */
    private final Context context;

    public PublishActionProvider(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View onCreateActionView() {
        TextView button = new TextView(context);
        button.setText("发表");
        // 16 is read as sp by setTextSize, and the padding below is 15 dp on each side.
        button.setTextSize(16);
        button.setTextColor(context.getResources().getColor(R.color.bj_blue));
        button.setGravity(Gravity.CENTER);
        button.setPadding(DensityUtils.dp2px(15), 0, DensityUtils.dp2px(15), 0);
        return button;
    }
}
