package cn.branonex.baojia;

import static cn.branonex.baojia.CarFinderTest.openLink;
import static cn.branonex.baojia.CarFinderTest.row;
import static cn.branonex.baojia.CarFinderTest.show;
import static cn.branonex.baojia.CarFinderTest.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.branonex.baojia.ui.BaojiaContainerActivity;
import cn.branonex.baojia.widget.carconfig.ComparisonScrollView;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/**
 * Compare: the configuration table, the compare list and the vote picker, as the app reaches them.
 */
@RunWith(RobolectricTestRunner.class)
public class CarCompareTest {

    @BeforeClass
    public static void startStandIn() {
        StandInServer.start();
    }

    /** The texts of a table row's columns (the title, then each car's value). */
    static List<String> cells(RecyclerView table, int position) {
        View row = row(table, position);
        List<String> texts = new ArrayList<>();
        texts.add(((TextView) row.findViewById(R.id.m_ct_maintable_left_title)).getText().toString());
        ViewGroup columns = (ViewGroup) ((ViewGroup) row.findViewById(R.id.m_ct_maintable_scrollView)).getChildAt(0);
        for (int i = 0; i < columns.getChildCount(); i++) {
            View cell = columns.getChildAt(i);
            texts.add(((TextView) (cell instanceof TextView ? cell : cell.findViewById(R.id.m_ct_compare_config_detail))).getText().toString());
        }
        return texts;
    }

    /** The car names over the table's columns. */
    static List<String> heads(Activity page) {
        ViewGroup columns = (ViewGroup) ((ComparisonScrollView) page.findViewById(R.id.bj_carinfo_compare_top_scrollView)).getChildAt(0);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < columns.getChildCount(); i++) {
            TextView name = (TextView) columns.getChildAt(i).findViewById(R.id.m_ct_carname_textview);
            names.add(name == null ? ((TextView) columns.getChildAt(i)).getText().toString() : name.getText().toString());
        }
        return names;
    }

    @Test
    public void seriesParametersShowTheSeriesCarsSideBySide() throws Exception {
        Activity page = show(BaojiaContainerActivity.class, openLink("clheadline://clchexingku/parameter/series/101"));
        final RecyclerView table = (RecyclerView) page.findViewById(R.id.bj_carinfo_compare_main_listview);
        waitFor(() -> table.getAdapter() != null && table.getAdapter().getItemCount() > 0);
        assertEquals("[2017款 奥迪A4L 舒适型, 2017款 奥迪A4L 豪华型, + 添加车型]", heads(page).toString());
        assertEquals("[厂商指导价, 29.98万, 45.98万]", cells(table, 0).toString());
        assertEquals("[排量, 1.5T, 1.5T]", cells(table, 3).toString());
        assertEquals(10, table.getAdapter().getItemCount());
    }
}
