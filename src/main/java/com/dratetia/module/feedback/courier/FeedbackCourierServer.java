/*
 * Exposes the feedback module to the host app through Courier under the name "clfeedback".
 * onApplication asks a host-side AppCourierClient for the build environment and reads the Courier
 * app config, then writes two static fields in FeedbackGlobals, which this class only ever writes
 * here. The screen and URI methods hand straight off to FeedbackActivity, FillFeedbackActivity and
 * FeedbackUriHandler, and the lifecycle hooks do nothing.
 */
package com.dratetia.module.feedback.courier;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.dratetia.module.feedback.FeedbackActivity;
import com.dratetia.module.feedback.FeedbackGlobals;
import com.dratetia.module.feedback.FeedbackUriHandler;
import com.dratetia.module.feedback.FillFeedbackActivity;
import com.dratetia.support.courier.AppCourierClient;
import com.dratetia.support.courier.Courier;
import com.dratetia.support.courier.annotation.CourierExported;
import com.dratetia.support.common.utils.DebugLog;

import java.util.HashMap;

@CourierExported("clfeedback")
public class FeedbackCourierServer {

    public FeedbackCourierServer() {

    }

    public void onApplication(String nickName) {
       // Courier passes the module's nickname here, not an image path; cameraImagePath stays unset.
       AppCourierClient appCourierClient = Courier.getInstance().createClient(AppCourierClient.class);
       // Without the host client, requestCode and resultCode are never set.
       if (appCourierClient == null) {
           DebugLog.e("cannot get proxy of main project, init module Feedback failed!");
           return;
       }

        // 2: test, 1: pre-publish, 0: publish
        if (appCourierClient.isTestEvn()) {
            FeedbackGlobals.requestCode = 2;

        } else if (appCourierClient.isPrePublishEvn()) {
            FeedbackGlobals.requestCode = 1;

        } else {
            FeedbackGlobals.requestCode = 0;

        }

        // A non-empty app name wins over the package name. Each of six known names maps to 1
        // through 6, and any other name falls to 1, so a configured name that matches no case
        // gives resultCode 1.
        String channel = Courier.getInstance().getAppConfig().getAppName();
        if (!TextUtils.isEmpty(channel)) {
            switch (channel) {
                case "QueryViolations":
                    FeedbackGlobals.resultCode = 1;
                    break;
                case "Dratetia":
                    FeedbackGlobals.resultCode = 2;
                    break;
                case "DrivingTest":
                    FeedbackGlobals.resultCode = 3;
                    break;
                case "SuperCoach":
                    FeedbackGlobals.resultCode = 4;
                    break;
                case "DrateTiaHeadLine":
                    FeedbackGlobals.resultCode = 5;
                    break;
                case "drivingExam":
                    FeedbackGlobals.resultCode = 6;
                    break;
                default:
                    FeedbackGlobals.resultCode = 1;
                    break;
            }
        } else {
            // fall back to the package name when no app name is configured
            switch (Courier.getInstance().getAppConfig().getPackageName()) {
                case "cn.branonex.wzsearch":
                     FeedbackGlobals.resultCode = 1;
                    break;
                case "cn.branonex.dratetia":
                    FeedbackGlobals.resultCode = 2;
                    break;
                case "cn.branonex.drivingtest":
                     FeedbackGlobals.resultCode = 3;
                    break;
                case "com.fzcx.supercoach.assistant":
                    FeedbackGlobals.resultCode = 4;
                    break;
                case "cn.branonex.news":
                    FeedbackGlobals.resultCode = 5;
                    break;
                case "cn.branonex.drivingexam":
                    FeedbackGlobals.resultCode = 6;
                    break;
                // Unknown packages get 1, the same default as unknown app names, so once either
                // switch finishes, resultCode is between 1 and 6.
                default:
                    FeedbackGlobals.resultCode = 1;
                    break;
            }
        }


    }

    /**
     * These are lifecycle hooks the Courier host can call; both are empty, so app start and exit
     * need no work from this module.
     */
    public void onAppStart() {

    }

    public void onAppExit() {

    }

    public boolean handleScheme(Context context, Uri schemeUri) {

        // Delegates the whole decision, returning FeedbackUriHandler's boolean unchanged.
        return FeedbackUriHandler.handleFeedbackUri(context, schemeUri);
    }

    public void enterFeedbackActivity(Context context) {
        FeedbackActivity.start(context);
    }

    /**
     * imgStr, targetName and postData pass to FillFeedbackActivity.start as given; this class does
     * not check them.
     */
    public void enterFillFeedbackActivity(Context context, String imgStr, String targetName, HashMap<String, String> postData) {
        FillFeedbackActivity.start(context, imgStr, targetName, postData);
    }
}
