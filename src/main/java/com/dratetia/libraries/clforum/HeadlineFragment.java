/*
 * Shows headline channels as swipeable tabs. onCreate requests the channel list once. onCreateView
 * inflates the layout and links the tab strip to a pager. The response callback fills the shared
 * channels list, rebuilds the tab names and refreshes the adapter. The pager adapter builds one
 * InformationListFragment per channel straight from that list, so channels must be filled before
 * notifyDataSetChanged for the page count to change. Tab taps move the pager, page changes are
 * logged to EventTracker by channel name, and landscape hides the tabs and stops swiping.
 */
package com.dratetia.libraries.clforum;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;


import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dratetia.libraries.clforum.analytics.EventTracker;
import com.dratetia.libraries.clforum.api2.ForumApi;
import com.dratetia.libraries.clforum.information.InformationListFragment;
import com.dratetia.libraries.clforum.model.IndexColumnsResponse;
import com.dratetia.libraries.clforum.util.ViewUtils;
import com.dratetia.libraries.clforum.widget.ClTabsView;
import cn.branonex.chelunheadline.widget.ColumnHorizontalScrollView;
import com.dratetia.libraries.clforum.widget.CustomViewPager;
import com.dratetia.libraries.clforum.widget.LoadingDataTipsView;
import com.dratetia.support.network.ApiFactory;
import com.dratetia.support.utils.display.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class HeadlineFragment extends Fragment {
    /**
     * Created in initViews; the response callback calls notifyDataSetChanged on it, so the views
     * must exist before channels are added.
     */
    HeadlinePagerAdapter adapter;
    private ForumApi headlineApi;
    /**
     * Backing list of the pager: getCount returns its size and getItem reads id and name by
     * position; it is only appended to.
     */
    private List<IndexColumnsResponse.Column> channels = new ArrayList<>();
    /**
     * Names in the same order as channels; null until the first successful response, which
     * onPageSelected checks before logging.
     */
    private List<String> channelNames;
    private int selectedPosition = 0;

    private ClTabsView tabsView;
    private CustomViewPager viewPager;
    private LoadingDataTipsView loadingTips;
    private View rootView;
    private boolean firstLoad = true;

    public static HeadlineFragment newInstance() {
        Bundle bundle = new Bundle();
        HeadlineFragment fragment = new HeadlineFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across onCreateView calls, so views, listeners and adapter are
        // built once per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.clforum_fragment_headline, null);
            initViews();
        }
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The request is sent once per fragment instance, not on each view creation.
        loadHeadlines();
    }

    private void loadHeadlines() {
        headlineApi = ApiFactory.create(ForumApi.class);
        headlineApi.fetchIndexColumns().enqueue(new Callback<IndexColumnsResponse>() {
            @Override
            public void onResponse(Call<IndexColumnsResponse> call, Response<IndexColumnsResponse> response) {
                IndexColumnsResponse responseBody = response.body();
                // Tabs appear only with a body, a non-empty data list, code 1 and existing views;
                // every other response shows the empty tip.
                if (responseBody != null && responseBody.getData() != null
                        && !responseBody.getData().isEmpty() && responseBody.getCode() == 1 && tabsView != null) {
                    if (tabsView != null) {
                        tabsView.setVisibility(View.VISIBLE);
                        loadingTips.hide();

                        // Appended, not replaced; updateTabs and notifyDataSetChanged must follow
                        // so tabs and pages stay in step.
                        channels.addAll(responseBody.getData());
                        updateTabs();
                        adapter.notifyDataSetChanged();

                        // Tabs and pages share the channel order, so a tab's index is its page
                        // index.
                        tabsView.setOnItemSelectListener(new ClTabsView.OnItemSelectListener() {
                            @Override
                            public void onItemSelected(int position, String name) {
                                viewPager.setCurrentItem(position);
                            }
                        });

                        // Keeps every channel page alive off screen; with 6 channels the limit is
                        // 6, so no page is rebuilt on switching.
                        viewPager.setOffscreenPageLimit(responseBody.getData().size());
                    }
                } else {
                    loadingTips.showEmpty("暂无内容", R.drawable.clforum_alert_history);
                }
            }

            @Override
            public void onFailure(Call<IndexColumnsResponse> call, Throwable t) {
                // A failed call with no response shows the error tip rather than the empty tip.
                loadingTips.showError();
            }
        });
    }

    private void initViews() {
        loadingTips = (LoadingDataTipsView) rootView.findViewById(R.id.loading);
        tabsView = (ClTabsView) rootView.findViewById(R.id.tabsSession);
        viewPager = (CustomViewPager) rootView.findViewById(R.id.main_viewpager);

        adapter = new HeadlinePagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);

        tabsView.setupWithViewPager(viewPager);
        // Starting limit before channels arrive; the channel count replaces it on success.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setCurrentItem(0);

        tabsView.getHorizontalScrollView().setScrollViewListener(new ColumnHorizontalScrollView.ScrollViewListener() {
            @Override
            public void onScrolled(ColumnHorizontalScrollView scrollView, int x, int y, int oldx, int oldy) {
                // The strip reports once per fling, when it settles.
                EventTracker.logEvent(getActivity(), "101_cln_channel", "tab划动");
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // Skips logging when names are not loaded yet or the position lies past them.
                if (channelNames != null && channelNames.size() > position) {
                    EventTracker.logEvent(getActivity(), "101_cln_channel", channelNames.get(position));
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    private void updateTabs() {
        channelNames = new ArrayList<>();
        for (IndexColumnsResponse.Column channel : channels) {
            channelNames.add(channel.getName());
        }
        // Tabs start with the first selected, matching the pager's start at item 0.
        tabsView.setTabs(channelNames, 0);

        // Logs the first channel as the one shown on load, since no page change has happened yet.
        if (channelNames != null && channelNames.size() > 0) {
            EventTracker.logEvent(getActivity(), "101_cln_channel", channelNames.get(0));
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape hides the tab strip and disables swiping; portrait restores both; any other
        // orientation leaves things as they are.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.tabsView.setVisibility(View.GONE);
            viewPager.setPagingEnabled(false);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            this.tabsView.setVisibility(View.VISIBLE);
            viewPager.setPagingEnabled(true);
        }
    }


    class HeadlinePagerAdapter extends FragmentPagerAdapter {

        public HeadlinePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets the channel id, name, index and a top offset of 48dp in pixels plus
            // the measured tab strip height, e.g. 96 px plus a 40 px strip gives 136.
            return InformationListFragment.newInstance(channels.get(position).getId(), channels.get(position).getName(), position, DensityUtils.dipToPx(48.0F) + ViewUtils.measureHeight(tabsView));
        }

        @Override
        public int getCount() {
            return channels.size();
        }
    }
}
