/*
 * Declares the calls other modules make into the "clfeedback" server. enterFeedbackActivity takes
 * only a context; enterFillFeedbackActivity also passes a string, a target name and a map of post
 * data.
 */
package com.dratetia.support.courier;

import android.content.Context;

import com.dratetia.support.courier.annotation.CourierInject;

import java.util.HashMap;

/**
 * The module contract for "clfeedback"; its calls reach the server registered under that nickname.
 */
@CourierInject("clfeedback")
public interface ClfeedbackCourierClient {

    void enterFeedbackActivity(Context context);

    void enterFillFeedbackActivity(Context context, String imgStr, String targetName, HashMap<String, String> postData);
}
