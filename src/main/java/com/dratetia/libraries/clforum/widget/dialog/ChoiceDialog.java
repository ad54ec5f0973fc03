/*
 * Shows a list of choices as a sheet pinned to the bottom of the window and spanning its width,
 * with an optional title and a cancel button that dismisses it. The constructors only store the
 * layout mode, title and ChoiceItem list. onCreate finds the views, and bindViews turns the list
 * into grid rows through ItemAdapter, so the title and items must be set before the dialog is
 * first shown. Mode 0 lays items out three to a row, with the icon above small white text; any
 * other mode gives one full-width text row per item. A tap on a row passes the row's position to
 * the OnItemClickListener, and getItemValue and getItemText read the matching item back.
 */
package com.dratetia.libraries.clforum.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratetia.libraries.clforum.R;
import com.dratetia.support.utils.display.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class ChoiceDialog extends Dialog {
    private TextView titleView;
    private Button cancelButton;
    private GridView buttonGrid;
    private ImageView licenseImage;
    private Resources resources;

    /**
     * Column count, used only when layoutMode is 0.
     */
    public final int gridColumns = 3;

    /**
     * 0 selects the three-column icon grid. Every other value, including the 1 passed by the
     * two-argument constructor, gives one column of text rows.
     */
    private int layoutMode;
    private List<ChoiceItem> items;
    private String title;
    private OnItemClickListener listener;
    private ItemAdapter adapter;

    private int selection;
    private int type;
    private int titleColor;
    private boolean showLicense;

    public ChoiceDialog(Context context, List<ChoiceItem> list) {
        this(context, 1, list);
    }

    public ChoiceDialog(Context context, int layoutMode, List<ChoiceItem> list) {
        this(context, layoutMode, null, list);
    }

    /**
     * Passes the fixed dialog theme up. A null title leaves the field null, and bindViews then
     * hides the title view.
     */
    public ChoiceDialog(Context context, int layoutMode, String title, List<ChoiceItem> list) {
        this(context, R.style.clforum_dialogUpdateTheme);
        this.layoutMode = layoutMode;
        items = list;
        if (title != null) {
            this.title = title;
        }
    }

    /**
     * Used alone, this constructor leaves items null and layoutMode 0, so the grid gets an adapter
     * over an empty list.
     */
    public ChoiceDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.clforum_widget_generic_in_down_dialog);

        titleView = (TextView) findViewById(R.id.dialog_title_tv);
        buttonGrid = (GridView) findViewById(R.id.dialog_btn_box);
        // A transparent (zero) cache colour hint and drawing-cache background let the dialog
        // background show through the rows while they scroll.
        buttonGrid.setCacheColorHint(0);
        buttonGrid.setDrawingCacheBackgroundColor(0);
        cancelButton = (Button) findViewById(R.id.dialog_cance_btn);

        licenseImage = (ImageView) findViewById(R.id.license_img);
        if (showLicense) {
            licenseImage.setVisibility(View.VISIBLE);
        }

        // Kept in a field for prepareItem and createItemView, which the adapter calls after
        // onCreate has returned.
        resources = getContext().getResources();

        bindViews();

        Window window = this.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Bottom gravity plus MATCH_PARENT width make the dialog a full-width sheet at the bottom
        // of the screen. setAttributes is what applies the changed params to the window.
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
    }

    /**
     * Runs once, from onCreate, so a title passed to setTitle after that is stored but never
     * reaches the title view.
     */
    private void bindViews() {
        if (layoutMode == 0) {
            buttonGrid.setNumColumns(gridColumns);
        } else {
            buttonGrid.setNumColumns(1);
        }

        if (title == null) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }

        // titleColor is a colour resource id; 0 keeps the colour the layout gives the title.
        if (titleColor != 0) {
            titleView.setTextColor(getContext().getResources().getColor(titleColor));
        }

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        adapter = new ItemAdapter(items);
        buttonGrid.setAdapter(adapter);
        // Taps are not taken from the grid's own item clicks. Each row view carries its own click
        // listener, set in createItemView or getView.
        buttonGrid.setEnabled(false);
    }

    /**
     * Builds the text view for a one-column row and stores it on the item through setView,
     * replacing any view built for it before; a null item gives null. An icon id above 0 is drawn
     * to the right of the text, and a textColor of 0 keeps IconTextView's default blue.
     */
    private ChoiceItem prepareItem(ChoiceItem item) {
        if (item == null) {
            return null;
        }

        IconTextView option = null;
        if (item.getIcon() > 0) {
            option = new IconTextView(getContext(), item.getIcon());
        } else {
            option = new IconTextView(getContext());
        }

        if (item.getTextColor() != 0) {
            option.setTextColor(resources.getColor(item.getTextColor()));
        }
        option.setText(item.getText());
        option.setFocusable(false);

        item.setView(option);
        return item;
    }

    /**
     * Builds one cell of the three-column grid: 12sp white text, centred, with the icon drawn 3dp
     * above it when its id is above 0. The view is also stored on the item, and its listener
     * reports the position it was built for.
     */
    private View createItemView(final ChoiceItem item, final int position) {
        if (item == null) {
            return null;
        }

        TextView option = new TextView(getContext());
        option.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
        option.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        option.setCompoundDrawablePadding(DensityUtils.dp2px(3));
        if (item.getIcon() > 0) {
            option.setCompoundDrawablesWithIntrinsicBounds(0, item.getIcon(), 0, 0);
        }
        option.setTextColor(resources.getColor(R.color.clforum_white));
        option.setShadowLayer(0, 0, 0, 0);

        option.setText(item.getText());
        option.setGravity(Gravity.CENTER);

        option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        });

        item.setView(option);
        return option;
    }

    class ItemAdapter extends BaseAdapter {
        private List<ChoiceItem> items = new ArrayList<ChoiceItem>();

        /**
         * With a null list the adapter keeps its own empty list, so getCount returns 0.
         */
        public ItemAdapter(List<ChoiceItem> items) {
            super();
            if (items != null) {
                this.items = items;
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        public ChoiceItem getEntry(int position) {
            return items.get(position);
        }

        @Override
        public Object getItem(int position) {
            return getEntry(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Views are built when convertView is null or was built for another position, and reused
         * as-is otherwise, so a reused view always shows the item and position it was built for.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null || !Integer.valueOf(position).equals(convertView.getTag())) {
                if (layoutMode == 0) {
                    convertView = createItemView(getEntry(position), position);
                } else {
                    // One-column row: a full-width FrameLayout with the selector background,
                    // holding the item's text view centred.
                    FrameLayout option = new FrameLayout(getContext());
                    convertView = option;
                    option.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
                    option.setBackgroundResource(R.drawable.clforum_selector_titlebar_item_bg);

                    ChoiceItem item = prepareItem(getEntry(position));
                    // A disabled item still gets its frame, but its text view is GONE, so the row
                    // shows no text.
                    if (item.isEnabled()) {
                        item.getView().setVisibility(View.VISIBLE);
                    } else {
                        item.getView().setVisibility(View.GONE);
                    }
                    option.addView(item.getView());

                    option.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onItemClick(position);
                            }
                        }
                    });
                }
                convertView.setTag(position);
            }
            return convertView;
        }
    }

    /**
     * The listener is read when a row is clicked, so it can be set before or after the dialog is
     * shown.
     */
    public void setOnItemClickListener(OnItemClickListener l) {
        listener = l;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Takes a String, so it sits beside Dialog's setTitle(CharSequence) rather than replacing it.
     * The value shows only if it is set before onCreate binds the views.
     */
    public void setTitle(String text) {
        title = text;
    }

    /**
     * Returns the tag of the item at position, or -1 when there are no items or the position is
     * outside 0 to size-1. For example, position 3 in a three-item list gives -1.
     */
    public int getItemValue(int position) {
        int data = -1;
        if (items != null) {
            if ((position >= 0) && (position < items.size())) {
                ChoiceItem item = items.get(position);
                data = item.getTag();
            } else {
                new IndexOutOfBoundsException("index 超过范围");
            }
        }
        return data;
    }

    /**
     * Uses the same bounds as getItemValue, with null standing in for the -1.
     */
    public String getItemText(int position) {
        String data = null;
        if (items != null) {
            if ((position >= 0) && (position < items.size())) {
                ChoiceItem item = items.get(position);
                data = item.getText();
            } else {
                new IndexOutOfBoundsException("index 超过范围");
            }
        }
        return data;
    }

    /**
     * Text view for one-column rows: 18sp, centred in its FrameLayout, 8dp padding above and
     * below, on a transparent background, with iconRes (0 for none) drawn 3dp to the right of the
     * text.
     */
    private class IconTextView extends TextView {
        public IconTextView(Context context) {
            this(context, 0);
        }

        public IconTextView(Context context, int iconRes) {
            super(context);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            setLayoutParams(params);
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            setTextColor(getResources().getColor(R.color.clforum_dan_blue));
            setShadowLayer(0.1f, 0.5f, 0.5f, 0);
            setBackgroundColor(Color.TRANSPARENT);
            setCompoundDrawablesWithIntrinsicBounds(0, 0, iconRes, 0);
            setCompoundDrawablePadding(DensityUtils.dp2px(3));
            setPadding(0, DensityUtils.dp2px(8), 0, DensityUtils.dp2px(8));
        }
    }

    /** What the dialog was opened for (its owner's code, e.g. delete or ban). */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Stored for the caller. Nothing in the dialog's drawing or click handling reads it.
     */
    public void setSelection(int selection) {
        this.selection = selection;
    }

    public int getSelection() {
        return selection;
    }
}
