/*
 * Helpers for share-sheet tests under Robolectric. await polls a condition for up to 10 s, with 20
 * ms real sleeps between main-looper idles, because the work it waits for runs on real threads.
 * grid, labels and tap find the sheet's tile RecyclerView as the first child of dialog_content,
 * read each tile's label and tap a tile by its shown label. install and the install* helpers
 * register packages or intent filters with the shadow package manager, so that the share code
 * finds those apps present. openedInWeChat waits for an intent into the WeChat package and returns
 * its extras, and weChatAnswers sends a reply back through the SDK's MMessageActV2 and builds
 * WXEntryActivity from the intent that this starts.
 */
package com.dratetia.clshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.branonex.chelunheadline.R;
import cn.branonex.chelunheadline.wxapi.WXEntryActivity;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Test helper: reads and taps a share sheet's tiles, and plays the apps a share goes out to (an SMS
 * app, WeChat, QQ, Weibo) on this device.
 */
public final class ShareTestSupport {

    private ShareTestSupport() {
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main thread until done (shares load their pictures on a worker thread). */
    public static void await(String what, BooleanSupplier done) {
        // The deadline is on the wall clock, because the awaited work runs on real threads, not on
        // the looper's clock.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // await declares no checked exceptions, so an interrupt becomes an assertion
                // failure.
                throw new AssertionError(e);
            }
            idle();
        }
    }

    /** The sheet's grid of tiles (the app's and the forum's sheets share the layouts). */
    public static RecyclerView grid(Dialog sheet) {
        // Assumes the grid is the first child of dialog_content in every sheet layout.
        return (RecyclerView) ((ViewGroup) sheet.findViewById(R.id.dialog_content)).getChildAt(0);
    }

    public static List<String> labels(Dialog sheet) {
        RecyclerView grid = grid(sheet);
        List<String> labels = new ArrayList<>();
        // Only tiles laid out as children are read, so a grid with more tiles than fit on screen
        // gives a short list.
        for (int i = 0; i < grid.getChildCount(); i++) {
            labels.add(((TextView) grid.getChildAt(i).findViewById(R.id.share_tv)).getText().toString());
        }
        return labels;
    }

    /** Taps a tile; the sheet closes. */
    public static void tap(Dialog sheet, String label) {
        // An unknown label gives index -1, getChildAt then returns null, and the tap fails with a
        // NullPointerException.
        grid(sheet).getChildAt(labels(sheet).indexOf(label)).performClick();
        idle();
        // idle first runs whatever the click posted, so a dismissal that goes through the looper
        // is seen before the check.
        assertFalse(sheet.isShowing());
    }

    /** An app that answers the intent filter, as if installed. */
    public static void install(String pkg, IntentFilter filter) {
        Application app = RuntimeEnvironment.getApplication();
        // The activity's class name is built from the package; only the package and the filter
        // matter when an intent is resolved.
        ComponentName component = new ComponentName(pkg, pkg + ".Entry");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        // Without CATEGORY_DEFAULT, an implicit intent passed to startActivity would not match
        // this filter.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    public static void installSmsApp() {
        IntentFilter sms = new IntentFilter(Intent.ACTION_VIEW);
        // Matches ACTION_VIEW intents whose data URI has the sms scheme.
        sms.addDataScheme("sms");
        install("com.android.mms", sms);
    }

    public static void installWeChat() {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // A bare PackageInfo with only the package name is enough for a package lookup to find
        // WeChat installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
    }

    /** The request that the share opened WeChat with. */
    public static Bundle openedInWeChat() {
        // A one-slot array lets the lambda hand the matching intent out.
        Intent[] started = new Intent[1];
        await("WeChat to be opened", () -> {
            // Each call removes one started intent, so intents into other packages are thrown away
            // while waiting.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null && "com.tencent.mm".equals(next.getComponent().getPackageName())) {
                started[0] = next;
            }
            return started[0] != null;
        });
        return started[0].getExtras();
    }

    /** WeChat answers, as it does, by opening the app's wxapi.WXEntryActivity with the answer. */
    public static void weChatAnswers(BaseResp resp) {
        Application app = RuntimeEnvironment.getApplication();
        Bundle answer = new Bundle();
        resp.toBundle(answer);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        args.bundle = answer;
        // send starts an activity of targetPkgName, and Robolectric queues that start, so it is
        // read back from the queue next.
        MMessageActV2.send(app, args);
        Intent entry = shadowOf(app).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), entry.getComponent().getClassName());
        entry.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        // setup runs the activity through create, start and resume, so the reply is taken in
        // before idle runs what it posted.
        Robolectric.buildActivity(WXEntryActivity.class, entry).setup();
        idle();
    }
}
