/*
 * Derives a user's forum management rights from integer flags on topic data and from the stored
 * user info. isAdmin reads admin_type through UserPrefs. getTopicRole combines that with the
 * topic's manager, sub-manager, type and author fields to pick one of four role codes. canManage
 * and hasManagePower are flag checks that callers apply to those codes and to permission bitmasks.
 */
package com.dratetia.libraries.clforum.util;

import android.content.Context;

import com.dratetia.libraries.clforum.model.UserInfo;
import com.dratetia.libraries.clforum.model.forum.ForumTopicModel;
import com.dratetia.libraries.clforum.content.prefs.UserPrefs;
import com.dratetia.support.common.utils.StringUtils;

public class ForumPermissionUtils {

	/**
	 * Eleven single-bit masks from 0x1 to 0x400, the same count as the labels in operationNames.
	 */
	public static final int[] permissionBits = new int[] {
		0x1, 0x2, 0x4, 0x8, 0x10, 0x20, 0x40, 0x80, 0x100, 0x200, 0x400
	};
	
	public static final String[] operationNames = new String[] {
		"加精",
		"置顶",
		"设置精选话题",
		"删除话题",
		"关小黑屋",
		"审核加入会员",
		"移动帖子",
		"关闭回复",
		"管理话题标签",
		"编辑话题",
		"管理友情车轮会"
	};

	/**
	 * True when role is 1 or the stored user is an admin. isManagerFlag(role) makes the same role
	 * == 1 test, so roles 2, 3 and 4 from getTopicRole pass only through isAdmin.
	 */
	public static boolean canManage(Context context, int role) {
		return isManagerFlag(context, role) || isAdmin(context) || role == 1;
	}
	
	/**
	 * Requires permissionFlag to be exactly 1 and at least one of bits 0x8 or 0x10 set in
	 * permissionAttr. For example, attr 0x18 or 0x8 passes, while 0x4 does not.
	 */
	public static boolean hasManagePower(int permissionFlag, int permissionAttr) {
		return permissionFlag == 1 && ((permissionAttr & 0x10) == 0x10 || (permissionAttr & 0x8) == 0x8);
	}


	/**
	 * 0: 否
	 * 1: 是
	 */
	private static boolean isManagerOrAdmin(Context context, int isManagerFlag) {
		return isAdmin(context) || isManagerFlag == 1;
	}


	/**
	 * 是否版主
	 */
	public static boolean isManagerFlag(Context context, int isManagerFlag) {
		// Ignores context and only compares the flag with 1.
		return isManagerFlag == 1;
	}


	/**
	 * 是否管理员
	 */
	public static boolean isAdmin(Context context) {
		boolean isAdmin = false;
		UserInfo userInfo = UserPrefs.getUserInfo(context);
		if (userInfo != null) {
			String adminType = userInfo.getAdmin_type();
			// Only admin_type "1" or "2" counts. A null type or missing user info gives false.
			isAdmin = "1".equals(adminType) || "2".equals(adminType);
		}
		return isAdmin;
	}

	/**
	 * 获取管理角色
	 * @return
	 * 1:版主
	 * 2:楼主
	 * 3:游客
	 * 4:子版主
	 */
	public static int getTopicRole(Context context, ForumTopicModel models) {
		// Starts as visitor (3), so a null model returns 3.
		int role = 3;
		if (models != null) {
			boolean isManager = isManagerOrAdmin(context, models.getIs_manager());
			int isTopicType = 0;
			try {
				// A null or non-numeric type falls back to 0, which leaves bit 2 clear.
				isTopicType = Integer.parseInt(models.getType());
			} catch (Exception e) {
			}
			// Bit 2 of the topic type overrides the other rules: only an admin becomes 1, and even
			// a topic manager or the author stays 3. Type "3" has bit 2 set; type "1" does not.
			if ((isTopicType & 2) == 2) {
				if (isAdmin(context)) {
					role = 1;
				} else {
					role = 3;
				}
			} else {
				if (isManager) {
					role = 1;
				} else if (models.getIs_son_manager() == 1 && models.getSon_manager_power() > 0) {
					role = 4;
				} else if (StringUtils.isEqual(models.getUid(), UserPrefs.getUserId(context))) {
					role = 2;
				} else {
					role = 3;
				}
			}
        }
		return role;
	}
}
