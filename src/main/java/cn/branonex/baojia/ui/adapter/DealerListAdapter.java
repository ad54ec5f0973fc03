/*
 * Feeds a RecyclerView with sections of dealer quotes. The rows are an optional top header view,
 * then a title row and one row per DealerPrice for each section, then a banner footer. Rows are
 * found by arithmetic over displayList, which holds either the sections in their given order
 * (originalList) or per-section copies sorted by distance from the user (distanceList); addSection
 * fills both. Checked state lives in Dealer objects looked up by dealer id in currentDealers,
 * which is refilled from defaultDealers or from their clones in distanceDealers, so each sort tab
 * keeps its own selection. Switching the tab in a section title row swaps both the list and the
 * map and redraws; addSection, setDealers and clear don't notify the view.
 */
package cn.branonex.baojia.ui.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.branonex.baojia.R;
import cn.branonex.baojia.analytics.EventLogger;
import cn.branonex.baojia.model.Dealer;
import cn.branonex.baojia.model.DealerPrice;
import cn.branonex.baojia.utils.LocationHelper;
import cn.branonex.baojia.utils.TimeFormatUtils;
import cn.branonex.baojia.utils.ToastUtils;

import com.dratetia.libraries.clui.text.AutoFitTextView;
import com.dratetia.support.utils.display.DensityUtils;
import com.dratetia.support.common.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DealerListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    private boolean hasHeader;
    private View headerView;

    /**
     * Sections currently rendered; every position lookup (getItemCount, isSectionHeader,
     * getDealerAt, getEntryAt, getSectionIndex) walks this list, so it is refilled wholesale when
     * the sort changes rather than edited in place.
     */
    private List<Pair<String, List<DealerPrice>>> displayList = new ArrayList<>();
    /**
     * Sections in the order addSection received them.
     */
    private List<Pair<String, List<DealerPrice>>> originalList = new ArrayList<>();
    /**
     * One distance-sorted copy per section, filled only when the user location is nonzero; the
     * DealerPrice objects are shared with originalList and only the list order differs.
     */
    private List<Pair<String, List<DealerPrice>>> distanceList = new ArrayList<>();
    /**
     * Dealer per dealer-id string that rows bind to and whose checked flags the click handlers
     * change; getCurrentDealers exposes this same live map.
     */
    private Map<String, Dealer> currentDealers = new HashMap<>();
    /**
     * Dealers as passed to setDealers, used for the default tab.
     */
    private Map<String, Dealer> defaultDealers = new HashMap<>();
    /**
     * Clones of the same dealers for the distance tab, so checking a dealer under one tab leaves
     * the other tab's copy unchanged.
     */
    private Map<String, Dealer> distanceDealers = new HashMap<>();

    //筛选tab
    private boolean distanceSortable = false;
    /**
     * Checked tab id; -1 until the first sortable section title is bound, which selects
     * tab_default.
     */
    private int sortTab = -1;
    /**
     * Fixed at construction; formatTimeAgo measures ages from this moment, not from the time a row
     * is bound.
     */
    private long createTime;
    /**
     * When true, dealer rows show the dial button instead of the right-hand detail view.
     */
    private boolean showPhoneButton = false;
    // 即将取消时的提示
    private boolean firstTap = true;

    /**
     * Both start from LocationHelper's default location and are not updated later; a zero in
     * either one disables distance sorting in addSection.
     */
    private double userLongitude;
    private double userLatitude;

    public DealerListAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.createTime = System.currentTimeMillis();
        this.userLatitude = LocationHelper.getInstance(context).getDefaultLocation().first;
        this.userLongitude = LocationHelper.getInstance(context).getDefaultLocation().second;
    }

    public Map<String,Dealer> getCurrentDealers() {
        return currentDealers;
    }

    /**
     * Dealer rows are filled from two sources for position i: the Dealer from currentDealers gives
     * name, prices and checked flag, and the DealerPrice from getEntryAt gives type, last match
     * and distance. Section title rows get either a nearby tip or the title with optional sort
     * tabs; the top header and footer holders need no binding.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        if (viewHolder instanceof DealerViewHolder) {
            final DealerViewHolder holder = (DealerViewHolder) viewHolder;
            final Dealer dealer = getDealerAt(i);
            // Null means the entry's dealer id has no Dealer in currentDealers, for example before
            // setDealers; the row then keeps whatever it showed before.
            if (dealer == null) {
                return;
            }

                holder.checkBox.setChecked(dealer.isChecked());
                // Tapping anywhere on the row toggles the flag; the CheckBox only mirrors it at
                // bind time.
                holder.itemView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (dealer.isChecked()) {
                            // firstTap is shared by every row: the dialog appears at most once,
                            // and only if the first row tap lands on an already checked dealer;
                            // after that, unchecking is immediate.
                            if (firstTap) {
                                firstTap = false;
                                showCancelDialog(dealer);
                                // Skips the refresh; the dialog's confirm button unchecks and
                                // refreshes on its own.
                                return;
                            } else {
                                dealer.setChecked(false);
                            }
                        } else {
                            dealer.setChecked(true);
                            firstTap = false;
                        }
                        notifyDataSetChanged();
                    }
                });

            holder.dealerName.setText(dealer.getDealerName());

            // 1 and 2 pick the tag text; any other value hides the tag, which also clears a tag
            // left on a recycled row.
            if (dealer.getIsPromotion() == 1) {
                holder.promotionTag.setVisibility(View.VISIBLE);
                holder.promotionTag.setText("促销");
            } else if (dealer.getIsPromotion() == 2) {
                holder.promotionTag.setVisibility(View.VISIBLE);
                holder.promotionTag.setText("礼包");
            } else {
                holder.promotionTag.setVisibility(View.GONE);
            }

            // Type 0 entries have no earlier match, so both lines and the placeholder collapse;
            // other types keep the placeholder INVISIBLE so it still takes space.
            if (getEntryAt(i).getType() == 0) {
                holder.lastAskedTime.setVisibility(View.GONE);
                holder.lastAskedPrice.setVisibility(View.GONE);
                holder.placeholder.setVisibility(View.GONE);
            } else {
                holder.placeholder.setVisibility(View.INVISIBLE);
                holder.lastAskedTime.setVisibility(View.VISIBLE);
                if (getEntryAt(i).getType() == 1) {
                    holder.lastAskedTime.setText("上次询价：" + formatTimeAgo(getEntryAt(i).getLastMatchTime()));
                } else if (getEntryAt(i).getType() == 2) {
                    holder.lastAskedTime.setText("上次比价：" + formatTimeAgo(getEntryAt(i).getLastMatchTime()));
                }
                if(!TextUtils.isEmpty(getEntryAt(i).getLastMatchPrice()) && "0".equals(getEntryAt(i).getLastMatchPrice())) {
                }
                // For type 1 the price line is shown even when the price is empty; for other types
                // an empty price shows the new-dealer label instead.
                holder.lastAskedPrice.setVisibility(View.VISIBLE);
                if (getEntryAt(i).getType() == 1) {
                    holder.lastAskedPrice.setText("上次价格：" + getEntryAt(i).getLastMatchPrice());
                }
                else if(!TextUtils.isEmpty(getEntryAt(i).getLastMatchPrice())) {
                    holder.lastAskedPrice.setText("上次价格：" + getEntryAt(i).getLastMatchPrice());
                }
                else {
                    holder.lastAskedPrice.setText("新增经销商");
                }
            }

            holder.nowPrice.setText(dealer.getCarVendorPrice() + "万");
            holder.beforePrice.setText(dealer.getCarAdvicePrice() + "万");
            // Strikes through the advice price so it reads as the former price next to the vendor
            // price.
            holder.beforePrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            holder.saleRegion.setText("售" + dealer.getSaleRegion());

            holder.phoneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the dialer with the number filled in rather than placing the call.
                    // NEW_TASK is needed when the context is not an Activity, and resolveActivity
                    // lets devices with no dialer app get a toast instead of an exception.
                    Uri uri = Uri.parse("tel:" + dealer.getDealerTel());
                    Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (intent.resolveActivity(context.getPackageManager()) != null) {
                        context.startActivity(intent);
                    } else {
                        ToastUtils.showToast(context, "你的设备不支持拨打电话");
                    }
                    // Logged whether or not a dialer was found.
                    EventLogger.logEventWithValue(context, "604_xunjia", "电话点击");
                }
            });

            // Both branches set both views, so a recycled row never shows both.
            if (showPhoneButton) {
                holder.rightDetail.setVisibility(View.GONE);
                holder.phoneButton.setVisibility(View.VISIBLE);
            } else {
                holder.rightDetail.setVisibility(View.VISIBLE);
                holder.phoneButton.setVisibility(View.GONE);
            }

            // Matching is by substring, and 4S is tested before 综合, so a name containing both
            // shows only the 4S tag; the name must be non-null for contains.
            if (dealer.getDealerBizModeName().contains("4S") || dealer.getDealerBizModeName().contains("4s")) {
                holder.is4s.setVisibility(View.VISIBLE);
                holder.isZonghe.setVisibility(View.GONE);
            } else if (dealer.getDealerBizModeName().contains("综合")) {
                holder.is4s.setVisibility(View.GONE);
                holder.isZonghe.setVisibility(View.VISIBLE);
            } else {
                holder.is4s.setVisibility(View.GONE);
                holder.isZonghe.setVisibility(View.GONE);
            }
            holder.dealerAddress.setText(dealer.getDealerSaleAddr());

            // Distance text uses the user location fixed in the constructor.
            holder.dealerDistance.setText(getEntryAt(i).getDistanceString(userLatitude,userLongitude));

        } else if (viewHolder instanceof HeaderViewHolder) {
            if(displayList.size() == 0) {
                return;
            }
            // Section title rows map to a section via getSectionIndex; -1 means the position lies
            // past every section and the row stays blank.
            final int section = getSectionIndex(hasHeader ? i - 1 : i);
            if(section == -1) {
                return;
            }
            final HeaderViewHolder headerHolder = (HeaderViewHolder) viewHolder;
            String name = displayList.get(section).first;
            headerHolder.headerText.setText(name);

            // The two nearby titles replace the title and tabs with a tip line; the tip text
            // depends on which of the two names the section carries.
            if (TextUtils.equals(name, "附近1") || TextUtils.equals(name, "附近2")) {
                headerHolder.nearbyTipTitleView.setVisibility(View.VISIBLE);
                headerHolder.mainNormalView.setVisibility(View.GONE);
                headerHolder.tabsGroup.setVisibility(View.GONE);
                if (TextUtils.equals(name, "附近1")) {
                    headerHolder.nearbyTipTitleText.setText("您所在地暂无经销商, 已为您选择附近优质经销商。货比三家, 才有好价");
                } else {
                    headerHolder.nearbyTipTitleText.setText("根据您所在城市，同时为您匹配附近优质经销商。货比三家, 才有好价");
                }
            } else {
                headerHolder.nearbyTipTitleView.setVisibility(View.GONE);
                headerHolder.mainNormalView.setVisibility(View.VISIBLE);
                // 经销商筛选
                if (displayList.get(section).second.get(0).getType() == 0 && distanceSortable) {
                    // Tabs appear only in a section whose first entry has type 0, and only once
                    // addSection has distance-sorted something; the section must be non-empty for
                    // get(0).
                    headerHolder.tabsGroup.setVisibility(View.VISIBLE);
                    // The listener is set before check() below, so a programmatic check also
                    // reaches it. Swaps happen only between the two tab ids, so a callback
                    // carrying the tab already in sortTab, including the first one when sortTab is
                    // -1, only records the id.
                    headerHolder.tabsGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId) {

                            // Distance to default restores the given order and the default
                            // dealers. currentDealers is refilled rather than replaced, so the map
                            // from getCurrentDealers stays the live one.
                            if (sortTab == R.id.tab_distance && checkedId == R.id.tab_default) {
                                displayList.clear();
                                displayList.addAll(originalList);
                                currentDealers.clear();
                                currentDealers.putAll(defaultDealers);
                                notifyDataSetChanged();
                            } else if (sortTab == R.id.tab_default && checkedId == R.id.tab_distance) {
                                displayList.clear();
                                displayList.addAll(distanceList);
                                currentDealers.clear();
                                currentDealers.putAll(distanceDealers);
                                notifyDataSetChanged();
                            }
                            // Assigned after the comparison so the conditions above see the tab
                            // being left.
                            sortTab = checkedId;
                        }
                    });
                    // Restores the remembered tab when the row is bound again, for example after
                    // the notifyDataSetChanged above; the first bind selects default.
                    if (sortTab != -1) {
                        headerHolder.tabsGroup.check(sortTab);
                    } else {
                        headerHolder.tabsGroup.check(R.id.tab_default);
                        sortTab = R.id.tab_default;
                    }
                } else {
                    headerHolder.tabsGroup.setVisibility(View.GONE);
                }
            }

        }
    }

    /**
     * lastTime is in seconds and is compared against createTime converted from milliseconds; null
     * gives an empty string. Integer division: 90 s gives 1分钟前, 7200 s gives 2小时前, 259200 s gives
     * 3天前. Zero or a time after creation shows 1秒前, and 30 days or more falls back to a yy-MM-dd
     * date.
     */
    public String formatTimeAgo(Long lastTime) {
        String ret = "";
        if (lastTime == null) {
            return ret;
        }
        Long createTimeInSec = createTime / 1000;
        Long secondInterval = createTimeInSec - lastTime;
        if (secondInterval < 0) {
            ret = "1秒前";
        } else if (secondInterval == 0) {
            ret = "1秒前";
        } else if (secondInterval < 60) {
            ret = secondInterval + "秒前";
        } else if (secondInterval < 60 * 60) {
            ret = secondInterval / 60 + "分钟前";
        } else if (secondInterval < 60 * 60 * 24) {
            ret = secondInterval / 60 / 60 + "小时前";
        } else if (secondInterval < 60 * 60 * 24 * 30) {
            // Dividing by 24 first gives the same whole days as dividing by 86400, since the
            // divisions are successive integer floors.
            ret = secondInterval / 24 / 60 / 60 + "天前";
        } else {
            ret = TimeFormatUtils.formatTimestamp(lastTime, "yy-MM-dd");
        }
        return ret;
    }

    /**
     * Position p maps to entry p - offset - section - 1 in a section whose title row sits at
     * offset + section, p counted after the top header.
     */
    public Dealer getDealerAt(int position) {
        // Only item rows are resolved; the type check uses the unshifted position, before the
        // header adjustment.
        if (getItemViewType(position) == TYPE_ITEM) {
            int section = 0;
            int offset = 0;
            if (hasHeader) position--;
            for (section = 0; section < displayList.size(); section++) {
                // The range includes the title row at offset + section, but such positions already
                // failed the TYPE_ITEM check. With sections of 2 and 3 dealers and no header,
                // section 1 spans 3..6, and position 4 gives entry 4 - 2 - 1 - 1 = 0.
                if (position >= offset + section &&
                        position <= offset + section + displayList.get(section).second.size()) {
                    // The entry's dealer id picks the Dealer from the current tab's map, giving
                    // null when setDealers lacked that id.
                    return currentDealers.get(displayList.get(section).second.get(position - offset - section - 1).getDealerId());
                }
                offset += displayList.get(section).second.size();
            }
        }
        return null;
    }

    /**
     * Same arithmetic as getDealerAt but without the row-type check, so it must be given a
     * dealer-row position; at a title row the computed index would be -1. Returns null past the
     * last section.
     */
    public DealerPrice getEntryAt(int position) {
        {
            int section = 0;
            int offset = 0;
            if (hasHeader) position--;
            for (section = 0; section < displayList.size(); section++) {
                if (position >= offset + section &&
                        position <= offset + section + displayList.get(section).second.size()) {
                    return displayList.get(section).second.get(position - offset - section - 1);
                }
                offset += displayList.get(section).second.size();
            }
        }
        return null;
    }

    /**
     * Confirm unchecks the dealer and refreshes; cancel only dismisses, leaving it checked. The
     * window is centered at four fifths of the screen width, for example 864 px on a 1080 px
     * screen.
     */
    private void showCancelDialog(final Dealer dealer) {
        final Dialog dialog = new Dialog(context, R.style.Baojia_dialogTipsTheme);
        View v = inflater.inflate(R.layout.bj_dialog_ask_price_cancel_tip, null);
        TextView tipCancel = (TextView) v.findViewById(R.id.tip_cancel);
        TextView tipSure = (TextView) v.findViewById(R.id.tip_sure);

        tipCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tipSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                dealer.setChecked(false);
                notifyDataSetChanged();
            }
        });

        dialog.addContentView(v, new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT));
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.CENTER;
            lp.width = ScreenUtils.getScreenWidth(context) * 4 / 5;
            window.setAttributes(lp);
        }
        dialog.show();
    }

    /**
     * Ids are positions, so they are not tied to a dealer and change when rows shift.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Checks run in order: top header, then section titles, then the last position as footer. With
     * no sections the only rows are the optional header and the footer.
     */
    @Override
    public int getItemViewType(int position) {
        if (hasHeader && position == 0) {
            return TYPE_HEADER;
        } else if (isSectionHeader(position)) {
            return TYPE_HEADER_2;
        } else if (position == getItemCount() - 1) {
            return TYPE_FOOTER;
        }
        return TYPE_ITEM;
    }

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_HEADER_2 = 2;
    private static final int TYPE_FOOTER = 3;

    /**
     * Title rows sit at 0, size0 + 1, size0 + size1 + 2 and so on, counted after the top header;
     * sections of 2 and 3 dealers put titles at 0 and 3.
     */
    private boolean isSectionHeader(int position) {
        boolean header = false;
        int offset = 0;
        if (hasHeader) {
            position--;
        }
        for (int i = 0; i < displayList.size(); i++) {
            if (position == offset) {
                header = true;
                break;
            }
            offset += displayList.get(i).second.size() + 1;
        }
        return header;
    }

    /**
     * One title row per section plus its dealers, plus 1 for the footer and 1 for the top header
     * when a header view is set; sections of 2 and 3 give 2 + 5 + 1 = 8 rows, with the footer at
     * 7.
     */
    @Override
    public int getItemCount() {
        int count = displayList.size() + 1;

        for (int i = 0; i < displayList.size(); i++) {
            count += displayList.get(i).second.size();
        }
        if (hasHeader && headerView != null) {
            count++;
        }
        return count;
    }

    /**
     * default handles TYPE_ITEM; the TYPE_FOOTER case after it still matches its own value, since
     * case order does not affect switch matching. The top header holder wraps the view given to
     * addHeaderView.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case TYPE_HEADER:
                holder = new CarListAdapter.HeaderViewHolder(headerView);
                break;
            case TYPE_HEADER_2:
                holder = new HeaderViewHolder(inflater.inflate(R.layout.bj_row_head_ask_floor_price, viewGroup, false));
                break;
            default:
                View carItem = inflater.inflate(R.layout.bj_row_dealer_list_item, viewGroup, false);
                holder = new DealerViewHolder(carItem);
                break;
            case TYPE_FOOTER:
                holder = new SupportBannerHolder(new LinearLayout(context));
                break;
        }

        return holder;
    }

    /**
     * 根据 position 获取 sectionIndex
     */
    public int getSectionIndex(int position) {
        // Offsets count each section's title row and dealer rows, as in isSectionHeader.
        for (int i = 0, offset = 0; i < displayList.size(); i++) {
            // Each section covers its title row and its dealers, so the upper bound is inclusive;
            // positions past the last section, such as the footer, give -1.
            if (position >= offset && position <= offset + displayList.get(i).second.size()) {
                return i;
            }
            offset += displayList.get(i).second.size() + 1;
        }
        return -1;
    }

    /**
     * Only the first call takes effect. The view must be non-null: hasHeader shifts every position
     * by one, while getItemCount counts the extra row only when headerView is set.
     */
    public void addHeaderView(View header) {
        if (hasHeader) return;

        hasHeader = true;
        headerView = header;
        notifyItemInserted(0);
        notifyItemRangeChanged(0, getItemCount());
    }

    /**
     * Each call appends one section and rebuilds displayList from whichever list matches sortTab;
     * null is ignored.
     */
    public void addSection(Pair<String, List<DealerPrice>> section) {
        if (section != null) {
            displayList.clear();
            originalList.add(section);
            // Distance sorting needs both coordinates nonzero; otherwise distanceList stays empty
            // and the tabs stay hidden.
            if (userLongitude != 0 && userLatitude != 0) {
                // A copy is sorted so that originalList keeps the given order.
                List<DealerPrice> dealerPrices = new ArrayList<>();
                dealerPrices.addAll(section.second);
                Pair<String, List<DealerPrice>> sortedSection = Pair.create(section.first, dealerPrices);
                distanceList.add(sortedSection);

                distanceSortable = true;

                // Ascending by distance; Collections.sort is stable, so equal distances keep their
                // given order.
                Collections.sort(sortedSection.second, new Comparator() {
                    @Override
                    public int compare(Object lhs, Object rhs) {
                        return compareByDistance((DealerPrice) lhs, (DealerPrice) rhs);
                    }

                    public int compareByDistance(DealerPrice b1, DealerPrice b2) {
                        return b1.getDistance(userLatitude,userLongitude) < b2.getDistance(userLatitude,userLongitude) ? -1 : (b1.getDistance(userLatitude,userLongitude) > b2.getDistance(userLatitude,userLongitude) ? 1 : 0);
                    }
                });
                // sortTab keeps the user's chosen tab across sections added later.
                if (sortTab == R.id.tab_distance) {
                    displayList.addAll(distanceList);

                } else {
                    displayList.addAll(originalList);
                }
            } else {
                distanceSortable = false;
                displayList.addAll(originalList);
            }
        }
    }

    /**
     * Views of a section title row, looked up once per inflated row.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public RadioGroup tabsGroup;
        TextView headerText;
        private View nearbyTipTitleView;
        private View mainNormalView;
        private AutoFitTextView nearbyTipTitleText;

        public HeaderViewHolder(View convertView) {
            super(convertView);
            nearbyTipTitleView = convertView.findViewById(R.id.nearby_tip_title_view);
            mainNormalView = convertView.findViewById(R.id.main_nomal_view);
            headerText = (TextView) convertView.findViewById(R.id.header);
            tabsGroup = (RadioGroup) convertView.findViewById(R.id.tabs_group);
            nearbyTipTitleText = (AutoFitTextView) convertView.findViewById(R.id.nearby_tip_title_text);
        }
    }

    /**
     * Views of a dealer row, looked up once per inflated row so binding does no lookups.
     */
    public static class DealerViewHolder extends RecyclerView.ViewHolder {
        private CheckBox checkBox;
        private TextView promotionTag;
        private TextView nowPrice;
        private TextView beforePrice;
        private TextView saleRegion;
        private TextView dealerName;
        private TextView is4s;
        private TextView isZonghe;
        private TextView dealerAddress;
        private TextView dealerDistance;

        private TextView lastAskedTime;
        private TextView lastAskedPrice;

        private View rightDetail;
        private View phoneButton;
        private View placeholder;

        public DealerViewHolder(View convertView) {
            super(convertView);
            checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
            promotionTag = (TextView) convertView.findViewById(R.id.isPromotion);
            nowPrice = (TextView) convertView.findViewById(R.id.nowPrice);
            beforePrice = (TextView) convertView.findViewById(R.id.beforePrice);
            saleRegion = (TextView) convertView.findViewById(R.id.saleRegion);
            dealerName = (TextView) convertView.findViewById(R.id.dealerName);
            is4s = (TextView) convertView.findViewById(R.id.is4s);
            isZonghe = (TextView) convertView.findViewById(R.id.isZonghe);
            dealerAddress = (TextView) convertView.findViewById(R.id.dealer_address);
            dealerDistance = (TextView) convertView.findViewById(R.id.dealer_distance);

            lastAskedTime = (TextView) convertView.findViewById(R.id.lastAskedTime);
            lastAskedPrice = (TextView) convertView.findViewById(R.id.lastAskedPrice);
            placeholder = convertView.findViewById(R.id.placeholder);
            rightDetail = convertView.findViewById(R.id.bj_ask_price_right_detail);
            phoneButton = convertView.findViewById(R.id.bj_ask_price_phone_button);
        }
    }

    public static class SupportBannerHolder extends RecyclerView.ViewHolder {

        /**
         * Builds the footer in code: the LinearLayout from onCreateViewHolder gets the page
         * background and an image spanning the screen width at a 408:56 ratio, with 8 dp above and
         * below. Multiplying before dividing keeps the height from truncating to 0: a 1080 px
         * screen gives 56 * 1080 / 408 = 148 px.
         */
        public SupportBannerHolder(View itemView) {
            super(itemView);
            Context context = itemView.getContext();
            final LinearLayout containerLayout = (LinearLayout) itemView;
            containerLayout.setBackgroundColor(context.getResources().getColor(R.color.bj_all_page_bg));

            ImageView imageView = new ImageView(itemView.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setPadding(0, DensityUtils.dpToPx(8.0f), 0, DensityUtils.dpToPx(8.0f));
            imageView.setImageResource(R.drawable.bj_tip_yiche_support);
            int screenWidth = ScreenUtils.getScreenWidth(context);
            int height = 56 * screenWidth / 408;
            containerLayout.addView(imageView, new LinearLayout.LayoutParams(screenWidth, height));
        }
    }

    /**
     * Registers each dealer twice, the original for the default tab and a clone for the distance
     * tab, keyed by the id as a string. It then checks, in the clone map, the first defaultChecked
     * entries of the last distance-sorted section, clamped to its size: 3 asked in a section of 2
     * checks 2, and zero or less checks none. This pre-check only happens if addSection already
     * filled distanceList.
     */
    public void setDealers(List<Dealer> dealers, int defaultChecked) {
        if (dealers != null) {
            for (int i = 0; i < dealers.size(); i++) {
                defaultDealers.put(String.valueOf(dealers.get(i).getDealerID()), dealers.get(i));
                distanceDealers.put(String.valueOf(dealers.get(i).getDealerID()), dealers.get(i).clone());
            }

            if (distanceList.size() > 0) {
                if (defaultChecked > distanceList.get(distanceList.size() - 1).second.size()) {
                    defaultChecked = distanceList.get(distanceList.size() - 1).second.size();
                }
                for (int i = 0; i < defaultChecked; i++) {
                    String id = distanceList.get(distanceList.size() - 1).second.get(i).getDealerId();
                    // Ids are matched as strings between DealerPrice and Dealer; an entry without
                    // a matching dealer is skipped.
                    if (distanceDealers.get(id) != null) {
                        distanceDealers.get(id).setChecked(true);
                    }
                }
            }

            // putAll without clearing: entries from an earlier call stay unless the same id
            // overwrites them.
            if (sortTab == R.id.tab_distance) {
                currentDealers.putAll(distanceDealers);
            } else {
                currentDealers.putAll(defaultDealers);
            }
        }
    }

    /**
     * Takes effect on the next bind; no refresh is triggered here.
     */
    public void setShowPhoneButton(boolean showPhoneButton) {
        this.showPhoneButton = showPhoneButton;
    }

    /**
     * Empties the data but keeps hasHeader, sortTab, distanceSortable and firstTap.
     */
    public void clear() {
        displayList.clear();
        originalList.clear();
        distanceList.clear();
        currentDealers.clear();
        defaultDealers.clear();
        distanceDealers.clear();
    }
}
