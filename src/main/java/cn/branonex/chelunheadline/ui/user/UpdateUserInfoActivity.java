/*
 * Edits one profile field chosen by the "type" intent extra (1 nickname, 2 email, 3 signature, 4
 * new nickname) in a single text box. initViews reads the extras, then initContent finds the views
 * and wires the text watcher, and initTitleBar sets the title, hints and broadcast action per
 * type. The toolbar check button calls submit, which runs validate first. Type 4 only hands the
 * text back by local broadcast and closes, while the other types post it through
 * CommunityApi.updateUserInfo and, on success, broadcast it and write it into the stored UserInfo.
 */
package cn.branonex.chelunheadline.ui.user;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.view.MenuItemCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.branonex.chelunheadline.R;
import cn.branonex.chelunheadline.api.CommunityApi;
import cn.branonex.chelunheadline.base.BaseActivity;
import cn.branonex.chelunheadline.model.ApiResult;
import cn.branonex.chelunheadline.model.UserInfo;
import cn.branonex.chelunheadline.utils.prefs.UserPrefs;
import cn.branonex.chelunheadline.utils.ToastUtils;
import cn.branonex.chelunheadline.utils.TextLengthUtils;

import com.dratetia.libraries.clui.tips.dialog.TipsDialog;
import com.dratetia.support.utils.view.ViewFinder;
import com.dratetia.support.common.util.DisplayUtils;
import com.dratetia.support.network.ApiFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改用户信息Activity
 */

public class UpdateUserInfoActivity extends BaseActivity {

    private EditText editText;
    private ImageView clearButton;
    private TextView descText;
    private TextView limitText;
    private ViewFinder viewFinder;
    private String hint = "";
    /**
     * Last accepted text; the watcher compares against it to recognise its own setText calls and
     * to restore the box when a signature grows too long.
     */
    private String content = "";
    private String action;
    /**
     * Signature limit, compared with the rounded TextLengthUtils length in the watcher and the
     * unrounded one in validate.
     */
    private int maxLength = 30;
    /**
     * Cursor position the watcher restores after it re-sets the text.
     */
    private int selection;
    private ProgressBar loadingBar;
    private String userId;
    /**
     * With no "type" extra this is -1, so no switch branch matches and the title stays empty.
     */
    private int type;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting_update_userinfo;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void initViews() {
        this.type = getIntent().getIntExtra("type", -1);
        this.userId = getIntent().getStringExtra("userid");
        this.hint = getIntent().getStringExtra("info");
        this.content = getIntent().getStringExtra("content");
        // Starting the cursor index at the text length puts the caret at the end once the watcher
        // handles the first setText.
        if (content != null) {
            this.selection = content.length();
        }
        // initContent must run before initTitleBar, because initTitleBar writes to descText,
        // editText and clearButton, which initContent looks up.
        initContent();
        initTitleBar();

        // 提示框取消时关闭页面
        tipsView.setOnTipsCancelListener(new TipsDialog.OnTipsCancelListener() {
            @Override
            public void onTipsCancel() {
                UpdateUserInfoActivity.this.finish();
            }
        });
    }

    /**
     * 初始化TitleBar
     */
    private void initTitleBar() {
        getToolbar().setNavigationIcon(R.drawable.selector_generic_back_btn);

        FrameLayout rl = new FrameLayout(this);

        ImageView imgView = new ImageView(this);
        imgView.setBackgroundResource(R.drawable.selector_shape_green_btn_bg);
        imgView.setClickable(true);
        imgView.setPadding(DisplayUtils.dpToPx(15), DisplayUtils.dpToPx(5), DisplayUtils.dpToPx(15), DisplayUtils.dpToPx(5));
        imgView.setImageResource(R.drawable.widget_checked);


        rl.addView(imgView);
        rl.setPadding(0, 0, DisplayUtils.dpToPx(5), 0);

        imgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        String title = "";
        // The "保存" item shows the check image as its action view, so taps reach imgView's listener
        // and call submit.
        MenuItem menu = getToolbar().getMenu().add("保存");

        MenuItemCompat.setShowAsAction(menu, MenuItem.SHOW_AS_ACTION_ALWAYS);
        MenuItemCompat.setActionView(menu, rl);

        // action is the broadcast action sent after saving, and it also picks which UserPrefs
        // field submit updates; type 2 leaves it unset.
        switch (type) {
            case 1:
                title = "编辑昵称";
                descText.setText("最多可输入10个字");
                clearButton.setVisibility(View.VISIBLE);
                this.action = "req_receiver_update_niname";
                break;

            case 2:
                title = "编辑邮箱";
                descText.setText("例如：name@mail.example");
                clearButton.setVisibility(View.VISIBLE);
                break;

            case 3:
                title = "编辑签名";
                descText.setText("字数限制在" + maxLength);
                editText.setLines(7);
                clearButton.setVisibility(View.GONE);
                this.action = "req_receiver_update_sign";
                break;

            case 4:
                title = "新昵称";
                descText.setText("最多可输入10个字");
                clearButton.setVisibility(View.VISIBLE);
                this.action = "req_receiver_update_niname";
                break;
        }

        getToolbar().setTitle(title);
    }

    /**
     * 初始化页面
     */
    private void initContent() {
        viewFinder = new ViewFinder(this);
        editText = (EditText) viewFinder.find(R.id.update_text);
        clearButton = (ImageView) viewFinder.find(R.id.update_clear_btn);
        descText = (TextView) viewFinder.find(R.id.update_desc);
        loadingBar = (ProgressBar) viewFinder.find(R.id.loading_bar);
        limitText = (TextView) viewFinder.find(R.id.limit_text);

        // 签名时限制字数
        if (type == 3) {
            limitText.setVisibility(View.VISIBLE);
            limitText.setText("" + maxLength);
        }

        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Example: if the text measures 31.4, point rounds to 31 and limitCount is -1, so
                // the box is reset to content. That setText re-enters this method with text equal
                // to content, and the else branch moves the caret back to where the rejected
                // change began.
                if (type == 3) {
                    int point = Math.round(TextLengthUtils.getLength(editText.getText().toString()));
                    int limitCount = maxLength - point;

                    if (limitCount < 0) {
                        UpdateUserInfoActivity.this.selection = start;
                        editText.setText(content);
                    }
                    else {
                        if (!content.equals(s.toString())) {
                            // When more than one character arrives at once (a paste), the text is
                            // set again. The re-entrant call then finds it equal to content,
                            // places the caret at start + count and updates the counter, so this
                            // pass can return early.
                            UpdateUserInfoActivity.this.selection = start + count;
                            content = s.toString();
                            if (count > 1) {
                                editText.setText(content);
                                return;
                            }
                        } else {
                            editText.setSelection(selection);
                        }
                        if (limitText != null) {
                            limitCount = (limitCount >= 0) ? limitCount : 0;
                            limitText.setText(String.valueOf(limitCount));
                        }
                    }
                } else if (type == 1) {
                    // Nicknames use the same caret handling with no live cap; their length is only
                    // checked in validate.
                    if (!content.equals(s.toString())) {
                        UpdateUserInfoActivity.this.selection = start + count;
                        content = s.toString();
                        if (count > 1) {
                            editText.setText(content);
                        }
                    } else {
                        editText.setSelection(selection);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // For non-signature types the clear button is shown only while the box holds text.
                if (type != 3) {
                    if (TextUtils.isEmpty(s)) {
                        clearButton.setVisibility(View.GONE);
                    } else {
                        clearButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // Set after the watcher is attached, so the first text goes through it and the caret lands
        // at selection.
        editText.setText(content);
        editText.setHint(hint);

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText("");
            }
        });

        showSoftInput();
    }

    /**
     * 弹出输入法
     */
    private void showSoftInput() {
        // The keyboard request is posted to run 300 ms later instead of being made at once.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, 0);
            }
        }, 300);
    }

    /**
     * 向接口提交修改
     */
    private void submit() {
        final String text = editText.getText().toString();

        // validate shows its own toast when it rejects the input.
        if (!validate(text)) {
            return;
        }

        // New-nickname mode makes no network call: the text goes back by local broadcast under
        // "req_receiver_update_niname", and the page closes.
        if(type == 4){
            Intent intent = new Intent(action);
            intent.putExtra("content", text);
            localBroadcastManager.sendBroadcast(intent);
            finish();
        }else {

            // Only the nick or signature key is filled; any other type sends an empty map.
            Map<String, String> edits = new HashMap<>();

            switch (this.type) {
                case 1:
                    edits.put("nick", text);
                    break;
                case 3:
                    edits.put("signature", text);
                    break;
            }
            // While loading, cancelling the tips closes the page (listener set in initViews).
            tipsView.showLoading("正在提交");
            ApiFactory.create(CommunityApi.class).updateUserInfo(edits).enqueue(new Callback<ApiResult>() {
                @Override
                public void onResponse(Call<ApiResult> call, Response<ApiResult> response) {
                    ApiResult apiResult = response.body();
                    // Retrofit gives a null body for unsuccessful HTTP responses; the loading tip
                    // is then dismissed and the page stays open.
                    if (apiResult == null) {
                        tipsView.dismiss();
                        return;
                    }
                    // Code 1 is success: listeners get the new value, and the cached UserInfo is
                    // updated so later reads of UserPrefs see it.
                    if (apiResult.getCode() == 1) {
                        localBroadcastManager.sendBroadcast(new Intent(action).putExtra("content", text));
                        tipsView.showResult("成功", true);

                        UserInfo userInfo = UserPrefs.loadUserInfo(UpdateUserInfoActivity.this);

                        if ("req_receiver_update_niname".equals(action)) {
                            userInfo.setNick(text);
                            UserPrefs.saveUserInfo(UpdateUserInfoActivity.this, userInfo);
                            // Once a nickname is saved here, the default-nickname flag is cleared.
                            UserPrefs.setDefaultNickFlag(UpdateUserInfoActivity.this, false);
                        } else if ("req_receiver_update_sign".equals(action)) {
                            userInfo.setSign(text);
                            UserPrefs.saveUserInfo(UpdateUserInfoActivity.this, userInfo);
                        }
                    } else {
                        tipsView.showFailure(apiResult.getMsg());
                    }
                }

                @Override
                public void onFailure(Call<ApiResult> call, Throwable t) {
                    // A network failure only removes the loading tip, with no message.
                    tipsView.dismiss();
                }
            });
        }
    }

    @Override
    public void finish() {
        // Every way out of the page, including cancelling the tips, passes here, so the keyboard
        // is hidden first.
        hideKeyBoard();
        super.finish();
    }

    /**
     * 验证输入有效性
     *
     * @param input 输入内容
     */
    public boolean validate(String input) {
        // Empty input is rejected for every type, and email (type 2) gets no other check.
        // Nicknames (types 1 and 4) must measure 1 to 10. Signatures are compared unrounded, so a
        // length of 30.4 passes the watcher (it rounds to 30) but fails here.
        if (TextUtils.isEmpty(input)) {
            ToastUtils.showToast(this, "输入信息为空");

            return false;
        } else {
            float point = TextLengthUtils.getLength(input);

            if (type == 1) {
                if (point < 1 || point > 10) {
                    ToastUtils.showToast(this, "用户名必须为1~10个字之内");

                    return false;
                }
            } else if (type == 4) {
                if (point < 1 || point > 10) {
                    ToastUtils.showToast(this, "用户名必须为1~10个字之内");

                    return false;
                }
            } else if (type == 3) {
                if (point > maxLength) {
                    ToastUtils.showToast(this, "用户签名不能超过" + maxLength + "个字");

                    return false;
                }
            }
        }

        return true;
    }
}
