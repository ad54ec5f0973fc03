/*
 * Shows a two-tab pager: the left page is ShareOrderListFragment and the right page is a forum
 * fragment obtained through a Courier client. Custom tab views and the ViewPager stay in sync in
 * both directions. Tab clicks set the pager's current item, and page changes restyle the tabs
 * through updateTabStyle. When the client returns no forum fragment, the pager has one page and
 * the right tab is hidden. A post button asks the client to open a forum topic.
 */
package com.dratetia.libraries.clwelfare.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dratetia.libraries.clwelfare.R;
import cn.branonex.stats.StatsAgent;
import com.dratetia.libraries.clwelfare.ui.fragment.ShareOrderListFragment;
import com.dratetia.libraries.clwelfare.utils.forum.ForumStats;
import com.dratetia.support.courier.AppCourierClient;
import com.dratetia.support.courier.Courier;

public class ShareOrderDetailActivity extends BaseActivity {

    private View tabLeftView;
    private View tabRightView;
    private TextView titleLeft;
    private TextView titleRight;
    private TextView badgeLeft;
    private TextView badgeRight;
    private View tabLeftIndicator;
    private View tabRightIndicator;
    private ViewPager viewPager;
    private Button postButton;

    private Fragment forumFragment;
    private AppCourierClient courierClient;

    {
        // Instance initializer, so the client exists before any lifecycle method runs. initTabs
        // and onClick both treat a null client as "no forum available".
        courierClient = Courier.getInstance().createClient(AppCourierClient.class);
    }


    public static void start(Context context) {
        Intent intent = new Intent(context, ShareOrderDetailActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.clwelfare_activity_shareorder_detail;
    }

    @Override
    protected void initViews() {
        getSupportActionBar().setTitle("晒单头条");
        initToolbar();
        initTabs();
    }

    private void initTabs() {
        tabLeftView = findViewById(R.id.clwelfare_shareorder_detail_button_left);
        tabRightView = findViewById(R.id.clwelfare_shareorder_detail_button_right);
        titleLeft = (TextView) findViewById(R.id.clwelfare_shareorder_detail_button_left_name);
        titleRight = (TextView) findViewById(R.id.clwelfare_shareorder_detail_button_right_name);
        badgeLeft = (TextView) findViewById(R.id.clwelfare_shareorder_detail_button_left_badge);
        badgeRight = (TextView) findViewById(R.id.clwelfare_shareorder_detail_button_right_badge);
        tabLeftIndicator = findViewById(R.id.clwelfare_shareorder_detail_button_left_selectview);
        tabRightIndicator = findViewById(R.id.clwelfare_shareorder_detail_button_right_selectview);

        viewPager = (ViewPager) findViewById(R.id.clwelfare_shareorder_detail_container);
        postButton = (Button) findViewById(R.id.clwelfare_shareorder_detail_button_post);

        // Starts at two pages. When courierClient is null the count stays 2 and the adapter
        // creates a blank Fragment for the second page.
        int count = 2;
        if (courierClient != null) {
            forumFragment = courierClient.getForumFragment();
            if (forumFragment == null) {//没有论坛页，只有一个tab，精选晒单
                count = 1;
                tabRightView.setVisibility(View.GONE);
            } else {
                tabRightView.setVisibility(View.VISIBLE);
            }
        }
        tabLeftView.setOnClickListener(this);
        tabRightView.setOnClickListener(this);
        postButton.setOnClickListener(this);
        // The count chosen above is fixed in the adapter, so the number of pages cannot change
        // later without a new adapter.
        viewPager.setAdapter(new OrderPagerAdapter(getSupportFragmentManager(), count));
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Pager positions are 0-based and updateTabStyle expects 1 for the left tab and 2
                // for the right, so page 0 maps to style 1.
                updateTabStyle(position + 1);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        viewPager.setCurrentItem(0);
    }

    /**
     * Cases 1 and 2 each color one tab blue and reset the other. Any other value changes nothing.
     */
    private void updateTabStyle(int position) {
        switch (position) {
            case 1:
                titleLeft.setTextColor(getResources().getColor(R.color.clwelfare_blue));
                tabLeftIndicator.setBackgroundColor(getResources().getColor(R.color.clwelfare_blue));
                titleRight.setTextColor(getResources().getColor(R.color.clwelfare_front_black));
                tabRightIndicator.setBackgroundColor(Color.TRANSPARENT);

                break;
            case 2:
                titleRight.setTextColor(getResources().getColor(R.color.clwelfare_blue));
                tabRightIndicator.setBackgroundColor(getResources().getColor(R.color.clwelfare_blue));
                titleLeft.setTextColor(getResources().getColor(R.color.clwelfare_front_black));
                tabLeftIndicator.setBackgroundColor(Color.TRANSPARENT);
                // Selecting the right tab records a forum stat and hides the right badge each time
                // it becomes the selected page.
                ForumStats.record(ForumStats.source());
                updateBadge(0);
                break;
        }
    }

    /**
     * Only the right badge is toggled. Counts of 0 or less hide it, and any positive count shows
     * it without writing the number into the view.
     */
    public void updateBadge(int count) {
        if (count <= 0) {
            badgeRight.setVisibility(View.INVISIBLE);
        } else {
            badgeRight.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == tabLeftView) {
            viewPager.setCurrentItem(0);
            StatsAgent.onEvent(view.getContext(), "592_cpcysd", "晒单列表--精选点击");
        } else if (view == tabRightView) {
            viewPager.setCurrentItem(1);
            StatsAgent.onEvent(view.getContext(), "592_cpcysd", "晒单列表--车友晒单点击");
        } else if (view == postButton) {
            if (courierClient != null) {
                // The "8632" string and the values 1, 1 are passed unchanged to the courier
                // client; "8632" is the same value the adapter writes under "fid". No stat call
                // depends on the client, so the post-click event is logged even when the client is
                // null.
                courierClient.sendForumTopic(view.getContext(), "8632", "福利晒单", 1, 1);
            }
            StatsAgent.onEvent(view.getContext(), "592_cpcysd", "晒单按钮点击");
        }
    }

    /**
     * Inner class so getItem can read and replace the activity's forumFragment field.
     */
    public class OrderPagerAdapter extends FragmentPagerAdapter {

        int pageCount;

        public OrderPagerAdapter(FragmentManager fm, int count) {
            super(fm);
            this.pageCount = count;
        }

        // returns the page fragment for the given position
        @Override
        public Fragment getItem(int position) {

            if (position == 0) {
                return ShareOrderListFragment.newInstance();
            } else {
                // The same forum fragment instance is returned each time, and its arguments are
                // reset with "fid" and "enterFrom" on every call for position 1.
                if (forumFragment != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("fid", "8632");
                    bundle.putInt("enterFrom", 1);
                    forumFragment.setArguments(bundle);
                }
                if (forumFragment == null) {
                    // Placeholder used when no forum fragment exists. It is kept in the field, so
                    // later calls return the same empty fragment.
                    forumFragment = new Fragment();
                }
                return forumFragment;
            }
        }

        @Override
        public int getCount() {
            // 1 or 2, as set in initTabs. With 1, position 1 is never requested.
            return pageCount;
        }
    }
}
