package cn.branonex.baojia;

import static cn.branonex.baojia.CarFinderTest.openLink;
import static cn.branonex.baojia.CarFinderTest.row;
import static cn.branonex.baojia.CarFinderTest.show;
import static cn.branonex.baojia.CarFinderTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.branonex.baojia.ui.BaojiaContainerActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/**
 * The series' reviews: the summary, the owners' and the media reviews, posting a review.
 */
@RunWith(RobolectricTestRunner.class)
public class PraiseTest {

    @BeforeClass
    public static void startStandIn() {
        StandInServer.start();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void summaryShowsTheRatingGridAndTheLatestReviews() throws Exception {
        Activity page = show(BaojiaContainerActivity.class, openLink("clheadline://baojia/praise/main?serialID=402"));
        waitFor(() -> page.findViewById(R.id.bj_car_praise_main_view).getVisibility() == View.VISIBLE);
        RecyclerView grid = (RecyclerView) page.findViewById(R.id.bj_car_praise_main_owner_category_layout);
        assertEquals(9, grid.getAdapter().getItemCount());
        assertEquals("全部(58)", ((TextView) row(grid, 0).findViewById(R.id.bj_row_car_praise_category_title)).getText().toString());
        assertEquals("真实车主口碑(22条)", text(page, R.id.bj_car_praise_main_owner_head_title_name));
        assertEquals("好评 44", text(page, R.id.bj_car_praise_main_owner_head_goodcount));
        assertEquals("车友小李", text(page, R.id.bj_row_car_praise_owner_nick));
        assertEquals("来自汽车媒体车主口碑(3条)", text(page, R.id.bj_car_praise_main_three_party_head_title_name));
        assertEquals("北京车主", text(page, R.id.bj_row_car_praise_three_party_nick));

        row(grid, 1).performClick();
        Intent owners = shadowOf(page).getNextStartedActivity();
        assertEquals("402", owners.getStringExtra("seriesId"));
        assertEquals("1", owners.getStringExtra("rate"));
    }
}
