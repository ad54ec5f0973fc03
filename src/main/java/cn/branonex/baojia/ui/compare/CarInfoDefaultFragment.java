/*
 * Shows a fixed placeholder layout that has no data or listeners. The layout is inflated once per
 * fragment instance, and that same view is returned on every later onCreateView call.
 */
package cn.branonex.baojia.ui.compare;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.branonex.baojia.R;

public class CarInfoDefaultFragment extends Fragment {


	private View rootView;

	/**
	 * The arguments bundle is empty and carries no values. Setting it means getArguments() returns
	 * a non-null bundle for fragments built here.
	 */
	public static CarInfoDefaultFragment newInstance() {
		CarInfoDefaultFragment fragment = new CarInfoDefaultFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The inflated view is cached and, like the other fragments, detached from an
		// old parent when reused.
		if (rootView == null) {

			rootView = inflater
					.inflate(R.layout.bj_fragment_carinfo_default, null);
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}

		return rootView;
	}


}
