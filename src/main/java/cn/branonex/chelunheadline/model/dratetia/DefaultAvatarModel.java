/*
 * A reply that carries a list of DratetiaArticle picture sets in data, which is null when the
 * reply has none.
 */
package cn.branonex.chelunheadline.model.dratetia;

import cn.branonex.chelunheadline.model.ApiResult;

import java.util.List;

/**
 * Reply of CommunityApi.getDefaultAvatar (user/default_avatar): the designers' avatar sets.
 */
public class DefaultAvatarModel extends ApiResult {
    private List<DratetiaArticle> data;

    public List<DratetiaArticle> getData() {
        return data;
    }
}
