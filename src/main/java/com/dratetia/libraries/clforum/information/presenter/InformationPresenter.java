/*
 * Drives a topic detail screen with an image atlas, likes and replies. loadTopic fetches the topic
 * summary through InfoLoader and caches it in atlasData. showImage, replyTopic, openReplyPage,
 * toggleLike and onReplyPosted read that cache and skip or blank out their work until a successful
 * load has set it. Like and reply clicks first check login through the courier client and defer
 * the action until login completes. The like toggle picks TopicLoader or ReplyLoader by the cached
 * admire flag and flips that flag on success. Results go to ReplyListView, and image captions go
 * to a separate MessageCallback set by setView.
 */
package com.dratetia.libraries.clforum.information.presenter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.dratetia.libraries.clforum.R;
import com.dratetia.libraries.clforum.SendTopicDialogActivity;
import com.dratetia.libraries.clforum.analytics.EventTracker;
import com.dratetia.libraries.clforum.callback.Callback;
import com.dratetia.libraries.clforum.db.TopicDao;
import com.dratetia.libraries.clforum.param.ParamHolder;
import com.dratetia.libraries.clforum.information.InformationAtlasActivity;
import com.dratetia.libraries.clforum.information.InformationReplyActivity;
import com.dratetia.libraries.clforum.information.mvp.view.MessageCallback;
import com.dratetia.libraries.clforum.information.mvp.view.ReplyListView;
import com.dratetia.libraries.clforum.information.data.loader.InfoLoader;
import com.dratetia.libraries.clforum.information.data.loader.ReplyLoader;
import com.dratetia.libraries.clforum.information.data.loader.TopicLoader;
import com.dratetia.libraries.clforum.information.data.remote.api.ReplyListRequest;
import com.dratetia.libraries.clforum.model.ActionResponse;
import com.dratetia.libraries.clforum.model.ad.AtlasModel;
import com.dratetia.libraries.clforum.model.forum.ForumTopicModel;
import com.dratetia.libraries.clforum.model.forum.ReplyToMeModel;
import com.dratetia.support.courier.AppCourierClient;
import com.dratetia.support.courier.Courier;
import com.dratetia.support.courier.CourierData;
import com.dratetia.support.courier.module.CourierModule;

import org.greenrobot.eventbus.EventBus;

public class InformationPresenter {

    private ReplyListView view;
    private Context context;
    /**
     * Topic data from the last successful loadTopic. It stays null until then and is never
     * cleared, so a later failed load keeps the old data.
     */
    private AtlasModel.AtlasData atlasData;

    private InfoLoader infoLoader;
    private TopicLoader topicLoader;
    private ReplyLoader replyLoader;

    private ReplyListRequest replyListRequest;
    private MessageCallback messageCallback;

    /**
     * Created when the presenter is built. The click handlers do nothing at all when it is null.
     */
    AppCourierClient courierClient = Courier.getInstance().createClient(AppCourierClient.class);
    TopicDao topicDao;


    /**
     * The context must really be an Activity, because replyTopic and openAtlas cast it back.
     * TopicDao is built from it as well.
     */
    public InformationPresenter(Activity context, ReplyListView view, InfoLoader infoLoader,
                                TopicLoader topicLoader, ReplyLoader replyLoader) {
        this.context = context;
        this.view = view;
        this.infoLoader = infoLoader;
        this.topicLoader = topicLoader;
        this.replyLoader = replyLoader;

        replyListRequest = ReplyListRequest.getInstance();

        topicDao = new TopicDao(context);
    }

    public void loadTopic(String topicId) {
        infoLoader.setTopicId(topicId);
        infoLoader.load(new Callback<AtlasModel>() {
            @Override
            public void onSuccess(AtlasModel atlasModel) {
                // Only a non-null model with data and code 1 counts as success. Every other
                // outcome, including a transport failure, shows the same network error and leaves
                // atlasData unchanged.
                if (atlasModel != null && atlasModel.getData() != null) {
                    if (atlasModel.getCode() == 1) {
                        atlasData = atlasModel.getData();
                        view.showTopic(atlasModel.getData());
                    } else {
                        view.showNetworkError();
                    }
                } else {
                    view.showNetworkError();
                }
            }

            @Override
            public void onError(Throwable t) {
                view.showNetworkError();
            }
        });
    }

    /**
     * Must be called before showImage, which returns without touching the view while no
     * MessageCallback is set.
     */
    public void setView(MessageCallback messageCallback) {
        this.messageCallback = messageCallback;
    }

    public void showImage(int position) {
        if (messageCallback == null) {
            return;
        }

        // The position is checked against the image count. With 5 images, position 4 shows that
        // image's description, the title "5/5" and the topic title. Position 5 clears the caption,
        // title and author and hides the nav.
        if (atlasData != null && atlasData.getTopic() != null && atlasData.getTopic().getImg() != null &&
                atlasData.getTopic().getImg().size() > position) {
            messageCallback.onMessage(atlasData.getTopic().getImg().get(position).getDescription());

            int size = atlasData.getTopic().getImg().size();
            view.showTitle((position + 1) + "/" + size);
            view.showAuthor(atlasData.getTopic().getTitle());

            setNavVisible(true, position);
        } else {
            messageCallback.onMessage("");
            view.showTitle("");
            view.showAuthor("");

            setNavVisible(false, position);
        }
    }

    /**
     * Does nothing until a topic is loaded. With non-null text, the given hint is appended to the
     * fixed reply label. With null text only the label is used and hint is ignored, which is what
     * happens for onReplyClick.
     */
    public void replyTopic(String text, String hint, int requestCode, int sourceType) {
        if (atlasData == null || atlasData.getTopic() == null) {
            return;
        }

        AtlasModel.TopicInfo topicInfo = atlasData.getTopic();
        if (text != null) {
            SendTopicDialogActivity.startFromActivityNoForum((Activity) context, topicInfo.getTid(),
                    topicInfo.getTitle(), text, "回复" + hint, requestCode, sourceType);
        } else {
            SendTopicDialogActivity.startFromActivityNoForum((Activity) context, topicInfo.getTid(),
                    topicInfo.getTitle(), null, "回复", requestCode, sourceType);
        }
    }

    public void openReplyPage() {
        if (atlasData == null || atlasData.getTopic() == null) {
            return;
        }
        // Passes the cached topic with request code 102, the same code onReplyPosted uses.
        InformationReplyActivity.start(context, atlasData.getTopic(), 102);
    }

    /**
     * With no courier client nothing happens. When the user is logged out, a prompt toast is shown
     * and the reply dialog opens only from the login module's onInit. When logged in, it opens at
     * once with request code 0.
     */
    public void onReplyClick(final int sourceType, View view) {
        if (courierClient != null) {
            if (!courierClient.isLogin(context)) {
                Toast.makeText(view.getContext(), R.string.clforum_login_prompt_message, Toast.LENGTH_SHORT).show();
                courierClient.doLogin(context, "来源_回复", true, new CourierModule() {
                    @Override
                    public void onInit(CourierData courierData) {
                        replyTopic(null, "回复", 0, sourceType);
                    }
                });
            } else {
                replyTopic(null, "回复", 0, sourceType);
            }
        }
    }

    /**
     * Same login gate as onReplyClick, with toggleLike deferred until onInit.
     */
    public void onLikeClick(View likeImage) {
        if (courierClient != null) {
            if (!courierClient.isLogin(context)) {
                Toast.makeText(context, R.string.clforum_login_prompt_message, Toast.LENGTH_SHORT).show();
                courierClient.doLogin(context, "来源_点赞", true, new CourierModule() {
                    @Override
                    public void onInit(CourierData courierData) {
                        toggleLike(likeImage);
                    }
                });
            } else {
                toggleLike(likeImage);
            }
        }
    }

    /**
     * Plays the like animation first, then sends one request chosen by the cached is_admire flag.
     * A value of 1 goes through ReplyLoader, and any other value goes through TopicLoader.
     */
    private void toggleLike(final View likeImage) {
        if (atlasData == null || atlasData.getTopic() == null) {
            return;
        }
        final AtlasModel.TopicInfo topicInfo = atlasData.getTopic();
        Animation zanAnim = AnimationUtils.loadAnimation(context, R.anim.clforum_forum_zan_scale_fade_anim);
        zanAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Detaches the finished animation from the view.
                if (likeImage.getAnimation() != null) {
                    likeImage.clearAnimation();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        likeImage.startAnimation(zanAnim);
        if (topicInfo.getIs_admire() == 1) {
            // setRefreshing(false) is called before the request and setRefreshing(true) in each
            // callback, so per tap the two come in that order on both success and error.
            view.setRefreshing(false);
            replyLoader.setTopicId(atlasData.getTopic().getTid());
            replyLoader.load(new Callback<ActionResponse>() {
                @Override
                public void onSuccess(ActionResponse response) {
                    InformationPresenter.this.view.setRefreshing(true);
                    // On code 1 the local flag is flipped to 0, so the next tap sends the opposite
                    // request. Any other code leaves the flag as is and shows the server message.
                    if (response.getCode() == 1) {
                        //状态信息切换成取消赞
                        topicInfo.setIs_admire(0);
                        InformationPresenter.this.view.setPageState(0);
                    } else {
                        InformationPresenter.this.view.showTitleState(response.getMsg(), false);
                    }
                }

                @Override
                public void onError(Throwable t) {
                    InformationPresenter.this.view.setRefreshing(true);
                    InformationPresenter.this.view.showEmpty();
                }
            });
        } else {
            view.setRefreshing(false);
            topicLoader.setTopicId(atlasData.getTopic().getTid());
            topicLoader.load(new Callback<ActionResponse>() {
                @Override
                public void onSuccess(ActionResponse response) {
                    InformationPresenter.this.view.setRefreshing(true);
                    // Mirror of the branch above: code 1 sets the flag to 1 and the page state to
                    // 1.
                    if (response.getCode() == 1) {
                        //状态信息切换成已赞
                        topicInfo.setIs_admire(1);
                        InformationPresenter.this.view.setPageState(1);
                    } else {
                        InformationPresenter.this.view.showTitleState(response.getMsg(), false);
                    }
                }

                @Override
                public void onError(Throwable t) {
                    InformationPresenter.this.view.setRefreshing(true);
                    InformationPresenter.this.view.showEmpty();
                }
            });
        }

    }

    /**
     * The current Activity is finished before the atlas screen is launched with the same context.
     * If context is not an Activity, the cast throws ClassCastException.
     */
    public void openAtlas(String topicId) {
        EventTracker.logEvent(context, "101_cln_tuji", "图集_更多阅读");
        ((Activity) context).finish();
        InformationAtlasActivity.launch(context, topicId);
    }

    /**
     * This method and the next three only forward to the view and change no presenter state.
     */
    public void setScrollProgress(float value) {
        view.setFontScale(value);
    }

    public void showTitle(String value) {
        view.showError(value);
    }

    public void showContent() {
        view.showLoadMore();
    }

    public void setNavVisible(boolean visible, int position) {
        view.setPraised(visible, position);
    }

    /**
     * Acts only when a topic is loaded and subReply, replyInfo and the loaded topic all share one
     * tid. subReply must be non-null, since its tid is read.
     */
    public void onReplyPosted(ReplyToMeModel subReply, ForumTopicModel replyInfo) {
        if (this.atlasData == null || this.atlasData.getTopic() == null) {
            return;
        }
        if (replyInfo != null && TextUtils.equals(replyInfo.getTid(), subReply.getTid())) {
            if (replyInfo == null || !TextUtils.equals(atlasData.getTopic().getTid(), subReply.getTid())) {
                return;
            }

            // The post count string is parsed first, so a non-numeric value such as "12a" throws
            // before any event, database write or view update, and is only logged. For "12",
            // listeners get a ParamHolder with count 12 and the topic id as its name.
            try {
                ParamHolder paramHolder = new ParamHolder();
                paramHolder.setCount(Integer.parseInt(replyInfo.getPosts()));
                paramHolder.setName(replyInfo.getTid());
                EventBus.getDefault().post(paramHolder);

                topicDao.updatePostCount("" + replyInfo.getPosts(), replyInfo.getTid());

                view.showDate(replyInfo.getPosts());
                this.atlasData.getTopic().setPosts(Integer.parseInt(replyInfo.getPosts()));

                // Reopens the reply page with the updated count, using request code 102 as
                // openReplyPage does.
                InformationReplyActivity.start(context, this.atlasData.getTopic(), 102);
            } catch (NumberFormatException n) {
                n.printStackTrace();
            }
        }
    }

    /**
     * Passes atlasData as is, and it is null before a successful loadTopic.
     */
    public void showImageDetail(int position) {
        view.showTopicAt(atlasData, position);
    }

    /**
     * Like showImageDetail, hands the view whatever atlasData holds, including null.
     */
    public void showTopicInfo() {
        view.addTopic(atlasData);
    }
}
