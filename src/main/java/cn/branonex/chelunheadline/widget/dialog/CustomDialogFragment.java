/*
 * Dialog fragment that shows a title, HTML content, optional HTML detail and confirm/cancel
 * buttons, all configured from its arguments bundle. onCreateView inflates the layout and wires
 * both buttons to onClick; onActivityCreated then fills the views from keys such as "title",
 * "content", "detail" and their color, font size and gravity variants; onStart sizes the window.
 * Settings held in fields (hidden cancel button, width margin, listeners) must be set before these
 * callbacks run. A button tap dismisses the dialog and then reports BUTTON_POSITIVE or
 * BUTTON_NEGATIVE to the matching listener.
 */
package cn.branonex.chelunheadline.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import cn.branonex.chelunheadline.R;

import java.lang.ref.WeakReference;

public class CustomDialogFragment extends DialogFragment implements View.OnClickListener {

	/**
	 * Held weakly so this fragment does not keep the activity from being collected.
	 */
	protected WeakReference<Activity> activityRef;

	protected View rootView;
	protected TextView titleView;
	protected TextView contentView;
	protected TextView detailView;
	protected Button confirmButton;
	protected Button cancelButton;

	/**
	 * Total horizontal space in dp left outside the dialog, subtracted once from the screen width
	 * in onStart.
	 */
	private int widthMarginDp = 60;
	/**
	 * Read only in onActivityCreated, so hideCancelButton has to be called before the fragment
	 * reaches that point.
	 */
	private boolean hideCancel = false;

	private DialogInterface.OnClickListener positiveListener;
	private DialogInterface.OnClickListener negativeListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// style 1: no title
		setStyle(STYLE_NO_TITLE, R.style.custom_dialog_style);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		activityRef = new WeakReference<>(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {

		rootView = inflater.inflate(
				R.layout.dialog_custom_layout, container,
				false);

		titleView = (TextView) rootView.findViewById(R.id.textview_title);
		contentView = (TextView) rootView.findViewById(R.id.textview_content);
		detailView = (TextView) rootView.findViewById(R.id.textview_detail);

		confirmButton = (Button) rootView.findViewById(R.id.button_confirm);
		confirmButton.setOnClickListener(this);

		cancelButton = (Button) rootView.findViewById(R.id.button_cancel);
		cancelButton.setOnClickListener(this);

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The back key and outside touches no longer close the dialog; only the two buttons do.
		setCancelable(false);
		Bundle bundle = getArguments();
		if (bundle == null) {
			return;
		}

		// Title
		if (!TextUtils.isEmpty(bundle.getString("title"))) {
			// Each optional style is wrapped separately so a bad value, such as a color string
			// Color.parseColor rejects, skips just that style.
			try {
				String titleColor = bundle.getString("titleColor");
				if (!TextUtils.isEmpty(titleColor)) {
					titleView.setTextColor(Color.parseColor(titleColor));
				}
			} catch (Exception e) {
			}

			try {
				// A missing key reads as 0, which keeps the layout's default size.
				float titleFontSize = bundle.getFloat("titleFontSize");
				if (titleFontSize != 0) {
					titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleFontSize);
				}
			} catch (Exception e) {
			}

			titleView.setText(bundle.getString("title"));
		} else {
			titleView.setVisibility(View.GONE);
		}

		// Content
		if (!TextUtils.isEmpty(bundle.getString("content"))) {
			try {
				String contentColor = bundle.getString("contentColor");
				if (!TextUtils.isEmpty(contentColor)) {
					contentView.setTextColor(Color.parseColor(contentColor));
				}
			} catch (Exception e) {
			}

			try {
				float contentFontSize = bundle.getFloat("contentFontSize");
				if (contentFontSize != 0) {
					contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, contentFontSize);
				}
			} catch (Exception e) {
			}

			String content = bundle.getString("content");

			try {
				// Gravity 0 picks a default by length: content longer than 16 characters is only
				// vertically centered, while shorter text is fully centered.
				int contentGravity = bundle.getInt("contentGravity", 0);
				if (contentGravity == 0) {
					if (content.length() > 16) {
						contentView.setGravity(Gravity.CENTER_VERTICAL);
					} else {
						contentView.setGravity(Gravity.CENTER);
					}
				} else {
					contentView.setGravity(contentGravity);
				}
			} catch (Exception e) {
			}

			contentView.setText(Html.fromHtml(content));
		}

		// Detail
		if (!TextUtils.isEmpty(bundle.getString("detail"))) {
			// The detail view is only made visible when detail text is present.
			detailView.setVisibility(View.VISIBLE);

			try {
				String detailColor = bundle.getString("detailColor");
				if (!TextUtils.isEmpty(detailColor)) {
					detailView.setTextColor(Color.parseColor(detailColor));
				}
			} catch (Exception e) {
			}

			try {
				float detailFontSize = bundle.getFloat("detailFontSize");
				if (detailFontSize != 0) {
					detailView.setTextSize(TypedValue.COMPLEX_UNIT_SP, detailFontSize);
				}
			} catch (Exception e) {
			}

			try {
				int detailGravity = bundle.getInt("detailGravity");
				if (detailGravity != 0) {
					detailView.setGravity(detailGravity);
				}
			} catch (Exception e) {
			}

			String detail = bundle.getString("detail");
			detailView.setText(Html.fromHtml(detail));
		}

		if (!TextUtils.isEmpty(bundle.getString("buttonConfirmText"))) {
			confirmButton.setText(bundle.getString("buttonConfirmText"));
		}

		if (!TextUtils.isEmpty(bundle.getString("buttonCancelText"))) {
			cancelButton.setText(bundle.getString("buttonCancelText"));
		}

		if (hideCancel) {
			cancelButton.setVisibility(View.GONE);
		}

	}

	public void hideCancelButton() {
		hideCancel = true;
	}

	public void setPositiveButtonListener(DialogInterface.OnClickListener listener) {
		this.positiveListener = listener;
	}

	public void setNegativeButtonListener(DialogInterface.OnClickListener listener) {
		this.negativeListener = listener;
	}

	@Override
	public void onStart() {
		super.onStart();
		if (getDialog() != null) {
			WindowManager.LayoutParams layoutParams;
			DisplayMetrics metrics = getResources().getDisplayMetrics();

			layoutParams = getDialog().getWindow().getAttributes();

			// Example: 1080 px wide screen, density 3, 60 dp margin gives 1080 - 60 * 3 = 900 px.
			layoutParams.width = (int) ((float) metrics.widthPixels - widthMarginDp * metrics.density);
			layoutParams.gravity = Gravity.CENTER;

			getDialog().getWindow().setAttributes(layoutParams);
		}
	}

	@Override
	public void onClick(View v) {
		// The dialog is dismissed before either listener is called.
		dismiss();

		switch (v.getId()) {
			case R.id.button_confirm:
				if (positiveListener != null) {
					positiveListener.onClick(getDialog(), Dialog.BUTTON_POSITIVE);
				}
				break;
			case R.id.button_cancel:
				if (negativeListener != null) {
					negativeListener.onClick(getDialog(), Dialog.BUTTON_NEGATIVE);
				}
				break;
		}
	}

	public void setWidthMargin(int dp) {
		widthMarginDp = dp;
	}
}
