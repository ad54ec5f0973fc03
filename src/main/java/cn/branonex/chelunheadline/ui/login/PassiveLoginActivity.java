/*
 * Runs an SMS-code phone login on three pages of a ViewFlipper: phone entry (child 0), image-code
 * entry (child 1) and SMS-code entry (child 2). A valid number requests a text or voice code
 * through PassportApi. When the server answers with code 15001, it supplies a captcha URL and API
 * ticket; the image page then loads that picture and keeps its ImageCode cookie, and confirming
 * repeats the interrupted request with code, cookie and ticket attached. Submitting the SMS code
 * stores the returned tokens, then fetches the profile through CommunityApi, broadcasts success
 * and finishes. The fields imageCode, imageCookie and apiTicket carry state between these requests
 * and are cleared before each fresh attempt.
 */
package cn.branonex.chelunheadline.ui.login;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import cn.branonex.chelunheadline.R;
import cn.branonex.chelunheadline.api.CommunityApi;
import cn.branonex.chelunheadline.api.PassportApi;
import cn.branonex.chelunheadline.base.BaseActivity;
import cn.branonex.chelunheadline.model.ApiResponse;
import cn.branonex.chelunheadline.model.CaptchaResponse;
import cn.branonex.chelunheadline.model.dratetia.DratetiaUserResponse;
import cn.branonex.chelunheadline.menu.imageloader.OkHttpFetcher;
import cn.branonex.chelunheadline.ui.login.captcha.CaptchaDialog;
import cn.branonex.chelunheadline.utils.AssistantPrefs;
import cn.branonex.chelunheadline.utils.LoginHelper;
import cn.branonex.chelunheadline.utils.ToastUtils;
import cn.branonex.chelunheadline.utils.prefs.LocationPrefs;
import cn.branonex.chelunheadline.utils.prefs.UserPrefs;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.dratetia.libraries.clui.dialog.DialogFactory;
import com.dratetia.support.network.ApiFactory;

import java.util.concurrent.TimeUnit;

/**
 * 登录界面
 */
public class PassiveLoginActivity extends BaseActivity {

    /**
     * Holds the three pages; the code switches between them by index: 0 is phone entry, 1 is image
     * code and 2 is SMS code.
     */
    private ViewFlipper flipper;

    /**
     * Created once in initViews and used only by loginWithToken to fetch the logged-in user's
     * profile.
     */
    private CommunityApi loginService;

    private EditText phoneEdit, captchaEdit;
    private TextView okText, captchaOkText;
    private View cancelView, captchaCancelView;
    private TextView refreshCaptchaText, countdownText, voiceCaptchaText;
    /**
     * Guards startCountdown so that a second successful SMS request while the timer runs does not
     * start a parallel timer; it is reset only in the timer's onFinish.
     */
    private boolean countingDown = false;
    /**
     * Seconds to wait before another text code may be requested. Because it is static, a
     * server-supplied interval stays in effect for later instances of this screen, not just the
     * current one.
     */
    private static int captchaInterval = 60;
    private TextView phoneText;

    private EditText imageCodeEdit;
    private TextView imageCodeOkText;
    private View imageCodeCancelView;
    private ImageView imageCodeView;

    /**
     * Kept so that onDestroy can cancel ticks that would otherwise keep arriving after the screen
     * is gone.
     */
    private CountDownTimer countDownTimer;

    /**
     * Image-captcha address taken from a 15001 response; loadImageCaptcha reads it, so it must be
     * set before showImageCaptcha runs.
     */
    private String captchaUrl;
    /**
     * Ticket from a 15001 response. It is sent back with the next SMS or login request so the
     * server can match the image-code answer.
     */
    private String apiTicket;
    /**
     * Text typed on the image-code page; it is null except while answering an image challenge.
     */
    private String imageCode;
    /**
     * Value of the ImageCode cookie from the captcha image response, without the "ImageCode="
     * prefix.
     */
    private String imageCookie;

    /**
     * Opens the login screen from the given Context with a plain explicit intent.
     */
    public static void start(Context context, String bizType) {
        Intent starter = new Intent(context, PassiveLoginActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_passive_login;
    }

    @Override
    protected void initViews() {
        // Every other step navigates by this flipper's child index, so it is looked up first.
        flipper = (ViewFlipper) findViewById(R.id.viewflipper);

        flipper.setOnClickListener(this);

        loginService = ApiFactory.create(CommunityApi.class);

        phoneEdit = (EditText) findViewById(R.id.edittext_phone);
        // On focus the red "(手机号码有误)" hint is removed so the user edits the bare number. On blur
        // the number is checked, and the hint is appended if it fails.
        phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String phoneNumber = phoneEdit.getText().toString();
                if (hasFocus) {
                    if (phoneNumber.contains("(手机号码有误)")) {
                        phoneNumber = phoneNumber.replace("(手机号码有误)", "").trim();
                        phoneEdit.setText(phoneNumber);
                        phoneEdit.setSelection(phoneNumber.length());
                    }
                    phoneEdit.setBackgroundResource(R.drawable.shape_round_gray);
                } else {
                    // Accepts exactly 11 digits whose first is 1 or 9 and whose second is one of
                    // 3, 4, 5, 7, 8 or 9: "13812345678" passes, while "12812345678" fails on its
                    // second digit.
                    if (phoneNumber.matches("[19][345789]\\d{9}")) {
                        phoneEdit.setBackgroundResource(R.drawable.shape_round_gray);
                    } else if (!TextUtils.isEmpty(phoneNumber)) {
                        phoneEdit.setBackgroundResource(R.drawable.shape_round_gray_with_red_stroke);
                        // The hint is written into the field text itself, which is why the focus
                        // branch above must strip it before the number can be used again.
                        phoneEdit.setText(Html.fromHtml(phoneNumber+"  <font color='#ff6966' size='1px'>(手机号码有误)</font>"));
                    } else {
                        phoneEdit.setBackgroundResource(R.drawable.shape_round_gray);
                    }
                }
            }
        });

        okText = (TextView) findViewById(R.id.textview_ok);
        okText.setOnClickListener(this);
        // Gaining focus on the OK button also triggers the SMS request, in addition to the click
        // handler below.
        okText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    requestSms();
            }
        });

        cancelView = findViewById(R.id.textview_cancel);
        cancelView.setOnClickListener(this);

        imageCodeView = (ImageView) findViewById(R.id.imageview_image_code);
        imageCodeEdit = (EditText) findViewById(R.id.edittext_image_code);
        imageCodeOkText = (TextView) findViewById(R.id.textview_image_code_ok);
        imageCodeCancelView = findViewById(R.id.textview_image_code_cancel);
        imageCodeCancelView.setOnClickListener(this);

        phoneText = (TextView) findViewById(R.id.textview_phone);
        refreshCaptchaText = (TextView) findViewById(R.id.textview_refresh_captcha);
        refreshCaptchaText.setOnClickListener(this);
        voiceCaptchaText = (TextView) findViewById(R.id.textview_voice_captcha);
        voiceCaptchaText.setOnClickListener(this);
        countdownText = (TextView) findViewById(R.id.textview_countdown);
        captchaEdit = (EditText) findViewById(R.id.edittext_captcha);
        captchaOkText = (TextView) findViewById(R.id.textview_captcha_ok);
        captchaOkText.setOnClickListener(this);
        captchaCancelView = findViewById(R.id.textview_captcha_cancel);
        captchaCancelView.setOnClickListener(this);
    }

    /**
     * Clearing the image code, cookie and ticket makes this a fresh request with no image
     * challenge attached. setRefreshing(false) asks for a text code rather than a voice call. The
     * same regex as the focus check is used, so "13812345678" goes ahead while an empty or hinted
     * field only shows a toast.
     */
    private void requestSms() {
        String phoneNumber = phoneEdit.getText().toString();
        if (phoneNumber.matches("[19][345789]\\d{9}")) {
            imageCode = null;
            imageCookie = null;
            apiTicket = null;
            setRefreshing(false);
        } else {
            Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // All three cancel buttons tell LoginHelper the login was abandoned before the screen
            // closes.
            case R.id.textview_cancel:
            case R.id.textview_image_code_cancel:
            case R.id.textview_captcha_cancel:
                LoginHelper.getInstance().cancelLogin();
                finish();
                break;
            case R.id.textview_ok:
                // 获取验证码
                requestSms();
                break;
            // Requests a new text code; it is visible only after a countdown has finished.
            case R.id.textview_refresh_captcha:
                imageCode = null;
                imageCookie = null;
                apiTicket = null;
                setRefreshing(false);
                break;
            // Same as a refresh but asks the server for a voice call; this button is revealed 20
            // seconds after a successful request.
            case R.id.textview_voice_captcha:
                imageCode = null;
                imageCookie = null;
                apiTicket = null;
                setRefreshing(true);
                break;
            // Clears the image-challenge state so the login is first sent without it. If the
            // server then demands an image code, submitCaptcha's 15001 branch collects one and
            // retries.
            case R.id.textview_captcha_ok:
                imageCode = null;
                imageCookie = null;
                apiTicket = null;
                submitCaptcha();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        LoginHelper.getInstance().cancelLogin();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // clearLogin runs on every destroy, whether the login succeeded or was cancelled.
        super.onDestroy();
        LoginHelper.getInstance().clearLogin(this);
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Sends the phone number with any pending image code, cookie and ticket. The last argument is
     * 1 for a voice call and 0 for a text message, and the response picks the next page.
     */
    private void setRefreshing(final boolean voice) {
        ApiFactory.create(PassportApi.class)
                .getSmsCaptcha(phoneEdit.getText().toString(), imageCode, imageCookie, apiTicket, voice ? 1 : 0)
                .enqueue(new Callback<CaptchaResponse>() {
                    @Override
                    public void onResponse(Call<CaptchaResponse> call, Response<CaptchaResponse> response) {
                        if (response.isSuccessful()) {
                            CaptchaResponse captchaResponse = response.body();
                            try {
                                // Code 1 means the code was sent: the number is shown, the flipper
                                // moves to the SMS page, and for text codes the resend countdown
                                // starts.
                                if (captchaResponse.getCode() == 1) {
                                    if (voice) {
                                        Toast.makeText(PassiveLoginActivity.this, "发送成功,请注意接听来电", Toast.LENGTH_LONG).show();
                                    }

                                    String phone = phoneEdit.getText().toString();
                                    // Splits the 11-digit number as 3-4-4, so "13812345678"
                                    // becomes "138-1234-5678".
                                    String displayPhone = phone.substring(0, 3) + "-" + phone.substring(3, 7) + "-"
                                            + phone.substring(7);
                                    phoneText.setText(displayPhone);
                                    int currentFlip = flipper.getDisplayedChild();
                                    // Moving from page 0 or 1 slides the new page in from the
                                    // right; arriving from a higher index slides it from the left.
                                    // If the SMS page is already shown, nothing is cleared or
                                    // animated.
                                    if (currentFlip != 2) {
                                        captchaEdit.setText("");
                                        if (currentFlip < 2) {
                                            flipper.setOutAnimation(AnimationUtils.loadAnimation(PassiveLoginActivity.this, R.anim.activity_slide_out_left));
                                            flipper.setInAnimation(AnimationUtils.loadAnimation(PassiveLoginActivity.this, R.anim.activity_slide_in_right));
                                        } else {
                                            flipper.setOutAnimation(AnimationUtils.loadAnimation(PassiveLoginActivity.this, R.anim.activity_slide_out_right));
                                            flipper.setInAnimation(AnimationUtils.loadAnimation(PassiveLoginActivity.this, R.anim.activity_slide_in_left));
                                        }
                                        flipper.setDisplayedChild(2);
                                    }
                                    if (!voice) {
                                        // A positive server interval replaces the resend wait;
                                        // zero or missing data keeps the previous value, 60
                                        // seconds at first.
                                        if (captchaResponse.getData() != null && captchaResponse.getData().getGet_captcha_interval() > 0) {
                                            captchaInterval = captchaResponse.getData().getGet_captcha_interval();
                                        }

                                        startCountdown();
                                    }
                                    // The voice option appears 20 seconds after the first
                                    // successful request and then stays visible.
                                    if (voiceCaptchaText.getVisibility() != View.VISIBLE) {
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                voiceCaptchaText.setVisibility(View.VISIBLE);
                                            }
                                        }, 20000L);
                                    }
                                } else if (captchaResponse.getCode() == 15001) {
                                    captchaUrl = captchaResponse.getData().getCaptcha_url();
                                    apiTicket = captchaResponse.getData().getApi_ticket();
                                    String message = captchaResponse.getMsg();
                                    if (!TextUtils.isEmpty(message)) {
                                        Toast.makeText(PassiveLoginActivity.this, message, Toast.LENGTH_SHORT).show();
                                    }
                                    // Once the user confirms an image code, the same request, text
                                    // or voice, is sent again, now carrying the code, cookie and
                                    // ticket.
                                    showImageCaptcha(new CaptchaDialog.CaptchaCallback() {
                                        @Override
                                        public void onConfirm() {
                                            setRefreshing(voice);
                                            imageCodeOkText.setTag(null);
                                        }
                                    });
                                } else {
                                    String message = captchaResponse.getMsg();
                                    if (!TextUtils.isEmpty(message)) {
                                        Toast.makeText(PassiveLoginActivity.this, message, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (Exception e) {

                            }
                        } else {
                            onFailure(call, null);
                        }
                    }

                    @Override
                    public void onFailure(Call<CaptchaResponse> call, Throwable t) {

                    }
                });
    }

    /**
     * Shows the image-code page with the same slide direction rule as the SMS page. It rebinds the
     * OK button to the given callback, so the last caller decides what a confirmed code retries,
     * then loads a fresh image.
     */
    private void showImageCaptcha(final CaptchaDialog.CaptchaCallback callback) {
        int currentFlip = flipper.getDisplayedChild();
        if (currentFlip != 1) {
            imageCodeEdit.setText("");
            if (currentFlip < 1) {
                flipper.setOutAnimation(AnimationUtils.loadAnimation(PassiveLoginActivity.this, R.anim.activity_slide_out_left));
                flipper.setInAnimation(AnimationUtils.loadAnimation(PassiveLoginActivity.this, R.anim.activity_slide_in_right));
            } else {
                flipper.setOutAnimation(AnimationUtils.loadAnimation(PassiveLoginActivity.this, R.anim.activity_slide_out_right));
                flipper.setInAnimation(AnimationUtils.loadAnimation(PassiveLoginActivity.this, R.anim.activity_slide_in_left));
            }
            flipper.setDisplayedChild(1);
        }

        imageCodeOkText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty entry only shows a toast; the callback runs only with a non-empty code,
                // which stays in imageCode for the retried request.
                imageCode = imageCodeEdit.getText().toString();
                if (TextUtils.isEmpty(imageCode)) {
                    Toast.makeText(PassiveLoginActivity.this, "请输入输入图形码", Toast.LENGTH_SHORT).show();
                } else {
                    callback.onConfirm();
                }
            }
        });

        flipper.setDisplayedChild(1);
        loadImageCaptcha();
    }

    /**
     * Counts down captchaInterval seconds in one-second ticks, hiding the resend link until
     * onFinish restores it. With the default 60, the label starts at 60 and the link returns after
     * about a minute.
     */
    private void startCountdown() {
        if (!countingDown) {
            countDownTimer = new CountDownTimer(TimeUnit.SECONDS.toMillis(captchaInterval),
                    TimeUnit.SECONDS.toMillis(1)) {

                @Override
                public void onTick(long millisUntilFinished) {
                    // The timer can still tick after the screen finishes, so view updates are
                    // skipped once it is finishing or destroyed.
                    if (isFinishingOrDestroyed()) {
                        return;
                    }
                    // Whole seconds left, truncated: 59400 ms shows as 59.
                    long second = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished);
                    refreshCaptchaText.setVisibility(View.GONE);
                    countdownText.setVisibility(View.VISIBLE);
                    countdownText.setText(getString(R.string.second_count_down, String.valueOf(second)));
                }

                @Override
                public void onFinish() {
                    if (isFinishingOrDestroyed()) {
                        return;
                    }
                    countingDown = false;
                    refreshCaptchaText.setVisibility(View.VISIBLE);
                    countdownText.setVisibility(View.GONE);
                }
            };

            // The label is set at once, because the first onTick may arrive slightly under the
            // full interval.
            refreshCaptchaText.setVisibility(View.GONE);
            countdownText.setVisibility(View.VISIBLE);
            countdownText.setText(getString(R.string.second_count_down, String.valueOf(captchaInterval)));
            countDownTimer.start();

            countingDown = true;
        }
    }

    /**
     * Caching is switched off on disk and in memory, so each load goes to the network. That way
     * the fetcher callback always sees a fresh Set-Cookie that matches the shown picture.
     */
    private void loadImageCaptcha() {
        // the image-code cookie from the captcha response is sent back with the submission
        Glide.with(this).using(new OkHttpFetcher().setCallback(new OkHttpFetcher.ResponseCallback() {
            @Override
            public void onResponse(okhttp3.Response response) {
                if (isFinishingOrDestroyed()) {
                    return;
                }
                String cookie = null;
                try {
                    // Keeps only the first cookie pair and drops its name: "ImageCode=abc; Path=/"
                    // yields "abc". A missing header lands in the catch with cookie still null, so
                    // the previous imageCookie is kept.
                    cookie = response.header("Set-Cookie").split(";")[0]
                            .replace("ImageCode=", "");
                } catch (Throwable e) {

                }
                if (!TextUtils.isEmpty(cookie)) {
                    imageCookie = cookie;
                }
            }
        })).load(captchaUrl).asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
                .override(200, 100).dontAnimate().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> animation) {
                // The bitmap is applied only while the screen is still alive.
                if (resource != null && imageCodeView != null && !isFinishingOrDestroyed()) {
                    imageCodeView.setImageBitmap(resource);
                }
            }
        });
    }

    /**
     * Logs in with the phone number, the typed SMS code, the stored city code and any
     * image-challenge values, then branches on the result code.
     */
    private void submitCaptcha() {
        ApiFactory.create(PassportApi.class)
                .loginWithCaptcha(phoneEdit.getText().toString(), captchaEdit.getText().toString(), LocationPrefs.getPreLocationCityCode(), imageCode, imageCookie, apiTicket)
                .enqueue(new Callback<ApiResponse>() {
                    @Override
                    public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                        if (response.isSuccessful()) {
                            ApiResponse apiResponse = response.body();
                            try {
                                // On code 1 the access token, refresh token and expiry are saved,
                                // together with the new-user flag, before the profile request,
                                // which depends on the stored login.
                                if (apiResponse.getCode() == 1) {
                                    UserPrefs.saveTokens(PassiveLoginActivity.this, apiResponse.getData().getAc_token(), apiResponse
                                            .getData().getRf_token(), apiResponse.getData().getExpire());
                                    UserPrefs.setDefaultNickFlag(PassiveLoginActivity.this, apiResponse.getData().isNew_user());

                                    loginWithToken(apiResponse.getData().getAc_token());
                                } else if(apiResponse.getCode() == 4180){
                                    DialogFactory.create(PassiveLoginActivity.this).setTitle("提示").setMessage("你的账号被系统封禁，如果有疑问可以通过邮箱申诉(support@mail.example)")
                                    .setNegativeButton("取消",null).setPositiveButton("去申诉", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int which) {

                                            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                                            intent.putExtra(android.content.Intent.EXTRA_EMAIL,
                                                    new String[]{"support@mail.example"});
                                            intent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                                                    "申诉");
                                            intent.setType("message/rfc822");
                                            if (intent.resolveActivity(getPackageManager()) != null) {
                                                startActivity(intent);
                                            } else {
                                                ToastUtils.showToast(PassiveLoginActivity.this, "没有找到邮件程序");
                                            }
                                        }
                                    }
                                    ).create().show();
                                }else if (apiResponse.getCode() == 15001) {
                                    captchaUrl = apiResponse.getData().getCaptcha_url();
                                    apiTicket = apiResponse.getData().getApi_ticket();
                                    String message = apiResponse.getMsg();
                                    if (!TextUtils.isEmpty(message)) {
                                        Toast.makeText(PassiveLoginActivity.this, message, Toast.LENGTH_SHORT).show();
                                    }
                                    showImageCaptcha(new CaptchaDialog.CaptchaCallback() {
                                        @Override
                                        public void onConfirm() {
                                            submitCaptcha();
                                        }
                                    });
                                } else {
                                    // For any other code the typed SMS code is cleared so the user
                                    // must enter it again, and the server message is shown.
                                    captchaEdit.setText("");
                                    String message = apiResponse.getMsg();
                                    if (!TextUtils.isEmpty(message)) {
                                        Toast.makeText(PassiveLoginActivity.this, message, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (Throwable e) {

                            }
                        } else {
                            onFailure(call, null);
                        }

                    }

                    @Override
                    public void onFailure(Call<ApiResponse> call, Throwable t) {

                    }
                });
    }

    /**
     * Fetches the current user's profile. Only a body with code 1 completes the login; any other
     * result leaves the screen open.
     */
    private void loginWithToken(String token) {
        loginService.getLoginInfo().enqueue(new Callback<DratetiaUserResponse>() {
            @Override
            public void onResponse(Call<DratetiaUserResponse> call, Response<DratetiaUserResponse> response) {

                DratetiaUserResponse body = response.body();
                if (body != null && body.getCode() == 1) {
                    Toast.makeText(PassiveLoginActivity.this, "登录成功", Toast.LENGTH_LONG).show();
                    // Sets a refresh flag in AssistantPrefs and saves the profile before anything
                    // else runs.
                    AssistantPrefs.setLicensePointRefresh(true);
                    UserPrefs.saveUserInfo(PassiveLoginActivity.this, body.getData());

                    if (TextUtils.isEmpty(UserPrefs.loadUserInfo(PassiveLoginActivity.this).getPhone())) {
                        phoneEdit.getText().toString();
                    }

                    // Listeners registered for "receiver_login_success" on the local broadcast
                    // manager learn of the login, and a caller that started this screen for a
                    // result receives RESULT_OK.
                    Intent intent = new Intent("receiver_login_success");
                    localBroadcastManager.sendBroadcast(intent);

                    setResult(RESULT_OK);

                    finish();
                }
            }

            @Override
            public void onFailure(Call<DratetiaUserResponse> call, Throwable t) {

            }
        });
    }

}
