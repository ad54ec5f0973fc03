/*
 * Picks a path from mode and one of two ForumApi list methods from the sort and sequence values,
 * then relays the ReplyToMeResponse to the caller.
 */
package com.dratetia.libraries.clforum.request;

import com.dratetia.libraries.clforum.callback.Callback;
import com.dratetia.libraries.clforum.model.ReplyToMeResponse;
import com.dratetia.libraries.clforum.api.ForumApi;

import android.text.TextUtils;

public class PostListRequest {
    private ForumApi api = ForumApi.getInstance();
    private String forumId;
    private String pageNo;
    private String pageSize;
    private String sortType;
    private String extra2;
    private String extra3;
    private String extra1;

    private String url;
    private int mode;

    /**
     * Values are kept under other names: tid goes to pageNo, type to pageSize, sortId to sortType,
     * sort to extra1, sequence to extra2, hashtag to extra3; execute passes them back in the
     * original order.
     */
    public void setParams(String targetId, String tid, String type, String sortId, String sort, String sequence, String hashtag, int mode) {
        this.forumId = targetId;
        this.pageNo = tid;
        this.pageSize = type;
        this.sortType = sortId;
        this.extra1 = sort;
        this.extra2 = sequence;
        this.extra3 = hashtag;
        this.mode = mode;
    }

    public void execute(final Callback<ReplyToMeResponse> callback) {
        // Only modes 1 to 4 assign url; any other mode keeps whatever url already holds, which is
        // null on a first execute or the path from an earlier one.
        if (mode == 1) url = "post/byctime";
        else if (mode == 2) url = "post/bylz";
        else if (mode == 3) url = "post/byimg";
        else if (mode == 4) url = "post/byme";

        // TextUtils.equals accepts null, so a null sequence just fails the test. For example, mode
        // 2 with sort null and sequence "0" sends "post/bylz" through fetchThreadListPaged, while
        // sequence "1" takes fetchThreadList.
        if (extra1 == null && TextUtils.equals(extra2, "0")) {
            api.fetchThreadListPaged(url, forumId, pageNo, pageSize, sortType, extra1, extra2, extra3, new Callback<ReplyToMeResponse>() {
                @Override
                public void onSuccess(ReplyToMeResponse response) {
                    callback.onSuccess(response);
                }

                @Override
                public void onError(Throwable t) {
                    callback.onError(t);
                }
            });
        } else {
            api.fetchThreadList(url, forumId, pageNo, pageSize, sortType, extra1, extra2, extra3, new Callback<ReplyToMeResponse>() {
                @Override
                public void onSuccess(ReplyToMeResponse response) {
                    callback.onSuccess(response);
                }

                @Override
                public void onError(Throwable t) {
                    callback.onError(t);
                }
            });
        }
    }
}
