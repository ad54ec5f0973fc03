/*
 * A bottom bar for a forum topic with share, comment and admire buttons and a reply field. bind
 * stores the topic and a listener, and refreshViews then fills the comment count, the admire icon,
 * whether the reply field is enabled and whether the admire icon is shown, all from the topic's
 * fields. onClick routes each tap by view id. Admire and reply taps run only after
 * LoginHelper.loginThen reports a login. An admire tap flips the topic's is_admire flag and calls
 * admireTopic or unadmireTopic through Retrofit, and the response updates the count and the icon.
 * Every outcome is reported through SendViewListener.
 */
package com.dratetia.libraries.clforum.widget;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;


import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratetia.libraries.clforum.R;
import com.dratetia.libraries.clforum.api2.ForumApi;
import com.dratetia.libraries.clforum.model.ActionResponse;
import com.dratetia.libraries.clforum.model.forum.ForumTopicModel;
import com.dratetia.libraries.clforum.util.CountFormatter;
import com.dratetia.libraries.clforum.util.LoginHelper;
import com.dratetia.libraries.clforum.util.NumberUtils;
import com.dratetia.support.courier.AppCourierClient;
import com.dratetia.support.courier.Courier;
import com.dratetia.support.network.ApiFactory;

public class SendView extends RelativeLayout implements View.OnClickListener {
    AppCourierClient courierClient = Courier.getInstance().createClient(AppCourierClient.class);
    protected ImageView shareIcon;
    private View commentLayout;
    private ImageView zanIcon;
    private TextView commentText;
    private TextView inputEt;
    private ForumTopicModel topic;
    private Context context;
    private SendViewListener listener;
    /**
     * Created once in the constructor and used for every admire and unadmire request of this view.
     */
    private ForumApi forumApi;

    /**
     * The parameter shadows the field, so this.zanIcon is the view. Only the selected state
     * changes, not the drawable that setZanImageResource picks.
     */
    public void setZanSelected(boolean zanIcon) {
        this.zanIcon.setSelected(zanIcon);
    }

    public void setHint(String hint) {
        inputEt.setHint(hint);
    }

    public void setInputEtText(String text) {
        inputEt.setText(text);
    }

    public ImageView getShareView() {
        return shareIcon;
    }

    public SendView(Context context) {
        this(context, null);
    }

    public SendView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * context and forumApi are assigned before initViews runs, and the views are inflated directly
     * into this layout.
     */
    public SendView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        forumApi = ApiFactory.createApi(ForumApi.class);
        initViews();
    }

    /**
     * Four of the views use this class as their click listener, and onClick tells them apart by
     * id. commentText gets no listener.
     */
    private void initViews() {
        inflate(getContext(), R.layout.clforum_row_send_view, this);
        shareIcon = (ImageView) this.findViewById(R.id.share_icon_iv);
        commentLayout = this.findViewById(R.id.comment_icon_layout);
        zanIcon = (ImageView) this.findViewById(R.id.zan_icon_iv);
        commentText = (TextView) this.findViewById(R.id.comment_text);
        inputEt = (TextView) findViewById(R.id.send_input_et);

        shareIcon.setOnClickListener(this);
        commentLayout.setOnClickListener(this);
        zanIcon.setOnClickListener(this);
        inputEt.setOnClickListener(this);
    }

    public void bind(ForumTopicModel topic, SendViewListener listener) {
        this.topic = topic;
        this.listener = listener;

        // Every field is read again from the topic, so calling bind on a reused view replaces the
        // values the previous topic set.
        refreshViews();
    }

    private void refreshViews() {
        if (topic != null) {
            // A posts value that cannot be parsed shows as a count of 0.
            int posts = NumberUtils.parseIntOrDefault(topic.getPosts(), 0);
            commentText.setText(CountFormatter.formatCount(posts));

            // A value of 1 selects the _s drawable and any other value selects _v.
            if (topic.getIs_admire() == 1) {
                zanIcon.setImageResource(R.drawable.clforum_bottom_zan_icon_s);
            } else {
                zanIcon.setImageResource(R.drawable.clforum_bottom_zan_icon_v);
            }

            // The type is read as a bit set. Bit 0x20 (32) disables the reply field: type 33 sets
            // it, while type 1 leaves the field enabled.
            int typeInt = NumberUtils.parseIntSafe(topic.getType());
            if ((typeInt & 0x20) > 0) {
                inputEt.setEnabled(false);
            } else {
                inputEt.setEnabled(true);
            }

            // 0x800 equals 2048, so this is true exactly when that bit is set, and then the admire
            // icon is hidden. This class never sets the icon visible again.
            boolean showZan = (typeInt & 0x800) == 2048;

            if (showZan) {
                zanIcon.setVisibility(GONE);
            }
        }
    }

    @Override
    public void onClick(final View v) {
        int id = v.getId();
        if (id == R.id.share_icon_iv) {
            onShareClick();
        } else if (id == R.id.comment_icon_layout) {
            onCommentClick();
        } else if (id == R.id.zan_icon_iv) {
            onZanClick(v);
        } else if (id == R.id.send_input_et) {
            showReplyDialog();
        }
    }

    private void showReplyDialog() {
        // Sends the listener a reply request with no pid, a fixed label and a total of 0.
        LoginHelper.loginThen(context, true, new LoginHelper.LoginCallback() {
            @Override
            public void onLoggedIn() {
                if (listener!=null){
                    listener.onReplyRequested(null,"回复",0);
                }
            }
        });
    }

    private void onShareClick() {
        if (listener != null) {
            listener.onShareClicked();
        }
    }

    private void onCommentClick() {
        if (listener != null) {
            listener.onCommentClicked();
        }
    }

    /**
     * After login the icon is disabled, and both callbacks enable it again, so no new tap is
     * handled while a request is in flight. The flag is flipped before the call, so the branch
     * taken follows the state at the moment of the tap.
     */
    private void onZanClick(final View v) {
        LoginHelper.loginThen(v.getContext(), true, new LoginHelper.LoginCallback() {
            @Override
            public void onLoggedIn() {
                zanIcon.setEnabled(false);

                if (topic != null) {
                    playZanAnimation(v);

                    if (topic.getIs_admire() == 1) {
                        topic.setIs_admire(0);
                        cancelAdmire();
                    } else {
                        topic.setIs_admire(1);
                        postAdmire();
                    }
                }
            }
        });

    }

    private void postAdmire() {
        // On Android, Retrofit delivers enqueue callbacks on the main thread, which is why the
        // views can be changed here.
        forumApi.admireTopic(topic.getTid()).enqueue(new Callback<ActionResponse>() {
            @Override
            public void onResponse(Call<ActionResponse> call, Response<ActionResponse> response) {
                zanIcon.setEnabled(true);
                // Retrofit gives a null body for unsuccessful HTTP responses. Those are sent to
                // onFailure with a null throwable, so the listener gets onFailed.
                if (response.body() == null) {
                    onFailure(call, null);
                    return;
                }
                if (response.body().getCode() == 1) {
                    // A code of 1 means success. The new count comes from the topic's stored
                    // admires string: "12" becomes 13, is saved back as "13" and is passed to
                    // onAdmired.
                    int admires = NumberUtils.parseIntSafe(topic.getAdmires()) + 1;
                    topic.setAdmires(String.valueOf(admires));
                    topic.setIs_admire(1);
                    setZanImageResource(1);
                    if (listener != null) {
                        listener.onAdmired(admires);
                    }
                } else {
                    if (listener != null) {
                        // Any other code passes the server's message to the listener with
                        // showProgress set to false.
                        listener.onMessage(response.body().getMsg(), false);
                    }
                }
            }

            @Override
            public void onFailure(Call<ActionResponse> call, Throwable t) {
                zanIcon.setEnabled(true);
                if (listener != null) {
                    listener.onFailed();
                }
            }
        });
    }

    private void cancelAdmire() {
        forumApi.unadmireTopic(topic.getTid()).enqueue(new Callback<ActionResponse>() {
            @Override
            public void onResponse(Call<ActionResponse> call, Response<ActionResponse> response) {
                zanIcon.setEnabled(true);
                if (response.body() == null) {
                    onFailure(call, null);
                    return;
                }
                if (response.body().getCode() == 1) {
                    // The count goes down the same way: "12" becomes 11. The listener is told
                    // before the icon is swapped back.
                    int admires = NumberUtils.parseIntSafe(topic.getAdmires()) - 1;
                    topic.setAdmires(String.valueOf(admires));
                    topic.setIs_admire(0);
                    if (listener != null) {
                        listener.onAdmireCanceled(admires);
                    }
                    setZanImageResource(0);
                } else {
                    if (listener != null) {
                        listener.onMessage(response.body().getMsg(), false);
                    }
                }
            }

            @Override
            public void onFailure(Call<ActionResponse> call, Throwable t) {
                zanIcon.setEnabled(true);
                if (listener != null) {
                    listener.onFailed();
                }
            }
        });
    }

    public void setCommentText(String text) {
        commentText.setText(text);
    }

    /**
     * Loads the scale-and-fade animation and plays it on the tapped view. The view's animation is
     * cleared when it ends.
     */
    public void playZanAnimation(final View v) {
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.clforum_forum_zan_scale_fade_anim);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (v.getAnimation() != null) {
                    v.clearAnimation();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        v.startAnimation(animation);
    }

    /**
     * 0 selects the _v drawable and any other value selects _s.
     */
    public void setZanImageResource(int isAdmire) {
        if (isAdmire == 0) {
            zanIcon.setImageResource(R.drawable.clforum_bottom_zan_icon_v);
        } else {
            zanIcon.setImageResource(R.drawable.clforum_bottom_zan_icon_s);
        }
    }

    public void setReplyTv(String value) {
        // Null or empty text is ignored, so the count already shown stays.
        if (!TextUtils.isEmpty(value)){
            commentText.setText(value);
        }
    }

    /**
     * Returns the text on screen, which refreshViews formats with CountFormatter, not the raw
     * posts number.
     */
    public String getCommentCount(){
        return commentText.getText().toString();
    }

    /**
     * onAdmired and onAdmireCanceled receive the count after the change. onFailed covers both
     * network errors and null bodies.
     */
    public interface SendViewListener {
        void onAdmired(int admires);

        void onAdmireCanceled(int admires);

        void onFailed();

        void onShareClicked();

        void onCommentClicked();

        void onMessage(String msg, boolean showProgress);

        void onReplyRequested(String pid, String commentUName, int commentTotal);
    }
}
