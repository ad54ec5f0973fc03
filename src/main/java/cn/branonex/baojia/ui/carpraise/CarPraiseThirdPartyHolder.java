/*
 * Caches the child views of one third-party praise row: avatar, nick, car type, source, price,
 * post time, score, and two RichTextView fields for advantages and disadvantages, so an adapter
 * can bind them directly.
 */
package cn.branonex.baojia.ui.carpraise;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.branonex.baojia.R;

import com.dratetia.libraries.clui.image.roundimg.RoundedImageView;
import com.dratetia.libraries.clui.text.RichTextView;

public class CarPraiseThirdPartyHolder extends RecyclerView.ViewHolder {

    public RoundedImageView avatar;//头像
    public TextView nick;//昵称
    public TextView carType;//车款信息
    public TextView from;//来源
    public TextView price;//价格
    public TextView postTime;//卡片发表时间

    public RichTextView advantage;//优点

    public RichTextView disadvantage;//缺点

    public TextView score;//评分

    /**
     * Looks each view up by id once. A missing id leaves its field null. The advantage and
     * disadvantage ids must point to RichTextView instances, or the casts throw.
     */
    public CarPraiseThirdPartyHolder(View itemView) {
        super(itemView);
        avatar = (RoundedImageView) itemView.findViewById(R.id.bj_row_car_praise_three_party_avatar);
        nick = (TextView) itemView.findViewById(R.id.bj_row_car_praise_three_party_nick);
        carType = (TextView) itemView.findViewById(R.id.bj_row_car_praise_three_party_cartype);
        from = (TextView) itemView.findViewById(R.id.bj_row_car_praise_three_party_from);
        price = (TextView) itemView.findViewById(R.id.bj_row_car_praise_three_party_price);
        postTime = (TextView) itemView.findViewById(R.id.bj_row_car_praise_three_party_posttime);
        advantage = (RichTextView) itemView.findViewById(R.id.bj_row_car_praise_three_party_advantage);
        disadvantage = (RichTextView) itemView.findViewById(R.id.bj_row_car_praise_three_party_disadvantage);
        score = (TextView) itemView.findViewById(R.id.bj_row_car_praise_three_party_score);
    }
}
