/*
 * Shows a forum user's header row: name, level, role icons, an auth logo, honor badges and, for
 * replies, an lz mark and a floor label. The child layout is inflated into this view once, and its
 * views are cached in fields. The three bind methods all set the name, a name click that calls
 * enterPersonCenter, and the role icons. They differ in how they handle the sex icon and the floor
 * row. bindHonors reuses up to two badge TextViews across binds and creates them on demand;
 * applyBadge colors each one from a hex string, with a fallback color.
 */
package com.dratetia.libraries.clforum.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratetia.libraries.clforum.R;
import com.dratetia.libraries.clforum.model.UserInfo;
import com.dratetia.libraries.clforum.model.forum.ReplyToMeModel;
import com.dratetia.libraries.clforum.util.ImageLoaders;
import com.dratetia.libraries.clforum.util.NumberUtils;
import com.dratetia.support.courier.AppCourierClient;
import com.dratetia.support.courier.Courier;
import com.dratetia.support.utils.display.DensityUtils;

public class TopicUserView extends RelativeLayout {

    public View rootView;
    public TextView nameView;
    public TextView levelView, lzView, lcView, jialingView;
    public ImageView bazhuIcon;
    public ImageView managerIcon;
    public ImageView subBazhuIcon;
    public ImageView sexIcon;
    public ImageView cheIcon;
    public LinearLayout honorLayout;
    public View lcLayout;
    /**
     * Intrinsic height of a drawable, read once in init and handed to loadScaledImage together
     * with the auth logo.
     */
    private int iconHeight;
    AppCourierClient courierClient = Courier.getInstance().createClient(AppCourierClient.class);

    public TopicUserView(Context context) {
        super(context);
        init(context);
    }

    public TopicUserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Inflating with this as root attaches the layout's children directly to this view, so the
        // findViewById calls below search them.
        rootView = LayoutInflater.from(context).inflate(R.layout.clforum_include_person_info_item, this);
        iconHeight = getResources().getDrawable(R.drawable.clforum_woman).getIntrinsicHeight();

        nameView = (TextView) findViewById(R.id.uname);
        managerIcon = (ImageView) findViewById(R.id.manager_icon);
        bazhuIcon = (ImageView) findViewById(R.id.bazhu_icon);
        levelView = (TextView) findViewById(R.id.ulevel);
        sexIcon = (ImageView) findViewById(R.id.usex);
        cheIcon = (ImageView) findViewById(R.id.che_icon);
        jialingView = (TextView) findViewById(R.id.ujialing);
        honorLayout = ((LinearLayout) findViewById(R.id.honor_layout));

        lcLayout = findViewById(R.id.lc_layout);
        lzView = (TextView) findViewById(R.id.ulz);
        lcView = (TextView) findViewById(R.id.ulc);
        subBazhuIcon = (ImageView) findViewById(R.id.sub_huiz_icon);
    }

    public void bindUser(final UserInfo info) {
        bindUser(info, -1);
    }

    /**
     * Resets the icons it manages before applying the user's flags, so a view bound earlier for
     * another user does not keep stale icons. The sex icon and the floor row always end up hidden
     * here. A null info leaves the view untouched.
     */
    public void bindUser(final UserInfo info, int position) {
        if (null == info) {
            return;
        }

        nameView.setText(NumberUtils.nullToEmpty(info.getBeizName()));

        sexIcon.setVisibility(GONE);
        levelView.setVisibility(GONE);
        jialingView.setVisibility(GONE);
        managerIcon.setVisibility(GONE);
        bazhuIcon.setVisibility(GONE);

        // Runs after levelView was hidden, so whatever setLevelText does to it is final.
        ImageLoaders.setLevelText(levelView, info.getLevel());
        bindHonors(info);

        //吧主标示
        if (info.getIs_manager() == 1) {
            bazhuIcon.setVisibility(View.VISIBLE);
            bazhuIcon.setImageResource(R.drawable.clforum_generic_bazhu_icon);
        } else {
            bazhuIcon.setVisibility(View.GONE);
        }

        //小编标示
        if ("1".equals(info.getAdmin_type())) {
            managerIcon.setVisibility(View.VISIBLE);
            managerIcon.setBackgroundResource(R.drawable.clforum_generic_manager_icon);
        } else {
            managerIcon.setVisibility(GONE);
        }
        if (info.getIs_son_manager() == 1) {
            subBazhuIcon.setVisibility(VISIBLE);
            subBazhuIcon.setImageResource(R.drawable.clforum_generic_fubazhu_icon);
        } else {
            subBazhuIcon.setVisibility(GONE);
        }
        lcLayout.setVisibility(View.GONE);
        // The auth flag is true only when getAuth() is exactly 1; iconHeight is passed alongside
        // the small logo URL.
        ImageLoaders.loadScaledImage(cheIcon, info.getAuth() == 1, info.getSmall_logo(), iconHeight, null);

        // A new listener replaces the previous one on every bind, so a click always uses the uid
        // of the user bound last.
        nameView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (courierClient != null) {
                    courierClient.enterPersonCenter(getContext(), info.getUid());
                }
            }
        });

    }

    /**
     * Binds a reply row: the same name, level, role icons, logo and honors as bindUser, plus the
     * sex icon (shown only for sex "0") and the floor row built from model and lzUid. Returns
     * early, changing nothing, when model or info is null.
     */
    public void bindReplyUser(ReplyToMeModel model, final UserInfo info, String lzUid, int position) {
        if (null == model) {
            return;
        }
        if (null == info) {
            return;
        }
        nameView.setText(NumberUtils.nullToEmpty(info.getBeizName()));
        ImageLoaders.setLevelText(levelView, info.getLevel());

        nameView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (courierClient != null) {
                    courierClient.enterPersonCenter(getContext(), info.getUid());
                }
            }
        });
        jialingView.setVisibility(GONE);

        if (info.getIs_manager() == 1) {
            bazhuIcon.setVisibility(View.VISIBLE);
            bazhuIcon.setImageResource(R.drawable.clforum_generic_bazhu_icon);
        } else {
            bazhuIcon.setVisibility(View.GONE);
        }
        if ("0".equals(info.getSex())) {
            sexIcon.setVisibility(VISIBLE);
            sexIcon.setImageResource(R.drawable.clforum_woman);
        } else {
            sexIcon.setVisibility(GONE);
        }
        ImageLoaders.loadScaledImage(cheIcon, info.getAuth() == 1, info.getSmall_logo(), iconHeight, null);
        bindHonors(info);
        //小编标示
        if ("1".equals(info.getAdmin_type())) {
            managerIcon.setVisibility(View.VISIBLE);
            managerIcon.setBackgroundResource(R.drawable.clforum_generic_manager_icon);
        } else {
            managerIcon.setVisibility(GONE);
        }

        if (info.getIs_son_manager() == 1) {
            subBazhuIcon.setVisibility(VISIBLE);
            subBazhuIcon.setImageResource(R.drawable.clforum_generic_fubazhu_icon);
        } else {
            subBazhuIcon.setVisibility(GONE);
        }
        lcLayout.setVisibility(View.VISIBLE);
        // A position of 111 hides the floor row entirely. Any other value shows the lz mark only
        // when lzUid is non-null and equals info's uid, and the lc text comes from floorText.
        if (position != 111) {
            //楼主
            if (lzUid == null) {
                lzView.setVisibility(View.GONE);
            } else if (info.getUid().equals(lzUid)) {
                lzView.setVisibility(View.VISIBLE);
                lzView.setText("楼主");
            } else {
                lzView.setVisibility(View.GONE);
            }

            //楼层
            String floorText = floorText(model, position);
            if (floorText == null) {
                lcView.setVisibility(View.GONE);
            } else {
                lcView.setVisibility(View.VISIBLE);
                lcView.setText(floorText);
            }
        } else {
            lcLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Binds a compact row like bindUser, but with the floor row visible, the lz mark hidden and
     * lcView restyled. These style changes stay on this instance, because the other bind methods
     * do not reset lcView's background, padding or text size. lcView's text is not set here.
     */
    public void bindSimpleUser(final UserInfo info) {
        if (null == info) {
            return;
        }

        nameView.setText(NumberUtils.nullToEmpty(info.getBeizName()));
        nameView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (courierClient != null) {
                    courierClient.enterPersonCenter(getContext(), info.getUid());
                }
            }
        });
        sexIcon.setVisibility(GONE);
        ImageLoaders.setLevelText(levelView, info.getLevel());
        managerIcon.setVisibility(View.GONE);
        bazhuIcon.setVisibility(View.GONE);
        //吧主标示
        if (info.getIs_manager() == 1) {
            bazhuIcon.setVisibility(View.VISIBLE);
            bazhuIcon.setImageResource(R.drawable.clforum_generic_bazhu_icon);
        } else {
            bazhuIcon.setVisibility(View.GONE);
        }

        //小编标示
        if ("1".equals(info.getAdmin_type())) {
            managerIcon.setVisibility(View.VISIBLE);
            managerIcon.setBackgroundResource(R.drawable.clforum_generic_manager_icon);
        } else {
            managerIcon.setVisibility(View.GONE);
        }
        if (info.getIs_son_manager() == 1) {
            subBazhuIcon.setVisibility(VISIBLE);
            subBazhuIcon.setImageResource(R.drawable.clforum_generic_fubazhu_icon);
        } else {
            subBazhuIcon.setVisibility(GONE);
        }
        ImageLoaders.loadScaledImage(cheIcon, info.getAuth() == 1, info.getSmall_logo(), iconHeight, null);
        bindHonors(info);

        lcLayout.setVisibility(View.VISIBLE);
        lzView.setVisibility(View.GONE);
        lcView.setBackgroundColor(Color.TRANSPARENT);
        // One dp in pixels, used as a unit: padding becomes 10dp left and 4dp top and bottom, e.g.
        // 30, 12, 0, 12 px at density 3.
        int p = DensityUtils.dip2px(1F);
        lcView.setPadding(10 * p, 4 * p, 0, 4 * p);
        lcView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
    }

    /**
     * Builds the lc label from the model's oid. Positions 2 and 3 always give oid followed by "楼".
     * Position 1 and any other position give "沙发" when oid is "1". For example, oid "1" gives "1楼"
     * at position 2 but "沙发" at position 5.
     */
    public static String floorText(ReplyToMeModel model, int position) {
        String str;
        switch (position) {
            case 1:
                if ("1".equals(model.getOid())) {
                    str = "沙发";
                } else {
                    str = model.getOid() + "楼";
                }
                break;
            case 2:
                str = model.getOid() + "楼";
                break;
            case 3:
                str = model.getOid() + "楼";
                break;
            default:
                if ("1".equals(model.getOid())) {
                    str = "沙发";
                } else {
                    str = model.getOid() + "楼";
                }
                break;
        }
        return str;
    }

    /**
     * Shows zero, one or two honor badges from the identity_auth and ask_daren entries. Badge
     * views stay in honorLayout between calls and are created only when there are too few. A badge
     * hidden by an earlier bind comes back because applyBadge sets every badge it fills to
     * visible.
     */
    private void bindHonors(UserInfo userInfo) {
        // With neither entry present, the whole layout is hidden, and existing badge views are
        // left in place for later binds.
        if (userInfo == null || (userInfo.getAsk_daren() == null && userInfo.getIdentity_auth() == null)) {
            honorLayout.setVisibility(GONE);
            return;
        }
        honorLayout.setVisibility(VISIBLE);
        //绑定认证和达人
        if (userInfo.getAsk_daren() != null && userInfo.getIdentity_auth() != null) {
            // Both present: identity_auth goes in child 0 with a blue default and ask_daren in
            // child 1 with a red default. Children are added up to two, the second with a left
            // margin; e.g. an empty layout gets one plain view and one with a margin.
            int count = honorLayout.getChildCount();
            if (count < 2) {
                for (int i = count; i < 2; i++) {
                    honorLayout.addView(createHonorView(i != 0));
                }
            }
            TextView v1 = (TextView) honorLayout.getChildAt(0);
            TextView v2 = (TextView) honorLayout.getChildAt(1);
            applyBadge(v1, userInfo.getIdentity_auth().getContent(), userInfo.getIdentity_auth().getColor(), getResources().getColor(R.color.clforum_tv_rank_blue));
            applyBadge(v2, userInfo.getAsk_daren().getName(), userInfo.getAsk_daren().getColor(), getResources().getColor(R.color.clforum_tv_rank_red));
        } else if (userInfo.getAsk_daren() != null) {
            int count = honorLayout.getChildCount();
            // Only one badge is needed, so every child after the first is hidden; e.g. after a
            // two-badge bind, child 1 is hidden and child 0 is reused for the single badge.
            if (count >= 2) {
                for (int i = 1; i < count; i++) {
                    honorLayout.getChildAt(i).setVisibility(GONE);
                }
            }
            TextView v = (TextView) honorLayout.getChildAt(0);
            // getChildAt returns null when the layout has no children yet, so the single badge is
            // created here.
            if (v == null) {
                v = createHonorView(false);
                honorLayout.addView(v);
            }

            applyBadge(v, userInfo.getAsk_daren().getName(), userInfo.getAsk_daren().getColor(), getResources().getColor(R.color.clforum_tv_rank_red));
        } else if (userInfo.getIdentity_auth() != null) {
            int count = honorLayout.getChildCount();
            if (count >= 2) {
                for (int i = 1; i < count; i++) {
                    honorLayout.getChildAt(i).setVisibility(GONE);
                }
            }
            TextView v = (TextView) honorLayout.getChildAt(0);
            if (v == null) {
                v = createHonorView(false);
                honorLayout.addView(v);
            }
            applyBadge(v, userInfo.getIdentity_auth().getContent(), userInfo.getIdentity_auth().getColor(), getResources().getColor(R.color.clforum_tv_rank_blue));
        }
    }

    /**
     * Builds a wrap-content badge TextView with white text, 4dp side padding and 1dp bottom
     * padding. The 3dp left margin is given only to a badge placed after another.
     */
    @SuppressWarnings("deprecation")
    private TextView createHonorView(boolean needMarginLeft) {
        Context context = getContext();
        TextView view = new TextView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (needMarginLeft) {
            params.leftMargin = DensityUtils.dip2px(3F);
        }

        int hPadding = DensityUtils.dip2px(4F);
        view.setPadding(hPadding, 0, hPadding, DensityUtils.dip2px(1F));
        view.setLayoutParams(params);
        view.setTextColor(Color.WHITE);
        // getDimensionPixelSize already returns pixels, so the size is set in PX units to avoid
        // scaling it a second time.
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.clforum_g_text_size_small));
        return view;
    }

    /**
     * Fills a badge with text and a 2dp-rounded background whose color comes from hexColor,
     * falling back to defaultColor when the string is empty or cannot be parsed.
     */
    @SuppressWarnings("deprecation")
    private void applyBadge(TextView badge, String text, String hexColor, int defaultColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(DensityUtils.dip2px(2F));

        if (!TextUtils.isEmpty(hexColor)) {
            // A missing leading '#' is added, e.g. "ff6600" becomes "#ff6600", because
            // Color.parseColor needs it.
            if (!hexColor.startsWith("#")) {
                hexColor = "#" + hexColor;
            }

            int color = defaultColor;
            try {
                // parseColor throws IllegalArgumentException for text like "#zz"; catching it
                // keeps color at defaultColor.
                color = Color.parseColor(hexColor);
            } catch (Throwable ignored) {
            }
            drawable.setColor(color);
        } else {
            drawable.setColor(defaultColor);
        }

        // Setting visible here restores a badge that an earlier one-badge bind had hidden.
        badge.setVisibility(VISIBLE);
        badge.setText(text);
        // setBackgroundDrawable is deprecated, which is why this method suppresses the warning.
        badge.setBackgroundDrawable(drawable);
    }
}
