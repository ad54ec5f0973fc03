/*
 * Dialog with a progress bar, an icon and text, where every public show method funnels into
 * showLoading or the private showTip. A single main-looper Handler holds the pending timer,
 * closeRunnable or finishRunnable, and each new show cancels both before doing anything else. Only
 * showTip schedules a timer, and it picks finishRunnable when the finish flag is set. Calling
 * dismiss, including through cancel, drops the pending timer, so a finish tip closed early never
 * reaches its callbacks.
 */
package com.dratetia.libraries.clui.tips.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dratetia.libraries.clui.R;

/**
 * Floating tip box: a loading state that stays until it is replaced or closed, and result tips
 * (text with an icon) that close by themselves after {@link #SHOW_TIME} ms.
 * <p>
 * A result tip shown with the finish flag set reports its close to the {@link TipsCallback} and
 * the {@link OnTipsCancelListener}, so that the page can close itself behind it.
 * </p>
 */
public class TipsDialog extends Dialog {

    /**
     * Delay in milliseconds shared by every timed close and by dismissDelayed.
     */
    public static final long SHOW_TIME = 1500;

    private ProgressBar progressView;
    private ImageView iconView;
    private TextView textView;

    /**
     * Bound to the main looper, so the timers run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TipsCallback tipsCallback;
    private OnTipsCancelListener onTipsCancelListener;

    private final Runnable closeRunnable = new Runnable() {
        @Override
        public void run() {
            closeQuietly();
        }
    };

    /**
     * Closes first, then tells the callback before the listener; both are null-checked, so either
     * may be left unset.
     */
    private final Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            closeQuietly();
            if (tipsCallback != null) {
                tipsCallback.onFinish();
            }
            if (onTipsCancelListener != null) {
                onTipsCancelListener.onTipsCancel();
            }
        }
    };

    public TipsDialog(Context context) {
        super(context, R.style.clui_tipsDialogTheme);
        setContentView(R.layout.clui_tips_dialog);
        progressView = (ProgressBar) findViewById(R.id.clui_tips_progress);
        iconView = (ImageView) findViewById(R.id.clui_tips_icon);
        textView = (TextView) findViewById(R.id.clui_tips_text);
        // Outside touches no longer close it. The back key still cancels, which goes through
        // dismiss and drops any pending timer.
        setCanceledOnTouchOutside(false);
    }

    public void setTipsCallback(TipsCallback callback) {
        this.tipsCallback = callback;
    }

    public void setOnTipsCancelListener(OnTipsCancelListener listener) {
        this.onTipsCancelListener = listener;
    }

    public void showLoading(String text) {
        // Cancelling both timers keeps an earlier tip's timer from closing the loading state, and
        // none is posted afterwards.
        handler.removeCallbacks(closeRunnable);
        handler.removeCallbacks(finishRunnable);
        progressView.setVisibility(View.VISIBLE);
        iconView.setVisibility(View.GONE);
        setText(text);
        show();
    }

    public void showSuccess(String text) {
        showWithIcon(text, R.drawable.clui_tips_success_icon);
    }

    public void showFailure(String text) {
        showWithIcon(text, R.drawable.clui_tips_failure_icon);
    }

    public void showFail(String text) {
        showFailure(text);
    }

    public void showError(String text) {
        showError(text, false);
    }

    public void showError(String text, boolean finish) {
        showTip(text, R.drawable.clui_tips_failure_icon, finish);
    }

    public void showWarning(String text, boolean finish) {
        showTip(text, R.drawable.clui_tips_warning_icon, finish);
    }

    public void showNetworkError() {
        showWithIcon(getContext().getString(R.string.clui_tips_network_error), R.drawable.clui_tips_network_icon);
    }

    public void showNetError() {
        showNetworkError();
    }

    public void showWithIcon(String text, int iconRes) {
        showTip(text, iconRes, false);
    }

    public void showTip(String text, int iconRes) {
        showWithIcon(text, iconRes);
    }

    public void showTips(String text, int iconRes) {
        showWithIcon(text, iconRes);
    }

    /**
     * Text alone, without an icon.
     */
    public void showTips(String text, boolean finish) {
        // Icon id 0 is the value showTip reads as no icon.
        showTip(text, 0, finish);
    }

    public void showMessage(String text, boolean finish) {
        showTips(text, finish);
    }

    public void showResult(String text, boolean finish) {
        showTip(text, R.drawable.clui_tips_success_icon, finish);
    }

    public void showEmptyTip() {
        showTips(getContext().getString(R.string.clui_tips_empty), false);
    }

    /**
     * Closes whatever is shown after {@link #SHOW_TIME} ms.
     */
    public void dismissDelayed() {
        // Removing first keeps a single pending close, so a second call restarts the 1500 ms wait
        // instead of adding another. A pending finishRunnable is left in place.
        handler.removeCallbacks(closeRunnable);
        handler.postDelayed(closeRunnable, SHOW_TIME);
    }

    /**
     * A closed dialog drops its pending close, so that a later tip is not closed early.
     */
    @Override
    public void dismiss() {
        handler.removeCallbacks(closeRunnable);
        handler.removeCallbacks(finishRunnable);
        super.dismiss();
    }

    private void showTip(String text, int iconRes, boolean finish) {
        handler.removeCallbacks(closeRunnable);
        handler.removeCallbacks(finishRunnable);
        // Hides any spinner left by showLoading, so a result tip replaces it in the same dialog.
        progressView.setVisibility(View.GONE);
        if (iconRes != 0) {
            iconView.setImageResource(iconRes);
            iconView.setVisibility(View.VISIBLE);
        } else {
            iconView.setVisibility(View.GONE);
        }
        setText(text);
        show();
        // Example: showError(text, true) closes after 1500 ms and then calls onFinish and
        // onTipsCancel; with false only the close runs.
        handler.postDelayed(finish ? finishRunnable : closeRunnable, SHOW_TIME);
    }

    private void setText(String text) {
        textView.setText(text);
        // Null or empty text hides the text view, leaving only the icon or the spinner.
        textView.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * The timed close may come after the owner's window is gone, when dismissing throws.
     */
    private void closeQuietly() {
        try {
            // Calls Dialog.dismiss directly rather than the override above, and a RuntimeException
            // is swallowed so a late timer cannot crash the app.
            super.dismiss();
        } catch (RuntimeException ignored) {
        }
    }

    public interface TipsCallback {
        /**
         * A tip shown with the finish flag has closed.
         */
        void onFinish();
    }

    public interface OnTipsCancelListener {
        /**
         * A tip shown with the finish flag has closed.
         */
        void onTipsCancel();
    }
}
