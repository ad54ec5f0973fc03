/*
 * Reports each real change of this layout's selected state to the single OnSelectListener set
 * through setOnSelectListener.
 */
package com.dratetia.libraries.clforum.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A tab of the composer's tool bar that tells its listener when it is selected or deselected.
 */
public class SelectRelativeLayout extends RelativeLayout {

    private OnSelectListener listener;

    public SelectRelativeLayout(Context context) {
        super(context);
    }

    public SelectRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void setSelected(boolean selected) {
        // The change is worked out before super.setSelected updates the state. Setting the same
        // value again, for example true while already selected, calls no listener.
        boolean changed = selected != isSelected();
        super.setSelected(selected);
        if (changed && listener != null) {
            listener.onSelectChanged(selected);
        }
    }

    public interface OnSelectListener {
        void onSelectChanged(boolean selected);
    }
}
