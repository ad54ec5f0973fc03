/*
 * Builds the forum's choice dialogs from ordered lists of ChoiceItem handed to ChoiceDialog, so
 * list order is on-screen order. Thread and reply menu items carry integer tags naming the action.
 * The reason and edit menus carry no tags and are read by position. Which thread and reply actions
 * appear is chosen by a permission bit mask, and the full set is shown when the mask is zero or,
 * for replies, not positive.
 */
package com.dratetia.libraries.clforum.util;

import android.content.Context;
import android.content.DialogInterface;

import com.dratetia.libraries.clforum.R;
import com.dratetia.libraries.clforum.content.prefs.UserPrefs;
import com.dratetia.libraries.clforum.widget.dialog.ChoiceDialog;
import com.dratetia.libraries.clforum.widget.dialog.ChoiceItem;
import com.dratetia.libraries.clui.dialog.DialogFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Provide convenient methods to build dialog menus.
 */
public class ForumMenus {

	/**
	 * Lists seven fixed reasons in a fixed order, with no tags, so callers map a choice by its
	 * position.
	 */
	public static ChoiceDialog createDeleteReasonDialog(Context ctx) {
		List<ChoiceItem> items = new ArrayList<>();

		ChoiceItem item1 = new ChoiceItem("重复帖", R.color.clforum_dan_blue);
		ChoiceItem item2 = new ChoiceItem("与本会主题不符", R.color.clforum_dan_blue);
		ChoiceItem item3 = new ChoiceItem("违规刷帖、刷回复", R.color.clforum_dan_blue);
		ChoiceItem item4 = new ChoiceItem("广告、骚扰信息", R.color.clforum_dan_blue);
		ChoiceItem item5 = new ChoiceItem("人身攻击、不文明用语", R.color.clforum_dan_blue);
		ChoiceItem item6 = new ChoiceItem("色情、不雅内容", R.color.clforum_dan_blue);
		ChoiceItem item7 = new ChoiceItem("政治、敏感内容", R.color.clforum_dan_blue);

		items.add(item1);
		items.add(item2);
		items.add(item3);
		items.add(item4);
		items.add(item5);
		items.add(item6);
		items.add(item7);

		ChoiceDialog dialog = new ChoiceDialog(ctx, items);
		dialog.setTitle("请选择删除原因、请选择关小黑屋原因");

		return dialog;
	}

	/**
	 * isActivity only switches the wording; item 0 edits and item 1 deletes, with no tags and no
	 * title set.
	 */
	public static ChoiceDialog createEditOptions(Context context, boolean isActivity) {
		String title = isActivity ? "编辑活动" : "编辑话题";
		String delete = isActivity ? "删除活动" : "删除话题";
		List<ChoiceItem> items = new ArrayList<>();
		ChoiceItem item1 = new ChoiceItem(title, R.color.clforum_dan_blue);
		ChoiceItem item2 = new ChoiceItem(delete, R.color.clforum_dan_blue);

		items.add(item1);
		items.add(item2);

		ChoiceDialog dialog = new ChoiceDialog(context, items);

		return dialog;
	}

	public static android.support.v7.app.AlertDialog createConfirmDialog(Context ctx, String message,
															DialogInterface.OnClickListener onOKClickListener) {
		// The cancel button has no listener, so it only closes the dialog.
		return DialogFactory.create(ctx).setMessage(message).setNegativeButton("取消", null).setPositiveButton("确定", onOKClickListener).create();
	}

	/**
	 * flag carries thread state bits (0x1 pinned, 0x8 essence, 0x20 locked, 0x4 deleted, 0x800
	 * activity), and each label reflects that state so one tag toggles either way.
	 */
	public static ChoiceDialog createThreadMenu(Context ctx, String authorUid, int flag, int blackListState,
												  boolean asCoreUser, int menuMask, int status, boolean inFreeChat,
												  boolean freeChatVisible) {
		List<ChoiceItem> items = new ArrayList<>();
		boolean isActivity = (flag & 0x800) == 0x800;
		String type = isActivity ? "活动" : "话题";

		// 置顶
		ChoiceItem topItem = new ChoiceItem();
		topItem.setTag(1);
		if ((flag & 0x1) > 0) {
			topItem.setText("取消置顶");
		} else {
			topItem.setText("置顶");
		}

		// 加精
		ChoiceItem essenceItem = new ChoiceItem();
		essenceItem.setTag(2);
		if ((flag & 0x8) > 0) {
			essenceItem.setText("取消加精");
		} else {
			essenceItem.setText("加精");
		}

		//推荐为车轮精选
		ChoiceItem recommendItem = new ChoiceItem();
		recommendItem.setTag(3);
		recommendItem.setText("推荐为车轮精选");

		// 编辑标签
		ChoiceItem tagItem = new ChoiceItem();
		tagItem.setTag(10);
		tagItem.setText("修改话题标签");

		// 编辑
		ChoiceItem editItem = new ChoiceItem();
		editItem.setTag(9);
		editItem.setText("编辑" + type);


		// 移动话题
		ChoiceItem moveItem = new ChoiceItem();
		moveItem.setText("移动" + type);
		moveItem.setTag(6);

		// 锁定帖子
		ChoiceItem lockItem = new ChoiceItem();
		lockItem.setTag(7);
		if ((flag & 0x20) > 0) {
			lockItem.setText("取消锁定" + type);
		} else {
			lockItem.setText("锁定" + type);
		}

		// 删除帖子
		ChoiceItem deleteItem = new ChoiceItem();
		deleteItem.setTag(4);
		if ((flag & 0x4) == 0x4) {
			deleteItem.setText("已删除");
		} else {
			deleteItem.setText("删除" + type);
		}

		// 黑名单
		ChoiceItem blackListItem = new ChoiceItem();
		blackListItem.setTag(5);
		if (blackListState == 0) {
			blackListItem.setText("删除并关小黑屋");
		} else {
			blackListItem.setText("取消关闭小黑屋");
		}

		// 普通话题
		ChoiceItem normalItem = new ChoiceItem();
		normalItem.setTag(11);
		normalItem.setText("置为普通话题");

		// 闲聊区
		ChoiceItem freeChatItem = new ChoiceItem();
		freeChatItem.setTag(12);
		if(!inFreeChat){
			freeChatItem.setText("移到闲聊区");
		}else{
			freeChatItem.setText("移出闲聊区");
		}


		// the bits of menuMask select the options the current user may use
		if (menuMask != 0) {
			if ((menuMask & 0x2) > 0)
				items.add(topItem);
			if ((menuMask & 0x1) > 0)
				items.add(essenceItem);
			if ((menuMask & 0x4) > 0) {
				items.add(recommendItem);
			}
			// Outside status 1, edit depends only on authorship; a null authorUid never matches.
			if(status != 1){
				if ((menuMask & 0x100) > 0)
					items.add(tagItem);
				if(authorUid != null && authorUid.equals(UserPrefs.getUserId(ctx))){
					items.add(editItem);
				}
			}else{
				if ((menuMask & 0x100) > 0)
					items.add(tagItem);
				// With bit 0x200, edit is shown and replaces any tag entry already added, so the
				// two never appear together.
				if ((menuMask & 0x200) > 0) {
					items.add(editItem);
					if(items.contains(tagItem)){
						items.remove(tagItem);
					}
				}else{
					if(authorUid != null && authorUid.equals(UserPrefs.getUserId(ctx))){
						items.add(editItem);
					}
				}
			}
			if ((menuMask & 0x40) > 0)
				items.add(moveItem);
			if ((menuMask & 0x80) > 0)
				items.add(lockItem);
			if ((menuMask & 0x10) > 0)
				items.add(blackListItem);
			// Without the delete bit, the author can still delete their own thread.
			if ((menuMask & 0x8) > 0)
				items.add(deleteItem);
			else {
				if(authorUid != null && authorUid.equals(UserPrefs.getUserId(ctx))){
					items.add(deleteItem);
				}
			}

		} else {
			items.add(topItem);
			items.add(essenceItem);
			items.add(recommendItem);
			if ((flag & 0x800) == 0x800) {
				items.add(editItem);
				items.add(moveItem);
			} else {
				if (status != 1) {
					if (asCoreUser) {
						items.add(editItem);
					} else {
						items.add(tagItem);
						if (authorUid != null && authorUid.equals(UserPrefs.getUserId(ctx))) {
							items.add(editItem);
						}
					}
				} else {
					items.add(editItem);
				}

				items.add(moveItem);
			}
			items.add(lockItem);
			items.add(deleteItem);
			items.add(blackListItem);

			// Needs flag bit 0x100 and a core user, and is offered only when the mask is zero.
			if ((flag & 0x100) > 0 && asCoreUser) {
				items.add(normalItem);
			}
		}

		// Appended last whatever the mask.
		if (freeChatVisible) {
			items.add(freeChatItem);
		}

		ChoiceDialog dialog = new ChoiceDialog(ctx, items);

		return dialog;
	}

	/**
	 * Tags differ from the thread menu: 1 deletes the reply and 2 toggles the blacklist, while the
	 * mask reuses bits 0x8 and 0x10.
	 */
	public static ChoiceDialog createReplyMenu(Context ctx, int blackListState, int menuMask) {
		List<ChoiceItem> params = new ArrayList<>();

		ChoiceItem deleteReplyItem = new ChoiceItem();
		deleteReplyItem.setText("删除回复");
		deleteReplyItem.setTag(1);

		// 加入黑名单
		ChoiceItem blackListItem = new ChoiceItem();
		blackListItem.setTag(2);
		if (blackListState == 0) {
			blackListItem.setText("删除并关小黑屋");
		} else {
			blackListItem.setText("取消关闭小黑屋");
		}

		// Only a positive mask filters, so a negative one shows both entries, and a positive mask
		// lacking both bits gives an empty dialog.
		if (menuMask > 0) {
			if ((menuMask & 0x8) == 0x8) {
				params.add(deleteReplyItem);
			}
			if ((menuMask & 0x10) == 0x10) {
				params.add(blackListItem);
			}
		} else {
			params.add(deleteReplyItem);
			params.add(blackListItem);
		}

		return new ChoiceDialog(ctx, params);
	}
}
