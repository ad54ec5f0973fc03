/*
 * Builds and fills the header of a forum topic detail screen: the author, title and body, videos,
 * pictures, votes, role label, ask-type extras and an ad slot. The constructor inflates one layout
 * and caches every child view in a field; the bind methods then only write into those cached
 * views. bindTopic does one full pass over a topic model, while the host calls bindActions,
 * bindRecommendations, setExposureDetail and setOnOptions on their own. Most binds set visibility
 * on both the filled and the empty path, so binding the view again replaces earlier content.
 */
package com.dratetia.libraries.clforum.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratetia.libraries.clforum.R;
import com.dratetia.libraries.clforum.model.PromoItem;
import com.dratetia.libraries.clforum.model.TopicVideo;
import com.dratetia.libraries.clforum.model.UserInfo;
import com.dratetia.libraries.clforum.model.forum.ForumTopicModel;
import com.dratetia.libraries.clforum.model.forum.activity.Activity2;
import com.dratetia.libraries.clforum.util.ForumPermissionUtils;
import com.dratetia.libraries.clforum.util.GsonProvider;
import com.dratetia.libraries.clforum.util.NumberUtils;
import com.dratetia.libraries.clforum.content.prefs.UserPrefs;
import com.dratetia.libraries.clforum.widget.pic.ForumPicView;
import com.dratetia.libraries.clforum.widget.sendMsg.sendMsg.ForumNormalRankView;
import com.dratetia.libraries.clforum.widget.voice.ForumVoiceView;
import com.dratetia.libraries.clui.text.RichTextView;
import com.dratetia.support.clad.view.AdBannerView;
import com.dratetia.support.clad.view.AdInfoView;
import com.dratetia.support.courier.AppCourierClient;
import com.dratetia.support.courier.Courier;
import com.dratetia.support.image.ImageLoader;
import com.dratetia.support.image.ImageRequest;
import com.dratetia.support.utils.display.DensityUtils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TopicHeadView extends RelativeLayout {

    /**
     * Created once per view; each click handler below checks it for null before routing to another
     * screen.
     */
    AppCourierClient courierClient = Courier.getInstance().createClient(AppCourierClient.class);

    public RecommendationListView recommendationList;

    public TextView exposureDetailView;

    public View lockLayout;
    public PersonHeadImageView headImage;
    public TopicUserView userInfoView;
    public RichTextView titleView;
    public RichTextView contentView;
    public ForumActivityView actionContainer;
    public ForumVideoView videoView;
    public View videoContainer;
    public ImageView videoImage;
    public ForumVoiceView voiceView;
    public ForumPicView picView;
    public ForumNormalRankView normalRankView;
    public ForumCarRankView carRankView;
    public ForumCarRankView2 carRankView2;
    public ZanPersonView zanPersonView;
    public TextView timeView;
    public TextView cityView;
    public TextView managerView;
    public TextView forumNameView;
    private TextView invitePersonView;
    private TextView topicTagView;
    private ForumRecommendView recommendView;
    public AdBannerView adMarqueeView;

    public TopicHeadView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        // Inflating with this view as root attaches the layout's children directly, so every
        // findViewById below searches this view's own subtree and must run after the inflate.
        LayoutInflater.from(getContext()).inflate(R.layout.clforum_widget_topic_headview, this);
        lockLayout = findViewById(R.id.lock_layout);
        headImage = (PersonHeadImageView) findViewById(R.id.uimg);
        userInfoView = (TopicUserView) findViewById(R.id.user_info_view);
        titleView = (RichTextView) findViewById(R.id.single_title);
        contentView = (RichTextView) findViewById(R.id.my_content);
        actionContainer = (ForumActivityView) findViewById(R.id.action_container);
        videoView = (ForumVideoView) findViewById(R.id.my_video_view);
        videoContainer = findViewById(R.id.main_info_video_container);
        videoImage = (ImageView) findViewById(R.id.main_info_video_img);

        voiceView = (ForumVoiceView) findViewById(R.id.my_voice_view);
        picView = (ForumPicView) findViewById(R.id.my_img_view);
        normalRankView = (ForumNormalRankView) findViewById(R.id.normal_rank_layout);
        carRankView = (ForumCarRankView) findViewById(R.id.rank_car_list);
        carRankView2 = (ForumCarRankView2) findViewById(R.id.rank_car_list2);
        zanPersonView = (ZanPersonView) findViewById(R.id.zan_man_layout);
        timeView = (TextView) findViewById(R.id.time_tv);
        cityView = (TextView) findViewById(R.id.city_tv);
        managerView = (TextView) findViewById(R.id.manager_tv);
        forumNameView = (TextView) findViewById(R.id.forum_name);
        adMarqueeView = (AdBannerView) findViewById(R.id.ad_marquee_view);

        recommendationList = (RecommendationListView) findViewById(R.id.recommendation_list);
        exposureDetailView = (TextView) findViewById(R.id.exposure_detail);

        recommendView = (ForumRecommendView) findViewById(R.id.forum_recommend_view);
        invitePersonView = (TextView) findViewById(R.id.invite_person);
        topicTagView = (TextView) findViewById(R.id.topic_tag);
    }

    /**
     * A null model skips everything, so the views keep whatever the last bind left. The info
     * argument may be null on its own; bindUser handles that case.
     */
    public void bindTopic(final ForumTopicModel model, final UserInfo info, AdInfoView adInfoView) {
        if (model != null) {
            bindUser(info);
            bindTitle(model);
            bindShortVideo(model);
            bindLongVideo(model);
            bindPics(model);
            bindVote(model);
            bindManagerLabel(model);
            // Clearing first keeps recommendation children from building up when the same header
            // is bound again; the ad info view is passed in even when the topic has no
            // recommendation.
            recommendView.removeAllViews();
            if (model.getRecommend() != null) {
                recommendView.setRecommend(model.getRecommend());
            }
            recommendView.setAdInfoView(adInfoView, true);
            scaleAdBanner();
            // The tag line and the invite entry exist only for ask-type topics. The invite entry
            // appears only when the topic's uid equals the stored current user id, so only the
            // author can invite.
            if (model.isAskType()) {
                if (!TextUtils.isEmpty(model.getAsk_tags())) {
                    topicTagView.setVisibility(View.VISIBLE);
                    topicTagView.setText(model.getAsk_tags());
                } else {
                    topicTagView.setVisibility(View.GONE);
                }
                if (TextUtils.equals(model.getUid(), UserPrefs.getUserId(getContext()))) {
                    invitePersonView.setVisibility(View.VISIBLE);
                    invitePersonView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (courierClient != null) {
                                // Reads the tid from the model captured at bind time, so a click
                                // always targets the topic bound last.
                                courierClient.enterForumInviteActivity(v.getContext(), model.getTid());
                            }
                        }
                    });
                } else {
                    invitePersonView.setVisibility(View.GONE);
                }
            } else {
                invitePersonView.setVisibility(View.GONE);
                topicTagView.setVisibility(View.GONE);
            }
        }
    }

    private void bindUser(final UserInfo info) {
        // Always forwarded, even with null info; the avatar and its click handler are only
        // replaced when info is present, so a null info leaves the earlier ones in place.
        userInfoView.bindUser(info);
        if (info != null) {
            // The second argument is true only when auth is exactly 1.
            headImage.setAvatar(info.getAvatar(), info.getAuth() == 1);
            headImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (courierClient != null) {
                        courierClient.enterPersonCenter(getContext(), info.getUid());
                    }
                }
            });
        }
    }

    /**
     * With no title, the body text goes into the title view and the content view is hidden. For
     * example, title "" and content "hi" shows "hi" as the title. With a title, the body goes to
     * the content view, or the content view is hidden when the body is empty.
     */
    private void bindTitle(ForumTopicModel model) {
        if (TextUtils.isEmpty(model.getTitle())) {
            // 没有标题啊
            if (!TextUtils.isEmpty(model.getAt_friend())) {
                // at_friend holds a JSON object of string keys to string values; the parsed map is
                // handed to the view only when parsing yields a non-null map.
                Map<String, String> at = GsonProvider.getPlainGson().fromJson(model.getAt_friend(),
                        new TypeToken<Map<String, String>>() {
                        }.getType());
                if (at != null) {
                    titleView.setAtSpan(at);
                }
            }
            titleView.setLinkModel(model.getHighlight());
            titleView.setText(NumberUtils.nullToEmpty(model.getContent()));
            contentView.setVisibility(GONE);
        } else {
            titleView.setText(NumberUtils.nullToEmpty(model.getTitle()));

            if (TextUtils.isEmpty(model.getContent())) {
                contentView.setVisibility(GONE);
            } else {
                contentView.setVisibility(VISIBLE);
                if (!TextUtils.isEmpty(model.getAt_friend())) {
                    Map<String, String> at = GsonProvider.getPlainGson().fromJson(model.getAt_friend(),
                            new TypeToken<Map<String, String>>() {
                            }.getType());
                    if (at != null) {
                        contentView.setAtSpan(at);
                    }
                }
                contentView.setLinkModel(model.getHighlight());
                contentView.setText(model.getContent());
            }
        }
        // Runs after the text is set, because applyTags does nothing while the view's text is
        // empty.
        TopicTagStyler.applyTags(titleView, model.getType(), model.getGood_answer());
        TopicTagStyler.applyNewcomerTag(titleView, model.getIs_new());
    }

    private void bindShortVideo(ForumTopicModel model) {
        // Only the first short video is used.
        List<TopicVideo> videos = model.getShort_video();
        if (videos != null && !videos.isEmpty()) {
            videoView.setVisibility(VISIBLE);
            videoView.setVideo(videos.get(0).getUrl(), model.getTid(), 0);
        } else {
            videoView.setVisibility(GONE);
            // Called with a null url even when hidden, so the player does not keep the previous
            // topic's video.
            videoView.setVideo(null, model.getTid(), 0);
        }
    }

    private void bindLongVideo(ForumTopicModel model) {
        final List<TopicVideo> videos = model.getLong_video();
        if (videos != null && !videos.isEmpty()) {
            videoContainer.setVisibility(VISIBLE);
            final TopicVideo video = videos.get(0);
            // The 20 dp are taken off the screen width before the ratio is applied. For example,
            // at 1080 px width and density 3, hs is 60, so the height is (1020 / 4) * 3 = 765 px.
            float hs = DensityUtils.dpToPx(20.0f);
            String url = video.getUrl();
            // keep the cover at a 4:3 ratio of the screen width
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) videoImage.getLayoutParams();
            params.height = (int) (((getResources().getDisplayMetrics().widthPixels - hs)
                    / 4.0f) * 3.0f);
            videoImage.setLayoutParams(params);
            // The cover url is the video url with ".mp4" replaced by ".jpg", for example "v/a.mp4"
            // becomes "v/a.jpg"; String.replace changes every occurrence. A flat colour shows
            // until the image loads.
            ImageRequest request1 = new ImageRequest.ImageRequestBuilder().url(
                    url.replace(".mp4", ".jpg")).into(videoImage).placeholder(new ColorDrawable(0xffe9e9e9)).build();
            ImageLoader.displayImage(videoImage.getContext(), request1);
            videoContainer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (courierClient != null) {
                    }
                }
            });
        } else {
            videoContainer.setVisibility(GONE);
        }
    }

    private void bindPics(ForumTopicModel model) {
        picView.setImages(model.getImg());
    }

    /**
     * Public so the host can refresh the vote area alone. Bit 0x40 of the parsed type marks a vote
     * topic; for example, type "66" (0x42) has it.
     */
    public void bindVote(ForumTopicModel topicModel) {
        if (topicModel == null) {
            normalRankView.setVisibility(GONE);
        } else {
            if ((NumberUtils.parseIntSafe(topicModel.getType()) & 0x40) == 0x40) {
                normalRankView.setVisibility(VISIBLE);
                if (topicModel.getVote() != null) {
                    // Vote type 1 picks a car ranking: exactly two options use carRankView2, any
                    // other count uses carRankView, and the unused rank views are hidden. Other
                    // vote types fill normalRankView, which stays visible. A null vote leaves
                    // normalRankView visible without a model.
                    if (topicModel.getVote().getVote_type() == 1) {
                        if (topicModel.getVote_options() != null && topicModel.getVote_options().size() == 2) {
                            carRankView2.setVisibility(VISIBLE);
                            carRankView2.setModel(topicModel);
                            normalRankView.setVisibility(GONE);
                            carRankView.setVisibility(GONE);
                        } else {
                            carRankView.setVisibility(VISIBLE);
                            carRankView.setModel(topicModel);
                            normalRankView.setVisibility(GONE);
                            carRankView2.setVisibility(GONE);
                        }
                    } else {
                        normalRankView.setModel(topicModel);
                    }
                }
            } else {
                normalRankView.setVisibility(GONE);
            }
        }
    }

    private void bindManagerLabel(ForumTopicModel topic) {
        // Roles 1 and 4 show the same label and role 2 shows a different one. Any other role
        // leaves the label untouched.
        switch (ForumPermissionUtils.getTopicRole(getContext(), topic)) {
            case 1:
                managerView.setVisibility(VISIBLE);
                managerView.setText("管理");
                break;
            case 2:
                int type = NumberUtils.parseIntSafe(topic.getType());
                // Compares the whole parsed type rather than one bit, so only a type of exactly
                // 8192 hides the label.
                if (type == 8192) {
                    managerView.setVisibility(GONE);
                } else {
                    managerView.setVisibility(VISIBLE);
                    managerView.setText("编辑");
                }
                break;
            case 4:
                managerView.setVisibility(VISIBLE);
                managerView.setText("管理");
                break;
            default:
                break;
        }
    }

    /**
     * With an activity, the user view's lcLayout is hidden and the activity panel is shown
     * instead; a null activity only hides the panel.
     */
    public void bindActions(Fragment host, Activity2 activity) {
        if (activity == null) {
            actionContainer.setVisibility(GONE);
        } else {
            userInfoView.lcLayout.setVisibility(View.GONE);
            actionContainer.bind(host, activity);
            actionContainer.setVisibility(VISIBLE);
        }
    }

    /**
     * The same listener goes to all three rank views, so a vote reports through one callback
     * whichever view bindVote showed.
     */
    public void setOnOptions(OptionCheckListener checkListener) {
        if (carRankView != null) {
            carRankView.setOnOptionCheckListener(checkListener);
        }
        if (carRankView2 != null) {
            carRankView2.setOnOptionCheckListener(checkListener);
        }
        if (normalRankView != null) {
            normalRankView.setOnOptionCheckListener(checkListener);
        }
    }

    /**
     * A null or empty list hides the list; the topic id is passed along with the data.
     */
    public void bindRecommendations(List<PromoItem> recommendations, String topicId) {
        if (recommendations == null || recommendations.size() == 0) {
            recommendationList.setVisibility(GONE);
        } else {
            recommendationList.setData(recommendations, topicId);
            recommendationList.setVisibility(VISIBLE);
        }
    }

    public void setExposureDetail(String exposure, String topicNum) {
        // Hidden only when both values are empty. Otherwise the two values are set side by side,
        // separated by a space, each wrapped in its own font colour, and parsed as HTML.
        if (TextUtils.isEmpty(exposure) && TextUtils.isEmpty(topicNum)) {
            exposureDetailView.setVisibility(GONE);
        } else {
            exposureDetailView.setVisibility(VISIBLE);

            String html = String.format("<font color='#ff4343'>%s</font> <font color='#313131'>%s</font>", exposure, topicNum);
            exposureDetailView.setText(Html.fromHtml(html));
        }
    }

    public void scaleAdBanner() {
        // A fixed scale factor, applied on every bindTopic.
        adMarqueeView.setScale(0.23125f);
    }

    public AdBannerView getAdMarqueeView() {
        return adMarqueeView;
    }

    /**
     * Lets the host run the video view's detach handling on demand, instead of waiting for this
     * view to leave the window.
     */
    public void detachVideo() {
        if (videoView != null) {
            videoView.onDetachedFromWindow();
        }
    }

    /**
     * Both callbacks have empty bodies, so a subclass overrides only the variant it needs.
     */
    public static abstract class OptionCheckListener {
        public void onOptionChecked(ArrayList<String> pids) {
        }

        public void onOptionChecked(ArrayList<String> pids, ForumTopicModel topicModel) {
        }
    }
}
