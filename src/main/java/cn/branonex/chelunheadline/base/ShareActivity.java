/*
 * Base for screens that share: on resume it asks ShareConfig to cancel with a delay, forwards
 * every activity result to ShareConfig, and releases the ShareDialog held in presenter once
 * destroyed.
 */
package cn.branonex.chelunheadline.base;

import android.app.Activity;
import android.content.Intent;

import cn.branonex.chelunheadline.share.ShareDialog;

import com.dratetia.clshare.share.ShareConfig;

public abstract class ShareActivity extends BaseActivity {

    protected Activity activity;
    protected ShareDialog presenter;

    public ShareActivity() {
        // Set in the constructor, so the field is usable before onCreate.
        activity = this;
    }

    @Override
    protected void onResume() {
        super.onResume();

        ShareConfig.getInstance().cancelWithDelay();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (presenter != null) {
            presenter.release();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        ShareConfig.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
