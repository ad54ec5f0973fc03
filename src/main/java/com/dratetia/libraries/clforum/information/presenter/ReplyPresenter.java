/*
 * Presenter for a reply thread page. loadReplies pulls pages through PostListLoader and pushes
 * rows, users and quotes into ReplyDetailView, carrying page and the server's position cursor
 * between calls. addFloorReply adds a reply the user just posted and keeps it in replyList, so
 * type-4 loads can replay it. reply and onPraiseClick run only once the user is logged in, running
 * login first when needed. They then open the send dialog or send an admire or cancel request.
 */
package com.dratetia.libraries.clforum.information.presenter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.dratetia.libraries.clforum.R;
import com.dratetia.libraries.clforum.SendTopicDialogActivity;
import com.dratetia.libraries.clforum.callback.Callback;
import com.dratetia.libraries.clforum.information.data.remote.api.PostListRequest;
import com.dratetia.libraries.clforum.information.data.loader.PostListLoader;
import com.dratetia.libraries.clforum.information.data.loader.ReplyLoader;
import com.dratetia.libraries.clforum.information.data.loader.TopicLoader;
import com.dratetia.libraries.clforum.information.mvp.view.ReplyDetailView;
import com.dratetia.libraries.clforum.model.ActionResponse;
import com.dratetia.libraries.clforum.model.ReplyToMeResponse;
import com.dratetia.libraries.clforum.model.UserInfo;
import com.dratetia.libraries.clforum.model.forum.ForumTopicModel;
import com.dratetia.libraries.clforum.model.forum.ReplyToMeModel;
import com.dratetia.libraries.clforum.model.ad.AtlasModel;
import com.dratetia.libraries.clforum.util.CountFormatter;
import com.dratetia.libraries.clforum.util.NumberUtils;
import com.dratetia.libraries.clforum.util.PlateNumberUtils;
import com.dratetia.libraries.clforum.util.ToastUtils;
import com.dratetia.libraries.clforum.content.prefs.UserPrefs;
import com.dratetia.support.courier.AppCourierClient;
import com.dratetia.support.courier.Courier;
import com.dratetia.support.courier.CourierData;
import com.dratetia.support.courier.module.CourierModule;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ReplyPresenter {

    /**
     * Counts full pages loaded. It rises only when a page returns at least 17 list items, and type
     * 3 resets it to 0.
     */
    private int page;

    /**
     * Cursor taken from the response's pos. Null or empty marks the first page, which controls the
     * ad placeholder and header or footer marker insertion in loadReplies.
     */
    private String position;

    /**
     * Replies posted locally through addFloorReply. It is null until the first one is added, and
     * is re-sent to the view on type-4 loads.
     */
    private ArrayList<ReplyToMeModel> replyList;

    /**
     * Marker row with pid "-2", made once and passed to addHeader and addFooter as a placeholder
     * rather than real reply data.
     */
    private ReplyToMeModel headerReply;

    private Context context;

    private ReplyDetailView view;

    private PostListLoader replyRepository;

    private TopicLoader admireRepository;

    private ReplyLoader topicRepository;

    private PostListRequest accountManager;

    /**
     * Created when the presenter is built; reply and onPraiseClick do nothing if it is null.
     */
    AppCourierClient courierClient = Courier.getInstance().createClient(AppCourierClient.class);

    public ReplyPresenter(Context context, ReplyDetailView view,
                          PostListLoader replyRepository, TopicLoader admireRepository,
                          ReplyLoader repository) {
        this.view = view;
        this.context = context;
        this.replyRepository = replyRepository;
        this.admireRepository = admireRepository;
        this.topicRepository = repository;
        this.accountManager = PostListRequest.getInstance();
        headerReply = new ReplyToMeModel();
        headerReply.setPid("-2");
    }

    /**
     * 获取楼层回复
     */
    public void loadReplies(String tid, final Context context, final int type) {
        // Type 3 restarts from the first page by clearing the cursor and resetting page.
        if (type == 3) {
            position = null;
            page = 0;
        }
        // Passing the current page and position lets each call continue from where the previous
        // successful load stopped.
        this.replyRepository.setParams(tid, context, type, page, position);
        this.replyRepository.load(new PostListRequest.Callback<ReplyToMeResponse>() {
            @Override
            public void onSuccess(ReplyToMeResponse response) {
                // Progress and refresh are stopped before the null check, so they clear for null
                // responses too.
                view.hideProgress();
                view.stopRefresh();
                if (response == null) {
                    view.showNetworkError();
                    return;
                }
                if (response.getCode() == 1) {
                    if (response != null && response.getListData() != null && response.getListData().size() != 0) {
                        // With 17 or more items the next call moves on a page. For example, 20
                        // items increments page and shows load-more, while 5 items shows no-more.
                        if (response.getListData().size() < 17) {
                            view.showNoMore();
                        } else {
                            page++;
                            view.showLoadMore();
                        }
                    } else {
                        view.showEmpty();
                    }
                    if (response.getData() != null) {
                        view.addFooter(headerReply);
                        List<ReplyToMeModel> replied = response.getData().getPost();
                        // On the first page with at least one post, a native ad placeholder (type
                        // and pid "-1") is inserted at index 1 of the response's own list. For
                        // example, posts [a, b, c] become [a, ad, b, c].
                        if (TextUtils.isEmpty(position) && replied != null
                                && replied.size() >= 1) {
                            ReplyToMeModel dummy = new ReplyToMeModel();
                            dummy.setType("-1");
                            dummy.setNativeAdd(true);
                            dummy.setPid("-1");
                            replied.add(1, dummy);
                        }
                        if (type == 3
                                || type == 1)
                            view.scrollToTop();
                        // Type 4 re-adds the locally posted replies so they are not lost when the
                        // list is rebuilt.
                        if (type == 4 && replyList != null) {
                            for (ReplyToMeModel dummy : replyList)
                                view.addFooter(dummy);
                        }
                        if (response.getData().getUser() != null) {
                            view.addUsers(response.getData().getUser());
                        }
                        // On the first page the marker goes to the footer when posts exist, and to
                        // the header when the post list is empty or missing.
                        if (replied != null) {
                            if (replied.size() > 0) {
                                if (TextUtils.isEmpty(position)) {
                                    view.addFooter(headerReply);
                                }
                            } else {
                                if (TextUtils.isEmpty(position)) {
                                    view.addHeader(headerReply);
                                }
                            }
                            view.addReplies(replied);
                        } else {
                            if (TextUtils.isEmpty(position)) {
                                view.addHeader(headerReply);
                            }
                        }
                        // Quotes are keyed by the quoted pid and added after the replies.
                        if (response.getData().getQuote() != null) {
                            for (Map.Entry<String, ReplyToMeModel> quote : response.getData().getQuote().entrySet())
                                view.addQuote(quote.getKey(), quote.getValue());
                        }
                        // The cursor is assigned after the list is built, so the isEmpty checks
                        // above still tell the first page.
                        position = response.getPos();
                        if (type == 1)
                            view.stopRefresh();
                        if (type == 2
                                || type == 5
                                || type == 6)
                            view.setPageState(2);
                    }
                } else {
                    // For type 2 the message is shown both as a default toast and through the
                    // view; page and position stay unchanged.
                    if (type == 2)
                        ToastUtils.showToastDefault(response.getMsg());
                    view.showToast(response.getMsg());
                }
            }

            @Override
            public void onError(Throwable e) {
                // Errors leave page and position untouched, so a retry requests the same cursor
                // again.
                view.showNetworkError();
            }
        });
    }

    /**
     * 发楼回复成功添加楼主回复
     */
    public void addFloorReply(String tid, ReplyToMeModel replyToMeModel, ForumTopicModel topicModel, Bundle forumDialogResult, ReplyToMeModel qutoData, Context context) {
        // Only a reply for this thread updates the list. It shows the formatted post count (0 if
        // unparsable), stores the reply for type-4 replay, and adds its quote. It then adds users
        // from the bundle, whose values are cast to UserInfo, and finally the marker footer and
        // the reply as a header.
        if (tid != null && tid.equals(replyToMeModel.getTid())) {
            String replyNumber = CountFormatter.formatCount(
                    NumberUtils.parseIntOrDefault(topicModel.getPosts(), 0));
            view.showNotice(replyNumber);
            if (replyList == null)
                replyList = new ArrayList<>();
            replyList.add(replyToMeModel);
            if (qutoData != null)
                view.addQuote(replyToMeModel.getQuote_pid(), qutoData);
            if (forumDialogResult != null) {
                Set<String> keys = forumDialogResult.keySet();
                if (keys != null) {
                    for (String key : keys)
                        view.addUser(key, (UserInfo) forumDialogResult.get(key));
                }
            }
            view.addFooter(headerReply);
            view.addHeader(replyToMeModel);
        }
        // This text and the post-count increment below run whether or not the thread id matched.
        view.showText(" 回复楼主");
        String k = UserPrefs.postsKey;
        // A missing or non-numeric stored count parses as 0, so the first post stores "1".
        int posts = PlateNumberUtils.parseIntOrZero(UserPrefs.getStringPref(context, k));
        ++posts;
        UserPrefs.putStringPref(context, k, String.valueOf(posts));
    }

    public void showLoading() {
        view.onStartLoad();
    }

    public void hideLoading() {
        view.onEndLoad();
    }


    /**
     * 点击回复的监听事件
     */
    public void reply(final String topicId, final int fid, View v) {
        // A logged-in user gets the dialog at once. Otherwise a prompt toast shows and doLogin
        // runs, with a module whose onInit opens the same dialog.
        if (courierClient != null) {
            if (courierClient.isLogin(context)) {
                openReplyDialog(topicId, null, "回复", 0, fid);
            } else {
                Toast.makeText(v.getContext(), R.string.clforum_login_prompt_message, Toast.LENGTH_SHORT).show();
                courierClient.doLogin(context, "来源_回复", true, new CourierModule() {
                    @Override
                    public void onInit(CourierData data) {
                        openReplyDialog(topicId, null, "回复", 0, fid);
                    }
                });
            }
        }
    }

    /**
     * 打开发帖评论框
     */
    public void openReplyDialog(String topicId, String mPid, String floor, int mQuotePid, int fid) {
        // With a pid, the dialog title is the reply label followed by the floor text; without one,
        // it is the label alone. Both paths cast context to Activity, so the presenter must be
        // built with an Activity.
        if (mPid != null) {
            SendTopicDialogActivity.startFromActivityNoForum(
                    (Activity) context,
                    topicId,
                    null,
                    mPid,
                    "回复" + floor,
                    mQuotePid,
                    fid);
        } else {
            SendTopicDialogActivity.startFromActivityNoForum(
                    (Activity) context,
                    topicId,
                    null,
                    null,
                    "回复",
                    mQuotePid,
                    fid);
        }
    }

    /**
     * 点击点赞监听事件
     */
    public void onPraiseClick(final AtlasModel.TopicInfo topicInfo, final View v) {
        // Same login gating as reply, but with no prompt toast before login.
        if (courierClient != null) {
            if (courierClient.isLogin(context)) {
                toggleAdmire(topicInfo, v);
            } else {
                courierClient.doLogin(context, "来源_点赞", true, new CourierModule() {
                    @Override
                    public void onInit(CourierData data) {
                        toggleAdmire(topicInfo, v);
                    }
                });
            }
        }
    }

    /**
     * Plays the scale-fade animation on the clicked view and clears it when it ends. It then sends
     * a cancel through topicRepository if the topic is already admired, otherwise an admire
     * through admireRepository. A null topicInfo does nothing.
     */
    private void toggleAdmire(final AtlasModel.TopicInfo topicInfo, final View v) {
        if (topicInfo != null) {
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.clforum_forum_zan_scale_fade_anim);
            animation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    // do nothing
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    // do nothing
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (null != v.getAnimation()) {
                        v.clearAnimation();
                    }
                }

            });
            v.startAnimation(animation);
            if (topicInfo.getIs_admire() == 1) {
                // 取消点赞的监听事件
                view.setRefreshing(false);
                topicRepository.setTopicId(topicInfo.getTid());
                topicRepository.load(new Callback<ActionResponse>() {
                    @Override
                    public void onSuccess(ActionResponse response) {

                        view.setRefreshing(true);
                        // Only code 1 clears the admired flag and restores the unpraised icon; any
                        // other code leaves the state as it was and shows the message.
                        if (response.getCode() == 1) {
                            topicInfo.setIs_admire(0);
                            view.setPraiseIcon(R.drawable.clforum_bottom_zan_icon_v);
                        } else {
                            view.showToast(response.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        view.setRefreshing(true);
                        view.showNetworkError();
                    }
                });
            } else {
                // 点赞的监听事件
                view.setRefreshing(false);
                admireRepository.setTopicId(topicInfo.getTid());
                admireRepository.load(new Callback<ActionResponse>() {
                    @Override
                    public void onSuccess(ActionResponse response) {
                        // The praised flag and the icon change only when the code is 1.
                        view.setRefreshing(true);
                        if (response.getCode() == 1) {
                            topicInfo.setIs_admire(1);
                            view.setPraiseIcon(R.drawable.clforum_bottom_zan_icon_s);
                        } else {
                            view.showToast(response.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        view.setRefreshing(true);
                        view.showNetworkError();
                    }
                });
            }
        }
    }
}
