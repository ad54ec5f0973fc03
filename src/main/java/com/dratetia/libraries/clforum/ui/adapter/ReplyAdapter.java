/*
 * Reply list adapter built on BaseMultiTypeAdapter. ReplyToMeModel rows are bound by
 * ReplyItemAdapter, which getReplyManager also uses as the store for users, topics, replies and
 * listeners. Rows with type "-1" go to AdAdapter and rows with pid "-2" go to NoPostAdapter.
 * Methods that change the data list send targeted notifications shifted by one when the footer row
 * exists; bulk changes call notifyDataSetChanged, and the addAllItems overloads send none.
 */
package com.dratetia.libraries.clforum.ui.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.dratetia.libraries.clforum.adapter.AdAdapter;
import com.dratetia.libraries.clforum.adapter.NoPostAdapter;
import com.dratetia.libraries.clforum.adapter.ReplyItemAdapter;
import com.dratetia.libraries.clforum.model.UserInfo;
import com.dratetia.libraries.clforum.model.forum.ForumTopicModel;
import com.dratetia.libraries.clforum.model.forum.ReplyToMeModel;
import com.dratetia.libraries.clforum.model.news.NewsModel;
import com.dratetia.libraries.clui.adapter.ItemList;
import com.dratetia.support.clad.model.Advert;
import com.dratetia.support.util.helper.CollectionUtils;

import java.util.List;
import java.util.Map;

public class ReplyAdapter extends BaseMultiTypeAdapter {

  private View footerView;

  public ReplyAdapter(Activity activity, int adLeftPadding, int adRightPadding) {
    register(ReplyToMeModel.class,
        new ReplyItemAdapter(activity));
    register(Advert.class, new AdAdapter(adLeftPadding, adRightPadding));
    register(NewsModel.class, new NoPostAdapter());
  }

  /**
   * Type is checked before pid, so a model with type "-1" and pid "-2" is shown as an ad; every
   * other model uses the base class-based lookup.
   */
  @Override public Class getItemClass(Object model) {
    if(model instanceof ReplyToMeModel){
      ReplyToMeModel replyToMeModel = (ReplyToMeModel) model;
      if(TextUtils.equals(replyToMeModel.getType(), "-1")){
        return Advert.class;
      } else if(TextUtils.equals(replyToMeModel.getPid(), "-2")){
        return NewsModel.class;
      }
    }
    return super.getItemClass(model);
  }

  public void setFooterView(View footerView) {
    this.footerView = footerView;
  }


  /**
   * A null topic is ignored, and no refresh is sent here, unlike addTopicForUser.
   */
  public void addTopic(ForumTopicModel topic) {
    if (topic != null) {
      getReplyManager().setTopic(topic);
    }
  }

  /**
   * Both the given uid and the uid from userInfo are passed on; a null userInfo leaves everything
   * unchanged.
   */
  public void addTopicForUser(String uid, UserInfo userInfo, ForumTopicModel forumTopicModel) {
    if (userInfo != null) {
      getReplyManager().setTopicInfo(uid, userInfo.getUid(), forumTopicModel);
      notifyDataSetChanged();
    }
  }

  /**
   * The index is looked up in the data list; the adapter position is one more when a footer (the
   * row at position 0) is present.
   */
  public void removeItem(Object item) {
    // Only the first equal occurrence is removed.
    if (items.contains(item)) {
      int index = items.indexOf(item);
      items.remove(index);
      notifyItemRemoved(footer == null ? index : index + 1);
    }
  }

  /**
   * The item goes to the end of the data list, which is before any header row. Example: footer,
   * header and 2 data rows give index 2, a notify at 3, and the header moves to 4.
   */
  public void appendItem(Object item) {
    if (CollectionUtils.isNotEmpty(item)) {
      int index = items.size();
      items.add(item);
      notifyItemInserted(footer == null ? index : index + 1);
    }
  }

  public void insertItem(Object item, int index) {
    // An index equal to the size appends; a larger index is ignored without notice.
    if (!CollectionUtils.isEmpty(item) && items.size() >= index) {
      items.add(index, item);
      notifyItemInserted(footer == null ? index : index + 1);
    }
  }

  /**
   * Puts a reply (one just sent) at the top of the list, in place of its older copy (same pid) or
   * of the "no reply yet" row (pid "-2").
   */
  public void replaceItem(ReplyToMeModel reply) {
    // Walks backwards so removing at i does not skip the next entry; every match is removed, not
    // just the first, so a full refresh follows.
    for (int i = items.size() - 1; i >= 0; i--) {
      Object item = items.get(i);
      if (item instanceof ReplyToMeModel && (TextUtils.equals(((ReplyToMeModel) item).getPid(), reply.getPid())
          || TextUtils.equals(((ReplyToMeModel) item).getPid(), "-2"))) {
        items.remove(i);
      }
    }
    items.add(0, reply);
    notifyDataSetChanged();
  }

  public UserInfo getUserInfo(String uid) {
    return getReplyManager().getUser(uid);
  }

  public Map<String, UserInfo> getUserInfoMap() {
    return getReplyManager().getUserMap();
  }

  public void setReplies(Map<String, ReplyToMeModel> replies) {
    getReplyManager().addReplies(replies);
  }

  public void putReply(String id, ReplyToMeModel reply) {
    getReplyManager().addReply(id, reply);
  }

  /**
   * Hands the position to the reply binder's setMode; no item is removed and no notification is
   * sent here.
   */
  public void removeReplyAt(int position) {
    getReplyManager().setMode(position);
  }

  public void setReplyListener(ReplyItemAdapter.ReplyActionListener listener) {
    getReplyManager().setReplyListener(listener);
  }

  public void setLongClickListener(ReplyItemAdapter.ReplyLongClickListener listener) {
    getReplyManager().setLongClickListener(listener);
  }

  /**
   * The cast relies on the constructor having registered ReplyItemAdapter for ReplyToMeModel.
   */
  public ReplyItemAdapter getReplyManager(){
    return (ReplyItemAdapter) getBinder(ReplyToMeModel.class);
  }

  public ItemList getItems() {
    return items;
  }

  /**
   * Adds without notifying; callers must refresh the list themselves.
   */
  public void addAllItems(List<ReplyToMeModel> dataSimpleList) {
    items.addAll(dataSimpleList);
  }

  public void addAllItems(ItemList resultList) {
    items.addAll(resultList);
  }

  /**
   * Unlike the base version, keeps the header and footer rows, also clears the reply binder's
   * state and sends one full refresh.
   */
  @Override
  public void clearAll() {
    items.clear();
    getReplyManager().clear();
    notifyDataSetChanged();
  }

  /**
   * pauseAds, resumeAds and releaseAds forward to the AdAdapter registered in the constructor.
   */
  public void pauseAds(){
    ((AdAdapter)getBinder(Advert.class)).pause();
  }

  public void resumeAds(){
    ((AdAdapter)getBinder(Advert.class)).resume();
  }

  public void releaseAds(){
    ((AdAdapter)getBinder(Advert.class)).destroy();
  }
}
