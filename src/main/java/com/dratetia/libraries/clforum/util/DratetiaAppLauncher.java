/*
 * Opens a given external app when it is installed, either at its start screen or at a deep link,
 * and otherwise shows a download prompt screen. openDratetiaApp picks one of these three paths,
 * using isPackageInstalled to check for the target package by name.
 */
package com.dratetia.libraries.clforum.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.dratetia.libraries.clforum.widget.dialog.DownloadTipActivity;

import java.util.ArrayList;
import java.util.List;

public class DratetiaAppLauncher {

	/**
	 * Does nothing for a null activity. With an empty ccLink the start activity is launched by
	 * explicit component. Otherwise ccLink is opened as an ACTION_VIEW intent, but only if some
	 * activity resolves it, and any exception from parsing or launching is swallowed.
	 */
	public static void openDratetiaApp(Activity activity, String campaignParams, String ccLink) {
		if (activity == null) {
			return;
		}
		String[] params = null;
		if (!TextUtils.isEmpty(campaignParams)) {
			params = campaignParams.split(",");
		}
		if (isPackageInstalled(activity, "cn.branonex.dratetia")) {
			if (TextUtils.isEmpty(ccLink)) {
				Intent intent = new Intent();
				ComponentName component = new ComponentName("cn.branonex.dratetia", "cn.branonex.dratetia.ui.StartPageActivity");
				intent.setComponent(component);
				activity.startActivity(intent);
			} else {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ccLink));
					PackageManager pm = activity.getPackageManager();
					if (intent.resolveActivity(pm) == null) {
						// no implicit component
					} else {
						activity.startActivity(intent);
					}
				} catch (Exception e) {

				}
			}
		} else {
			// Hands the raw campaignParams string to the prompt unchanged.
			DownloadTipActivity.start(activity, campaignParams);

		}
	}

	/**
	 * Returns true only on an exact, case-sensitive match against the names in the
	 * installed-package list. A null list gives false.
	 */
	public static boolean isPackageInstalled(Context context, String packageName) {
		// 获取packagemanager
		final PackageManager packageManager = context.getPackageManager();
		// 获取所有已安装程序的包信息
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);

		// 用于存储所有已安装程序的包名
		List<String> pName = new ArrayList<String>();
		// 从pinfo中将包名字逐一取出，压入pName list中
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				String pn = pinfo.get(i).packageName;
				pName.add(pn);
			}
		}
		// 判断pName中是否有目标程序的包名，有TRUE，没有FALSE
		return pName.contains(packageName);
	}
}
