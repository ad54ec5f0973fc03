/*
 * Drives a phone-number login screen with two forms, SMS-code login (mode 0) and password login
 * (mode 1), held in one ViewFlipper and swapped by a toolbar label with a 3D flip. The shared
 * field loginMode decides which pair of inputs enables the login button, which checks
 * validateInput applies and which request onClick sends. Each request also carries the
 * image-captcha code, cookie and token kept in captchaHelper. When the server asks for an image
 * captcha, the same request is sent again after the dialog is confirmed. A successful login saves
 * tokens, fetches the user profile, broadcasts login success and finishes. initViews must set
 * loginMode before it builds the toolbar and the views, because both read it once.
 */
package cn.branonex.chelunheadline.ui.login;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.widget.AppCompatTextView;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Transformation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import cn.branonex.chelunheadline.ui.login.captcha.CaptchaDialog;
import cn.branonex.chelunheadline.utils.AssistantPrefs;
import cn.branonex.chelunheadline.utils.LoginHelper;
import cn.branonex.chelunheadline.utils.PhoneValidator;
import cn.branonex.chelunheadline.utils.ToastUtils;
import cn.branonex.chelunheadline.utils.prefs.LocationPrefs;
import cn.branonex.chelunheadline.utils.prefs.UserPrefs;

import com.dratetia.libraries.clui.dialog.DialogFactory;
import com.dratetia.libraries.clui.tips.dialog.TipsDialog;
import com.dratetia.libraries.clui.toolbar.ClToolbar;
import com.dratetia.support.config.ConfigManager;
import com.dratetia.support.network.ApiFactory;

import java.util.concurrent.TimeUnit;

/**
 * Implements View.OnClickListener so that one onClick handles the login button, both clear icons,
 * the forget-password link and the two SMS-code links by comparing the clicked view by identity.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private ViewFlipper viewFlipper;

    private TextView switchModeView;
    private TextView loginButton;

    /**
     * 使用密码登录的界面
     */
    private EditText phoneEditText;
    private EditText passwordEditText;
    private CheckBox passwordVisibleCheckBox;
    private ImageView clearPhoneView;
    private TextView forgetPasswordView;

    /**
     * 使用验证码登录的界面
     */
    private View captchaPhoneLayout;
    private View captchaLayout;
    private EditText captchaPhoneEditText;
    private EditText captchaEditText;
    private ImageView clearCaptchaPhoneView;
    private TextView sendCaptchaView;
    private TextView cannotReceiveView;
    private LinearLayout captchaLoginLayout;

    /**
     * 当前登录方式：0 验证码登录，1 密码登录
     */
    private byte loginMode = 0;

    /**
     * progressDialog is only built in initViews and dismissed in onDestroy; every visible loading,
     * error and success state goes through tipsView2.
     */
    private ProgressDialog                progressDialog;
    private TipsDialog                    tipsView2;
    /**
     * countDownTimer stays null until the first SMS code is sent, which is why onDestroy checks it
     * before cancelling.
     */
    private CountDownTimer                countDownTimer;
    /**
     * Static, so a send interval taken from a server reply stays in effect for later instances of
     * this screen in the same process; only positive intervals replace the starting 60.
     */
    private static int captchaCountdownSeconds = 60;
    /**
     * Set while the resend countdown runs, so a second successful send cannot start a second timer
     * over the same label.
     */
    private boolean counting = false;

    /**
     * Kept as a field so that the end listener in playIconAnimation can restart the loop and
     * onDestroy can cancel it.
     */
    private AnimatorSet animatorSet;

    /**
     * Built in onCreate and used only by loadUserInfo to fetch the profile after a token is saved.
     */
    private CommunityApi userApi;

    /**
     * Convenience launcher with no extras; onNewIntent and onActivityResult are the only places
     * that read a phone number passed in.
     */
    public static void start(Context context){
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }
    /**
     * Holds the image-captcha state (code, cookie, token, image URL) shared by both login requests
     * and the SMS-code request; reset before each new attempt and filled when the server asks for
     * a captcha.
     */
    private CaptchaDialog captchaHelper = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created after super.onCreate; only loadUserInfo reads it, and that runs after a network
        // reply.
        userApi = ApiFactory.create(CommunityApi.class);

    }

    @Override
    public int getLayoutId() {
        // The activity inflates this layout; every view id looked up in findViews must exist in
        // it.
        return R.layout.fragment_profile;

    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent makes getIntent return the new intent, so the phone read just below comes from
        // the latest launch rather than the first one.
        setIntent(intent);

        String phone = intent.getStringExtra("phone");
        // An empty or missing phone extra leaves whatever the password-form phone field already
        // holds.
        if (!TextUtils.isEmpty(phone)) {
            phoneEditText.setText(getIntent().getStringExtra("phone"));
        }
    }

    @Override
    public void initViews() {
        // Created before the views because the click handlers and every request read its code,
        // cookie and token.
        captchaHelper = new CaptchaDialog(LoginActivity.this);
        // A remote setting picks the starting form: "1" gives password login; "0", a missing value
        // or any other text gives SMS-code login.
        String condition = ConfigManager.getInstance().getString("qcp_602_login_status");
        if (TextUtils.equals(String.valueOf(0), condition)) {
            loginMode = 0;
        } else if (TextUtils.equals(String.valueOf(1), condition)) {
            loginMode = 1;
        } else {
            loginMode = 0;
        }


        // Must come after loginMode is set, because the switch label is chosen from it once here.
        setupToolbar();

        // Also after loginMode is set, since findViews flips to the second form when the mode is
        // 1.
        findViews();

        // Only on API 11 and newer is the holo light dialog theme passed; older systems get the
        // default ProgressDialog.
        if (Build.VERSION.SDK_INT >= 11) {
            progressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
        } else {
            progressDialog = new ProgressDialog(this);
        }
        tipsView2 = new TipsDialog(this);
        // The activity closes whenever the tips dialog reports onFinish.
        tipsView2.setTipsCallback(new TipsDialog.TipsCallback() {
            @Override
            public void onFinish() {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Tells LoginHelper the login was abandoned before the default back handling closes the
        // screen; the toolbar back icon does the same.
        LoginHelper.getInstance().cancelLogin();
        super.onBackPressed();
    }

    private void setupToolbar() {
        ClToolbar toolbar = (ClToolbar) findViewById(R.id.navigationBar);

        toolbar.setNavigationIcon(R.drawable.selector_generic_back_btn);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginHelper.getInstance().cancelLogin();
                finish();
            }
        });

        // The mode switch is a text view added into the toolbar by code, not taken from the
        // layout; its label names the form the user can switch to, not the one shown.
        switchModeView = new AppCompatTextView(this);
        if (loginMode == 0) {
            switchModeView.setText(R.string.login_via_password);
        } else if (loginMode == 1) {
            switchModeView.setText(R.string.login_via_captcha);
        }
        switchModeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
        switchModeView.setGravity(Gravity.CENTER);
        switchModeView.setTextColor(getResources().getColor(R.color.black));

        DisplayMetrics dm = getResources().getDisplayMetrics();
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        // A 10 dp right margin turned into pixels, for example 30 px at a density of 3.0.
        lp.rightMargin = (int) (10 * dm.density);
        toolbar.addView(switchModeView, lp);

        switchModeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each branch flips loginMode first, relabels the switch, then installs matching
                // in and out animations before moving the flipper, because ViewFlipper uses
                // whatever animations are set when it changes child.
                if (loginMode == 0) {
                    loginMode = 1;
                    switchModeView.setText(getString(R.string.login_via_captcha));
                    AnimationSet animationSet = new AnimationSet(true);
                    // The incoming form turns from 180 to 0 degrees while fading in over the first
                    // 400 ms of the 800 ms turn.
                    Rotate3dAnimation rotate3dAnimation = new Rotate3dAnimation(captchaLoginLayout, 180, 0);
                    rotate3dAnimation.setDuration(800);

                    AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
                    alphaAnimation.setDuration(400);

                    animationSet.addAnimation(rotate3dAnimation);
                    animationSet.addAnimation(alphaAnimation);
                    viewFlipper.setInAnimation(animationSet);

                    // The switch is disabled only while the incoming animation runs, so a second
                    // tap cannot change loginMode in the middle of a flip.
                    animationSet.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            switchModeView.setEnabled(false);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            switchModeView.setEnabled(true);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });

                    // The outgoing form turns from 0 to -180 degrees, continuing the same
                    // direction as the incoming one, and fades out in its first 400 ms.
                    Animation rotate3dAnimation2 = new Rotate3dAnimation(captchaLoginLayout, 0, -180);
                    rotate3dAnimation2.setDuration(800);
                    AlphaAnimation alphaAnimation2 = new AlphaAnimation(1f, 0f);
                    alphaAnimation2.setDuration(400);
                    AnimationSet animationSet2 = new AnimationSet(true);
                    animationSet2.addAnimation(rotate3dAnimation2);
                    animationSet2.addAnimation(alphaAnimation2);
                    viewFlipper.setOutAnimation(animationSet2);

                    // Mode 1 is reached with showPrevious and mode 0 with showNext; findViews
                    // shows the next child at start when the mode is 1.
                    viewFlipper.showPrevious();

                } else if (loginMode == 1) {
                    loginMode = 0;
                    switchModeView.setText(getString(R.string.login_via_password));
                    AnimationSet animationSet = new AnimationSet(true);
                    // The reverse flip: the incoming form turns from -180 to 0 and the outgoing
                    // one from 0 to 180.
                    Animation rotate3dAnimation = new Rotate3dAnimation(captchaLoginLayout, -180, 0);
                    rotate3dAnimation.setDuration(800);
                    AlphaAnimation anim = new AlphaAnimation(0f, 1f);
                    anim.setDuration(400);
                    animationSet.addAnimation(rotate3dAnimation);
                    animationSet.addAnimation(anim);
                    animationSet.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            switchModeView.setEnabled(false);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            switchModeView.setEnabled(true);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    viewFlipper.setInAnimation(animationSet);


                    Animation rotate3dAnimation2 = new Rotate3dAnimation(captchaLoginLayout, 0, 180);
                    rotate3dAnimation2.setDuration(800);
                    AlphaAnimation alphaAnimation2 = new AlphaAnimation(1f, 0f);
                    alphaAnimation2.setDuration(400);
                    AnimationSet animationSet2 = new AnimationSet(true);
                    animationSet2.addAnimation(rotate3dAnimation2);
                    animationSet2.addAnimation(alphaAnimation2);
                    viewFlipper.setOutAnimation(animationSet2);

                    viewFlipper.showNext();
                }
            }
        });
        toolbar.setTitle("登录");
    }

    private View contentView;

    private void findViews() {
        contentView = findViewById(R.id.content_view);
        // Starts the icon animation once, just before the first frame is drawn, when the icons
        // have been laid out.
        contentView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                playIconAnimation();
                contentView.getViewTreeObserver().removeOnPreDrawListener(this);
                // Removing the listener keeps the animation from restarting on every later draw;
                // returning false cancels only this one frame.
                return false;
            }
        });
        viewFlipper = (ViewFlipper) findViewById(R.id.viewflipper_info);
        final View firLayout = findViewById(R.id.login_fir_layout);
        final View secLayout = findViewById(R.id.login_sec_layout);
        // passwordLayout is looked up here but not read anywhere in this class.
        passwordLayout = (LinearLayout) findViewById(R.id.linearlayout_login_via_password);
        clearPhoneView = (ImageView) findViewById(R.id.clear_iv);
        clearPhoneView.setOnClickListener(this);

        forgetPasswordView = (TextView) findViewById(R.id.textview_forget_password);
        forgetPasswordView.setText(Html.fromHtml("<u>忘记密码</u>"));
        forgetPasswordView.setOnClickListener(this);

        phoneEditText = (EditText) findViewById(R.id.phone_et);
        phoneEditText.addTextChangedListener(inputWatcher);
        // On losing focus a number that fails PHONE_STRING_MATCH_ is marked in place. The red
        // error tip is appended to the field text as HTML and the field gets a red outline. On
        // regaining focus the tip is cut out again. Example: "12345" loses focus and becomes
        // "12345  (tip)"; on focus the replace and trim give back "12345".
        phoneEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String phoneStr = phoneEditText.getText().toString();
                if (hasFocus) {
                    // Without this strip the appended tip would stay in the text, and later checks
                    // and requests would read it as part of the number.
                    if (phoneStr.contains(PHONE_ERROR_TIP_)) {
                        phoneEditText.setText(phoneStr.replace(PHONE_ERROR_TIP_, "").trim());
                    }
                    firLayout.setBackgroundResource(R.drawable.shape_round_gray_with_blue_stroke);
                } else if (phoneStr.matches(PHONE_STRING_MATCH_)) {
                    firLayout.setBackgroundResource(R.drawable.shape_round_gray);
                } else if (TextUtils.isEmpty(phoneStr)) {
                    firLayout.setBackgroundResource(R.drawable.shape_round_gray);

                } else {
                    firLayout.setBackgroundResource(R.drawable.shape_round_gray_with_red_stroke);
                    // setText here also fires inputWatcher, so the button state is computed again
                    // from text that now includes the tip.
                    phoneEditText.setText(Html.fromHtml(phoneStr + "  <font color='#ff6966' size='1px'>" + PHONE_ERROR_TIP_ + "</font>"));
                }

                // Recomputed here as well as in inputWatcher, because the setText calls above
                // change the text during a focus change.
                if (loginMode == 1) {
                    if (!TextUtils.isEmpty(phoneEditText.getText().toString()) && !TextUtils.isEmpty(passwordEditText.getText().toString())) {
                        loginButton.setEnabled(true);
                    } else {
                        loginButton.setEnabled(false);
                    }
                }
            }
        });
        passwordEditText = (EditText) findViewById(R.id.password_et);
        passwordEditText.addTextChangedListener(inputWatcher);
        passwordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    secLayout.setBackgroundResource(R.drawable.shape_round_gray_with_blue_stroke);
                } else {
                    secLayout.setBackgroundResource(R.drawable.shape_round_gray);
                }
            }
        });

        loginButton = (TextView) findViewById(R.id.login_btn);
        loginButton.setOnClickListener(this);
        passwordVisibleCheckBox = (CheckBox) findViewById(R.id.checkbox_password_state);
        // Checked and unchecked each set a different fixed input type on the password field, which
        // is how the show-password box switches between shown and masked text.
        passwordVisibleCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    passwordEditText.setInputType(0x90);
                } else {
                    passwordEditText.setInputType(0x81);
                }
                // Changing the input type moves the cursor, so it is put back at the end of any
                // text already typed.
                String str = passwordEditText.getText().toString();
                if (!TextUtils.isEmpty(str)) {
                    passwordEditText.setSelection(str.length());
                }
            }
        });

        captchaPhoneLayout = findViewById(R.id.linearlayout_captcha_phone);
        captchaLayout = findViewById(R.id.linearlayout_captcha);
        captchaLoginLayout = (LinearLayout) findViewById(R.id.linearlayout_login_via_captcha);
        captchaPhoneEditText = (EditText) findViewById(R.id.edittext_phone);
        captchaPhoneEditText.addTextChangedListener(inputWatcher);
        // Same marking rules as the password-form phone field, applied to the SMS-code form phone
        // field and its own outline.
        captchaPhoneEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String captchaStr = captchaPhoneEditText.getText().toString();
                if (hasFocus) {
                    if (captchaStr.contains(PHONE_ERROR_TIP_)) {
                        captchaPhoneEditText.setText(captchaStr.replace(PHONE_ERROR_TIP_, "").trim());
                    }
                    captchaPhoneLayout.setBackgroundResource(R.drawable.shape_round_gray_with_blue_stroke);

                } else if (captchaStr.matches(PHONE_STRING_MATCH_)) {
                    captchaPhoneLayout.setBackgroundResource(R.drawable.shape_round_gray);
                } else if (TextUtils.isEmpty(captchaStr)) {
                    captchaPhoneLayout.setBackgroundResource(R.drawable.shape_round_gray);
                } else {
                    captchaPhoneLayout.setBackgroundResource(R.drawable.shape_round_gray_with_red_stroke);
                    captchaPhoneEditText.setText(Html.fromHtml(captchaStr + "  <font color='#ff6966' size='1px'>" + PHONE_ERROR_TIP_ + "</font>"));
                }

                // In SMS-code mode the login button needs both this phone and the code to be
                // non-empty.
                if (loginMode == 0) {
                    if (!TextUtils.isEmpty(captchaPhoneEditText.getText().toString()) && !TextUtils.isEmpty(captchaEditText.getText().toString())) {
                        loginButton.setEnabled(true);
                    } else {
                        loginButton.setEnabled(false);
                    }
                }
            }
        });
        captchaEditText = (EditText) findViewById(R.id.edittext_captcha);
        captchaEditText.addTextChangedListener(inputWatcher);
        // The code box gets a red-stroked left-rounded outline while focused and a plain one
        // otherwise.
        captchaEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    captchaLayout.setBackgroundResource(R.drawable.shape_left_round_gray_with_red_stroke);

                } else {
                    captchaLayout.setBackgroundResource(R.drawable.shape_left_round_gray);
                }
            }
        });
        sendCaptchaView = (TextView) findViewById(R.id.textview_send_captcha);
        sendCaptchaView.setOnClickListener(this);
        cannotReceiveView = (TextView) findViewById(R.id.textview_can_not_receive);
        cannotReceiveView.setText(Html.fromHtml("<u>收不到?</u>"));
        cannotReceiveView.setOnClickListener(this);
        clearCaptchaPhoneView = (ImageView) findViewById(R.id.imageview_clear_captcha_phone);
        clearCaptchaPhoneView.setOnClickListener(this);

        // The flipper starts on its first child, so password mode needs one step forward to match
        // the label set in setupToolbar.
        if (loginMode == 1) {
            viewFlipper.showNext();
        }
    }


    /**
     * Builds one looping six-second showcase of three icon and text pairs, all timed by start
     * delays inside a single set. Times are measured after the outer 300 ms delay: message icon
     * pulse 0–1 s; first swap 1–2 s; backup icon pulse 2–3 s; second swap 3–4 s; gift icon pulse
     * 4–5 s; everything slides back 5–6 s. Offsets are in dp times density, so 70 dp is 210 px at
     * density 3.0.
     */
    private void playIconAnimation() {
        float density = getResources().getDisplayMetrics().density;
        PropertyValuesHolder dimAnimR = PropertyValuesHolder.ofFloat("alpha", 1f, 0f);
        PropertyValuesHolder bringUpR = PropertyValuesHolder.ofFloat("alpha", 0f, 1f);

        PropertyValuesHolder scaleXAnimR = PropertyValuesHolder.ofFloat("scaleX", 3f, 1f);
        PropertyValuesHolder scaleXAnimL = PropertyValuesHolder.ofFloat("scaleX", 1f, 3f);

        PropertyValuesHolder fromCenterToRight = PropertyValuesHolder.ofFloat("translationX", 0, 70 * density);
        PropertyValuesHolder fromRightToCenter = PropertyValuesHolder.ofFloat("translationX", 0, -70 * density);
        PropertyValuesHolder fromRightToLeft = PropertyValuesHolder.ofFloat("translationX", 0, -30 * density);
        PropertyValuesHolder fromLeftToRight = PropertyValuesHolder.ofFloat("translationX", 0, 30 * density);

        // Keyframes 1.0, 1.2, 1.0, 1.1, 1.0 make a pulse with a smaller second bounce; the three
        // pulse animators on the three icons share these two holders.
        PropertyValuesHolder pvhScaleX = PropertyValuesHolder.ofFloat("scaleX", 1.0f, 1.2f, 1.0f, 1.1f, 1.0f);
        PropertyValuesHolder pvhScaleY = PropertyValuesHolder.ofFloat("scaleY", 1.0f, 1.2f, 1.0f, 1.1f, 1.0f);

        animatorSet = new AnimatorSet();
        View messageIcon = findViewById(R.id.login_message_icon);
        View remindText = findViewById(R.id.imageview_remind_text);
        View backupIcon = findViewById(R.id.login_backup_icon);
        View cloudText = findViewById(R.id.imageview_cloud_text);
        View giftIcon = findViewById(R.id.login_gift_icon);
        View giftText = findViewById(R.id.imageview_gift_text);

        ObjectAnimator pop0 = ObjectAnimator.ofPropertyValuesHolder(messageIcon, pvhScaleX, pvhScaleY);
        pop0.setDuration(1000);

        AnimatorSet remindAnim = new AnimatorSet();

        ObjectAnimator slideRightAnim0 = ObjectAnimator.ofPropertyValuesHolder(remindText, fromRightToCenter);
        ObjectAnimator slideUpAnim0 = ObjectAnimator.ofPropertyValuesHolder(remindText, dimAnimR);

        ObjectAnimator cloudRightAnim0 = ObjectAnimator.ofPropertyValuesHolder(cloudText, fromCenterToRight);
        ObjectAnimator cloudTextShowAnim0 = ObjectAnimator.ofPropertyValuesHolder(cloudText, bringUpR);

        ObjectAnimator backupLeftAnim0 = ObjectAnimator.ofPropertyValuesHolder(backupIcon, fromRightToCenter);
        ObjectAnimator backupAnim = ObjectAnimator.ofPropertyValuesHolder(backupIcon, pvhScaleX, pvhScaleY);
        backupAnim.setDuration(1000);
        backupAnim.setStartDelay(2000);


        // First swap: the remind text moves 70 dp left and fades out. The cloud text moves 70 dp
        // right and fades in. The backup icon moves 70 dp left.
        remindAnim.playTogether(slideRightAnim0, slideUpAnim0,
                cloudRightAnim0, cloudTextShowAnim0,

                backupLeftAnim0);
        remindAnim.setStartDelay(1000);
        remindAnim.setDuration(1000);
        AnimatorSet cloudTextAnimationSet = new AnimatorSet();

        // Second swap: the cloud text returns from +70 dp and fades out. The gift text moves 70 dp
        // right and fades in. The gift icon moves 70 dp left.
        ObjectAnimator cloudLeftAnim0 = ObjectAnimator.ofPropertyValuesHolder(cloudText,
                PropertyValuesHolder.ofFloat("translationX", 70 * density, 0));
        ObjectAnimator cloudTextDimAnim0 = ObjectAnimator.ofPropertyValuesHolder(cloudText, dimAnimR);
        ObjectAnimator tiandianRightAnim0 = ObjectAnimator.ofPropertyValuesHolder(giftText, fromCenterToRight);
        ObjectAnimator tiandianTextShowAnim0 = ObjectAnimator.ofPropertyValuesHolder(giftText, bringUpR);
        ObjectAnimator giftIconRightAnim = ObjectAnimator.ofPropertyValuesHolder(giftIcon, fromRightToCenter);
        ObjectAnimator giftIconAnim = ObjectAnimator.ofPropertyValuesHolder(giftIcon, pvhScaleX, pvhScaleY);
        giftIconAnim.setDuration(1000);
        giftIconAnim.setStartDelay(4000);
        cloudTextAnimationSet.playTogether(cloudLeftAnim0, cloudTextDimAnim0,

                tiandianRightAnim0, tiandianTextShowAnim0, giftIconRightAnim);
        cloudTextAnimationSet.setDuration(1000);
        cloudTextAnimationSet.setStartDelay(3000);

        AnimatorSet bottomAnimSet = new AnimatorSet();
        // Final step: every view that moved slides back to a translation of 0. The remind text
        // fades back in and the gift text fades out, so the next loop starts from the first
        // layout.
        ObjectAnimator remindLeftAnim0 = ObjectAnimator.ofPropertyValuesHolder(remindText,
                PropertyValuesHolder.ofFloat("translationX", -70 * density, 0));
        ObjectAnimator remindShowAnim0 = ObjectAnimator.ofPropertyValuesHolder(remindText, bringUpR);
        ObjectAnimator backupAlphaShowAnim = ObjectAnimator.ofPropertyValuesHolder(backupIcon,
                PropertyValuesHolder.ofFloat("translationX", -70 * density, 0));

        ObjectAnimator giftTextRightAnim0 = ObjectAnimator.ofPropertyValuesHolder(giftText,
                PropertyValuesHolder.ofFloat("translationX", 70 * density, 0));
        ObjectAnimator giftTextDimAnim0 = ObjectAnimator.ofPropertyValuesHolder(giftText, dimAnimR);
        ObjectAnimator giftIconLeftAnim0 = ObjectAnimator.ofPropertyValuesHolder(giftIcon,
                PropertyValuesHolder.ofFloat("translationX", density * -70, 0));
        bottomAnimSet.playTogether(remindLeftAnim0, remindShowAnim0, backupAlphaShowAnim,
                giftTextRightAnim0, giftTextDimAnim0, giftIconLeftAnim0);
        bottomAnimSet.setDuration(1000);
        bottomAnimSet.setStartDelay(5000);
        // playTogether starts all six parts at once; only their own start delays, from 0 to 5000
        // ms, put them in order.
        animatorSet.playTogether(pop0, remindAnim, backupAnim, cloudTextAnimationSet, giftIconAnim, bottomAnimSet);
        animatorSet.setStartDelay(300);
        animatorSet.start();
        // 动画结束后循环播放，直到界面关闭
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // onDestroy cancels the set, and the end callback that follows does not restart it
                // because the activity is finishing by then.
                if (!isFinishing()) {
                    animatorSet.start();
                }
            }
        });
    }

    private LinearLayout passwordLayout;

    @Override
    public void onClick(View v) {
        if (loginButton == v) {
            if (validateInput()) {
                // Disabled until the request's response or failure callback enables it again, so
                // one tap sends only one login.
                loginButton.setEnabled(false);
                // Clears captcha data left from an earlier attempt, so a new login starts without
                // an old captcha code or token.
                resetCaptchaState();
                if (loginMode == 1) {
                    loginByPassword();
                } else if (loginMode == 0) {
                    loginByCaptcha();
                }
            }
        } else if (clearPhoneView == v) {
            phoneEditText.setText("");
        } else if (forgetPasswordView == v) {
            // 忘记密码暂不处理
        } else if (sendCaptchaView == v) {
            // Sending an SMS code checks the phone with the same pattern as SMS-code login, before
            // any request is made.
            String phone = captchaPhoneEditText.getText().toString();
            if (TextUtils.isEmpty(phone)) {
                showTip("手机号码不能为空");
            } else if (!phone.matches(PHONE_STRING_MATCH_)) {
                showTip("手机号码不合法，请重新输入");
            } else {
                resetCaptchaState();
                // false asks for a normal SMS code; a successful reply starts the resend
                // countdown.
                setRefreshing(false);
                // If the "can't receive" link is not yet visible, it is shown 20 seconds after the
                // first send request.
                if (cannotReceiveView.getVisibility() != View.VISIBLE) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            cannotReceiveView.setVisibility(View.VISIBLE);
                        }
                    }, 20000);
                }
            }

        } else if (v == cannotReceiveView) {
            resetCaptchaState();
            // true asks for the other delivery path; its success toast tells the user to expect a
            // phone call, and no countdown starts.
            setRefreshing(true);
        } else if (v == clearCaptchaPhoneView) {
            captchaPhoneEditText.setText("");
        }
    }

    private void resetCaptchaState() {
        captchaHelper.reset();
    }

    private void showTip(String tip) {
        tipsView2.showWarning(tip, false);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.activity_nothing, R.anim.activity_out_to_bottom);
    }


    /**
     * Shared by all four input fields, and created as a field initializer so it exists before
     * findViews attaches it. It enables the login button only when both fields of the current mode
     * are non-empty. The format is left to validateInput.
     */
    private TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (loginMode == 0) {
                if (!TextUtils.isEmpty(captchaPhoneEditText.getText().toString()) && !TextUtils.isEmpty(captchaEditText.getText().toString())) {
                    loginButton.setEnabled(true);
                } else {
                    loginButton.setEnabled(false);
                }
            } else if (loginMode == 1) {
                if (!TextUtils.isEmpty(phoneEditText.getText().toString()) && !TextUtils.isEmpty(passwordEditText.getText().toString())) {
                    loginButton.setEnabled(true);
                } else {
                    loginButton.setEnabled(false);
                }
            }
        }
    };

    /**
     * Returns false and shows a warning at the first failed check, in the order phone empty, phone
     * format, then password or code empty. The two modes check the phone format in different ways.
     */
    private boolean validateInput() {
        if (loginMode == 1) {
            String phone = phoneEditText.getText().toString();
            if (TextUtils.isEmpty(phone)) {
                showTip("手机号码不能为空");
                return false;
            }
            // Password mode checks the number with PhoneValidator, not with the pattern used by
            // the SMS-code form.
            if (!PhoneValidator.isPhoneNumber(phone)) {
                showTip("手机号码不合法，请重新输入");
                return false;
            }
            String pwd = passwordEditText.getText().toString();
            if (TextUtils.isEmpty(pwd)) {
                showTip("密码不能为空");
                return false;
            }
        } else if (loginMode == 0) {
            String phone = captchaPhoneEditText.getText().toString();
            if (TextUtils.isEmpty(phone)) {
                showTip("手机号码不能为空");
                return false;
            }
            // Example: "13912345678" passes (1, then 3, then nine digits); "12912345678" fails on
            // the second digit.
            if (!phone.matches(PHONE_STRING_MATCH_)) {
                showTip("手机号码不合法，请重新输入");
                return false;
            }
            String pwd = captchaEditText.getText().toString();
            if (TextUtils.isEmpty(pwd)) {
                showTip("验证码不能为空");
                return false;
            }
        }
        return true;
    }

    /**
     * Sends phone, password and the current captcha code, cookie and token. Reply code 1 continues
     * to loadUserInfo. Codes 23 and 4180 stop with a message. Code 15001 opens the image captcha
     * and resends through this same method once it is confirmed. Any other code shows the server
     * message.
     */
    private void loginByPassword() {

        tipsView2.showLoading("正在登录..");
        ApiFactory.create(PassportApi.class).login(phoneEditText.getText().toString(), passwordEditText.getText().toString(), captchaHelper.getCaptchaCode(), captchaHelper.getCookie(), captchaHelper.getToken()).enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                // Enabled before the finishing check so the button is usable again whatever the
                // result.
                loginButton.setEnabled(true);
                // A reply that arrives after the screen has closed does nothing else.
                if (isFinishingOrDestroyed()) return;
                if (response.isSuccessful()) {
                    ApiResponse data = response.body();
                    try {
                        if (data.getCode() == 1) {
                            captchaHelper.dismissDialog();
                            // The token is saved before the user-info request, which sends it.
                            UserPrefs.saveTokens(LoginActivity.this, data.getData().getAc_token(), data.getData().getRf_token(), data.getData().getExpire());
                            loadUserInfo(data.getData().getAc_token());
                        } else if (data.getCode() == 23) {
                            tipsView2.dismiss();
                            captchaHelper.dismissDialog();
                            showTip("信息不足，请补全个人资料");
                        } else if (data.getCode() == 4180) {
                            tipsView2.dismiss();
                            captchaHelper.dismissDialog();
                            DialogFactory.create(LoginActivity.this).setTitle("提示")
                                    .setMessage("你的账号被系统封禁，如果有疑问可以通过邮箱申诉(appeal@support.example)")
                                    .setNegativeButton("取消", null)
                                    .setPositiveButton("去申诉", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // 发送邮件
                                            Intent i = new Intent(Intent.ACTION_SEND);
                                            i.putExtra(Intent.EXTRA_EMAIL, new String[]{"appeal@support.example"});
                                            i.putExtra(Intent.EXTRA_SUBJECT, "申诉");
                                            i.setType("message/rfc822");
                                            // resolveActivity checks that some app can handle the
                                            // send intent; starting it with no handler would
                                            // throw, so a toast is shown instead.
                                            if (i.resolveActivity(getPackageManager()) != null) {
                                                startActivity(i);
                                            } else {
                                                ToastUtils.showToast(LoginActivity.this, "没有找到邮件程序");
                                            }
                                        }
                                    }).create().show();
                        } else if (data.getCode() == 15001) {
                            tipsView2.dismiss();
                            // The captcha URL and ticket from this reply are stored in
                            // captchaHelper before the dialog appears, so the retry from onConfirm
                            // sends them together with the typed code.
                            captchaHelper.setCaptchaUrl(data.getData().getCaptcha_url());
                            captchaHelper.setToken(data.getData().getApi_ticket());
                            String msg = data.getMsg();
                            if (!TextUtils.isEmpty(msg)) {
                                ToastUtils.showToast(LoginActivity.this, msg);
                            }
                            captchaHelper.showCaptcha(new CaptchaDialog.CaptchaCallback() {
                                @Override
                                public void onConfirm() {
                                    loginByPassword();
                                }
                            });
                            // Loads the image only after showCaptcha has set up the dialog and its
                            // callback.
                            captchaHelper.loadCaptchaImage();
                        } else {
                            // An error tip is shown, but the captcha dialog stays as it is.
                            tipsView2.showError(data.getMsg());
                        }
                    } catch (Throwable e) {
                    }
                } else {
                    // An HTTP error status is treated like a network failure: the button is
                    // enabled again and a network error is shown.
                    onFailure(call, null);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                loginButton.setEnabled(true);
                tipsView2.showNetworkError();
            }

        });
    }

    /**
     * Called only after tokens have been saved by one of the login replies. A null body counts as
     * a failure. Code 1 stores the profile, broadcasts login success, returns RESULT_OK and
     * finishes; any other code shows the server message and keeps the screen open.
     */
    private void loadUserInfo(String token) {
        userApi.getLoginInfo().enqueue(new Callback<DratetiaUserResponse>() {
            @Override
            public void onResponse(Call<DratetiaUserResponse> call, Response<DratetiaUserResponse> response) {
                DratetiaUserResponse data = response.body();
                if (data == null) {
                    onFailure(call, null);
                    return;
                }
                if (data.getCode() == 1) {
                    tipsView2.showSuccess("登录成功");
                    // Sets the assistant preference flag for a license-point refresh before the
                    // profile is saved.
                    AssistantPrefs.setLicensePointRefresh(true);
                    UserPrefs.saveUserInfo(LoginActivity.this, data.getData());
                    if (TextUtils.isEmpty(UserPrefs.loadUserInfo(LoginActivity.this).getPhone())) {
                        if (loginMode == 0) {
                            String number = captchaPhoneEditText.getText().toString();
                        } else if (loginMode == 1) {
                            String number = phoneEditText.getText().toString();
                        }

                    }
                    // Sent through localBroadcastManager to any listener for this action; this
                    // activity's own onBroadcastReceived also finishes on it.
                    Intent intent = new Intent(BROADCAST_RECEIVER_LOGIN_SUCCESS);
                    localBroadcastManager.sendBroadcast(intent);
                    // setResult comes before finish so a caller that used startActivityForResult
                    // receives RESULT_OK.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    tipsView2.showError(data.getMsg());
                }
            }

            @Override
            public void onFailure(Call<DratetiaUserResponse> call, Throwable t) {
                tipsView2.showNetworkError();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 2) {
                if (data != null) {
                    String phone = data.getStringExtra("phone");
                    phoneEditText.setText(phone);
                    passwordEditText.requestFocus();
                }
            } else if (requestCode == 1) {
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Each dialog dismiss is inside the try, so an exception from either one does not stop the
        // timer and the animation from being cancelled below.
        super.onDestroy();
        try {
            progressDialog.dismiss();
            tipsView2.dismiss();
        } catch (Exception e) {

        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (animatorSet != null) {
            animatorSet.cancel();

        }
    }

    /**
     * Action string used both to send login success in loadUserInfo and to close any LoginActivity
     * that receives it.
     */
    public static final String BROADCAST_RECEIVER_LOGIN_SUCCESS = "receiver_login_success";
    /**
     * Eleven digits: a 1 or 9, then one of 3, 4, 5, 7, 8 or 9, then nine more digits;
     * String.matches requires the whole text to match.
     */
    protected static final String PHONE_STRING_MATCH_ = "[19][345789]\\d{9}";
    /**
     * Appended to an invalid phone field on blur and searched for when focus returns; changing it
     * changes both the marking and the stripping.
     */
    protected static final String PHONE_ERROR_TIP_ = "(手机号码有误)";

    @Override
    protected boolean shouldRegisterReceiver(IntentFilter intentFilter) {
        intentFilter.addAction(BROADCAST_RECEIVER_LOGIN_SUCCESS);
        return true;
    }

    @Override
    protected void onBroadcastReceived(Intent intent) {
        if (BROADCAST_RECEIVER_LOGIN_SUCCESS.equals(intent.getAction())) {
            finish();
        }
    }

    /**
     * 使用验证码登录
     */
    private void loginByCaptcha() {
        // Works like loginByPassword, except for three points. It also sends the saved location
        // city code. It records from the reply whether the account is new. Its fallback branch
        // clears the typed code.
        tipsView2.showLoading("正在登录..");
        ApiFactory.create(PassportApi.class).loginWithCaptcha(captchaPhoneEditText.getText().toString(), captchaEditText.getText().toString(), LocationPrefs.getPreLocationCityCode(), captchaHelper.getCaptchaCode(), captchaHelper.getCookie(), captchaHelper.getToken()).enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                loginButton.setEnabled(true);
                if (response.isSuccessful()) {
                    ApiResponse data = response.body();
                    try {
                        if (data.getCode() == 1) {
                            UserPrefs.saveTokens(LoginActivity.this, data.getData().getAc_token(), data.getData().getRf_token(), data.getData().getExpire());
                            // The new-user flag is stored with the tokens, before the profile
                            // request starts.
                            UserPrefs.setDefaultNickFlag(LoginActivity.this, data.getData().isNew_user());
                            loadUserInfo(data.getData().getAc_token());
                        } else if (data.getCode() == 4180) {
                            tipsView2.dismiss();
                            DialogFactory.create(LoginActivity.this)
                                    .setTitle("提示")
                                    .setMessage("你的账号被系统封禁，如果有疑问可以通过邮箱申诉(appeal@support.example)")
                                    .setNegativeButton("取消", null)
                                    .setPositiveButton("去申诉", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // 发送邮件
                                            Intent i = new Intent(Intent.ACTION_SEND);
                                            i.putExtra(Intent.EXTRA_EMAIL, new String[]{"appeal@support.example"});
                                            i.putExtra(Intent.EXTRA_SUBJECT, "申诉");
                                            i.setType("message/rfc822");
                                            if (i.resolveActivity(getPackageManager()) != null) {
                                                startActivity(i);
                                            } else {
                                                ToastUtils.showToast(LoginActivity.this, "没有找到邮件程序");
                                            }
                                        }
                                    }).create().show();

                        } else if (data.getCode() == 15001) {
                            captchaHelper.setCaptchaUrl(data.getData().getCaptcha_url());
                            captchaHelper.setToken(data.getData().getApi_ticket());
                            String msg = data.getMsg();
                            if (!TextUtils.isEmpty(msg)) {
                                ToastUtils.showToast(LoginActivity.this, msg);
                            }
                            captchaHelper.showCaptcha(new CaptchaDialog.CaptchaCallback() {
                                @Override
                                public void onConfirm() {
                                    loginByCaptcha();
                                }
                            });
                            captchaHelper.loadCaptchaImage();
                        } else {
                            // A rejected code is cleared so the user types a fresh one; clearing
                            // also disables the login button through inputWatcher.
                            captchaEditText.setText("");
                            tipsView2.showError(data.getMsg());
                        }
                    } catch (Throwable e) {
                    }
                } else {
                    onFailure(call, null);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                loginButton.setEnabled(true);
                tipsView2.showNetworkError();
            }
        });
    }

    /**
     * Requests an SMS code for the SMS-code form phone, sending 1 for forceClick and 0 otherwise
     * together with the captcha state. Code 1 confirms the send. Code 15001 opens the image
     * captcha and retries with the same forceClick. Any other code shows the server message.
     */
    private void setRefreshing(final boolean forceClick) {
        ApiFactory.create(PassportApi.class).getSmsCaptcha(captchaPhoneEditText.getText().toString(), captchaHelper.getCaptchaCode(), captchaHelper.getCookie(), captchaHelper.getToken(), forceClick ? 1 : 0).enqueue(new Callback<CaptchaResponse>() {
            @Override
            public void onResponse(Call<CaptchaResponse> call, Response<CaptchaResponse> response) {
                if (isFinishingOrDestroyed()) return;
                if (response.isSuccessful()) {
                    CaptchaResponse resp = response.body();
                    try {
                        if (resp.getCode() == 1) {
                            captchaHelper.dismissDialog();
                            // With forceClick the success toast tells the user to expect a call,
                            // and no countdown is started.
                            if (forceClick) {
                                Toast.makeText(LoginActivity.this, "发送成功,请注意接听来电", Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(LoginActivity.this, "验证码已发送", Toast.LENGTH_LONG).show();
                            }
                            if (!forceClick) {
                                // Only a positive interval from the reply replaces the countdown
                                // length. Example: an interval of 90 gives a 90-second countdown
                                // now and on later sends.
                                if (resp.getData() != null) {
                                    if (resp.getData().getGet_captcha_interval() > 0) {
                                        captchaCountdownSeconds = resp.getData().getGet_captcha_interval();
                                    }
                                }
                                startCountDown();
                            }
                            return;
                        } else if (resp.getCode() == 15001) {
                            captchaHelper.setCaptchaUrl(resp.getData().getCaptcha_url());
                            captchaHelper.setToken(resp.getData().getApi_ticket());
                            String msg = resp.getMsg();
                            if (!TextUtils.isEmpty(msg)) {
                                ToastUtils.showToast(LoginActivity.this, msg);
                            }
                            captchaHelper.showCaptcha(new CaptchaDialog.CaptchaCallback() {
                                @Override
                                public void onConfirm() {
                                    // Retries with the same forceClick value, so a confirmed
                                    // captcha repeats the same kind of request.
                                    setRefreshing(forceClick);
                                }
                            });
                            captchaHelper.loadCaptchaImage();
                        } else {
                            String msg = resp.getMsg();
                            if (!TextUtils.isEmpty(msg)) {
                                showTip(msg);
                            }
                            return;
                        }
                    } catch (Exception e) {
                    }
                } else {
                    onFailure(call, null);
                }
            }

            @Override
            public void onFailure(Call<CaptchaResponse> call, Throwable t) {
                sendCaptchaView.setEnabled(true);
            }
        });
    }

    /**
     * Does nothing while a countdown is running. Otherwise it counts down captchaCountdownSeconds
     * once a second, showing the seconds left on the send label and keeping it disabled until the
     * timer ends.
     */
    private void startCountDown() {
        if (!counting) {
            countDownTimer = new CountDownTimer(TimeUnit.SECONDS.toMillis(captchaCountdownSeconds), TimeUnit.SECONDS.toMillis(1)) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (isFinishingOrDestroyed()) return;
                    // toSeconds truncates, so 59,999 ms left shows as 59.
                    long seconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished);
                    sendCaptchaView.setText(getString(R.string.second_count_down, String.valueOf(seconds)));
                }

                @Override
                public void onFinish() {
                    if (isFinishingOrDestroyed()) return;
                    sendCaptchaView.setText(getString(R.string.send_captcha));
                    sendCaptchaView.setEnabled(true);
                    // Clearing the flag here is what lets the next successful send start a new
                    // countdown.
                    counting = false;
                }
            };
            countDownTimer.start();
            counting = true;
            // Shows the full count at once, for example 60, without waiting for the first tick.
            sendCaptchaView.setText(getString(R.string.second_count_down, String.valueOf(captchaCountdownSeconds)));
            sendCaptchaView.setEnabled(false);
        }
    }


    /**
     * 切换登录方式时翻转表单的 3D 动画
     */
    private static class Rotate3dAnimation extends Animation {

        private float fromDegrees, toDegrees;
        private View view;
        private Camera camera;
        private float centerX, centerY;

        /**
         * The view is used only to find the pivot, so the flip turns about the centre of the view
         * passed in, whatever view the animation is applied to.
         */
        public Rotate3dAnimation(View view, float fromDegrees, float toDegrees) {
            this.view = view;
            this.fromDegrees = fromDegrees;
            this.toDegrees = toDegrees;
        }


        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
            // Halves the view's current width and height; a view 720 px wide gives centerX 360.
            centerX = view.getWidth() >> 1;
            centerY = view.getHeight() >> 1;
            camera = new Camera();
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            float fromDegrees = this.fromDegrees;
            float toDegrees = this.toDegrees;
            final float centerX = this.centerX;
            final float centerY = this.centerY;
            final Matrix matrix = t.getMatrix();

            Camera camera = this.camera;
            // save and restore keep each frame's camera changes from adding up on the shared
            // Camera.
            camera.save();

            // Depth rises from 0 to 400 as sin(2.5πt) goes from 0 to 1 over t = 0 to 0.2, with no
            // turning yet.
            if (interpolatedTime >= 0 && interpolatedTime < 0.2f) {
                camera.translate(0, 0, (float) (400 * Math.sin(Math.PI * 2.5 * interpolatedTime)));
            } else if (interpolatedTime >= 0.2 && interpolatedTime <= 0.8) {
                camera.translate(0, 0, 400);
                // Between t = 0.2 and 0.8, (5t − 1) / 3 goes from 0 to 1, so the angle moves
                // evenly from fromDegrees to toDegrees. Example: 180 to 0 gives 90 degrees at t =
                // 0.5.
                camera.rotateY(fromDegrees + (((toDegrees - fromDegrees) * (5f * interpolatedTime - 1f)) / 3f));
            } else {
                // From t = 0.8 to 1 the depth falls from 400 to 0, since |cos(2.5πt)| goes from 1
                // at 2π to 0 at 2.5π; the angle is left at 0 here.
                camera.translate(0, 0, (float) (400 * Math.abs(Math.cos(Math.PI * 2.5 * interpolatedTime))));
            }

            camera.getMatrix(matrix);
            camera.restore();

            // Moving the pivot to the origin before the camera matrix and back after it makes the
            // turn happen about the view centre rather than its top-left corner.
            matrix.preTranslate(-centerX, -centerY);
            matrix.postTranslate(centerX, centerY);
        }
    }

}
