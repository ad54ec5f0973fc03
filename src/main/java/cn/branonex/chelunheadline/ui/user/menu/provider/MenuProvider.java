/*
 * Builds the user menu synchronously, so the callback runs before loadMenu returns. The stored
 * user info always comes first. A logged-in user also gets the two reply rows, types 1 and 2.
 * Every user then gets the feedback row, type 3, and the version row, type 4, whose text ends with
 * the app's version name.
 */
package cn.branonex.chelunheadline.ui.user.menu.provider;

import android.content.Context;

import cn.branonex.chelunheadline.R;
import cn.branonex.chelunheadline.app.AppInitializer;
import cn.branonex.chelunheadline.base.callback.Callback;
import cn.branonex.chelunheadline.model.ItemInfo;
import cn.branonex.chelunheadline.utils.prefs.UserPrefs;

import com.dratetia.libraries.clui.adapter.ItemList;
import com.dratetia.support.common.utils.ScreenUtils;

public class MenuProvider {

    private MenuProvider() {
    }

    public static MenuProvider getInstance() {
        return SingletonHolder.instance;
    }

    public void loadMenu(Callback<ItemList> callback, Context context) {
        ItemList items = new ItemList();

        // Login state is read through the application context, while user info is loaded with the
        // caller's context.
        if (UserPrefs.isLoggedIn(AppInitializer.getAppContext())) {
            items.add(UserPrefs.loadUserInfo(context));
            items.add(new ItemInfo(1, R.drawable.ic_user_my_reply, "我的回复"));
            items.add(new ItemInfo(2, R.drawable.ic_user_reply_me, "回复我的"));
        } else {
            items.add(UserPrefs.loadUserInfo(context));
        }

        items.add(new ItemInfo(3, R.drawable.ic_user_callback, "意见反馈"));
        items.add(new ItemInfo(4, R.drawable.ic_user_version, "当前版本 " + ScreenUtils.getVersionName(context)));

        callback.onResult(items);
    }

    /**
     * The instance is created when getInstance first touches this holder class, through class
     * initialisation.
     */
    private static class SingletonHolder {
        private static MenuProvider instance = new MenuProvider();
    }

}
