/*
 * Asks a release endpoint whether a newer build exists for this app and hands the answer back on
 * the main thread. The request runs on a new background thread, and the JSON "data" object is
 * copied into an UpdateInfo. Something is reported only when that object says a new release
 * exists. The report is either an UpdateDialog wired to the callback or a direct onUpdateFound
 * call.
 */
package com.dratetia.support.clupdate;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dratetia.support.common.http.HttpRequest;
import com.dratetia.support.common.utils.ScreenUtils;

import org.json.JSONObject;

public class UpdateChecker {

    /**
     * Bound to the main looper so that dialogs and callbacks, which touch the UI, run on the main
     * thread and not on the worker thread.
     */
    static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 检测更新
     */
    public static void checkUpdate(final Context context, final String openUDID, final UpdateListenerAdapter listener) {
        // The public entry never shows the built-in dialog, so the listener decides how to present
        // the update.
        doCheckUpdate(context, false, openUDID, listener);
    }

    /**
     * 检测更新
     */
    private static void doCheckUpdate(final Context context, final boolean showDialog, final String openUDID, final UpdateCallback callback) {
        // With a null context the check does nothing, and the callback is never called.
        if (context != null) {
            // The query is built before the thread starts, with parameters in the order os,
            // package, appVersion, versionCode, openUDID, appChannel.
            StringBuilder query = new StringBuilder();
            query.append("?os=Android");
            query.append("&package=" + context.getPackageName());
            query.append("&appVersion=" + ScreenUtils.getVersionName(context));
            query.append("&versionCode=" + ScreenUtils.getVersionCode(context));
            query.append("&openUDID=" + openUDID);
            query.append("&appChannel=" + ScreenUtils.getChannel(context));
            final String finalQuery = query.toString();
            Runnable checkUpdateTask = new Runnable() {
                @Override
                public void run() {
                    // It starts with hasUpdate false, so a failed request, a non-OK status, a
                    // missing data object or a parse error all leave nothing to report.
                    final UpdateInfo info = new UpdateInfo();
                    try {
                        // The network call happens here on the worker thread, because Android does
                        // not allow network access on the main thread.
                        HttpRequest request = HttpRequest.get((CharSequence) ("https://passport.example/app/release" + finalQuery));
                        if (request.ok()) {
                            String response = request.body();
                            JSONObject data = new JSONObject(response).optJSONObject("data");
                            if (data != null) {
                                // new_release
                                boolean newRelease = data.optBoolean("new_release");
                                // force_upgrade
                                boolean forceUpgrade = data.optBoolean("force_upgrade");
                                // version_number
                                String versionNumber = data.optString("version_number");
                                // release_link
                                String releaseLink = data.optString("release_link");
                                // prompt_title
                                String promptTitle = data.optString("prompt_title");
                                // prompt_content
                                String promptContent = data.optString("prompt_content");
                                // prompt_cancel_button_text
                                String promptCancelText = data.optString("prompt_cancel_button_text");
                                // prompt_confirm_button_text
                                String promptConfirmText = data.optString("prompt_confirm_button_text");
                                // prompt_interval
                                String promptInterval = data.optString("prompt_interval");

                                // optBoolean and optString give false and an empty string for
                                // missing keys, so a partial response still fills every field.
                                info.hasUpdate = newRelease;
                                info.forceUpgrade = forceUpgrade;
                                info.versionNumber = versionNumber;
                                info.releaseLink = releaseLink;
                                info.promptTitle = promptTitle;
                                info.promptContent = promptContent;
                                info.promptCancelButtonText = promptCancelText;
                                info.promptConfirmButtonText = promptConfirmText;
                                info.promptInterval = promptInterval;
                            }
                        }
                    } catch (Throwable t) {
                    }
                    // When no update is found, the callback is not called at all, whether the
                    // server said so or the check failed.
                    if (info.hasUpdate) {
                        // 找到新版本,通知调用者
                        if (showDialog) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The dialog is built inside the posted task because it needs
                                    // the main thread. The same callback gets its confirm, cancel
                                    // and download calls.
                                    UpdateDialog dialog = new UpdateDialog(context, info);
                                    dialog.setListener(callback);
                                    dialog.show();
                                }
                            });
                        } else {
                            // 需要调用者自己处理
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.onUpdateFound(info);
                                    }
                                }
                            });
                        }
                    }
                }
            };
            // Each check starts its own thread, so repeated calls run overlapping requests.
            new Thread(checkUpdateTask).start();
        }
    }

}
