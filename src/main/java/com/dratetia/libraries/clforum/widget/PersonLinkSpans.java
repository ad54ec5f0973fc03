/*
 * Supplies a click listener for user spans that passes the clicked uid and the view's context to
 * enterPersonCenter.
 */
package com.dratetia.libraries.clforum.widget;

import android.view.View;

import com.dratetia.libraries.clui.text.span.UserSpan;
import com.dratetia.support.courier.AppCourierClient;
import com.dratetia.support.courier.Courier;

public class PersonLinkSpans {

    public static class PersonClickListener implements UserSpan.OnUserClickListener {
        /**
         * Created once per listener instance; clicks do nothing when this is null.
         */
        AppCourierClient courierClient = Courier.getInstance().createClient(AppCourierClient.class);

        @Override
        public void onClick(View view, String uid) {
            if (courierClient != null) {
                courierClient.enterPersonCenter(view.getContext(), uid);
            }
        }
    }
}
