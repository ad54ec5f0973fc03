/*
 * Lists the designer avatar sets in a vertical RecyclerView. initViews fetches user/default_avatar
 * and hands the data to ImageRowAdapter, which shows the rows and, per the class comment, answers
 * the tapped picture back. A reply without a body, a code other than 1, or a failed request all
 * end in a toast and leave the list empty.
 */
package cn.branonex.chelunheadline.ui.user;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import cn.branonex.chelunheadline.R;
import cn.branonex.chelunheadline.api.CommunityApi;
import cn.branonex.chelunheadline.base.BaseActivity;
import cn.branonex.chelunheadline.model.dratetia.DefaultAvatarModel;
import cn.branonex.chelunheadline.ui.user.city.ImageRowAdapter;
import cn.branonex.chelunheadline.utils.ToastUtils;

import com.dratetia.support.network.ApiFactory;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The designer avatar picker that the profile opens for a result (request 61002): the sets of
 * user/default_avatar; the picture tapped is answered as "domain" and "pic" (see ImageRowAdapter).
 */
public class DefaultAvatarActivity extends BaseActivity {

    private ImageRowAdapter adapter;

    @Override
    protected int getLayoutId() {
        // Reuses the user screen's layout, which holds the recyclerContent list.
        return R.layout.activity_user;
    }

    @Override
    protected void initViews() {
        getToolbar().setTitle("设计师作品");
        adapter = new ImageRowAdapter(this);
        RecyclerView list = (RecyclerView) findViewById(R.id.recyclerContent);
        // A RecyclerView draws nothing without a layout manager; this one stacks the rows
        // vertically.
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        ApiFactory.create(CommunityApi.class).getDefaultAvatar().enqueue(new Callback<DefaultAvatarModel>() {
            @Override
            public void onResponse(Call<DefaultAvatarModel> call, Response<DefaultAvatarModel> response) {
                DefaultAvatarModel avatars = response.body();
                if (avatars == null) {
                    ToastUtils.showToast(DefaultAvatarActivity.this, "网络错误，请重试");
                    return;
                }
                if (avatars.getCode() == 1) {
                    adapter.setRows(avatars.getData());
                } else {
                    ToastUtils.showToast(DefaultAvatarActivity.this, avatars.getMsg());
                }
            }

            @Override
            public void onFailure(Call<DefaultAvatarModel> call, Throwable t) {
                ToastUtils.showToast(DefaultAvatarActivity.this, "网络错误，请重试");
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Calls the adapter's detach before the base teardown; the adapter was created with this
        // activity in initViews.
        adapter.detach();
        super.onDestroy();
    }
}
