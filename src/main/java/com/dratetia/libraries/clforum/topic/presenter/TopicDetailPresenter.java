/*
 * Runs a forum topic detail screen: it loads a topic, then its replies page by page, and pushes
 * every result and message to a ForumView. A loaded topic takes one of three paths. Topics with
 * type bit 0x400 only get a description. Topics with bit 0x800 get an extra two-step lookup
 * (loadActivityId, then loadActivityDetail). All others get the normal topic display. The fields
 * topic, detail, activity, page, pagePos, replyCount and currentReply are written by load
 * callbacks and user calls, and later actions read them, so most actions need loadTopic to have
 * succeeded first. Work goes out through the injected request objects (setParams, then execute) or
 * directly through a Retrofit ForumApi. Moderator actions reload the topic with loadTopic once
 * they succeed.
 */
package com.dratetia.libraries.clforum.topic.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dratetia.libraries.clforum.ForumConstants;
import com.dratetia.libraries.clforum.SendTopicDialogActivity;
import com.dratetia.libraries.clforum.api2.ForumApi;
import com.dratetia.libraries.clforum.param.ParamBuilder;
import com.dratetia.libraries.clforum.model.ActionResponse;
import com.dratetia.libraries.clforum.model.ImageModel;
import com.dratetia.libraries.clforum.model.ReplyToMeResponse;
import com.dratetia.libraries.clforum.model.TopicVideo;
import com.dratetia.libraries.clforum.model.UserInfo;
import com.dratetia.libraries.clforum.model.activity.ActivityResponse;
import com.dratetia.libraries.clforum.model.forum.ActivityDetailResponse;
import com.dratetia.libraries.clforum.model.forum.ForumModel;
import com.dratetia.libraries.clforum.model.forum.ForumTopicModel;
import com.dratetia.libraries.clforum.model.forum.ReplyToMeModel;
import com.dratetia.libraries.clforum.model.forum.VoteResponse;
import com.dratetia.libraries.clforum.model.forum.activity.Activity2;
import com.dratetia.libraries.clforum.model.topic.TopicDetailModel;
import com.dratetia.libraries.clforum.contract.ForumView;
import com.dratetia.libraries.clforum.request.CommentRequest;
import com.dratetia.libraries.clforum.request.CreateRequest;
import com.dratetia.libraries.clforum.request.DeleteRequest;
import com.dratetia.libraries.clforum.request.FavoriteRequest;
import com.dratetia.libraries.clforum.request.ForumDetailRequest;
import com.dratetia.libraries.clforum.request.ForumInfoRequest;
import com.dratetia.libraries.clforum.request.ListRequest;
import com.dratetia.libraries.clforum.request.PageRequest;
import com.dratetia.libraries.clforum.request.PostListRequest;
import com.dratetia.libraries.clforum.request.PostRequest;
import com.dratetia.libraries.clforum.request.TopicRequest;
import com.dratetia.libraries.clforum.request.VoteRequest;
import com.dratetia.libraries.clforum.util.CountFormatter;
import com.dratetia.libraries.clforum.util.ForumMenus;
import com.dratetia.libraries.clforum.util.ForumPermissionUtils;
import com.dratetia.libraries.clforum.util.NumberUtils;
import com.dratetia.libraries.clforum.util.ToastUtils;
import com.dratetia.libraries.clforum.content.prefs.UserPrefs;
import com.dratetia.libraries.clui.dialog.DialogFactory;
import com.dratetia.libraries.clui.adapter.ItemList;
import com.dratetia.support.network.ApiFactory;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fields are written inside asynchronous callbacks and read by methods the screen calls, so what a
 * method sees depends on which responses have already arrived.
 */
public class TopicDetailPresenter {

    /**
     * Set from detail.getTopic() in loadTopic and null until then. loadReplies, showReplyMenu,
     * playShortVideo, showReply and shareTopic do nothing while it is null. Several other methods
     * dereference it directly.
     */
    private ForumTopicModel topic;

    private ForumView view;
    /**
     * The whole data object of the last successful topic response. It stays null if the server
     * sent no data, and replyToTopic uses that null to pick source 1 over source 2.
     */
    private TopicDetailModel.TopicDetailData detail;
    private ForumModel forum;
    /**
     * Set only by loadActivityDetail. loadTopic passes it to showTopicDetail before the activity
     * request has answered, so on a first load the view gets null or the activity from an earlier
     * load.
     */
    private Activity2 activity;
    /**
     * One-based reply page number. loadReplies resets it to 1 for modes 1, 2, 3 and 5, raises it
     * after a full page, and uses it for the offset in mode 6. setPage and replyToTopic also set
     * it.
     */
    private int page;
    /**
     * Paging cursor taken from the last reply response and sent back with the next request. It is
     * cleared on every reset mode and in mode 6, where the numeric offset is used instead.
     */
    private String pagePos;
    /**
     * Starts from the topic's post count on each topic load and drops by one on each successful
     * banUser.
     */
    private int replyCount = 0;
    /**
     * The reply that admire, accept-answer and image updates act on. It must be set through
     * selectReply, tryAcceptAnswer or setCurrentReply before updateAdmire, normalizeAdmires or
     * setReplyImages run, because those methods dereference it.
     */
    private ReplyToMeModel currentReply;
    /**
     * Replies added locally by onReplyRestored. They are only ever appended, and a mode 4
     * loadReplies shows each of them again.
     */
    private List<ReplyToMeModel> pendingReplies;
    /**
     * Tid of the loaded activity. A mode 1 activity detail load reloads the topic under this id.
     */
    private String activityTid;
    /**
     * Activity id read from the "act2_id" entry of the activity lookup response.
     */
    private String act2Id;

    /**
     * Each request object is set up with setParams right before execute and reports through
     * onSuccess or onError. The constructor only stores them.
     */
    private PostListRequest replyLoader;
    private ForumDetailRequest act2Loader;
    private TopicRequest activityLoader;
    private ListRequest activityOpLoader;
    private PageRequest activityDeleteLoader;
    private CommentRequest goodAnswerLoader;
    private VoteRequest favoriteLoader;
    private ForumInfoRequest topicLoader;
    private FavoriteRequest lockLoader;
    private DeleteRequest deleteReplyLoader;
    private CreateRequest banReplyLoader;
    private PostRequest unbanLoader;
    private Context context;

    /**
     * Used directly by the moderator, move and vote methods. Their Retrofit callbacks treat a null
     * response body as a failed request.
     */
    ForumApi topicApi = ApiFactory.create(ForumApi.class);

    /**
     * Only stores its arguments; no request is sent until a load method is called.
     */
    public TopicDetailPresenter(Context context, ForumView view, PostListRequest replyLoader, ForumDetailRequest act2Loader, TopicRequest activityLoader, ListRequest activityOpLoader, PageRequest activityDeleteLoader, CommentRequest goodAnswerLoader, VoteRequest favoriteLoader, ForumInfoRequest topicLoader, FavoriteRequest lockLoader, DeleteRequest deleteReplyLoader, CreateRequest banReplyLoader, PostRequest unbanLoader) {
        this.view = view;
        this.replyLoader = replyLoader;
        this.act2Loader = act2Loader;
        this.activityLoader = activityLoader;
        this.activityOpLoader = activityOpLoader;
        this.activityDeleteLoader = activityDeleteLoader;
        this.goodAnswerLoader = goodAnswerLoader;
        this.favoriteLoader = favoriteLoader;
        this.topicLoader = topicLoader;
        this.lockLoader = lockLoader;
        this.deleteReplyLoader = deleteReplyLoader;
        this.banReplyLoader = banReplyLoader;
        this.unbanLoader = unbanLoader;
        this.context = context;
    }

    /**
     * Page size sent with every reply request. It is also the divisor for the mode 6 offset and
     * for setTotalPages.
     */
    private final int pageSize = 20;

    /**
     * The mode value decides the paging. Modes 1, 2, 3 and 5 restart at page 1 with no cursor.
     * Mode 4 keeps page and pagePos, so it fetches the next page. Mode 6 jumps to the page stored
     * in page through a numeric offset. Mode 2 also finishes the view's pull action, and modes 5
     * and 6 show a progress notice first.
     */
    public void loadReplies(final int mode, int sort, String post_id, int viewMode) {
        // Replies are keyed by the topic tid, so nothing is requested before loadTopic has set
        // topic.
        if (topic == null) {
            return;
        }
        if (mode == 2) {
            view.finishPage();
        } else if (mode == 5 || mode == 6) {
            view.showNotice("正在加载");
        }
        if (mode == 1 || mode == 2 || mode == 3 || mode == 5) {
            page = 1;
            pagePos = null;
        }
        int start = 0;
        // Offset example: after setPage(3), start = (3 - 1) * 20 = 40, so the third block of
        // twenty replies is asked for.
        if (mode == 6) {
            pagePos = null;
            start = (page - 1) * pageSize;
        }
        // The first argument is always null here. start is 0 except in mode 6, and pagePos is null
        // whenever a reset or mode 6 cleared it.
        replyLoader.setParams(null, topic.getTid(), String.valueOf(start), String.valueOf(pageSize), pagePos, String.valueOf(sort), post_id, viewMode);
        replyLoader.execute(new com.dratetia.libraries.clforum.callback.Callback<ReplyToMeResponse>() {
            @Override
            public void onSuccess(ReplyToMeResponse response) {
                // Reports the page this request covered, before page is raised below.
                view.setCurrentPage(page);
                if (response.getCode() == 1) {
                    // The cursor is stored before the list is checked, so even an empty answer
                    // replaces it.
                    pagePos = response.getPos();
                    if (response != null && response.getListData() != null && response.getListData().size() != 0) {
                        // Fewer than 17 items counts as the last page: refreshing stops and page
                        // stays put. Otherwise page goes up by one. For example, 20 items on page
                        // 1 set page to 2, so the next mode 4 call continues from there.
                        if (response.getListData().size() < 17) {
                            view.stopRefresh();
                        } else {
                            page++;
                            view.showContent();
                        }
                    } else {
                        view.showLoading();
                    }
                    if (response.getData() != null) {
                        if (mode == 3 || mode == 1) {
                            view.onLoadFinished();
                        }
                        // Mode 4 appends a page, so replies added locally through onReplyRestored
                        // are handed to the view again alongside it.
                        if (mode == 4 && pendingReplies != null) {
                            for (ReplyToMeModel reply : pendingReplies) {
                                view.showReply(reply);
                            }
                        }
                        if (response.getData().getUser() != null) {
                            view.setUsers(response.getData().getUser());
                        }
                        if (response.getData().getPost() != null) {
                            List<ReplyToMeModel> replies = response.getData().getPost();
                            if (replies.size() > 0) {
                                // The first reply's good_answer value is copied onto the topic.
                                // This lets tryAcceptAnswer see that an answer was already
                                // accepted.
                                int goodAnswer = replies.get(0).getGood_answer();
                                if (topic != null) {
                                    topic.setGood_answer(goodAnswer);
                                }
                            }
                            // Replies whose author appears in the user map with is_ban 1 are
                            // removed before display. Authors missing from the map are kept. The
                            // cast holds because the list was filled only with ReplyToMeModel
                            // items.
                            ItemList datas = new ItemList();
                            datas.addAll(replies);
                            //去掉已被关小黑屋的用户
                            if (response.getData().getUser() != null) {
                                Map<String, UserInfo> users = response.getData().getUser();
                                Iterator<Object> iterator = datas.iterator();
                                while (iterator.hasNext()) {
                                    ReplyToMeModel replyToMeModel = (ReplyToMeModel) iterator.next();
                                    UserInfo user = users.get(replyToMeModel.getUid());
                                    if (user != null && user.getIs_ban() == 1) {
                                        iterator.remove();
                                    }
                                }
                            }
                            view.showDialog(datas);
                        }
                        // Quoted replies are passed on even when the post list is absent.
                        view.setReplies(response.getData().getQuote());
                        if (mode == 1 || mode == 5 || mode == 6) {
                            view.hideLoading();
                        }
                        // The reload modes jump the list to position 2 once new data is in place.
                        if (mode == 2 || mode == 5 || mode == 6) {
                            view.scrollToPosition(2);
                        }
                    }
                } else {
                    // A failure code always goes to showSubtitle. Only a mode 2 pull also shows a
                    // toast near the top.
                    if (mode == 2) {
                        ToastUtils.showToastNearTop(context, response.getMsg());
                    }
                    view.showSubtitle(response.getMsg());
                }
            }

            @Override
            public void onError(Throwable throwable) {
                // Network errors reach the view only for mode 2. Other modes fail silently.
                if (mode == 2) {
                    view.onRequestFailed();
                }
            }
        });
    }

    /**
     * Source picks what follows the topic. Source 1 loads replies in mode 1 around post_pos.
     * Source 2 reloads replies from the top in mode 3. Any other source, such as the 3 used after
     * moderator actions, redraws the topic without reloading replies.
     */
    public void loadTopic(String post_id, String oid, String path, int source, String post_pos, int viewMode, int sortMode) {
        topicLoader.setParams(post_id, oid, path);
        topicLoader.execute(new com.dratetia.libraries.clforum.callback.Callback<TopicDetailModel>() {
            @Override
            public void onSuccess(TopicDetailModel result) {
                // Called on success and on error, so the view's loading state ends either way.
                view.onLoadMore();
                if (result.getCode() == 1) {
                    detail = result.getData();
                    // A successful code with no data is shown as a missing post. A missing topic
                    // inside the data returns with no message.
                    if (detail == null) {
                        view.setFollowed("该帖子不存在", true);
                        return;
                    }
                    topic = detail.getTopic();
                    if (topic == null) {
                        return;
                    }
                    // A missing or non-numeric post count becomes 0.
                    replyCount = NumberUtils.parseIntOrDefault(topic.getPosts(), 0);
                    int topicType = NumberUtils.parseIntSafe(topic.getType());
                    // Type bits are tested on the parsed type. Example: "1024" is 0x400, so only
                    // setDescription runs. "2048" is 0x800 and takes the activity path. "2304" is
                    // 0x900, which takes the activity path and then gets the question title below.
                    if ((topicType & 0x400) > 0) {
                        view.setDescription(topic.getTid());
                    } else {
                        if ((topicType & 0x800) == 0x800) {
                            view.setTitle("活动详情");
                            // The activity chain ends in loadActivityDetail with mode 3, which
                            // shows the paging list and hides loading. That is why this branch
                            // does not call them itself.
                            loadActivityId(topic.getTid(), oid, path, post_pos, viewMode, sortMode);
                            forum = detail.getForum();
                            view.showTopicDetail(detail.getTopic(), detail.getUser(), detail.getForum(), activity, page, detail);
                            view.showUserTopic(detail.getTopic().getFid(), detail.getUser(), detail.getTopic());
                            if (source == 2) {
                                loadReplies(3, sortMode, null, viewMode);
                            } else if (source == 1) {
                                // String.valueOf turns a null post_pos into the text "null".
                                loadReplies(1, sortMode, String.valueOf(post_pos), viewMode);
                            }
                        } else {
                            UserInfo user = detail.getUser();
                            forum = detail.getForum();
                            view.showTopicDetail(detail.getTopic(), user, detail.getForum(), activity, page, detail);
                            view.showTopicReply(topic, detail);
                            view.showUserTopic(detail.getTopic().getFid(), detail.getUser(), detail.getTopic());
                            if (source == 2) {
                                loadReplies(3, sortMode, null, viewMode);
                            } else if (source == 1) {
                                loadReplies(1, sortMode, String.valueOf(post_pos), viewMode);
                            }
                            view.setPageingLvVisiable(View.VISIBLE);
                            view.hideLoading();
                        }
                        // Runs after both branches, so a type with both 0x800 and 0x100 ends up
                        // with the question title.
                        if ((topicType & 0x100) == 0x100) {
                            view.setTitle("问答详情");
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable throwable) {
                view.onLoadMore();
            }
        });
    }

    /**
     * First step of the activity lookup. It reads the activity id for a topic tid, then always
     * continues with detail mode 3. A failure code goes to setFollowed with false. Network errors
     * are ignored.
     */
    public void loadActivityId(String tid, final String oid, final String path, final String post_pos, final int viewMode, final int sortMode) {
        act2Loader.setParams(tid);
        act2Loader.execute(new com.dratetia.libraries.clforum.callback.Callback<ActivityDetailResponse>() {
            @Override
            public void onSuccess(ActivityDetailResponse response) {
                if (response.getCode() == 1) {
                    if (response.getData() != null) {
                        // The data is a map, and this entry is cast to String. A missing entry
                        // gives a null id passed on to loadActivityDetail.
                        act2Id = (String) response.getData().get("act2_id");
                        loadActivityDetail(act2Id, 3, oid, path, post_pos, viewMode, sortMode);
                    }
                } else {
                    view.setFollowed(response.getMsg(), false);
                }
            }

            @Override
            public void onError(Throwable throwable) {

            }
        });
    }

    /**
     * mode 1 reloads the topic under the activity's own tid, mode 3 shows the list and reply
     * header, and mode 2 shows only the header. loadActivityId passes 3.
     */
    public void loadActivityDetail(String id, final int mode, final String oid, final String path, final String post_pos, final int viewMode, final int sortMode) {
        activityLoader.setParams(id);
        activityLoader.execute(new com.dratetia.libraries.clforum.callback.Callback<ActivityResponse>() {
            @Override
            public void onSuccess(ActivityResponse result) {
                if (result.getCode() == 1) {
                    if (result.getData() != null && result.getData().getActivity() != null) {
                        activity = result.getData().getActivity();
                        activityTid = activity.getTid();
                        view.showForumTopic(activity, topic, detail);
                        if (mode == 1) {
                            // No loop arises: the reloaded topic, if it is an activity, calls
                            // loadActivityId again, which always uses mode 3.
                            loadTopic(activityTid, oid, path, 1, post_pos, viewMode, sortMode);
                        } else if (mode == 3) {
                            view.setPageingLvVisiable(View.VISIBLE);
                            view.hideLoading();
                            view.showTopicReply(topic, detail);
                        } else if (mode == 2) {
                            view.showTopicReply(topic, detail);
                        }
                    } else {
                        // Code 1 without an activity object is reported with a fixed retry
                        // message.
                        view.setFollowed("数据请求失败,稍后再试", true);
                    }
                } else {
                    view.hideLoading();
                    view.setFollowed(result.getMsg(), true);
                }
            }

            @Override
            public void onError(Throwable throwable) {

            }
        });
    }

    public void refresh() {
        view.refresh();
    }

    /**
     * Sends the activity's act2 id with the given action and remark. Nothing happens until
     * loadActivityDetail has set activity. On success the whole view is refreshed.
     */
    public void submitActivityAction(int action, String remark) {
        if (activity != null) {
            view.showNotice("正在提交...");
            activityOpLoader.setParams(activity.getAct2_id(), remark, action);
            activityOpLoader.execute(new com.dratetia.libraries.clforum.callback.Callback<ActionResponse>() {
                @Override
                public void onSuccess(ActionResponse result) {
                    if (result.getCode() == 1) {
                        view.showForumName("操作成功");
                        view.refresh();
                    } else {
                        view.showSubtitle(result.getMsg());
                    }
                }

                @Override
                public void onError(Throwable throwable) {

                }
            });
        }
    }

    /**
     * Acts on the topic tid, not the activity id, so topic must already be loaded.
     */
    public void deleteActivity(int action, String remark) {
        view.showNotice("正在提交...");
        activityDeleteLoader.setParams(topic.getTid(), remark, action);
        activityDeleteLoader.execute(new com.dratetia.libraries.clforum.callback.Callback<ActionResponse>() {
            @Override
            public void onSuccess(ActionResponse result) {
                if (result.getCode() == 1) {
                    view.showForumName("删除成功");
                    view.refresh();
                } else {
                    view.showSubtitle(result.getMsg());
                }
            }

            @Override
            public void onError(Throwable throwable) {
                view.onRequestFailed();
            }
        });
    }

    /**
     * currentReply is updated even when detail is null; the action menu only appears once detail
     * exists.
     */
    public void selectReply(ReplyToMeModel item, int position) {
        currentReply = item;
        if (detail != null) {
            view.showReplyAction(item, detail);
        }
    }

    /**
     * Returns false only when a topic is loaded and the accept conditions fail, so the caller can
     * fall back to its own handling. With no topic it returns true and sends nothing.
     */
    public boolean tryAcceptAnswer(ReplyToMeModel item) {
        boolean handled = true;
        currentReply = item;
        if (topic != null) {
            // parseIntSafe is used, as elsewhere, so that a missing or non-numeric type does not
            // throw.
            int topicType = NumberUtils.parseIntSafe(topic.getType());
            // All of these must hold: the topic has question bit 0x100, has no accepted answer
            // yet, was posted by the signed-in user, and the reply is by someone else.
            if ((topicType & 0x100) > 0 && topic.getGood_answer() == 0 && topic.getUid() != null && topic.getUid().equals(UserPrefs.getUserId(context)) && !topic.getUid().equals(item.getUid())) {
                view.showNotice("努力加载中...");
                acceptAnswer(item.getPid(), topic.getTid());
            } else {
                handled = false;
            }
        }
        return handled;
    }

    /**
     * On success it marks both the topic and currentReply as accepted. currentReply is read when
     * the response arrives, not when the request is sent.
     */
    private void acceptAnswer(String reply_cid, String tid) {
        goodAnswerLoader.setParams(tid, reply_cid);
        goodAnswerLoader.execute(new com.dratetia.libraries.clforum.callback.Callback<ActionResponse>() {
            @Override
            public void onSuccess(ActionResponse result) {
                if (result.getCode() == 1) {
                    topic.setGood_answer(1);
                    currentReply.setGood_answer(1);
                    view.showReplyTopic(currentReply, topic);
                } else {
                    view.showSubtitle(result.getMsg());
                }
            }

            @Override
            public void onError(Throwable throwable) {
                view.onRequestFailed();
            }
        });
    }

    /**
     * Changes only local fields and sends no request. Integer.parseInt throws on an empty or
     * non-numeric count, so normalizeAdmires should run first. Example: "5" with action 0 becomes
     * "4", and "0" stays "0". Any other action turns "5" into "6".
     */
    public void updateAdmire(int action) {
        if (action == 0) {//取消赞
            currentReply.setAdmired(0);
            int oldAdmires = Integer.parseInt(currentReply.getAdmires());
            if (oldAdmires != 0) {
                oldAdmires--;
                currentReply.setAdmires(String.valueOf(oldAdmires));
            }
        } else {//未赞
            currentReply.setAdmired(1);
            int oldAdmires = Integer.parseInt(currentReply.getAdmires());
            oldAdmires++;
            currentReply.setAdmires(String.valueOf(oldAdmires));
        }
    }

    /**
     * Turns a null or empty count into "0" so the parse in updateAdmire can succeed.
     */
    public void normalizeAdmires() {
        if (TextUtils.isEmpty(currentReply.getAdmires())) {
            currentReply.setAdmires("0");
        }
    }

    /**
     * Success is silent, and only failure codes or network errors reach the view. topic must be
     * non-null.
     */
    public void favoriteTopic(String toFavorite) {
        if (!TextUtils.isEmpty(topic.getTid())) {
            favoriteLoader.setParams(topic.getTid(), toFavorite);
            favoriteLoader.execute(new com.dratetia.libraries.clforum.callback.Callback<ActionResponse>() {
                @Override
                public void onSuccess(ActionResponse result) {
                    if (result.getCode() != 1) {
                        view.showSubtitle(result.getMsg());
                    }
                }

                @Override
                public void onError(Throwable throwable) {
                    view.onRequestFailed();
                }
            });
        }
    }

    /**
     * The request is sent asynchronously, and checkDefaultNick runs right away without waiting for
     * the result. A response code of 18 is handled through view.onRefreshStart rather than by showing a
     * message.
     */
    public void lockTopic(String post_uid, Context context) {
        if (!TextUtils.isEmpty(topic.getTid())) {
            lockLoader.setParams(topic.getTid(), post_uid);
            lockLoader.execute(new com.dratetia.libraries.clforum.callback.Callback<ActionResponse>() {
                @Override
                public void onSuccess(ActionResponse result) {
                    // Code 1 gets no feedback here. Only failure codes are routed.
                    if (result.getCode() != 1) {
                        if (result.getCode() == 18) {
                            view.onRefreshStart();
                        } else {
                            view.showSubtitle(result.getMsg());
                        }
                    }
                }

                @Override
                public void onError(Throwable throwable) {
                    view.onRequestFailed();
                }
            });
            UserPrefs.checkDefaultNick(context);
        }
    }

    /**
     * On success the reply is changed in place: type "1" and a fixed deleted text, then the view
     * redraws that one reply without a reload.
     */
    public void deleteReply(ReplyToMeModel reply) {
        if (!TextUtils.isEmpty(topic.getTid())) {
            deleteReplyLoader.setParams(topic.getTid(), reply.getPid());
            deleteReplyLoader.execute(new com.dratetia.libraries.clforum.callback.Callback<ActionResponse>() {
                @Override
                public void onSuccess(ActionResponse result) {
                    if (result.getCode() == 1) {
                        reply.setType("1");
                        reply.setContent("此回复已被删除");
                        view.showReply(reply);
                        view.showForumName("操作成功");
                    } else {
                        view.showSubtitle(result.getMsg());
                    }
                }

                @Override
                public void onError(Throwable throwable) {
                    view.onRequestFailed();
                }
            });
        }
    }

    public void setCurrentReply(ReplyToMeModel currentReply) {
        this.currentReply = currentReply;
    }

    /**
     * Topic managers and admins get power 0, and everyone else gets the topic's son_manager_power.
     * The user's current ban flag is passed along so the menu can offer ban or unban. userInfo
     * must be non-null.
     */
    public void showReplyMenu(Context context, UserInfo userInfo, ReplyToMeModel replyToMeModel) {
        if (topic != null) {
            if (topic.getIs_manager() == 1 || ForumPermissionUtils.isAdmin(context)) {
                view.showReplyUser(replyToMeModel, userInfo, userInfo.getIs_ban(), 0);//权限
            } else {
                view.showReplyUser(replyToMeModel, userInfo, userInfo.getIs_ban(), topic.getSon_manager_power());//权限
            }
        }
    }

    /**
     * An action of 1 bans the user and marks the reply. Any other action shows the reply as
     * deleted. Either way, the reply count shown drops by one from the topic's count, which
     * replyCount takes when the topic loads.
     */
    public void banUser(final ReplyToMeModel reply, final int action, final UserInfo replyUser, String reason) {
        banReplyLoader.setParams(reply.getTid(), reply.getPid(), action, reason);
        banReplyLoader.execute(new com.dratetia.libraries.clforum.callback.Callback<ActionResponse>() {
            @Override
            public void onSuccess(ActionResponse result) {
                if (result.getCode() == 1) {
                    // Both branches end with type "1". Only the delete branch redraws the single
                    // reply, and the ban branch instead flags the author object as banned.
                    reply.setType("1");
                    if (action == 1) {
                        reply.setContent("此用户被关小黑屋中");
                        replyUser.setIs_ban(1);
                    } else {
                        reply.setType("1");
                        reply.setContent("此回复已被删除");
                        view.showReply(reply);
                    }
                    view.onRefreshStart();
                    // Pre-decrement, so repeated bans keep counting down, 10 then 9 then 8. No
                    // floor at zero is applied.
                    view.setReplyTv(CountFormatter.formatCount(--replyCount));
                    view.updateTopic(topic);
                    view.showForumName("操作成功");
                } else {
                    view.showSubtitle(result.getMsg());
                }
            }

            @Override
            public void onError(Throwable throwable) {
                view.onRequestFailed();
            }
        });
    }

    /**
     * Same 0x800 test that loadTopic uses to pick the activity path. A missing or unparsable type
     * gives whatever parseIntSafe returns.
     */
    public boolean isActivityTopic() {
        return topic != null && ((NumberUtils.parseIntSafe(topic.getType()) & 0x800) == 0x800);
    }

    /**
     * The value set here is what a mode 6 loadReplies turns into an offset.
     */
    public void setPage(int page) {
        this.page = page;
    }

    public void playShortVideo() {
        if (topic != null) {
            List<TopicVideo> videos = topic.getShort_video();
            // Action 7 when the topic has at least one short video, otherwise -1. Content and pid
            // are sent as null.
            int action = -1;
            if (videos != null && !videos.isEmpty()) {
                action = 7;
            }
            view.shareContent(null, topic.getTid(), null, action);
        }
    }

    /**
     * Unbans in the topic's forum (topic.getFid()). reply may be null, in which case only the user
     * flag changes. userInfo must be non-null.
     */
    public void unbanUser(final ReplyToMeModel reply, final UserInfo userInfo) {
        unbanLoader.setParams(reply.getUid(), topic.getFid(), "前台操作");
        unbanLoader.execute(new com.dratetia.libraries.clforum.callback.Callback<ActionResponse>() {
            @Override
            public void onSuccess(ActionResponse result) {
                if (result.getCode() == 1) {
                    if (reply != null) {
                        reply.setType("1");
                        view.onRefreshStart();
                    }
                    userInfo.setIs_ban(0);
                    view.showForumName("操作成功");
                } else {
                    view.showSubtitle(result.getMsg());
                }
            }

            @Override
            public void onError(Throwable throwable) {
                view.onRequestFailed();
            }
        });
    }

    public int getTopicPermission(Context context) {
        return ForumPermissionUtils.getTopicRole(context, topic);
    }

    public void showReply(String content, String pid, int action) {
        if (topic != null) {
            view.shareContent(content, topic.getTid(), pid, action);
        }
    }

    /**
     * Always reloads with oid "0" and path "1", and the oid and path arguments are not passed on.
     * The first load uses source 1, which positions replies at post_position. Later loads use
     * source 2, which restarts replies from the top.
     */
    public void replyToTopic(String post_id, String oid, String path, int source, String post_position, int viewMode, int sortMode) {
        setPage(1);
        if (detail == null) {
            loadTopic(post_id, "0", "1", 1, post_position, viewMode, sortMode);
        } else {
            loadTopic(post_id, "0", "1", 2, post_position, viewMode, sortMode);
        }
    }

    public void shareTopic() {
        if (topic != null) {
            view.setHint(topic.getTid());
        }
    }

    /**
     * Ceiling division, with zero treated as one page. Examples: 41 replies give 41 / 20 + 1 = 3
     * pages, 40 give exactly 2, and 0 gives 1.
     */
    public void setTotalPages(int totalCount) {
        int totalPage = 1;
        if (totalCount != 0) {
            if (totalCount % pageSize == 0) {
                totalPage = totalCount / pageSize;
            } else {
                totalPage = totalCount / pageSize + 1;
            }
        }
        view.setCountPage(totalPage);
    }

    public void editActivity() {
        // Status 3 and status 4 each block editing with their own toast. activity must be loaded,
        // since it is dereferenced here.
        if (activity.getStatus() == 3) {
            ToastUtils.showToastNearTop(context, "活动已经结束，不能编辑");
        } else if (activity.getStatus() == 4) {
            ToastUtils.showToastNearTop(context, "活动已经过期,不能编辑");
        } else {
            view.onReplyClick(detail);
        }
    }

    /**
     * Takes in a reply posted elsewhere. It acts only when the reply belongs to the loaded topic.
     * The topic parameter shadows the field and supplies only the new post count, while this.topic
     * supplies the tid.
     */
    public void onReplyRestored(ReplyToMeModel item, ForumTopicModel topic, Bundle bundle, ReplyToMeModel quoteReply) {
        if (this.topic != null) {
            if (this.topic.getTid().equals(item.getTid())) {

                if (topic != null) {
                    int posts = NumberUtils.parseIntOrDefault(topic.getPosts(), 0);
                    view.setReplyTv(CountFormatter.formatCount(posts));
                }
                if (item != null) {
                    if (pendingReplies == null) {
                        pendingReplies = new ArrayList<>();
                    }
                    // Kept so that a later mode 4 page load shows it again. It is also inserted at
                    // the top of the list at once.
                    pendingReplies.add(item);
                    view.showReplyAt(item, 0);
                    if (quoteReply != null) {
                        view.showUserReply(item.getQuote_pid(), quoteReply);
                    }
                    if (bundle != null) {
                        // Each bundle entry is read as a user keyed by its key and handed to the
                        // view. A value of another type would fail the cast.
                        Set<String> keySet = bundle.keySet();
                        if (keySet != null) {
                            for (String key : keySet) {
                                view.showUserInfo(key, (UserInfo) bundle.get(key));
                            }
                        }
                    }
                }
                view.onRefreshStart();
            }
        }
    }

    public void markFavorited(int action) {
        // The action argument is not read, and the topic is always marked as favorited.
        detail.getTopic().setIs_favorited(1);
    }

    public void bindUserInfo(TextView textView, UserInfo userInfo) {
        view.bindHeader(textView, userInfo, forum);
    }

    /**
     * Action codes: 4 deletes, 5 bans, 12 moves, and anything else opens a confirm dialog whose
     * switch covers 1, 2, 7 and 3. The topicFlag bits chosen here are 1 stuck, 4 ends delete
     * early, 8 essence, and 0x20 locked, so each action toggles the current state.
     */
    public void showModeratorDialog(String content, final int action, final int topicFlag, final String tid, final String fid, final String oid, final int viewMode, final int sortMode) {
        if (action == 4) {
            if ((topicFlag & 4) > 0) {
                return;
            }
            detail.getUser();
            String deleteTips = "是否确定删除该话题?";
            if (isActivityTopic()) {
                deleteTips = "是否确定取消该活动?";
            }
            // The author gets a plain confirm dialog. Anyone else is asked through showMessage to
            // pick a reason, with code 1 for deletion and code 2 for a ban.
            if (topic.getUid().equals(UserPrefs.getUserId(context))) {
                ForumMenus.createConfirmDialog(context, deleteTips, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (isActivityTopic()) {
                            if (activity != null) {
                                submitActivityAction(0, null);
                            }
                        } else {
                            deleteActivity(0, null);
                        }
                    }
                }).show();
            } else {
                view.showMessage(1, "请选择删除原因");
            }
        } else if (action == 5) {
            // If the author is already banned, this action becomes an unban followed by a topic
            // reload.
            if (detail.getUser().getIs_ban() == 1) {
                unbanAndRefresh(null, detail.getUser(), tid, oid, viewMode, sortMode);
            } else {
                if (topic.getUid().equals(UserPrefs.getUserId(context))) {
                    ForumMenus.createConfirmDialog(context, "确定删除并关小黑屋?", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (isActivityTopic()) {
                                if (activity != null) {
                                    submitActivityAction(1, null);
                                }
                            } else {
                                deleteActivity(1, null);
                            }

                        }
                    }).show();
                } else {
                    view.showMessage(2, "请选择关小黑屋原因");
                }
            }
        } else if (action == 12) {
            ForumMenus.createConfirmDialog(context, content, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Bit 4 of topic_status chooses the call: when set, restoreTopicFromFlooding
                    // runs, otherwise moveTopicToFlooding does. Neither call reloads the topic.
                    if ((topic.getTopic_status() & 4) == 4) {
                        moveToBottom(topic);
                    } else {
                        moveToTop(topic);
                    }
                }
            }).show();
        } else {
            DialogFactory.create(context)
                    .setMessage(content)
                    .setNegativeButton("取消", null)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Action values other than 1, 2, 7 and 3 close the dialog without
                            // doing anything.
                            switch (action) {
                                case 1://stick topic
                                    if ((topicFlag & 1) > 0) {
                                        cancelStick(tid, oid, viewMode, sortMode);
                                    } else {
                                        stickTopic(tid, oid, viewMode, sortMode);
                                    }
                                    break;
                                case 2://essence topic
                                    if ((topicFlag & 8) > 0) {
                                        cancelEssence(tid, oid, viewMode, sortMode);
                                    } else {
                                        setEssence(tid, oid, viewMode, sortMode);
                                    }
                                    break;
                                case 7://lock topic
                                    if ((topicFlag & 0x20) > 0) {
                                        unlockTopic(tid, oid, viewMode, sortMode);
                                    } else {
                                        lockSpecificTopic(tid, oid, viewMode, sortMode);
                                    }
                                    break;
                                case 3://wheel manager
                                    setWheelManager(tid, fid);
                                    break;
                            }
                        }
                    })
                    .create()
                    .show();
        }
    }

    private void moveToTop(ForumTopicModel topic) {
        view.showNotice("正在移动...");
        topicApi.moveTopicToFlooding(topic.getTid(), null).enqueue(new Callback<ActionResponse>() {
            @Override
            public void onResponse(Call<ActionResponse> call, Response<ActionResponse> response) {
                // response.body() is null for HTTP error responses, and that case is reported
                // as a failed request.
                ActionResponse result = response.body();
                if (result == null) {
                    view.onRequestFailed();
                    return;
                }
                if (result.getCode() == 1) {
                    view.showForumName("移动成功");
                } else {
                    view.showSubtitle(result.getMsg());
                }
            }

            @Override
            public void onFailure(Call<ActionResponse> call, Throwable t) {
                view.onRequestFailed();
            }
        });
    }

    private void moveToBottom(ForumTopicModel topic) {
        view.showNotice("正在移动...");
        topicApi.restoreTopicFromFlooding(topic.getTid(), null).enqueue(new Callback<ActionResponse>() {
            @Override
            public void onResponse(Call<ActionResponse> call, Response<ActionResponse> response) {
                // A null body is reported the same way as in moveToTop.
                ActionResponse result = response.body();
                if (result == null) {
                    view.onRequestFailed();
                    return;
                }
                if (result.getCode() == 1) {
                    view.showForumName("移动成功");
                } else {
                    view.showSubtitle(result.getMsg());
                }
            }

            @Override
            public void onFailure(Call<ActionResponse> call, Throwable t) {
                view.onRequestFailed();
            }
        });
    }

    private void cancelStick(final String tid, final String oid, final int viewMode, final int sortMode) {
        view.showNotice("正在提交...");
        topicApi.unpinTopic(tid, null).enqueue(new Callback<ActionResponse>() {
            @Override
            public void onResponse(Call<ActionResponse> call, Response<ActionResponse> response) {
                ActionResponse result = response.body();
                if (result == null) {
                    view.onRequestFailed();
                    return;
                }
                if (result.getCode() == 1) {
                    view.showForumName("取消置顶成功");
                    // oid lands in loadTopic's post_pos parameter, and source 3 never reads it, so
                    // only the topic header is redrawn.
                    loadTopic(tid, "0", "1", 3, oid, viewMode, sortMode);
                } else {
                    view.showSubtitle(result.getMsg());
                }
            }

            @Override
            public void onFailure(Call<ActionResponse> call, Throwable t) {
                view.onRequestFailed();
            }
        });
    }

    private void stickTopic(final String tid, final String oid, final int viewMode, final int sortMode) {
        view.showNotice("正在提交...");
        // Current time in whole seconds. For example, 5,250 milliseconds gives "5".
        String deadline = String.valueOf(System.currentTimeMillis() / 1000);
        topicApi.pinTopic(tid, null, deadline).enqueue(new Callback<ActionResponse>() {
            @Override
            public void onResponse(Call<ActionResponse> call, Response<ActionResponse> response) {
                ActionResponse result = response.body();
                if (result == null) {
                    view.onRequestFailed();
                    return;
                }
                if (result.getCode() == 1) {
                    view.showForumName("置顶成功");
                    // Same source 3 reload as cancelStick, so the new stuck state shows without
                    // reloading replies.
                    loadTopic(tid, "0", "1", 3, oid, viewMode, sortMode);
                } else {
                    view.showSubtitle(result.getMsg());
                }
            }

            @Override
            public void onFailure(Call<ActionResponse> call, Throwable t) {
                view.onRequestFailed();
            }
        });
    }

    /**
     * Like unbanUser, but the forum id comes from detail and a source 2 topic reload follows. A
     * null userInfo only shows a toast. Network errors are ignored.
     */
    public void unbanAndRefresh(final ReplyToMeModel reply, final UserInfo userInfo, final String tid, final String oid, final int viewMode, final int sortMode) {
        if (userInfo == null) {
            ToastUtils.showToastNearTop(context, "无法操作");
            return;
        }
        view.showNotice("正在提交...");
        // After success, the topic is reloaded with source 2, so replies reload from the top.
        unbanLoader.setParams(userInfo.getUid(), detail.getTopic().getFid(), "前台操作");
        unbanLoader.execute(new com.dratetia.libraries.clforum.callback.Callback<ActionResponse>() {
            @Override
            public void onSuccess(ActionResponse result) {
                if (result.getCode() == 1) {
                    if (reply != null) {
                        reply.setType("1");
                        view.onRefreshStart();
                    }
                    userInfo.setIs_ban(0);
                    view.showForumName("操作成功");
                    loadTopic(tid, "0", "1", 2, oid, viewMode, sortMode);
                } else {
                    view.showSubtitle(result.getMsg());
                }
            }

            @Override
            public void onError(Throwable throwable) {

            }
        });
    }

    private void cancelEssence(final String tid, final String oid, final int viewMode, final int sortMode) {
        view.showNotice("正在提交...");
        topicApi.unsetTopicKernel(tid, null).enqueue(new Callback<ActionResponse>() {
            @Override
            public void onResponse(Call<ActionResponse> call, Response<ActionResponse> response) {
                ActionResponse result = response.body();
                if (result == null) {
                    view.onRequestFailed();
                    return;
                }
                if (result.getCode() == 1) {
                    view.showForumName("取消加精成功");
                    // Reloads the header only, so the essence mark clears without resetting the
                    // reply list.
                    loadTopic(tid, "0", "1", 3, oid, viewMode, sortMode);
                } else {
                    view.showSubtitle(result.getMsg());
                }
            }

            @Override
            public void onFailure(Call<ActionResponse> call, Throwable t) {
                view.onRequestFailed();
            }
        });
    }

    private void setEssence(final String tid, final String oid, final int viewMode, final int sortMode) {
        view.showNotice("正在提交...");
        topicApi.setTopicKernel(tid, null).enqueue(new Callback<ActionResponse>() {
            @Override
            public void onResponse(Call<ActionResponse> call, Response<ActionResponse> response) {
                ActionResponse result = response.body();
                if (result == null) {
                    view.onRequestFailed();
                    return;
                }
                if (result.getCode() == 1) {
                    view.showForumName("加精成功");
                    loadTopic(tid, "0", "1", 3, oid, viewMode, sortMode);
                } else {
                    view.showSubtitle(result.getMsg());
                }
            }

            @Override
            public void onFailure(Call<ActionResponse> call, Throwable t) {
                view.onRequestFailed();
            }
        });
    }

    /**
     * Sends the tid with the forum id and reloads nothing on success. The result is shown only as
     * a message.
     */
    private void setWheelManager(String tid, String fid) {
        view.showNotice("正在提交...");
        topicApi.setTopicPerfect(tid, fid).enqueue(new Callback<ActionResponse>() {
            @Override
            public void onResponse(Call<ActionResponse> call, Response<ActionResponse> response) {
                ActionResponse result = response.body();
                if (result == null) {
                    view.onRequestFailed();
                    return;
                }
                if (result.getCode() == 1) {
                    view.showForumName("操作成功，飞驰管理员会从众多会长精选中择优采纳");
                } else {
                    view.showSubtitle(result.getMsg());
                }
            }

            @Override
            public void onFailure(Call<ActionResponse> call, Throwable t) {
                view.onRequestFailed();
            }
        });
    }

    private void unlockTopic(final String tid, final String oid, final int viewMode, final int sortMode) {
        view.showNotice("正在提交...");
        // Sends a fixed reason text with the tid. The lock call below sends the same text.
        topicApi.unlockTopic(tid, "客户端操作").enqueue(new Callback<ActionResponse>() {
            @Override
            public void onResponse(Call<ActionResponse> call, Response<ActionResponse> response) {
                ActionResponse result = response.body();
                if (result == null) {
                    view.onRequestFailed();
                    return;
                }
                if (result.getCode() == 1) {
                    view.showForumName("解锁话题成功");
                    loadTopic(tid, "0", "1", 3, oid, viewMode, sortMode);
                } else {
                    view.showSubtitle(result.getMsg());
                }
            }

            @Override
            public void onFailure(Call<ActionResponse> call, Throwable t) {
                view.onRequestFailed();
            }
        });
    }

    private void lockSpecificTopic(final String tid, final String oid, final int viewMode, final int sortMode) {
        view.showNotice("正在提交...");
        topicApi.lockTopic(tid, "客户端操作").enqueue(new Callback<ActionResponse>() {
            @Override
            public void onResponse(Call<ActionResponse> call, Response<ActionResponse> response) {
                ActionResponse result = response.body();
                if (result == null) {
                    view.onRequestFailed();
                    return;
                }
                if (result.getCode() == 1) {
                    view.showForumName("锁定话题成功");
                    loadTopic(tid, "0", "1", 3, oid, viewMode, sortMode);
                } else {
                    view.showSubtitle(result.getMsg());
                }
            }

            @Override
            public void onFailure(Call<ActionResponse> call, Throwable t) {
                view.onRequestFailed();
            }
        });
    }

    /**
     * Unlike the parseIntSafe calls elsewhere, a non-numeric type here throws, and the catch makes
     * the method return with no update. The role is computed from the topic field, while the flag
     * comes from detail's topic.
     */
    public void updateTopicInfo() {
        if (detail.getTopic() != null) {
            int flag;
            try {
                flag = Integer.parseInt(detail.getTopic().getType());
            } catch (Exception e) {
                return;
            }
            int topicRole = ForumPermissionUtils.getTopicRole(context, topic);
            view.updateItem(detail, topicRole, flag);
        }
    }

    public void submitVote(ArrayList<String> selections, String preview) {
        UserPrefs.getAcToken(context);
        // The selected options go out as one JSON array string, for example ["a","b"].
        String options = new Gson().toJson(selections);
        Call<VoteResponse> call = topicApi.addVote(options, preview, detail.getTopic().getFid());
        view.showNotice("正在提交...");
        call.enqueue(new Callback<VoteResponse>() {
            @Override
            public void onResponse(Call<VoteResponse> call, Response<VoteResponse> response) {
                VoteResponse result = response.body();
                if (result == null) {
                    view.showSubtitle("网络异常");
                    return;
                }
                // The topic is updated only when the vote and its options both come back. It then
                // copies the vote, options and user votes onto the topic and broadcasts them as a
                // type 3007 event. "two" is true exactly when there are two options.
                if (result.getCode() == 1 && result.getData() != null) {
                    if (result.getData().getVote() != null && result.getData().getOptions() != null) {
                        detail.getTopic().setVote(result.getData().getVote());
                        detail.getTopic().setVote_options(result.getData().getOptions());
                        detail.getTopic().setUser_vote(result.getData().getUser_vote());
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("vote", detail.getTopic().getVote());
                        bundle.putString("uid", detail.getTopic().getUid());
                        bundle.putParcelableArrayList("user_vote", detail.getTopic().getUser_vote());
                        bundle.putParcelableArrayList("vote_options", detail.getTopic().getVote_options());
                        bundle.putBoolean("two", detail.getTopic().getVote_options().size() == 2);
                        EventBus.getDefault().post(new ParamBuilder().setType(3007).setExtras(bundle));
                        view.showForumName("投票成功");
                    } else {
                        view.showSubtitle("投票失败");
                    }
                } else {
                    view.showSubtitle(result.getMsg());
                }
            }

            @Override
            public void onFailure(Call<VoteResponse> call, Throwable t) {
                view.showSubtitle("网络异常");
            }
        });
    }

    public void setReplyImages(List<ImageModel> images) {
        currentReply.setImg(images);
    }

    /**
     * context must be an Activity, because it is cast before starting the input screen. A non-null
     * pid replies to that post, with a hint built from uid. A null pid replies to the topic
     * starter. A missing forum falls back to a fixed placeholder name. Nothing happens before
     * detail is loaded.
     */
    public void sendReply(String pid, String uid, int type) {
        if (detail != null) {
            String forumName = "此飞驰会不存在";
            if (detail.getForum() != null) {
                forumName = detail.getForum().getName();
            }
            if (pid != null) {
                SendTopicDialogActivity.startFromActivity((Activity) context, detail.getTopic().getFid(), detail.getTopic().getTid(), forumName, pid, "回复" + uid, type, ForumConstants.REQUEST_INPUT_TEXT);
            } else {
                SendTopicDialogActivity.startFromActivity((Activity) context, detail.getTopic().getFid(), detail.getTopic().getTid(), forumName, null, "回复楼主", type, ForumConstants.REQUEST_INPUT_TEXT);
            }
        }
    }

    public void showDetail() {
        view.onReplyClick(detail);
    }
}
