/*
 * Shows a full-screen tip with a download button, opened through start() with the tip text carried
 * in the intent. initData reads that text back under the same "_tip" key and wires two taps. A tap
 * on the root view closes the screen. A tap on the button hands a fixed download address and app
 * name to UrlServiceLauncher, shows a toast and closes.
 */
package com.dratetia.libraries.clforum.widget.dialog;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dratetia.libraries.clforum.BaseActivity;
import com.dratetia.libraries.clforum.R;
import com.dratetia.libraries.clforum.util.UrlServiceLauncher;

/**
 * 下载引导对话框
 */
public class DownloadTipActivity extends BaseActivity {

    private TextView introduceView;

    private TextView downloadButton;

    private SpannableString tipText;

    /**
     * The "_tip" key must match the one read in initData; the tip is passed as given, without any
     * check.
     */
    public static void start(Context context,String tip) {
        Intent intent = new Intent(context, DownloadTipActivity.class);
        intent.putExtra("_tip", tip);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.clforum_dialog_download_dratetia_new;
    }

    @Override
    protected void initData() {
        // Reads the text that start() put in the intent; it is wrapped in a SpannableString before
        // it is set on the introduction view.
        String tip = getIntent().getStringExtra("_tip");
        tipText = new SpannableString(tip);

        // The root view fills the screen, so tapping anywhere outside the button closes the tip.
        findViewById(R.id.clforum_root_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        introduceView = (TextView) findViewById(R.id.introduce);
        downloadButton = (TextView) findViewById(R.id.download_dratetia_btn);

        introduceView.setText(tipText);

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The download is handed off to UrlServiceLauncher. The toast only reports that
                // the download began, and the screen then finishes without waiting for the result.
                UrlServiceLauncher.startUrlService(v.getContext(), "http://download.example/app", "示例应用");
                Toast.makeText(v.getContext(), "正在下载示例应用", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {

    }
}
