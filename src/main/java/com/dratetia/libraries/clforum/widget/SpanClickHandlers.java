/*
 * Holds static click handlers for spans in forum texts. The private constructor keeps the holder
 * class itself from being created.
 */
package com.dratetia.libraries.clforum.widget;

import android.view.View;

import com.dratetia.libraries.clui.text.span.UserSpan;
import com.dratetia.support.courier.AppCourierClient;
import com.dratetia.support.courier.Courier;

/**
 * Click handlers of the spans in the forum's texts.
 */
public final class SpanClickHandlers {

    private SpanClickHandlers() {
    }

    /** A tapped user name opens that user's page in the app. */
    public static class UserSpanClickHandler implements UserSpan.OnUserClickListener {
        @Override
        public void onClick(View view, String uid) {
            AppCourierClient client = Courier.getInstance().createClient(AppCourierClient.class);
            // A missing client, or a null or empty uid, makes the click do nothing. The
            // person-center page opens only for a non-empty uid.
            if (client != null && uid != null && !uid.isEmpty()) {
                client.enterPersonCenter(view.getContext(), uid);
            }
        }
    }
}
