/*
 * A single-field text editor screen that gets its title, starting text, hint, line count and
 * length limits from Intent extras and hands the edited text back through the activity result.
 * initData reads every extra before the other setup steps, because initToolbar, initInput and
 * validateInput all use those fields. The toolbar confirm item returns the text under extrs_ret,
 * and only after validateInput passes. Back and the navigation icon return it under
 * extrs_ret_no_confirm without validating it, and set RESULT_OK only when the text differs from
 * the starting content.
 */
package com.dratetia.libraries.clforum;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dratetia.libraries.clforum.util.PlateNumberUtils;
import com.dratetia.support.utils.view.ViewFinder;

public class CommonEditActivity extends BaseActivity implements TextWatcher, View.OnClickListener {

    private String title;
    private TextView hintView;
    private TextView limitView;
    private EditText inputView;
    private View clearButton;
    private int maxLength;
    private int minLength;
    private String originalContent;
    private int maxLines;
    private String hintText;

    @Override
    public int getLayoutId() {
        return R.layout.clforum_activity_common_edit;
    }

    @Override
    public void initData() {
        title = getIntent().getStringExtra("extra_title");
        originalContent = getIntent().getStringExtra("extra_content");
        hintText = getIntent().getStringExtra("extra_hint");
        // These defaults apply when the caller leaves the extras out: one line, a minimum of 1 and
        // a maximum of 10.
        maxLines = getIntent().getIntExtra("extra_max_line", 1);
        minLength = getIntent().getIntExtra("extra_min_size", 1);
        maxLength = getIntent().getIntExtra("extra_max_size", 10);
        // The order matters here: views must be bound before initInput uses them.
        initToolbar();
        bindViews(new ViewFinder(this));
        initInput();
        showSoftKeyboard();
    }

    private void initToolbar() {
        if (!TextUtils.isEmpty(title)) {
            getToolbar().setTitle(title);
        }
        getToolbar().addMenuItem(0, 1, 1, "确定");
        getToolbar().setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Only the item added above with id 1 confirms. The listener returns false for
                // every item, including this one.
                if (item.getItemId() == 1) {
                    if (validateInput()) {
                        hideSoftKeyboard();
                        Intent intent = new Intent();
                        intent.putExtra("extrs_ret", inputView.getText().toString());
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
                return false;
            }
        });
        getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithText();
            }
        });
    }

    @Override
    public void onBackPressed() {
        finishWithText();
    }

    private void finishWithText() {
        hideSoftKeyboard();
        Intent intent = new Intent();
        intent.putExtra("extrs_ret_no_confirm", inputView.getText().toString());
        // TextUtils.equals treats null and "" as different. So a screen opened without
        // extra_content and left empty still returns RESULT_OK. When the text is unchanged, no
        // result is set and the activity's default is kept.
        if (!TextUtils.equals(originalContent, inputView.getText().toString())) {
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    private void bindViews(ViewFinder finder) {
        hintView = (TextView) finder.find(R.id.common_edit_hint);
        inputView = (EditText) finder.find(R.id.common_edit_input);
        clearButton = finder.find(R.id.common_edit_clear_btn);
        limitView = (TextView) finder.find(R.id.common_edit_limit_text);
    }

    private void initInput() {
        inputView.setMaxLines(maxLines);
        // The listener is attached before the starting text is set, so the setText below already
        // runs onTextChanged and shows the clear button for non-empty content.
        inputView.addTextChangedListener(this);
        clearButton.setOnClickListener(this);
        if (!TextUtils.isEmpty(hintText)) {
            hintView.setText(hintText);
            hintView.setVisibility(View.VISIBLE);
        } else {
            hintView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(originalContent)) {
            inputView.setText(originalContent);
            inputView.setSelection(originalContent.length());
        }
        // The label shows only the maximum; nothing here updates it while the user types.
        limitView.setText(String.valueOf(maxLength));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.common_edit_clear_btn) {
            // Clearing the text fires onTextChanged, which hides this button again.
            inputView.setText("");
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (TextUtils.isEmpty(s)) {
            clearButton.setVisibility(View.GONE);
        } else {
            clearButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }


    private boolean validateInput() {
        if (inputView == null) {
            return false;
        }
        // Checks run on the trimmed text, so input made only of spaces counts as empty. Example
        // with the defaults 1 and 10: "  ab " becomes "ab", whose length 2 passes the minimum, and
        // then the upper bound is checked.
        String content = inputView.getText().toString().trim();
        // With minLength 0, empty input passes, since the length test below becomes 0 < 0, which
        // is false.
        if (minLength != 0) {
            if (TextUtils.isEmpty(content)) {
                showToast("输入内容不能为空");
                return false;
            }
        }
        if (content.length() < minLength) {
            showToast(String.format("%s长度不能小于%d个字", TextUtils.isEmpty(title) ? "内容" : title, minLength));
            return false;
        }
        // The upper bound is measured with PlateNumberUtils.countCharUnits, a different counter
        // from the length() used for the lower bound.
        if (PlateNumberUtils.countCharUnits(content) > maxLength) {
            showToast(String.format("%s长度不能大于%d个字", TextUtils.isEmpty(title) ? "内容" : title, maxLength));
            return false;
        }
        return true;
    }

    private void showToast(String text) {
        Toast toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
