/*
 * Checks TipsDialog and PageAlertView under Robolectric. A tip shown with the finish flag closes
 * itself once TipsDialog.SHOW_TIME has passed on the main looper, then calls both the finish
 * callback and the cancel listener. A loading state that replaces a tip must not be closed by that
 * same timer. waitTipTime advances the paused main looper's clock by exactly that time, so the
 * delayed close runs without real waiting.
 */
package com.dratetia.libraries.clui.tips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dratetia.libraries.clui.R;
import com.dratetia.libraries.clui.tips.dialog.TipsDialog;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TipsTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private static void waitTipTime() {
        // Robolectric's paused looper runs delayed messages only when its clock is advanced;
        // idling for SHOW_TIME runs everything posted with that delay or less.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TipsDialog.SHOW_TIME));
    }

    @Test
    public void tipWithFinishFlagShowsItsMessageThenClosesAndTellsThePage() {
        TipsDialog tips = new TipsDialog(activity);
        // Index 0 counts finish callbacks and index 1 cancel notifications; each must be exactly
        // 1, so a repeated call fails the test.
        final int[] told = new int[2];
        tips.setTipsCallback(new TipsDialog.TipsCallback() {
            @Override
            public void onFinish() {
                told[0]++;
            }
        });
        tips.setOnTipsCancelListener(new TipsDialog.OnTipsCancelListener() {
            @Override
            public void onTipsCancel() {
                told[1]++;
            }
        });

        tips.showError("资讯加载失败", true);
        assertTrue(tips.isShowing());
        assertEquals("资讯加载失败", ((TextView) tips.findViewById(R.id.clui_tips_text)).getText().toString());
        assertEquals(View.VISIBLE, tips.findViewById(R.id.clui_tips_icon).getVisibility());

        waitTipTime();
        assertFalse(tips.isShowing());
        assertEquals(1, told[0]);
        assertEquals(1, told[1]);
    }

    @Test
    public void loadingThatReplacesATipIsNotClosedByTheTipsTimer() {
        TipsDialog tips = new TipsDialog(activity);
        tips.showSuccess("操作成功");
        // showLoading follows showSuccess at once, so the success tip's timer is still pending
        // when the clock advances; the dialog must stay open with the progress view and the
        // loading text.
        tips.showLoading("正在提交...");

        waitTipTime();
        assertTrue(tips.isShowing());
        assertEquals(View.VISIBLE, tips.findViewById(R.id.clui_tips_progress).getVisibility());
        assertEquals("正在提交...", ((TextView) tips.findViewById(R.id.clui_tips_text)).getText().toString());
    }

    @Test
    public void pageAlertViewShowsItsMessageAndHides() {
        PageAlertView alert = new PageAlertView(activity);
        // A fresh alert starts GONE; showAlert makes it and its icon visible, and hide returns it
        // to GONE.
        assertEquals(View.GONE, alert.getVisibility());

        alert.showAlert("网络异常", R.drawable.clui_tips_network_icon);
        assertEquals(View.VISIBLE, alert.getVisibility());
        assertEquals("网络异常", ((TextView) alert.findViewById(R.id.clui_alert_text)).getText().toString());
        assertEquals(View.VISIBLE, alert.findViewById(R.id.clui_alert_icon).getVisibility());

        alert.hide();
        assertEquals(View.GONE, alert.getVisibility());
    }
}
