/*
 * A LinearLayout that inflates a user info row into itself and exposes its name text and badge
 * icons as public fields, so callers set their content directly. Both constructors run initViews,
 * which looks up each child by id once and also records one drawable's intrinsic height.
 */
package com.dratetia.libraries.clforum.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratetia.libraries.clforum.R;
import com.dratetia.support.courier.AppCourierClient;
import com.dratetia.support.courier.Courier;

public class TopicListUserView extends LinearLayout {

    public TextView unameView;
    public ImageView managerIcon;
    public ImageView bazhuIcon;
    public ImageView subHuizIcon;
    public ImageView cheIcon;

    public View inflatedView;
    private LinearLayout honorLayout;

    private int womanIconHeight;

    AppCourierClient courierClient = Courier.getInstance().createClient(AppCourierClient.class);

    public TopicListUserView(Context context) {
        super(context);
        initViews(context);
    }

    public TopicListUserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        // With a non-null root, inflate attaches the layout's views as children of this view and
        // returns the root, so inflatedView refers to this view itself.
        inflatedView = LayoutInflater.from(context).inflate(R.layout.clforum_include_topic_person_info_layout, this);
        // Read once at construction and kept in a private field that no other code here uses.
        womanIconHeight = getResources().getDrawable(R.drawable.clforum_woman).getIntrinsicHeight();
        // Each id must exist in the inflated layout with the cast type. A wrong type throws
        // ClassCastException, and a missing id leaves that field null.
        unameView = (TextView) findViewById(R.id.uname);
        managerIcon = (ImageView) findViewById(R.id.manager_icon);
        bazhuIcon = (ImageView) findViewById(R.id.bazhu_icon);
        cheIcon = (ImageView) findViewById(R.id.che_icon);
        honorLayout = (LinearLayout) findViewById(R.id.honor_layout);
        subHuizIcon = (ImageView) findViewById(R.id.sub_huiz_icon);
    }
}
