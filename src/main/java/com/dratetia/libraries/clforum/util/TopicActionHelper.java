/*
 * Drives the per-topic action menu and the report flow for one Activity. showTopicMenu offers copy
 * to clipboard, share through a SharePresenter created on first use, and report. A report goes
 * through showReportOptions, whose chosen reason becomes a code from 1 to 4; reportAfterLogin then
 * ensures login before submitReport posts it through ForumApi. The shared tipsView shows loading,
 * success and failure for both reporting and sharing. floorLabel is a standalone static helper for
 * reply floor labels.
 */
package com.dratetia.libraries.clforum.util;

import android.app.Activity;
import android.content.Context;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;

import com.dratetia.libraries.clforum.R;
import com.dratetia.libraries.clforum.api2.ForumApi;
import com.dratetia.libraries.clforum.model.ActionResponse;
import com.dratetia.libraries.clforum.model.forum.ForumTopicModel;
import com.dratetia.libraries.clforum.model.forum.ReplyToMeModel;
import com.dratetia.libraries.clforum.share.ShareHandler;
import com.dratetia.libraries.clforum.share.ShareScene;
import com.dratetia.libraries.clforum.share.ShareType;
import com.dratetia.libraries.clforum.share.SharePresenter;
import com.dratetia.libraries.clforum.share.strategy.ForumTopicShareStrategy;
import com.dratetia.libraries.clforum.widget.dialog.ChoiceDialog;
import com.dratetia.libraries.clforum.widget.dialog.ChoiceItem;
import com.dratetia.libraries.clforum.widget.dialog.ShareMenuDialog;
import com.dratetia.libraries.clui.tips.dialog.TipsDialog;
import com.dratetia.support.courier.AppCourierClient;
import com.dratetia.support.courier.Courier;
import com.dratetia.support.network.ApiFactory;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

public class TopicActionHelper {

    public ArrayList<String> reasonTags = new ArrayList<>();
    private Activity activity;

    public TipsDialog tipsView;
    private ClipboardManager clipboardManager;
    private ShareMenuDialog menuDialog;
    /**
     * Created on the first share and kept for later ones; only dismissShare releases it.
     */
    private SharePresenter sharePresenter;
    AppCourierClient courierClient = Courier.getInstance().createClient(AppCourierClient.class);

    public TopicActionHelper(Activity activity) {
        // The tips dialog is built up front, because the report and share callbacks use it without
        // creating it.
        tipsView = new TipsDialog(activity);
        clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        this.activity = activity;
    }

    public void dismissShare() {
        if (sharePresenter != null) {
            sharePresenter.release();
        }
    }

    /**
     * Type 1 gives floor "1" its own label and shows other floors as oid plus the floor suffix.
     * Types 2 and 3 always use oid plus the suffix, so oid "5" gives "5楼". Any other type returns
     * an empty string.
     */
    public static String floorLabel(ReplyToMeModel model, int type) {
        String label = "";
        switch (type){
            case 1: // 1楼显示为沙发
                if ("1".equals(model.getOid())) {
                    label = "沙发";
                } else {
                    label = model.getOid() + "楼";
                }
                break;
            case 2:
                label = model.getOid() + "楼";
                break;
            case 3:
                label = model.getOid() + "楼";
                break;
        }
        return label;
    }

    /**
     * 显示帖子举报菜单
     */
    public void showReportOptions(final String commentId, final String topicId, final String to_uid,
                                  final int floor) {
        final List<ChoiceItem> list = new ArrayList<>();
        ChoiceItem item_1 = new ChoiceItem("政治、敏感内容");
        ChoiceItem item_2 = new ChoiceItem("色情、不雅内容");
        ChoiceItem item_3 = new ChoiceItem("广告、骚扰信息");
        ChoiceItem item_4 = new ChoiceItem("人身攻击、不文明用语");
        list.add(item_1);
        list.add(item_2);
        list.add(item_3);
        list.add(item_4);
        final ChoiceDialog dialog = new ChoiceDialog(this.activity, list);

        dialog.setOnItemClickListener(new ChoiceDialog.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Positions 0 to 3 map to codes 1 to 4; any other position keeps the default 1.
                int op = 1;
                switch (position) {
                    case 0: // 敏感
                        op = 1;
                        break;
                    case 1: // 色情
                        op = 2;
                        break;
                    case 2: // 广告骚扰
                        op = 3;
                        break;
                    case 3: // 人身攻击
                        op = 4;
                        break;
                }

                // The report starts before the dialog closes, so with a logged-in user it runs
                // synchronously inside this click.
                reportAfterLogin(commentId, topicId, to_uid, op, floor);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * 举报之前判断是否登录
     */
    private void reportAfterLogin(final String pid, final String tid, final String uid, final int type, final int floor) {
        // forceLogin is true here, unlike in LoginHelper.requireLogin, and the report is sent only
        // after login succeeds.
        LoginHelper.loginThen(activity, true, new LoginHelper.LoginCallback() {

            @Override
            public void onLoggedIn() {
                submitReport(pid, tid, uid, type, floor);
            }
        });

    }

    /**
     * 服务器提交
     */
    private void submitReport(String pid, String tid, String uid, int type, int floor) {
        // A comment report carries only the comment id, so the topic id is dropped whenever pid is
        // non-empty; topic reports pass a null pid and keep tid.
        if (!TextUtils.isEmpty(pid)) {
            tid = null;
        }
        // Negative floors, such as the -1 sent from the topic menu, go out as null; 0 and above go
        // out as their decimal text.
        String floorS = floor  >= 0? String.valueOf(floor) : null;
        Call<ActionResponse> call = ApiFactory.create(ForumApi.class)
                .reportContent(uid, tid, pid, String.valueOf(type), floorS);

        if (tipsView != null) {
            tipsView.showLoading("正在举报中...");
        }

        call.enqueue(new Callback<ActionResponse>() {
            @Override
            public void onResponse(Call<ActionResponse> call, Response<ActionResponse> response2) {
                ActionResponse result = response2.body();
                // A missing body counts as a network error. Code 1 is success, and any other code
                // shows the server's message. Every outcome, including onFailure, ends with a
                // delayed dismiss.
                if (result == null) {
                    tipsView.showNetError();
                } else if (result.getCode() == 1) {
                    tipsView.showSuccess("举报成功");
                } else {
                    tipsView.showFail(result.getMsg());
                }
                tipsView.dismissDelayed();
            }

            @Override
            public void onFailure(Call<ActionResponse> call, Throwable t) {
                tipsView.showNetError();
                tipsView.dismissDelayed();
            }

        });
    }

    public void showTopicMenu(final ForumTopicModel topic, int position, final String url1) {
        // A null topic shows nothing.
        if (topic != null) {
            menuDialog = new ShareMenuDialog(activity);
            menuDialog.setOnMenuItemClickListener(new ShareMenuDialog.OnMenuItemClickListener() {
                @Override
                public void onMenuItemClick(View view, int position) {
                    // This position is the clicked item, and it shadows the method parameter of
                    // the same name.
                    switch (position) {
                        case 1: // 复制

                            String title = NumberUtils.nullToEmpty(topic.getTitle());
                            // Copies the title, or the content when the title is empty.
                            String content = TextUtils.isEmpty(title)? NumberUtils.nullToEmpty(topic.getContent()) : title;
                            clipboardManager.setText(content);
                            break;
                        case 2: // 分享
                            if (sharePresenter == null) {
                                // The scene is set only when the presenter is created, so once per
                                // helper.
                                sharePresenter = new SharePresenter(activity);
                                sharePresenter.setScene(ShareScene.SHARE_TYPE_TOPIC);
                            }
                            // The listener and item provider are replaced on every share, so each
                            // share uses the current topic and url1 even though the presenter is
                            // reused.
                            sharePresenter.setActionListener(new ShareHandler.ShareActionListener() {
                                @Override
                                public void onSuccess(ShareType platTypeType) {
                                    // The TYPE_CHEYOU share shows its own icon tip here, and its
                                    // other callbacks skip the tip updates.
                                    if (platTypeType == ShareType.TYPE_CHEYOU) {
                                        tipsView.showTip("分享成功",
                                                R.drawable.clforum_widget_tips_dialog_success_icon);
                                    } else {
                                        tipsView.showSuccess("分享成功");
                                    }
                                }

                                @Override
                                public void onFailure(ShareType shareType) {
                                    if (shareType != ShareType.TYPE_CHEYOU) {
                                        tipsView.showFail("分享失败");
                                    }
                                }

                                @Override
                                public void onCancel(ShareType shareType) {
                                    if (shareType != ShareType.TYPE_CHEYOU) {
                                        tipsView.cancel();
                                    }
                                }

                                @Override
                                public void onStart(ShareType shareType) {
                                    if (shareType != ShareType.TYPE_CHEYOU) {
                                        tipsView.showLoading("准备分享..");
                                    }
                                }
                            });
                            sharePresenter.setItemProvider(new ForumTopicShareStrategy(
                                    topic, url1
                            ));
                            sharePresenter.show();

                            break;
                        case 3: // 举报

                            // Passing no comment id and floor -1 makes submitReport send a topic
                            // report with a null floor.
                            showReportOptions(null, topic.getTid(), null, -1);
                            break;
                    }
                    // The menu closes after any click, including positions that have no action.
                    menuDialog.dismiss();
                }
            });
            menuDialog.show();
        }
    }

}
