/*
 * Bottom-anchored, full-width menu dialog with an optional title, an optional remote image, a grid
 * of DialogItem entries and a cancel button. onCreate inflates the layout, starts the image load,
 * fills the views through setupContent and then stretches the window. Column mode 0 lays items out
 * in three columns as icon-over-text cells built by buildItemView; any other mode uses one column
 * of centered text rows from prepareButton, each wrapped in a FrameLayout. Item taps report their
 * position to GridMenuListener.onClickPb, and the cancel button calls onCancel and then dismisses.
 */
package cn.branonex.chelunheadline.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.branonex.chelunheadline.R;

import com.dratetia.support.image.ImageLoader;
import com.dratetia.support.image.ImageRequest;
import com.dratetia.support.utils.display.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class GridMenuDialog extends Dialog {

	/**
	 * onClickPb gets the adapter position of the tapped item; taps do not dismiss the dialog.
	 */
	public interface GridMenuListener {
		public void onCancel();

		public void onClickPb(int pos);
	}

	public final int columnCount = 3;
	/**
	 * 0 selects the three-column grid; any other value selects a single column.
	 */
	private int columnMode;
	private String title;
	private int titleColorRes;
	private TextView cancelButton;
	private TextView titleView;
	private GridView gridView;
	private ImageView imageView;
	private Resources resources;
	private List<DialogItem> items;
	private GridMenuListener listener;
	private boolean showImage;
	private String imageUrl;
	private GridAdapter adapter;

	public GridMenuDialog(Context context, int theme) {
		super(context, theme);

	}

	/**
	 * Always uses single-column mode and the dialogUpdateTheme style.
	 */
	public GridMenuDialog(Context context, String title, int titleColorRes, List<DialogItem> items) {
		this(context, R.style.dialogUpdateTheme, 1, title, items);
		this.titleColorRes = titleColorRes;
	}

	public GridMenuDialog(Context context, int theme, int columnMode, String title, List<DialogItem> items) {
		this(context, theme);
		this.columnMode = columnMode;
		this.items = items;
		// A null title leaves the field null, which hides the title view in setupContent.
		if (title != null) {
			this.title = title;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.widget_personal_dialog);
		this.titleView = (TextView) findViewById(R.id.dialog_title_tv);
		this.gridView = (GridView) findViewById(R.id.dialog_btn_box);
		this.gridView.setCacheColorHint(0);
		this.gridView.setDrawingCacheBackgroundColor(0);
		this.cancelButton = (TextView) findViewById(R.id.dialog_cance_btn);
		this.imageView = (ImageView) findViewById(R.id.license_img);
		if (showImage) {
			imageView.setVisibility(View.VISIBLE);
			// The image view is shown before loading and is hidden again if the load fails;
			// setResource draws the loaded drawable into the view.
			ImageLoader.displayImage(getContext(), new ImageRequest.Builder().url(imageUrl).target(new com.bumptech.glide.request.target.ImageViewTarget<com.bumptech.glide.load.resource.drawable.GlideDrawable>(imageView) {
				@Override
				public void onLoadFailed(Exception e, Drawable errorDrawable) {
					imageView.setVisibility(View.GONE);
					super.onLoadFailed(e, errorDrawable);
				}

				@Override
				public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> animation) {
					imageView.setVisibility(View.VISIBLE);
					super.onResourceReady(resource, animation);
				}

				@Override
				protected void setResource(com.bumptech.glide.load.resource.drawable.GlideDrawable resource) {
					imageView.setImageDrawable(resource);
				}
			}).build());
		}
		// Assigned before setupContent because prepareButton and buildItemView read item colors
		// through it.
		this.resources = this.getContext().getResources();
		this.setupContent();
		Window window = this.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		window.setAttributes(params);
	}

	private void setupContent() {
		if (columnMode == 0) {
			gridView.setNumColumns(columnCount);
		} else {
			gridView.setNumColumns(1);
		}

		if (title == null) {
			titleView.setVisibility(View.GONE);
		} else {
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(title);
		}
		// A title color resource of 0 falls back to common_blue.
		if (titleColorRes != 0) {
			titleView.setTextColor(getContext().getResources().getColor(titleColorRes));
		} else {
			titleView.setTextColor(getContext().getResources().getColor(R.color.common_blue));
		}
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onCancel();
				}
				dismiss();
			}
		});
		adapter = new GridAdapter(items);
		gridView.setAdapter(adapter);
		// Clicks are reported through the listeners attached to each item view or row container,
		// not through the grid.
		gridView.setEnabled(false);
	}

	/**
	 * A positive icon resource is drawn to the right of the text by ItemTextView; a nonzero text
	 * color resource overrides its default blue. The built view is stored back on the item.
	 */
	private DialogItem prepareButton(final DialogItem button) {
		if (button == null) {
			return null;
		}
		TextView view;
		if (button.getIconRes() > 0) {
			view = new ItemTextView(this.getContext(), button.getIconRes());
		} else {
			view = new ItemTextView(this.getContext());
		}
		if (button.getTextColor() != 0) {
			view.setTextColor(resources.getColor(button.getTextColor()));
		}
		view.setText(button.getText());
		view.setFocusable(false);
		button.setView(view);
		return button;
	}

	class GridAdapter extends BaseAdapter {

		private List<DialogItem> items = new ArrayList<>();

		/**
		 * A null list is replaced by an empty one, so getCount returns 0 instead of failing.
		 */
		public GridAdapter(List<DialogItem> items) {
			if (items != null) {
				this.items = items;
			}
		}

		@Override
		public int getCount() {
			return items.size();
		}

		public DialogItem getItemAt(int position) {
			return items.get(position);
		}

		@Override
		public Object getItem(int position) {
			return getItemAt(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Views are only built when convertView is null.
			if (convertView == null) {
				if (columnMode == 0) {
					convertView = buildItemView(getItemAt(position), position);
				} else {
					FrameLayout container = new FrameLayout(getContext());
					convertView = container;
					container.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					container.setBackgroundResource(R.drawable.selector_personal_btn_bg);
					DialogItem item = prepareButton(getItemAt(position));
					// A hidden item only hides its text view; the row container is still added and
					// clickable.
					if (item.isVisible()) {
						item.getView().setVisibility(View.VISIBLE);
					} else {
						item.getView().setVisibility(View.GONE);
					}
					container.addView(item.getView());
					container.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (listener != null) {
								listener.onClickPb(position);
							}
						}
					});
				}
			}
			return convertView;
		}
	}

	/**
	 * Builds a three-column cell: 12 sp white text with the icon, if any, above it and 3 dp
	 * between them. Returns null for a null item.
	 */
	private View buildItemView(DialogItem item, final int position) {
		if (item == null) {
			return null;
		}
		TextView itemView = new TextView(getContext());
		itemView.setLayoutParams(new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		itemView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
		itemView.setCompoundDrawablePadding(DensityUtils.dp2px(3.0f));
		if (item.getIconRes() > 0) {
			itemView.setCompoundDrawablesWithIntrinsicBounds(0, item.getIconRes(), 0, 0);
		}
        itemView.setTextColor(resources.getColor(R.color.white));
		itemView.setShadowLayer(0,0,0,0);
		itemView.setText(item.getText());
		itemView.setGravity(Gravity.CENTER);
		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClickPb(position);
				}
			}
		});
		item.setView(itemView);
		return itemView;
	}

	/**
	 * Text view for single-column rows: 18 sp forum_dan_blue text centered in its FrameLayout, an
	 * optional icon on the right and 8 dp of vertical padding.
	 */
	private class ItemTextView extends TextView {

		public ItemTextView(Context context) {
			this(context, 0);
		}

		public ItemTextView(Context context, int iconRes) {
			super(context);

			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER;

			this.setLayoutParams(params);
			this.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
			this.setTextColor(getResources().getColor(R.color.forum_dan_blue));
			this.setBackgroundColor(0);
			this.setCompoundDrawablesWithIntrinsicBounds(0, 0, iconRes, 0);
			this.setCompoundDrawablePadding(DensityUtils.dp2px(3.0f));
			this.setPadding(0, DensityUtils.dp2px(8.0f), 0, DensityUtils.dp2px(8.0f));
		}

	}

	public void setListener(GridMenuListener listener) {
		this.listener = listener;
	}
}
