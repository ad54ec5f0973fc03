/*
 * Shows a themed dialog whose content holds a tip area (image, text, image caption) and a loading
 * area, all bound once in initViews during construction. A Handler bound to the constructing
 * thread's Looper dismisses the dialog on message 1. On message 2 it also runs the public
 * DismissCallback. Both happen only while a context is stored and, for an Activity context, only
 * while that activity is not finishing.
 */
package cn.branonex.baojia.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.branonex.baojia.R;

public class TipDialog extends Dialog {
    private View normalLayout;
    private ImageView tipsImage;
    private TextView tipsTextView;
    private TextView tipsImgText;

    private View loadingLayout;
    private TextView loadingTipsTextView;

    private Context context;

    /**
     * Only this constructor stores the context, after this(...) has already inflated the views. A
     * dialog built through the two-argument constructor keeps context null, so both handler
     * branches skip the dismiss.
     */
    public TipDialog(Context context) {
        this(context, R.style.Baojia_dialogTipsTheme);
        this.context = context;
    }

    public TipDialog(Context context, int theme) {
        super(context, theme);
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.bj_widget_tip_dialog);
        normalLayout = findViewById(R.id.normal_layout);
        tipsImage = (ImageView) findViewById(R.id.tips_img);
        tipsTextView = (TextView) findViewById(R.id.tips_tv);
        tipsImgText = (TextView) findViewById(R.id.tips_img_text);

        loadingLayout = findViewById(R.id.loading_layout);
        loadingTipsTextView = (TextView) findViewById(R.id.loading_tips_tv);
    }

    public interface DismissCallback {
        void onAction();
    }

    // what 1: dismiss; what 2: dismiss and notify the callback
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            boolean isFinishing = false;
            if (context instanceof Activity) {
                isFinishing = ((Activity) context).isFinishing();
            }
            if (msg.what == 1) {
                if (context != null && !isFinishing) {
                    try {
                        // Exceptions from dismiss are swallowed so a failed dismiss never reaches
                        // the Looper.
                        dismiss();
                    } catch (Exception e) {

                    }
                }
            } else if (msg.what == 2) {
                if (context != null && !isFinishing) {
                    try {
                        dismiss();
                    } catch (Exception e) {

                    }
                    // The callback runs after the dismiss attempt, even if that attempt threw.
                    if (callback != null) {
                        callback.onAction();
                    }
                }

            }
            return true;
        }
    });

    public DismissCallback callback;
}
