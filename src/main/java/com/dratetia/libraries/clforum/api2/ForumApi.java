/*
 * Retrofit interface for the forum backend. Each method maps to one GET or POST whose arguments
 * become query parameters, and returns a Call that does nothing until the caller executes or
 * enqueues it. It covers notices, topic and reply reading and posting, likes, moderation actions
 * that carry a reason, news columns and search, activities, votes and car-list data. Paths
 * starting with a slash resolve from the host root, and others resolve relative to the base path.
 * fetchTopicList and fetchTopicListCached take their whole endpoint through @Url. @Cacheable marks
 * responses the support cache layer may store, for the maxAge and TimeUnit given.
 */
package com.dratetia.libraries.clforum.api2;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

import com.dratetia.libraries.clforum.model.DataResponse;
import com.dratetia.libraries.clforum.model.IndexColumnsResponse;
import com.dratetia.libraries.clforum.model.ListResponse;
import com.dratetia.libraries.clforum.model.ActionResponse;
import com.dratetia.libraries.clforum.model.ReplyToMeResponse;
import com.dratetia.libraries.clforum.model.activity.ActivityResponse;
import com.dratetia.libraries.clforum.model.carlist.CarListCarModel;
import com.dratetia.libraries.clforum.model.carlist.CarListTopicModel;
import com.dratetia.libraries.clforum.model.ad.AdResponse;
import com.dratetia.libraries.clforum.model.ad.AtlasModel;
import com.dratetia.libraries.clforum.model.ad.InformationRecommendModel;
import com.dratetia.libraries.clforum.model.ad.TidResponse;
import com.dratetia.libraries.clforum.model.dratetia.ReminderResponse;
import com.dratetia.libraries.clforum.model.dratetia.ReplyDetailResponse;
import com.dratetia.libraries.clforum.model.dratetia.TopicDetailResponse;
import com.dratetia.libraries.clforum.model.dratetia.UserListResponse;
import com.dratetia.libraries.clforum.model.tag.TagListModel;
import com.dratetia.libraries.clforum.model.topic.TopicDetailModel;
import com.dratetia.libraries.clforum.model.forum.ActivityDetailResponse;
import com.dratetia.libraries.clforum.model.forum.VoteResponse;
import com.dratetia.libraries.clforum.model.notice.ThreadCard;
import com.dratetia.support.network.ServiceConfig;
import com.dratetia.support.cache.Cacheable;

import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * ServiceConfig gives the support network layer a name, path, group, tag and priority, and the
 * methods hold only relative paths. Even the POST methods send their fields as query parameters.
 * createTopic and createPost also merge extra entries from a QueryMap, which Retrofit rejects when
 * null, so pass an empty map when there is nothing extra.
 */
@ServiceConfig(name = "http://forum.example/", path = "http://forum-pre.example/", group = "http://forum-test.example/", tag = "dratetia", priority = 1)
public interface ForumApi {

    /**
     * 获取消息通知列表
     */
    @GET("notify/remind" )
    Call<ReminderResponse> fetchRemindNotices(
            @Query("limit" ) int limit,
            @Query("pos" ) String pos
    );

    /**
     * 查看他人发帖记录
     */
    @GET("user/post?start=0" )
    Call<ReminderResponse> fetchUserPosts(
            @Query("uid" ) String uid,
            @Query("limit" ) int limit,
            @Query("pos" ) String pos
    );

    /**
     * 帖子详情
     *
     * @param tid
     * @param noContent
     * @param withForum
     */
    @GET("topic/topic_get" )
    @Cacheable(strategy = 8, maxAge = 1L, timeUnit = TimeUnit.DAYS)
    Call<TopicDetailModel> fetchTopicDetail(
            @Query("tid" ) String tid,
            @Query("no_content" ) String noContent,
            @Query("with_forum" ) String withForum
    );

    /**
     * 回复点赞
     *
     * @param tid
     * @param pid
     */
    @GET("post/admire_post" )
    Call<ActionResponse> admirePost(@Query("tid" ) String tid, @Query("pid" ) String pid);

    /**
     * 帖子点赞
     *
     * @param tid
     */
    @GET("/topic/admire" )
    Call<ActionResponse> admireTopic(@Query("tid" ) String tid);

    /**
     * 回复取消赞
     *
     * @param tid
     * @param pid
     */
    @GET("post/unadmire_post" )
    Call<ActionResponse> unadmirePost(@Query("tid" ) String tid, @Query("pid" ) String pid);

    /**
     * 帖子取消赞
     *
     * @param tid
     */
    @GET("/topic/unadmire" )
    Call<ActionResponse> unadmireTopic(@Query("tid" ) String tid);

    /**
     * 发帖
     *
     * @param params
     */
    @POST("topic/newtopic" )
    Call<TopicDetailResponse> createTopic(
            @Query("title" ) String title,
            @Query("content" ) String content,
            @Query("fid" ) String fid,
            @Query("tag_id" ) String tag_id,
            @Query("classifty" ) int classifty,
            @Query("exposure_type" ) String exposure_type,
            @Query("exposure_carno" ) String exposure_carno,
            @QueryMap Map<String,String> params
    );

    /**
     * 删除帖子
     *
     * @param tid
     * @param ban
     * @param reason
     */
    @GET("manage/topic_del" )
    Call<ActionResponse> deleteTopic(
            @Query("tid" ) String tid,
            @Query("ban" ) int ban,
            @Query("reason" ) String reason
    );

    /**
     * 删除回复
     *
     * @param tid
     * @param pid
     */
    @GET("post/post_del" )
    Call<ActionResponse> deletePost(
            @Query("tid" ) String tid,
            @Query("pid" ) String pid
    );

    /**
     * 设置精华帖
     *
     * @param tid
     * @param fid
     */
    @GET("topic/set_topic_perfrct" )
    Call<ActionResponse> setTopicPerfect(
            @Query("tid" ) String tid,
            @Query("fid" ) String fid
    );

    /**
     * 设置置顶帖
     *
     * @param tid
     * @param reason
     * @param pintime
     */
    @POST("manage/topic_pin" )
    Call<ActionResponse> pinTopic(@Query("tid" ) String tid, @Query("reason" ) String reason, @Query("pintime" ) String pintime);

    /**
     * 取消置顶
     *
     * @param tid
     * @param reason
     */
    @POST("manage/topic_unpin" )
    Call<ActionResponse> unpinTopic(@Query("tid" ) String tid, @Query("reason" ) String reason);

    /**
     * 帖子加入禁言
     *
     * @param tid
     * @param reason
     */
    @GET("manage/topic_lock" )
    Call<ActionResponse> lockTopic(@Query("tid" ) String tid, @Query("reason" ) String reason);

    /**
     * 查询帖子是否可以编辑
     *
     * @param tid
     */
    @GET("manage/topic_can_edit" )
    Call<ActionResponse> checkTopicEditable(
            @Query("tid" ) String tid
    );

    /**
     * 取消帖子禁言
     *
     * @param tid
     * @param reason
     */
    @GET("manage/topic_unlock" )
    Call<ActionResponse> unlockTopic(@Query("tid" ) String tid, @Query("reason" ) String reason);

    /**
     * 帖子加入灌水帖
     *
     * @param tid
     * @param reason
     */
    @GET("manage/topic_move_flooding" )
    Call<ActionResponse> moveTopicToFlooding(@Query("tid" ) String tid, @Query("reason" ) String reason);

    /**
     * 帖子退出灌水帖
     *
     * @param tid
     * @param reason
     */
    @GET("manage/topic_flooding2normal" )
    Call<ActionResponse> restoreTopicFromFlooding(@Query("tid" ) String tid, @Query("reason" ) String reason);

    /**
     * 帖子加入精华帖
     *
     * @param tid
     * @param reason
     */
    @POST("manage/topic_kernel" )
    Call<ActionResponse> setTopicKernel(@Query("tid" ) String tid, @Query("reason" ) String reason);

    /**
     * 帖子退出精华帖
     *
     * @param tid
     * @param reason
     */
    @POST("manage/topic_unkernel" )
    Call<ActionResponse> unsetTopicKernel(@Query("tid" ) String tid, @Query("reason" ) String reason);

    /**
     * 删除活动
     *
     * @param act2_id
     * @param ban
     * @param reason
     */
    @GET("activity2/del" )
    Call<ActionResponse> deleteActivity(
            @Query("act2_id" ) String act2_id, @Query("ban" ) int ban, @Query("reason" ) String reason
    );

    /**
     * 最优回复
     *
     * @param aid
     * @param tid
     */
    @GET("/topic/set_good_answer" )
    Call<ActionResponse> setGoodAnswer(@Query("pid" ) String aid, @Query("tid" ) String tid);

    /**
     * 举报
     *
     * @param uid
     * @param tid
     * @param target_uid
     * @param rtype
     * @param reason
     */
    @GET("common/report" )
    Call<ActionResponse> reportContent(
            @Query("uid" ) String uid,
            @Query("tid" ) String tid,
            @Query("pid" ) String target_uid,
            @Query("type" ) String rtype,
            @Query("report_type" ) String reason
    );

    /**
     * 获取帖子列表
     *
     * @param url
     */
    @GET
    Call<ReplyToMeResponse> fetchTopicList(
            @Url String url,
            @Query("fid" ) String form_id,
            @Query("tid" ) String topic_id,
            @Query("start" ) String start,
            @Query("limit" ) String limit,
            @Query("desc" ) String sort,
            @Query("o" ) String order,
            @Query("pos" ) String pos
    );

    /**
     * 获取帖子列表(Cache)
     *
     * @param url
     */
    @GET
    @Cacheable(strategy = 8, maxAge = 1L, timeUnit = TimeUnit.DAYS)
    Call<ReplyToMeResponse> fetchTopicListCached(
            @Url String url,
            @Query("fid" ) String form_id,
            @Query("tid" ) String topic_id,
            @Query("start" ) String start,
            @Query("limit" ) String limit,
            @Query("desc" ) String sort,
            @Query("o" ) String order,
            @Query("pos" ) String pos
    );

    /**
     * 获取首页栏目
     */
    @GET("Headline/getIndexColumn" )
    @Cacheable(strategy = 8, maxAge = 24L, timeUnit = TimeUnit.HOURS)
    Call<IndexColumnsResponse> fetchIndexColumns();

    /**
     * 获取指定栏目下资讯
     */
    @GET("Headline/news_list" )
    Call<DataResponse<ListResponse<ThreadCard>>> fetchNewsList(
            @Query("pos" ) String pos,
            @Query("is_unread" ) int is_unread,
            @Query("cate_id" ) int cate_id,
            @Query("info_tids" ) String info_tids
    );

    /**
     * 获取对应column最新的一条置顶新闻
     *
     * @param cate_id
     */
    @GET("Headline/getPin" )
    Call<DataResponse<ListResponse<ThreadCard>>> fetchPinnedNews(
            @Query("cate_id" ) int cate_id
    );

    /**
     * 获取未读资讯
     */
    @GET("Headline/unread_news" )
    Call<DataResponse<ListResponse<ThreadCard>>> fetchUnreadNews(
            @Query("cate_id" ) int cate_id
    );

    /**
     * 搜索资讯
     *
     * @param keyword
     * @param limit
     * @param pos
     */
    @GET("Headline/searchResult" )
    Call<DataResponse<ListResponse<ThreadCard>>> searchNews(
            @Query("keyword" ) String keyword,
            @Query("limit" ) int limit,
            @Query("pos" ) String pos
    );

    /**
     * 查询对应资讯详情
     *
     * @param info_tid
     */
    @GET("information/info" )
    @Cacheable(strategy = 2, maxAge = 5L, timeUnit = TimeUnit.MINUTES)
    Call<AdResponse> fetchInfo(@Query("info_tid" ) String info_tid);

    /**
     * 查询对应资讯详情
     *
     * @param info_tid
     */
    @GET("information/get_bytid" )
    Call<TidResponse> fetchInfoByTid(@Query("tid" ) String info_tid);

    /**
     * 获取推荐的资讯
     *
     * @param info_tid
     */
    @GET("/information/recommend" )
    @Cacheable(strategy = 8, maxAge = 10L, timeUnit = TimeUnit.MINUTES)
    Call<InformationRecommendModel> fetchRecommendedInfo(@Query("info_tid" ) String info_tid);

    /**
     * 获取帖子首楼
     *
     * @param tid
     */
    @GET("/topic/topic_get" )
    @Cacheable(strategy = 8, maxAge = 10L, timeUnit = TimeUnit.MINUTES)
    Call<AtlasModel> fetchTopicSummary(@Query("tid" ) String tid);

    /**
     * 投票
     *
     * @param actId
     * @param topicId
     * @param fid
     */
    @POST("vote/add" )
    Call<VoteResponse> addVote(@Query("oid" ) String actId, @Query("tid" ) String topicId, @Query("fid" ) String fid);

    /**
     * 按照话题id查询活动
     *
     * @param tid
     */
    @GET("activity2/get_bytid" )
    Call<ActivityDetailResponse> fetchActivityByTid(@Query("tid" ) String tid);

    /**
     * 按照活动id查询活动
     *
     * @param act2_id
     */
    @GET("activity2/info" )
    Call<ActivityResponse> fetchActivityInfo(@Query("act2_id" ) String act2_id);

    /**
     * 获取活动成员列表
     *
     * @param act2_id
     * @param limit
     * @param pos
     */
    @GET("activity2/members" )
    Call<UserListResponse> fetchActivityMembers(
            @Query("act2_id" ) String act2_id,
            @Query("limit" ) int limit,
            @Query("pos" ) String pos
    );

    /**
     * 获取帖子点赞列表
     *
     * @param tid
     */
    @GET("topic/get_admire_list" )
    Call<UserListResponse> fetchAdmireList(
            @Query("tid" ) String tid,
            @Query("limit" ) int limit,
            @Query("pos" ) String pos
    );



    /**
     * 解除禁言
     *
     * @param fid
     * @param uid
     * @param reason
     */
    @GET("manage/unban" )
    Call<ActionResponse> unbanUser(
            @Query("fid" ) String fid,
            @Query("uid" ) String uid,
            @Query("reason" ) String reason
    );

    /**
     * 管理员删除回复
     *
     * @param tid
     * @param pid
     * @param ban
     * @param reason
     */
    @GET("manage/post_del" )
    Call<ActionResponse> deleteManagedPost(
            @Query("tid" ) String tid,
            @Query("pid" ) String pid,
            @Query("ban" ) int ban,
            @Query("reason" ) String reason
    );

    /**
     * 发新回复
     *
     * @param tid
     * @param content
     */
    @POST("post/newpost" )
    Call<ReplyDetailResponse> createPost(
            @Query("tid" ) String tid,
            @Query("content" ) String content,
            @Query("quote") int quote,
            @QueryMap Map<String,String> params,
            @Query("at_friend" ) String at_friend,
            @Query("sound" ) String sound
    );

    /**
     * 车单标签
     */
    @GET("carlist/tags" )
    Call<TagListModel> getTags();

    /**
     * 车单详情
     *
     * @param tid
     */
    @GET("carlist/topic" )
    Call<CarListTopicModel> getCarListTopic(
            @Query("tid" ) String tid
    );

    /**
     * 车单车型
     *
     * @param carId
     */
    @GET("carlist/car" )
    Call<DataResponse<CarListCarModel>> getCarListCar(
            @Query("car_id" ) String carId
    );

}
