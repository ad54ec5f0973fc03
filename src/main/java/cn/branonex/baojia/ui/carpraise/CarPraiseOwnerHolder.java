/*
 * Holds the child views of one owner praise row so a RecyclerView adapter can fill them without
 * looking them up again on each bind.
 */
package cn.branonex.baojia.ui.carpraise;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.branonex.baojia.R;

import com.dratetia.libraries.clui.image.roundimg.RoundedImageView;

public class CarPraiseOwnerHolder extends RecyclerView.ViewHolder {


    public RoundedImageView avatar;//头像

    public ImageView carBrandLogo;//车标


    public TextView nick;//昵称

    public TextView carTypeName;//口碑所针对的车款名称

    public TextView category;//分类

    public TextView content;//卡片内容


    public TextView contentExpandButton;//收展按钮


    public TextView postTime;//卡片发表时间


    /**
     * Resolves each child by id once, when the row is created. A layout without one of these ids
     * leaves that field null. A view of another type makes its cast throw ClassCastException. So
     * itemView must come from the layout that defines these ids.
     */
    public CarPraiseOwnerHolder(View itemView) {
        super(itemView);
        avatar = (RoundedImageView) itemView.findViewById(R.id.bj_row_car_praise_owner_avatar);
        carBrandLogo = (ImageView) itemView.findViewById(R.id.bj_row_car_praise_owner_carbrand_logo);
        nick = (TextView) itemView.findViewById(R.id.bj_row_car_praise_owner_nick);
        carTypeName = (TextView) itemView.findViewById(R.id.bj_row_car_praise_owner_cartype_name);
        category = (TextView) itemView.findViewById(R.id.bj_row_car_praise_owner_category);
        content = (TextView) itemView.findViewById(R.id.bj_row_car_praise_owner_content);
        contentExpandButton = (TextView) itemView.findViewById(R.id.bj_row_car_praise_owner_content_expand_button);
        postTime = (TextView) itemView.findViewById(R.id.bj_row_car_praise_owner_posttime);
    }
}
