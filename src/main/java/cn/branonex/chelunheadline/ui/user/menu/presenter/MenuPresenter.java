/*
 * Holds the context given at construction and the shared MenuProvider. It passes each load request
 * to the provider together with that context, then relays the provider's result unchanged to the
 * caller's callback.
 */
package cn.branonex.chelunheadline.ui.user.menu.presenter;

import android.content.Context;

import cn.branonex.chelunheadline.base.callback.Callback;
import cn.branonex.chelunheadline.ui.user.menu.provider.MenuProvider;

import com.dratetia.libraries.clui.adapter.ItemList;

public class MenuPresenter {

    private Context context;
    private MenuProvider provider;

    public MenuPresenter(Context context) {
        this.context = context;
        // Every presenter uses the same provider instance.
        provider = MenuProvider.getInstance();
    }

    public void loadMenu(final Callback<ItemList> callback) {
        provider.loadMenu(new Callback<ItemList>() {
            @Override
            public void onResult(ItemList result) {
                callback.onResult(result);
            }
        }, context);
    }
}
