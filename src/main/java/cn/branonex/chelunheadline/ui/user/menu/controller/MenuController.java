/*
 * Connects a MenuCallback to a MenuPresenter. start asks the presenter to load the menu and passes
 * the resulting ItemList to onMenuLoaded. Each call to start triggers a new load and a new
 * onMenuLoaded call.
 */
package cn.branonex.chelunheadline.ui.user.menu.controller;

import cn.branonex.chelunheadline.base.callback.Callback;
import cn.branonex.chelunheadline.ui.user.menu.callback.MenuCallback;
import cn.branonex.chelunheadline.ui.user.menu.presenter.MenuPresenter;

import com.dratetia.libraries.clui.adapter.ItemList;

public class MenuController {

    private MenuCallback callback;
    private MenuPresenter presenter;

    public MenuController(MenuCallback callback, MenuPresenter presenter) {
        this.presenter = presenter;
        this.callback = callback;
    }

    public void start() {
        presenter.loadMenu(new Callback<ItemList>() {
            @Override
            public void onResult(ItemList result) {
                // The result is forwarded unchanged, on whatever thread the presenter delivers it.
                callback.onMenuLoaded(result);
            }
        });
    }
}
