/*
 * Shows a modal dialog where the user types a captcha code, loads the captcha image over HTTP and
 * keeps the session cookie that comes back with that image. showCaptcha builds the dialog once and
 * reuses it, and its OK button calls back through CaptchaCallback only when the input is
 * non-empty. loadCaptchaImage fetches captchaUrl through Glide with an OkHttp fetcher whose
 * response hook pulls out the ImageCode cookie, so setCaptchaUrl must be called first. Callers
 * read the typed code, cookie and token through the getters and clear them with reset.
 */
package cn.branonex.chelunheadline.ui.login.captcha;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.dratetia.libraries.clui.tips.dialog.TipsDialog;
import cn.branonex.chelunheadline.R;
import cn.branonex.chelunheadline.base.BaseActivity;
import cn.branonex.chelunheadline.menu.imageloader.OkHttpFetcher;

import okhttp3.Response;

/**
 * 验证码对话框
 */
public class CaptchaDialog implements View.OnClickListener {

    private BaseActivity activity;
    private Dialog dialog;

    private TextView refreshView;
    private TextView cancelView;
    private ImageView captchaImage;
    private View captchaLayout;
    private TextView okView;
    private EditText captchaInput;

    /**
     * Filled from the input field each time OK is tapped; a blank value blocks the callback.
     */
    private String captchaCode;
    /**
     * Value of the ImageCode cookie from the latest image response; it is kept when a later
     * response has no usable cookie.
     */
    private String cookie;
    private String token;
    private String captchaUrl;

    private TipsDialog tips;

    public interface CaptchaCallback {
        void onConfirm();
    }

    public CaptchaDialog(BaseActivity activity) {
        this.activity = activity;
        this.tips = new TipsDialog(activity);
    }

    /**
     * Does nothing once the activity is finishing or destroyed. Views are looked up only on the
     * first call; later calls reuse them, clear the input and replace the OK listener, so the
     * newest callback is the one invoked.
     */
    public void showCaptcha(final CaptchaCallback callback) {
        if (!activity.isFinishingOrDestroyed()) {
            if (dialog == null) {
                dialog = new Dialog(activity, R.style.captcha_dialog);
                dialog.setContentView(R.layout.dialog_login_captcha);
                WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
                DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
                float scale = metrics.density;
                // Leaves 25dp free on each side: at 1080px wide and density 3 the dialog gets 1080
                // - 150 = 930px.
                attributes.width = (int) (metrics.widthPixels - 50 * scale);
                attributes.gravity = Gravity.CENTER;
                dialog.getWindow().setAttributes(attributes);
                dialog.setCanceledOnTouchOutside(false);
                // Neither the back key nor outside taps close it; only the cancel link or
                // dismissDialog do.
                dialog.setCancelable(false);
                dialog.findViewById(R.id.textview_refresh_captcha).setOnClickListener(this);
                dialog.findViewById(R.id.textview_cancel).setOnClickListener(this);
                dialog.findViewById(R.id.framelayout_captcha).setOnClickListener(this);
                captchaImage = (ImageView) dialog.findViewById(R.id.imageview_captcha);
                captchaInput = (EditText) dialog.findViewById(R.id.edittext_captcha);
                refreshView = (TextView) dialog.findViewById(R.id.textview_refresh_captcha);
                cancelView = (TextView) dialog.findViewById(R.id.textview_cancel);
                okView = (TextView) dialog.findViewById(R.id.textview_ok);
                captchaLayout = dialog.findViewById(R.id.framelayout_captcha);
            }
            if (captchaInput != null) {
                captchaInput.setText("");
            }
            if (!dialog.isShowing()) {
                dialog.show();
            }
            // Set on every call rather than once, so each show binds its own callback.
            okView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (captchaInput != null) {
                        captchaCode = captchaInput.getText().toString();
                    }
                    if (TextUtils.isEmpty(captchaCode)) {
                        showToast("验证码不能为空");
                    } else {
                        callback.onConfirm();
                    }
                }
            });
        }
    }

    /**
     * No request is made while captchaUrl is null or empty. Both caches are off, so each call,
     * including one from the refresh link, downloads a fresh image and a fresh cookie.
     */
    public void loadCaptchaImage() {
        if (!TextUtils.isEmpty(captchaUrl)) {
            Glide.with(activity)
                    .using(new OkHttpFetcher().setCallback(new OkHttpFetcher.ResponseCallback() {
                        @Override
                        public void onResponse(Response resp) {
                            if (!activity.isFinishingOrDestroyed()) {
                                String cookie = null;
                                try {
                                    // A header like "ImageCode=abc; Path=/" yields "abc"; a
                                    // missing header throws here and is swallowed, leaving the
                                    // earlier cookie in place.
                                    cookie = resp.header("Set-Cookie").split(";")[0].replace("ImageCode=", "");
                                } catch (Throwable ignored) {
                                }
                                if (!TextUtils.isEmpty(cookie)) {
                                    CaptchaDialog.this.cookie = cookie;
                                }
                            }
                        }
                    }))
                    .load(captchaUrl)
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .override(200, 100)
                    .dontAnimate()
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            captchaImage.setImageBitmap(resource);
                            if (resource != null && captchaImage != null && !activity.isFinishingOrDestroyed()) {
                                captchaImage.setImageBitmap(resource);
                            }
                        }
                    });
        }
    }

    private void showToast(String msg) {
        tips.showTips(msg, false);
    }

    @Override
    public void onClick(View v) {
        // Matches the clicked view by identity against the views captured in showCaptcha; before
        // the first show all of them are null.
        if (v == refreshView) {
            loadCaptchaImage();
        } else if (v == cancelView) {
            if (dialog != null) {
                dialog.dismiss();
            }
        } else if (v == captchaLayout) {
            if (captchaInput != null) {
                captchaInput.requestFocus();
                activity.showKeyBoard(captchaInput);
            }
        }
    }

    /**
     * Does nothing before the dialog is built, and any exception thrown while dismissing is
     * swallowed.
     */
    public void dismissDialog() {
        try {
            if(dialog != null) {
                dialog.dismiss();
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Clears the per-attempt values; captchaUrl and the dialog itself are kept.
     */
    public void reset() {
        setCaptchaCode(null);
        setCookie(null);
        setToken(null);
    }

    public void setCaptchaUrl(String s) {
        captchaUrl = s;
    }

    public String getCaptchaCode() {
        return captchaCode;
    }

    public void setToken(String s) {
        this.token = s;
    }

    public void setCaptchaCode(String s) {
        this.captchaCode = s;
    }

    public String getToken() {
        return token;
    }

    public String getCookie() {
        return cookie;
    }

    public void setCookie(String s) {
        cookie = s;
    }
}
