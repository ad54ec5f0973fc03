/*
 * A bottom-docked page jumper: the user types a page number, and a valid one is passed to
 * OnPageSelectedListener. While typing, inputWatcher pulls the text back into 1..maxPage. On
 * confirm or the keyboard's Done key, submit() checks the text again before reporting it. Callers
 * should call setMaxPage before setCurrentPage, because the label and both checks read maxPage.
 * show() focuses the field and raises the keyboard, and dismiss() lowers it.
 */
package com.dratetia.libraries.clforum.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratetia.libraries.clforum.R;
import com.dratetia.libraries.clforum.util.ToastUtils;
import com.dratetia.support.common.utils.DebugLog;

/**
 * 帖子列表底部分页器
 */
public class PagingDialog extends Dialog {

    /**
     * Upper bound for the typed page, starting at 1. setMaxPage ignores 0, so the bound never
     * drops to zero through it.
     */
    private int maxPage = 1;
    /**
     * Used only to build the "page x/y" label; the input checks read maxPage alone.
     */
    private int currentPage = 1;

    private EditText pageInput;
    private TextView pageLabel;
    private ImageView cancelButton;
    private ImageView sureButton;
    private OnPageSelectedListener listener;

    public PagingDialog(Context context) {
        super(context, R.style.clforum_common_dialog);
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.clforum_dialog_paging_topics);
        cancelButton = (ImageView) findViewById(R.id.cance_btn);
        sureButton = (ImageView) findViewById(R.id.sure_btn);
        pageInput = (EditText) findViewById(R.id.input_paging_num_et);
        pageLabel = (TextView) findViewById(R.id.paging_label);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Setting a click listener replaces the one set just above, so the confirm button runs
        // submit(), and submit() dismisses the dialog itself once a page is accepted.
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        pageInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) { // 点击完成键
                    submit();
                }
                // Returning false lets the editor's default Done handling run after submit().
                return false;
            }
        });
        pageInput.addTextChangedListener(inputWatcher);

        // Docks the dialog at the bottom at full width, with height following its content.
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        setCanceledOnTouchOutside(true);
    }

    /**
     * Each failed check shows a toast and returns before dismiss(), so the dialog stays open for
     * another try. For example, with maxPage 12 and input "15", the "at most 12 pages" toast shows
     * and nothing is reported. With no listener set, the text is not checked and the dialog just
     * closes.
     */
    private void submit() {
        if (listener != null) {
            String p = pageInput.getText().toString();
            if (TextUtils.isEmpty(p)) {
                ToastUtils.showToastNearTop(getContext(), "请输入跳转的页数");
                return;
            }
            // The watcher below usually keeps the field within 1..maxPage; text it could not
            // parse is rejected here.
            int page;
            try {
                page = Integer.parseInt(p);
            } catch (NumberFormatException e) {
                ToastUtils.showToastNearTop(getContext(), "输入错误");
                return;
            }
            if (page <= 0) {
                ToastUtils.showToastNearTop(getContext(), "输入数值不能小于1");
                return;
            }
            if (page > maxPage) {
                ToastUtils.showToastNearTop(getContext(), "当前最多" + maxPage + "页");
                return;
            }
            listener.onPageSelected(page);
        }
        dismiss();
    }

    /**
     * Clamps the text as it is typed. count is the number of characters just inserted, so
     * deletions are skipped and the field can be emptied. With maxPage 20, typing "2" then "5"
     * turns "25" into "20" with the cursor at the end; typing "0" becomes "1". Text that does not
     * parse as an int, such as a number too long for int, only raises a toast and is left as
     * typed.
     */
    TextWatcher inputWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (count != 0) {
                try {
                    int pageNum = Integer.parseInt(s.toString());
                    if (pageNum <= 0) {
                        // The watcher is detached while the text is replaced, because setText
                        // would otherwise call onTextChanged again on the corrected value.
                        pageInput.removeTextChangedListener(inputWatcher);
                        pageInput.setText("1");
                        pageInput.setSelection(pageInput.getText().length());
                        pageInput.addTextChangedListener(inputWatcher);
                        ToastUtils.showToastNearTop(getContext(), "输入值过小");
                    } else if (pageNum > maxPage) {
                        pageInput.removeTextChangedListener(inputWatcher);
                        pageInput.setText(String.valueOf(maxPage));
                        pageInput.setSelection(pageInput.getText().length());
                        pageInput.addTextChangedListener(inputWatcher);
                        ToastUtils.showToastNearTop(getContext(), "输入值过大");
                    }
                } catch (Exception e) {
                    ToastUtils.showToastNearTop(getContext(), "输入错误");
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public void show() {
        super.show();
        // The field is focused after super.show() so the window exists when the soft keyboard is
        // asked to attach to it.
        pageInput.requestFocus();
        pageInput.setFocusable(true);
        pageInput.setFocusableInTouchMode(true);
        showKeyboard();
    }

    @Override
    public void dismiss() {
        // The keyboard is hidden first, while the field still has its window token; after
        // super.dismiss() that window is gone.
        hideKeyboard();
        super.dismiss();
    }

    protected void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(pageInput, InputMethodManager.SHOW_FORCED);
    }

    protected void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(pageInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }


    /**
     * The label is updated only when the page is within 0..maxPage. Otherwise an exception is
     * built only to be logged, and the label keeps its old text.
     */
    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
        if (currentPage >= 0 && currentPage <= maxPage) {
            pageLabel.setText("当前第" + currentPage + "/" + maxPage + "页");
        } else {
            try {
                String info = "越界";
                throw new Exception(info);
            } catch (Exception e) {
                DebugLog.logException(e);
            }
        }
    }

    public void setMaxPage(int maxPage) {
        // A zero maximum keeps the current maxPage and resets currentPage to 1 instead.
        if (maxPage == 0) {
            this.currentPage = 1;
        } else {
            this.maxPage = maxPage;
        }
    }

    public void setOnPageSelectedListener(OnPageSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnPageSelectedListener {
        void onPageSelected(int page);
    }
}
