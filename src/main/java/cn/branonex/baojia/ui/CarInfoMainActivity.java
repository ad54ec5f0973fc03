/*
 * Builds a series page with a toolbar above a five-tab pager. The toolbar's compare item shows the
 * stored compare count and opens the compare list. Every tab fragment is built from the same
 * launch intent extras. The activity listens on the default EventBus from onCreate to onDestroy.
 * Picture events either animate a badge from the pressed button to the compare item and then
 * refresh the count, or switch the pager to a given tab. The count is also refreshed on every
 * onResume, so changes made on other screens show on return.
 */
package cn.branonex.baojia.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import cn.branonex.baojia.BaseActivity;
import cn.branonex.baojia.R;
import cn.branonex.baojia.db.CarCompareStore;
import cn.branonex.baojia.event.CarPictureEvent;
import cn.branonex.baojia.model.CarFilter;
import cn.branonex.baojia.ui.compare.CarCompareFragment;
import cn.branonex.baojia.ui.compare.CarDepreciateFragment;
import cn.branonex.baojia.ui.compare.CarInfoDefaultFragment;
import cn.branonex.baojia.ui.compare.CarInfoIntroduceFragment;
import cn.branonex.baojia.ui.compare.CarPictureFragment;
import cn.branonex.baojia.ui.compare.CarPraiseFragment;
import cn.branonex.baojia.widget.menu.CompareMenuHelper;
import cn.branonex.baojia.widget.menu.MenuItemHelper;

import com.dratetia.libraries.clui.toolbar.ClToolbar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The series page, as the module's lists and links start it (series name and id, the list
 * position and source, and where it was chosen from): a pager of the series' tabs under a toolbar
 * with the compare list and its count. A car type added to compare on the overview flies to that
 * count (event 14100); the overview's cover opens the pictures tab (event 14200, the tab's index).
 * The pager tells each tab when it is shown (the lazy tabs load then).
 */
public class CarInfoMainActivity extends BaseActivity {

    /**
     * Tab titles in pager order. The cases in createTab must stay aligned with these indexes, and
     * the array's length sets both the page count and the offscreen limit.
     */
    static final String[] TABS = {"综述", "参数", "口碑", "图片", "降价"};

    /**
     * Kept so a picture event can switch tabs.
     */
    private ViewPager pager;
    /**
     * Kept so onResume and flyToCompare can update its badge and find its view.
     */
    private MenuItem compareMenuItem;
    /**
     * The badge that flies; it stays invisible except while the animation runs.
     */
    private View compareBadge;
    /**
     * Read for the compare count on each resume and at the end of each fly animation.
     */
    private CarCompareStore compareStore;

    public static void start(Context context, String seriesName, String serialId, String pos, String refer, CarFilter filter) {
        Intent intent = new Intent(context, CarInfoMainActivity.class);
        intent.putExtra("seriesName", seriesName);
        intent.putExtra("serialId", serialId);
        intent.putExtra("pos", pos);
        intent.putExtra("refer", refer);
        // The filter is read back with getSerializableExtra and cast in createTab; only the
        // overview tab uses it.
        intent.putExtra("filter", filter);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bj_activity_carinfo_main);
        setTitle(getIntent().getStringExtra("seriesName"));
        compareStore = new CarCompareStore(this);
        compareBadge = findViewById(R.id.bj_car_compare_anim_badge);
        ClToolbar toolbar = (ClToolbar) findViewById(R.id.bj_abs_toolbar);
        compareMenuItem = CompareMenuHelper.addMenuItem(toolbar.getMenu(), this, 0, 1, 1, "对比");
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Only item id 1 opens the compare list; other toolbar items fall through.
                if (item.getItemId() == 1) {
                    BaojiaContainerActivity.startCompare(CarInfoMainActivity.this);
                }
                // Returning false reports the click as not consumed, for every item including
                // compare.
                return false;
            }
        });

        pager = (ViewPager) findViewById(R.id.bj_carinfo_pager);
        // The limit equals the tab count, so once created, all five fragments stay alive while
        // switching tabs instead of being torn down when far away.
        pager.setOffscreenPageLimit(TABS.length);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // FragmentPagerAdapter calls this only when the fragment manager holds no fragment
                // for the position yet, so each tab is built once per fragment manager.
                return createTab(position, getIntent());
            }

            @Override
            public int getCount() {
                return TABS.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TABS[position];
            }
        });
        ((TabLayout) findViewById(R.id.bj_carinfo_tabs)).setupWithViewPager(pager);
        // Registered last, after the pager and compareMenuItem exist, since onEvent uses both.
        EventBus.getDefault().register(this);
    }

    /** The fragment of a tab; the filler page for a tab the page does not have. */
    private static Fragment createTab(int position, Intent args) {
        // Every tab reads the same two extras; positions 0 to 4 match the order of TABS.
        String serialId = args.getStringExtra("serialId");
        String seriesName = args.getStringExtra("seriesName");
        switch (position) {
            case 0:
                // Only the overview tab receives the list position, the source and the filter.
                return CarInfoIntroduceFragment.newInstance(serialId, seriesName, args.getStringExtra("pos"), args.getStringExtra("refer"),
                        (CarFilter) args.getSerializableExtra("filter"));
            case 1:
                return CarCompareFragment.newInstanceBySeries(serialId, "");
            case 2:
                return CarPraiseFragment.newInstance(serialId, seriesName);
            case 3:
                return CarPictureFragment.newInstance(0, serialId, seriesName, null, null);
            case 4:
                return CarDepreciateFragment.newInstance(serialId);
            default:
                return CarInfoDefaultFragment.newInstance();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing on each resume makes additions or removals made on the compare screen show
        // here.
        CompareMenuHelper.updateBadge(compareMenuItem, compareStore.getCompareCount());
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so no event reaches a destroyed page.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onEvent(CarPictureEvent event) {
        // Events with any other id are ignored.
        if (event.eventId == 14100) {
            flyToCompare(event.location, event.width, event.height);
        } else if (event.eventId == 14200) {
            // The event's value must hold a tab index as decimal text, e.g. "3" for the pictures
            // tab.
            pager.setCurrentItem(Integer.parseInt(event.value));
        }
    }

    /**
     * Moves the badge from the pressed button's centre to the compare menu item, then shows the
     * new count; without the menu item's view the count is shown at once.
     */
    private void flyToCompare(int[] location, int width, int height) {
        // When no view is found for the menu item, there is nothing to fly to.
        View target = MenuItemHelper.getItemView(compareMenuItem);
        if (target == null) {
            CompareMenuHelper.updateBadge(compareMenuItem, compareStore.getCompareCount());
            return;
        }
        int[] targetLocation = new int[2];
        target.getLocationInWindow(targetLocation);
        AnimatorSet set = new AnimatorSet();
        // Start x is the button's horizontal centre and start y is half its height above its top.
        // For example, a button at (100, 600) sized 80×40 starts the badge at (140, 580), and it
        // ends at the item's window position. Integer division drops odd halves.
        set.playTogether(ObjectAnimator.ofFloat(compareBadge, "translationX", location[0] + width / 2, targetLocation[0]),
                ObjectAnimator.ofFloat(compareBadge, "translationY", location[1] - height / 2, targetLocation[1]));
        set.setDuration(500L);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The badge is shown only while it moves.
                compareBadge.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                compareBadge.setVisibility(View.INVISIBLE);
                // The count is updated when the badge arrives rather than when the car was added.
                CompareMenuHelper.updateBadge(compareMenuItem, compareStore.getCompareCount());
            }
        });
        set.start();
    }
}
