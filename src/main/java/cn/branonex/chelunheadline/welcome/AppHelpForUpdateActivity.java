/*
 * Guide shown with five HelpPageWithStatusBarFragment pages; paging, indicator and exit work as in
 * AppHelpActivity. Dragging from the second-last page toward the last calls finishWelcome() once.
 * With extra_from 0, that call stores the version code and opens MainActivity without extra intent
 * flags, then finishes with a fade.
 */
package cn.branonex.chelunheadline.welcome;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.branonex.chelunheadline.MainActivity;
import cn.branonex.chelunheadline.R;
import cn.branonex.chelunheadline.base.BaseActivity;
import cn.branonex.chelunheadline.utils.prefs.CommonStatusPrefs;

import com.dratetia.support.utils.display.DensityUtils;
import com.dratetia.support.common.utils.ScreenUtils;
import com.viewpagerindicator.IconPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class AppHelpForUpdateActivity extends BaseActivity {
    /**
     * From the "extra_from" extra; 0 means MainActivity is opened on exit, and other values just
     * close this screen.
     */
    int from = 0;
    /**
     * Five pages here, so the exit check fires at position 3 and the last page, index 4, has no
     * icon.
     */
    int pageCount = 5;
    private List<WelcomePageListener> pages = new ArrayList<>(1);
    private ViewPager viewPager;
    private com.viewpagerindicator.IntervalIconPageIndicator indicator;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_app_help;
    }

    @Override
    protected void initViews() {
        from = getIntent().getIntExtra("extra_from", 0);
        viewPager = (ViewPager) findViewById(R.id.help_pager);
        indicator = (com.viewpagerindicator.IntervalIconPageIndicator) findViewById(R.id.help_indicator);
        indicator.setInterval(DensityUtils.dpToPx(2.0F));
        // Limit 4 with five pages keeps the current page and all four others alive.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(new UpdateHelpPagerAdapter(getSupportFragmentManager()));
        viewPager.setPageMargin(0);
        indicator.setViewPager(viewPager);
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Makes finishWelcome() run once even though the scroll callback repeats during the
            // drag.
            boolean triggered = false;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Dragging past the last guide page leaves the guide once.
                if (position == pageCount - 2 && positionOffsetPixels > 10) {
                    if (triggered) {
                        return;
                    }
                    triggered = true;
                    finishWelcome();
                }

                // Forwards only when a page after the current one is also in the list.
                if (pages.size() > position + 1) {
                    pages.get(position).onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Skips positions with no registered page, avoiding an out-of-range get().
                if (pages.size() >= position + 1) {
                    pages.get(position).onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onClick(View view) {

    }

    public void finishWelcome() {
        if (from == 0) {
            // Stores the current version code before MainActivity is started.
            CommonStatusPrefs.putWelcomeAppCode(this, ScreenUtils.getAppVersionCode(this));

            startActivity(new Intent(this, MainActivity.class));
        }

        // Called before finish(): the old screen fades out and the next one has no entry
        // animation.
        overridePendingTransition(R.anim.activity_nothing, R.anim.activity_fade_out);
        finish();
    }

    @Override
    public void finish() {
        super.finish();

        // Cleared after super.finish(), so any callbacks that still arrive find the list empty.
        pages.clear();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public class UpdateHelpPagerAdapter extends FragmentPagerAdapter implements IconPagerAdapter {
        public UpdateHelpPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            return HelpPageWithStatusBarFragment.newInstance(i);
        }

        @Override
        public int getIconResId(int i) {
            // The exit page gets 0 and shows no indicator icon.
            return i == pageCount - 1 ? 0 : R.drawable.selector_welcome_indicator;
        }

        @Override
        public int getCount() {
            return pageCount;
        }
    }
}
