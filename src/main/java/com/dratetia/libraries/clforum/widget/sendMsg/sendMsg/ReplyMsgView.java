/*
 * Builds the reply bar: a row of section buttons for voice, picture, emotion and "@", a
 * ViewFlipper that holds the matching input panels, and a location row. Tapping a section button
 * calls toggleSection, which hides the keyboard, flips to that panel and shows or hides the
 * flipper through delayed handler messages. Listeners on the photo and voice panels keep small
 * count badges on their buttons in step with the panel contents. The location row reads and writes
 * the "location_has_enable" flag and the cached "pre_location_city" in the prefs, and it asks the
 * shared LocationHelper to locate. That helper calls back into refreshLocationText when a location
 * attempt ends.
 */
package com.dratetia.libraries.clforum.widget.sendMsg.sendMsg;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.branonex.baojia.utils.LocationHelper;

import com.amap.api.location.AMapLocation;
import com.dratetia.libraries.clforum.R;
import com.dratetia.libraries.clforum.content.prefs.CommonStatusPrefs;
import com.dratetia.libraries.clforum.content.prefs.LocationPrefs;
import com.dratetia.libraries.clforum.model.PhotoItem;
import com.dratetia.libraries.clforum.widget.SelectRelativeLayout;
import com.dratetia.libraries.clui.text.RichEditText;

import java.io.File;
import java.util.List;

public class ReplyMsgView extends RelativeLayout {
    /**
     * Holds the top edge from the first layout pass after pendingLayout is set. onLayout writes it
     * once and it is not updated after that.
     */
    public int layoutTop;
    /**
     * 布局是否要做正确性处理，默认不做
     */
    public boolean pendingLayout;
    public Activity activity;
    public View rootView;
    public SelectRelativeLayout voiceLayout;
    public SelectRelativeLayout pictureLayout;
    public SelectRelativeLayout emotionLayout;
    public SelectRelativeLayout atLayout;
    public TextView voiceNumView;
    public TextView pictureNumView;
    public TextView atNumView;
    public ViewFlipper flipper;
    public RecorderVoiceView voiceView;
    public TakePhotoView photoView;
    public EmotionView emotionView;
    public TextView selectBarText;
    public TextView animaBarText;
    public View locationLayout;
    public TextView locationText;
    public ImageView locationIcon;
    /**
     * Holds the section button selected most recently. toggleSection uses it to deselect the
     * previous button when another one is tapped, and hideFlipper uses it to clear the selection.
     * Nothing sets it back to null.
     */
    public View selectedView;
    public LocationHelper locationHelper;
    /**
     * 只在第一次布局时记录 top
     */
    private boolean firstLayout = true;
    public int maxLength = 150;
    /**
     * Success and failure both lead to the same refresh, because refreshLocationText works out
     * what to show from the prefs and the helper state. It does not use the location object passed
     * in.
     */
    LocationHelper.LocationCallback locationListener = new LocationHelper.LocationCallback() {

        @Override
        public void onSuccess(AMapLocation location) {
            refreshLocationText(getContext());
        }

        @Override
        public void onFailure() {
            refreshLocationText(getContext());
        }
    };
    public final int MSG_VOICE = 1;
    public final int MSG_PICTURE = 2;
    /**
     * These are the "what" codes that handler understands. MSG_SHOW and MSG_HIDE are sent by
     * toggleSection after a 100 ms delay.
     */
    public final int MSG_SHOW = 3;
    public final int MSG_HIDE = 4;
    /**
     * The handler has no explicit Looper, so it uses the looper of the thread that built the view.
     * Flipper visibility is therefore changed on that thread.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == MSG_VOICE || msg.what == MSG_PICTURE) {

            } else if (msg.what == MSG_SHOW) {
                // A second show message while the flipper is already visible does nothing.
                if (!isFlipperVisible(flipper)) {
                    flipper.setVisibility(View.VISIBLE);
                }
            } else if (msg.what == MSG_HIDE) {
                flipper.setVisibility(View.GONE);
            }
            return true;
        }
    });

    public ReplyMsgView(Context context) {
        super(context);
        initViews(context);
    }

    public ReplyMsgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * The layout is inflated and every child is looked up before any listener is attached.
     * initLocation must come after locationText and locationLayout are found, because it refreshes
     * them at once.
     */
    private void initViews(final Context context) {
        ViewCompat.setFitsSystemWindows(this, true);
        // The third argument is true, so the layout is attached to this view. rootView is
        // therefore this view itself, and findViewById searches the inflated children.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.clforum_include_reply_msg_layout, this, true);
        voiceLayout = (SelectRelativeLayout) rootView.findViewById(R.id.voice_layout);
        pictureLayout = (SelectRelativeLayout) rootView.findViewById(R.id.picture_layout);
        emotionLayout = (SelectRelativeLayout) rootView.findViewById(R.id.emotion_layout);
        atLayout = (SelectRelativeLayout) rootView.findViewById(R.id.at_layout);
        voiceNumView = (TextView) rootView.findViewById(R.id.voice_num);
        pictureNumView = (TextView) rootView.findViewById(R.id.picture_num);
        atNumView = (TextView) rootView.findViewById(R.id.at_num);
        locationLayout = rootView.findViewById(R.id.location_layout);
        locationIcon = (ImageView) rootView.findViewById(R.id.location_icon);
        locationText = (TextView) rootView.findViewById(R.id.location_text);
        selectBarText = (TextView) rootView.findViewById(R.id.select_bar_tv);
        animaBarText = (TextView) rootView.findViewById(R.id.anima_bar_tv);
        flipper = (ViewFlipper) rootView.findViewById(R.id.component);
        emotionView = (EmotionView) rootView.findViewById(R.id.emotion_view);
        photoView = (TakePhotoView) rootView.findViewById(R.id.photo_view);
        voiceView = (RecorderVoiceView) rootView.findViewById(R.id.voice_view);
        /**
         * voice_layout
         */
        voiceLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The index passed here is the flipper child to show: voice 0, picture 1, emotion
                // 2. It has to match the child order in the inflated layout.
                toggleSection(v, 0);
            }
        });
        voiceLayout.setOnSelectListener(new SelectRelativeLayout.OnSelectListener() {

            @Override
            public void onSelectChanged(boolean selected) {
                // A selected button always hides its badge. A deselected button shows its badge
                // only if the text parses to a positive integer.
                voiceNumView.setVisibility(selected ? View.INVISIBLE : View.VISIBLE);
                if (!selected) {
                    // For example, "3" leaves the badge visible. "0" is hidden by the <= 0 check,
                    // and "abc" is hidden because Integer.valueOf throws.
                    if (TextUtils.isEmpty(voiceNumView.getText().toString())) {
                        voiceNumView.setVisibility(View.INVISIBLE);
                    } else {
                        String text = voiceNumView.getText().toString();
                        try {
                            Integer number = Integer.valueOf(text);
                            if (number <= 0) {
                                voiceNumView.setVisibility(View.INVISIBLE);
                            }
                        } catch (Throwable e) {
                            voiceNumView.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }
        });
        /**
         * picture_layout
         */
        pictureLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                toggleSection(v, 1);
            }
        });
        pictureLayout.setOnSelectListener(new SelectRelativeLayout.OnSelectListener() {

            @Override
            public void onSelectChanged(boolean selected) {
                pictureNumView.setVisibility(selected ? View.INVISIBLE : View.VISIBLE);
                if (!selected) {
                    if (TextUtils.isEmpty(pictureNumView.getText().toString())) {
                        pictureNumView.setVisibility(View.INVISIBLE);
                    } else {
                        String text = pictureNumView.getText().toString();
                        try {
                            Integer number = Integer.valueOf(text);
                            if (number <= 0) {
                                pictureNumView.setVisibility(View.INVISIBLE);
                            }
                        } catch (Throwable e) {
                            pictureNumView.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }
        });
        /**
         * emotion_layout
         */
        emotionLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                toggleSection(v, 2);
            }
        });
        photoView.setChangeListener(new TakePhotoView.OnPhotoChangeListener() {

            @Override
            public void onPhotoAdded(int index, PhotoItem model) {
                // The first argument is the photo count after the change, taken from
                // photoAdapter.getSize(). A count of 0 hides the badge. Any other count is shown
                // only while the picture section is not selected, and the text always takes the
                // new count.
                if (index == 0) {
                    pictureNumView.setVisibility(View.INVISIBLE);
                } else {
                    if (!pictureLayout.isSelected()) {
                        pictureNumView.setVisibility(View.VISIBLE);
                    }
                }
                pictureNumView.setText(String.valueOf(index));
            }

            @Override
            public void onPhotoRemoved(int index, int location) {
                if (index == 0) {
                    pictureNumView.setVisibility(View.INVISIBLE);
                } else {
                    if (!pictureLayout.isSelected()) {
                        pictureNumView.setVisibility(View.VISIBLE);
                    }
                }
                pictureNumView.setText(String.valueOf(index));
            }

            @Override
            public void onPhotosReplaced(int index, List<PhotoItem> locations) {
                if (index == 0) {
                    pictureNumView.setVisibility(View.INVISIBLE);
                } else {
                    if (!pictureLayout.isSelected()) {
                        pictureNumView.setVisibility(View.VISIBLE);
                    }
                }
                pictureNumView.setText(String.valueOf(index));
            }
        });
        voiceView.setVoiceChangeListener(new RecorderVoiceView.OnVoiceChangeListener() {

            @Override
            public void onVoiceRemoved() {
                // Removing the voice clip resets the badge to "0" and hides both the badge and the
                // clip row of the voice panel.
                voiceNumView.setVisibility(View.INVISIBLE);
                voiceNumView.setText("0");
                voiceView.voiceContentView.setVisibility(View.GONE);
            }

            @Override
            public void onVoiceAdded(int duration, String locations) {
                // There is at most one clip, so the badge reads "1". This overload keeps the badge
                // hidden while the voice section is selected.
                voiceNumView.setText("1");
                if (!voiceLayout.isSelected()) {
                    voiceNumView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onVoiceAdded(int duration, File file) {
                // This overload shows the badge whether or not the voice section is selected.
                voiceNumView.setText("1");
                voiceNumView.setVisibility(View.VISIBLE);
            }
        });
        /**
         * location_layout
         */
        initLocation();
        // With no cached city, a tap starts locating unless a location attempt is already running.
        // With a cached city, a tap flips the enable flag and redraws.
        locationLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                boolean selected = CommonStatusPrefs.getBoolean4(v.getContext(), "location_has_enable");
                String defaultCity = LocationPrefs.getString5(v.getContext(), "pre_location_city", null);
                boolean location_empty = TextUtils.isEmpty(defaultCity);
                if (location_empty) {
                    // 状态 2 表示正在定位
                    if (locationHelper.state == 2) {
                    } else {
                        locationText.setText("正在定位中...");
                        locationHelper.startLocation();
                    }
                } else {
                    // The stored flag is inverted, so each tap switches the location between shown
                    // and hidden.
                    CommonStatusPrefs.putBoolean(v.getContext(), "location_has_enable", !selected);
                    refreshLocationText(v.getContext());
                }
            }
        });
    }

    /**
     * 动作栏被选中的button回调
     *
     * @param listener
     */
    public void setAtListener(OnClickListener listener) {
        atLayout.setOnClickListener(listener);
    }

    /**
     * The rules are: tapping an unselected button opens its panel, and tapping the selected button
     * closes the flipper. Requires activity to be set first, because toggleKeyboard reads its
     * current focus.
     */
    public void toggleSection(View v, int index) {
        if (!v.isSelected()) {
            toggleKeyboard();
            // The show message is delayed by 100 ms. flipper.setDisplayedChild runs at once, so
            // the right child is already in place when the flipper becomes visible.
            handler.sendEmptyMessageDelayed(MSG_SHOW, 100);
            flipper.setDisplayedChild(index);
            v.setSelected(true);
            // This deselects the button of the previous section. Only one section button stays
            // selected while the flipper is open.
            if (selectedView != null) {
                if (v != selectedView) {
                    selectedView.setSelected(false);
                }
            }
            selectedView = v;
        } else {
            hideKeyboard();
            handler.sendEmptyMessageDelayed(MSG_HIDE, 100);
            v.setSelected(false);
        }
    }

    private void initLocation() {
        locationHelper = LocationHelper.getInstance(getContext());
        locationHelper.addCallback(locationListener);
        refreshLocationText(getContext());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Nothing is recorded while pendingLayout is false, so firstLayout stays true. The top is
        // taken from the first layout pass after pendingLayout becomes true, and the parent layout
        // is never changed.
        super.onLayout(changed, l, t, r, b);
        if (pendingLayout) {
            if (firstLayout) {
                layoutTop = t;
                firstLayout = false;
            }
        }
    }

    /**
     * 根据定位开关和缓存的城市刷新定位文字
     *
     * @param context
     */
    public void refreshLocationText(Context context) {
        // The enable flag is read with a default of true, so a missing flag counts as enabled.
        // With a cached city, enabled shows the city name and leaves the row unselected. Disabled
        // shows the add-city prompt and marks the row selected.
        boolean open = CommonStatusPrefs.getBoolean3(context, "location_has_enable", true);
        String defaultCity = LocationPrefs.getString5(context, "pre_location_city", null);
        if (!TextUtils.isEmpty(defaultCity)) {
            if (open) {
                locationLayout.setSelected(false);
                locationText.setText(defaultCity);
            } else {
                locationText.setText("点击添加城市");
                locationLayout.setSelected(true);
            }
        } else {
            // With no cached city, the text depends on the shared helper's state. State 2 shows
            // the locating text, and any other state shows the failed, tap-to-retry text.
            LocationHelper locationHelper = LocationHelper.getInstance(context);
            int currentState = locationHelper.state;
            if (currentState == 2) {
                locationText.setText("正在定位中...");
            } else {
                locationText.setText("失败,点击重试");
            }
        }
    }

    protected void hideKeyboard() {
        final InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * With no focused view, the soft input is toggled only while the input method is accepting
     * text. With a focused EditText, the keyboard is hidden from its window. A focused view of any
     * other type leaves the keyboard alone.
     */
    protected void toggleKeyboard() {
        final InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) {
            if (imm.isAcceptingText()) {
                imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
            }
        } else {
            if (view instanceof EditText) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    private boolean isFlipperVisible(View flipper) {
        return flipper.getVisibility() == View.VISIBLE;
    }

    /**
     * Cancels the shared locator, which drops its callbacks (this view's among them), and detaches
     * the emotion panel from its edit text.
     */
    public void release() {
        if (locationHelper != null) {
            locationHelper.cancel();
        }
        if (emotionView != null) {
            emotionView.setEmotionEditText(null);
        }
        // This also stops any automatic flipping of the panel container.
        flipper.stopFlipping();
    }

    /**
     * Emotion picks go into the editor given here. release passes null to unlink it.
     */
    public void setEditTextForEmotion(RichEditText gEditTextForEmotion) {
        if (emotionView != null) {
            emotionView.setEmotionEditText(gEditTextForEmotion);
        }
    }

    /**
     * This hides the flipper at once instead of through the handler. The last selected section
     * button is deselected, so the next tap on it opens the panel again.
     */
    public void hideFlipper(View v) {
        flipper.setVisibility(View.GONE);
        if (selectedView != null) {
            selectedView.setSelected(false);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
