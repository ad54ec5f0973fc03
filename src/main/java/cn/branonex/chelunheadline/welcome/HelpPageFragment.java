/*
 * One guide page: it is created with its index in its arguments, inflates the shared help layout,
 * and registers itself with an AppHelpActivity host to receive paging events. Both paging
 * callbacks are empty.
 */
package cn.branonex.chelunheadline.welcome;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.branonex.chelunheadline.R;

public class HelpPageFragment extends Fragment implements WelcomePageListener {
    private int page;

    /**
     * Passing the index through arguments lets the framework restore it when it recreates the
     * fragment.
     */
    public static HelpPageFragment newInstance(int page) {
        HelpPageFragment fragment = new HelpPageFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("page", page);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read in onCreate(), so arguments must have been set through newInstance().
        page = getArguments().getInt("page");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        FragmentActivity manager = getActivity();
        // Only an AppHelpActivity host gets the registration; other hosts are left alone.
        if (manager instanceof AppHelpActivity) {
            ((AppHelpActivity) manager).addPage(this);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is not attached here; the pager adds it itself.
        View view = inflater.inflate(R.layout.fragment_help_update, container, false);
        ImageView bg = (ImageView) view.findViewById(R.id.welcome_bg);

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Called by AppHelpActivity for the page being scrolled; nothing happens here.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }
}
