/*
 * Robolectric tests of MultiTypeAdapter: item classes are registered with ItemBinders, holders
 * fill their fields from @ViewId annotations, and a ListItemType row is bound by a ListBinder that
 * hosts a LoadMoreView. The first test lays out a title, two cars and the footer, then walks the
 * footer through loading, retry and hidden states, counting load-more calls. The second checks
 * that rows appended to LoadMoreAdapter and HeaderFooterAdapter go in before their footer, and the
 * third checks type lookup errors and the fallback of an unregistered class to a registered type.
 */
package com.dratetia.libraries.clui.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dratetia.libraries.clforum.widget.list.HeaderFooterAdapter;
import com.dratetia.libraries.clforum.widget.list.LoadMoreAdapter;
import com.dratetia.libraries.clui.R;
import com.dratetia.libraries.clui.StatusBarActivity;
import com.dratetia.libraries.clui.adapter.widget.LoadMoreView;
import com.dratetia.libraries.clui.adapter.widget.holder.AnnotatedViewHolder;
import com.dratetia.libraries.clui.annotation.ViewId;
import com.dratetia.libraries.clui.multitype.ItemTypeNotFoundException;
import com.dratetia.libraries.clui.multitype.list.binder.ListBinder;
import com.dratetia.libraries.clui.multitype.list.item.ListItemType;

import java.time.Duration;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * A plain Application runs in place of the one in the manifest.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MultiTypeListTest {

    static class Title {
        final String text;
        Title(String text) { this.text = text; }
    }

    static class Car {
        final String name;
        final String price;
        Car(String name, String price) { this.name = name; this.price = price; }
    }

    static class TitleHolder extends AnnotatedViewHolder {
        /**
         * bind writes through these fields, so they must already hold the item view's text1 when
         * bind runs.
         */
        @ViewId(resId = android.R.id.text1)
        TextView titleView;
        TitleHolder(View itemView) { super(itemView); }
    }

    static class CarHolder extends AnnotatedViewHolder {
        @ViewId(resId = android.R.id.text1)
        TextView nameView;
        @ViewId(resId = android.R.id.text2)
        TextView priceView;
        CarHolder(View itemView) { super(itemView); }
    }

    static class TitleBinder extends ItemBinder<Title, TitleHolder> {
        protected TitleHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
            // The framework's one-line layout gives the text1 view the title holder reads.
            return new TitleHolder(inflater.inflate(android.R.layout.simple_list_item_1, parent, false));
        }
        protected void bind(TitleHolder holder, Title item) { holder.titleView.setText(item.text); }
    }

    static class CarBinder extends ItemBinder<Car, CarHolder> {
        protected CarHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
            // The framework's two-line layout gives text1 for the name and text2 for the price.
            return new CarHolder(inflater.inflate(android.R.layout.simple_list_item_2, parent, false));
        }
        protected void bind(CarHolder holder, Car item) {
            holder.nameView.setText(item.name);
            holder.priceView.setText(item.price);
        }
    }

    /** Items followed by one load-more footer row, as the app's footer adapters do. */
    static class ListAdapter extends MultiTypeAdapter {
        final ItemList items = new ItemList();
        public Object getItem(int position) {
            // The last position always yields a new ListItemType, so with three items the count is
            // four and position 3 is the footer.
            return position == getItemCount() - 1 ? new ListItemType() : items.get(position);
        }
        public int getItemCount() { return items.size() + 1; }
    }

    /**
     * Counts onLoadMore calls; JUnit makes a new instance per test, so each test starts at zero.
     */
    private int loadMoreCalls;

    @Test
    public void showsTwoItemTypesAndTheLoadMoreFooterStates() {
        ActivityController<StatusBarActivity> controller = Robolectric.buildActivity(StatusBarActivity.class);
        StatusBarActivity activity = controller.get();
        // The theme is set between get() and setup(), before the activity is created and inflates
        // its views.
        activity.setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light);
        controller.setup();

        RecyclerView recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        ListAdapter adapter = new ListAdapter();
        adapter.register(Title.class, new TitleBinder());
        adapter.register(Car.class, new CarBinder());
        ListBinder footerBinder = new ListBinder();
        // The footer binder is registered and given its LoadMoreView before the adapter is set, so
        // the footer row can host it when first bound.
        adapter.register(ListItemType.class, footerBinder);
        LoadMoreView loadMoreView = new LoadMoreView(activity, android.R.color.white, recyclerView);
        loadMoreView.setOnMoreListener(new LoadMoreView.OnMoreListener() {
            public void onLoadMore() { loadMoreCalls++; }
        });
        footerBinder.setLoadMoreView(loadMoreView);
        adapter.items.add(new Title("SUV"));
        adapter.items.add(new Car("Model A", "12.5万"));
        adapter.items.add(new Car("Model B", "20.8万"));
        recyclerView.setAdapter(adapter);
        activity.setContentView(recyclerView);
        // Runs the pending layout so the four rows are bound as children.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(4, recyclerView.getChildCount());
        TextView title = recyclerView.getChildAt(0).findViewById(android.R.id.text1);
        assertEquals("SUV", title.getText().toString());
        View carRow = recyclerView.getChildAt(2);
        assertEquals("Model B", ((TextView) carRow.findViewById(android.R.id.text1)).getText().toString());
        assertEquals("20.8万", ((TextView) carRow.findViewById(android.R.id.text2)).getText().toString());
        // The LoadMoreView sits directly inside the fourth row, the footer.
        assertSame(recyclerView.getChildAt(3), loadMoreView.getParent());

        TextView footerText = loadMoreView.findViewById(R.id.clui_moreTextView);
        View progress = loadMoreView.findViewById(R.id.clui_moreProgress);

        // scrolling settles at the bottom: the footer starts loading by itself
        recyclerView.smoothScrollBy(0, 50);
        // Two seconds of looper time let the smooth scroll finish and settle at the bottom, which
        // asks for more exactly once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, loadMoreCalls);
        assertEquals("正在加载更多", footerText.getText().toString());
        assertEquals(View.VISIBLE, progress.getVisibility());

        // a failed page: tap to retry
        loadMoreView.setFooterText("点击重新加载", true);
        assertEquals("点击重新加载", footerText.getText().toString());
        assertEquals(View.GONE, progress.getVisibility());
        ((View) footerText.getParent()).performClick();
        assertEquals(2, loadMoreCalls);
        assertEquals(View.VISIBLE, progress.getVisibility());

        // no more pages: the footer hides
        loadMoreView.removeFooter();
        // After removeFooter the footer's content is gone, not just emptied.
        assertEquals(View.GONE, ((View) footerText.getParent()).getVisibility());
    }

    @Test
    public void rowsAppendedWhileTheFooterShowsGoRightBeforeIt() {
        LoadMoreAdapter loadMore = new LoadMoreAdapter();
        // The footer is shown on LoadMoreAdapter explicitly; HeaderFooterAdapter is used without
        // such a call.
        loadMore.setShowFooter(true);
        assertAppendedRowsGoBeforeTheFooter(loadMore, loadMore::appendItems);
        HeaderFooterAdapter headerFooter = new HeaderFooterAdapter();
        assertAppendedRowsGoBeforeTheFooter(headerFooter, headerFooter::appendItems);
    }

    /**
     * Lays out one car with the footer at position 1, appends two more cars, and expects the same
     * footer holder at position 3, i.e. the cars went to positions 1 and 2.
     */
    private static void assertAppendedRowsGoBeforeTheFooter(MultiTypeAdapter adapter, Consumer<ItemList> append) {
        ActivityController<StatusBarActivity> controller = Robolectric.buildActivity(StatusBarActivity.class);
        StatusBarActivity activity = controller.get();
        activity.setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light);
        controller.setup();
        adapter.register(Car.class, new CarBinder());
        adapter.register(ListItemType.class, new ListBinder());
        ItemList page = new ItemList();
        page.add(new Car("Model A", "12.5万"));
        append.accept(page);
        RecyclerView recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
        activity.setContentView(recyclerView);
        shadowOf(Looper.getMainLooper()).idle();
        // The footer holder is taken before the second append, so its adapter position shows where
        // the footer moved.
        RecyclerView.ViewHolder footer = recyclerView.findViewHolderForAdapterPosition(1);

        ItemList next = new ItemList();
        next.add(new Car("Model B", "20.8万"));
        next.add(new Car("Model C", "30.1万"));
        append.accept(next);
        // The message names the adapter class, so a failure shows which of the two adapters placed
        // rows after the footer.
        assertEquals(adapter.getClass().getSimpleName() + ": the footer moves to the end", 3, footer.getAdapterPosition());
    }

    @Test
    public void unregisteredClassThrowsAndSubclassFallsBackToItsSuperType() {
        ListAdapter adapter = new ListAdapter();
        adapter.register(Title.class, new TitleBinder());
        try {
            // With only Title registered, looking up ListItemType must throw
            // ItemTypeNotFoundException.
            adapter.getTypeIndex(ListItemType.class);
            fail();
        } catch (ItemTypeNotFoundException expected) {
            // the list fragments catch this to register their own footer binder
        }
        adapter.register(ListItemType.class, new ListBinder());
        // LoadMoreModel is never registered, yet it resolves to index 1, the ListItemType
        // registration, since Title took index 0.
        assertEquals(1, adapter.getTypeIndex(com.dratetia.libraries.clui.multitype.loadmore.model.LoadMoreModel.class));
    }
}
