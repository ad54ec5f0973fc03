/*
 * Shows a drop-down popup of four series options under an anchor view and reports which one the
 * user picks. One instance is kept per Context, and initViews must run before show, since show
 * reads the series views that initViews inflates. show marks the remembered choice, gives each
 * option a click handler, attaches the content and drops the window below the anchor. Picking an
 * unselected option updates the highlight, dismisses, tells the listener and remembers the index;
 * every dismissal clears the anchor's selected state.
 */
package cn.branonex.baojia.utils;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;

import cn.branonex.baojia.R;

import java.util.ArrayList;
import java.util.List;

/**
 * <b>功能描述：</b>展示报价浮层
 */
public class PricePopupWindow {

    private static PricePopupWindow instance;
    public interface OnSeriesSelectedListener {
        void onSeriesSelected(int seriesIndex);
    }

    private List<View> seriesViews;

    private View selectedAnchor;

    /**
     * Carried over between shows of the same instance, so reopening the popup highlights the last
     * pick.
     */
    private int selectedIndex = 0; // 初始选中第一个
    /**
     * Holds the loop index only while each click handler is built; each handler copies it into its
     * own field.
     */
    private int pendingIndex;

    private View popupView;

    private PopupWindow popupWindow;

    private LayoutInflater inflater;

    private PricePopupWindow(Context context) {
        inflater = LayoutInflater.from(context);
        // 创建一个PopupWindow
        popupWindow = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, true);
        // The content is still null when the window is built; show supplies it with
        // setContentView. The window spans the full width and wraps its height.
        popupWindow.setWindowLayoutMode(WindowManager.LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // An ARGB alpha of 0x55 over black gives a translucent backdrop behind the content.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x55000000));
        popupWindow.setTouchable(true);
        popupWindow.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                if (selectedAnchor != null) {
                    selectedAnchor.setSelected(false);
                }
            }
        });
    }

    /**
     * A new popup is made for a new Context, so no popup keeps an earlier screen.
     */
    public static PricePopupWindow getInstance(Context context) {
        if (instance == null || instance.inflater.getContext() != context) {
            synchronized (PricePopupWindow.class) {
                // Checked again inside the lock so that two threads cannot each replace the
                // instance.
                if (instance == null || instance.inflater.getContext() != context) {
                    instance = new PricePopupWindow(context);
                }
            }
        }
        return instance;
    }

    /**
     * position must be 0 to 3, an index into seriesViews.
     */
    private void updateSelection(int position) {
        for (int i = 0; i < seriesViews.size(); i++) {
            seriesViews.get(i).setSelected(false);
        }
        seriesViews.get(position).setSelected(true);
    }

    public void initViews() {

        popupView = inflater.inflate(R.layout.bj_popup_pick_price_best_condition, null);

        seriesViews = new ArrayList<View>();
        View view = popupView.findViewById(R.id.series1);
        seriesViews.add(view);

        view = popupView.findViewById(R.id.series2);
        seriesViews.add(view);

        view = popupView.findViewById(R.id.series3);
        seriesViews.add(view);

        view = popupView.findViewById(R.id.series4);
        seriesViews.add(view);

        // Tapping the holder area dismisses the popup.
        popupView.findViewById(R.id.bj_holder).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    if (selectedAnchor !=null) {
                        selectedAnchor.setSelected(false);
                    }
                }
            }
        });
    }

    public void show(View anchor, final OnSeriesSelectedListener listener) {

        this.selectedAnchor = anchor;

        updateSelection(selectedIndex);

        for (int i = 0; i < seriesViews.size(); i++) {
            pendingIndex = i;
            seriesViews.get(i).setOnClickListener(new OnClickListener() {

                int index = pendingIndex;

                @Override
                public void onClick(View v) {
                    // Tapping the option that is already selected does nothing and leaves the
                    // popup open.
                    if (!seriesViews.get(index).isSelected()) {
                        // 更新状态
                        updateSelection(index);
                        // Dismissal runs the dismiss listener, which clears the anchor's selected
                        // state before the listener is told.
                        popupWindow.dismiss();

                        listener.onSeriesSelected(index);

                        selectedIndex = index;
                    }
                }
            });
        }

        popupWindow.setContentView(popupView);

        popupWindow.showAsDropDown(anchor, 0, 1);
    }
}
