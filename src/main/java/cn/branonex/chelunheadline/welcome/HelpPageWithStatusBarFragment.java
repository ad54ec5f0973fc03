/*
 * Guide page for AppHelpForUpdateActivity that pads its content below the status bar. It is
 * created with its index in its arguments and inflates the same help layout as HelpPageFragment.
 * It then adds the system status bar height to the top padding of its inner container. It
 * registers for paging events only when its host is an AppHelpActivity, and its paging callbacks
 * are empty.
 */
package cn.branonex.chelunheadline.welcome;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.branonex.chelunheadline.R;

public class HelpPageWithStatusBarFragment extends Fragment implements WelcomePageListener {
    private int page;

    /**
     * The index goes into arguments so a recreated fragment still has it.
     */
    public static HelpPageWithStatusBarFragment newInstance(int page) {
        HelpPageWithStatusBarFragment fragment = new HelpPageWithStatusBarFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("page", page);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requires arguments from newInstance(); reading happens before any view exists.
        page = getArguments().getInt("page");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        FragmentActivity manager = getActivity();
        // The check is for AppHelpActivity, so under any other host the fragment is never added to
        // a page list.
        if (manager instanceof AppHelpActivity) {
            ((AppHelpActivity) manager).addPage(this);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_help_update, container, false);
        ImageView bg = (ImageView) view.findViewById(R.id.welcome_bg);

        // Push the content below the status bar.
        RelativeLayout container0 = (RelativeLayout) view.findViewById(R.id.container);
        // Looks up the platform dimen "status_bar_height" by name from the Android package.
        int resourceId = getActivity().getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        // Top padding is the status bar height plus the pager container's top padding, e.g. 72 px
        // plus 0 gives 72; the other sides copy the pager container's padding.
        container0.setPadding(container.getPaddingLeft(), statusBarHeight + container.getPaddingTop(), container.getPaddingRight(), container.getPaddingBottom());

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * No per-page reaction to scrolling.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }
}
