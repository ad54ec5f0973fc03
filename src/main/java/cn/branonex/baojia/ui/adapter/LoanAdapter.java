/*
 * Lists loan packages in a RecyclerView, optionally with one header view at position 0 and one
 * footer view at the last position, and tracks which packages are ticked. addProducts appends a
 * batch and, when nothing is selected yet, preselects the first few of that batch; the count is a
 * default raised by a remote config value. Each bound row shows the name, cost, requirement level,
 * comment summary, tags, logo and gift labels. Tapping a row toggles both its checkbox and the
 * package's place in the selection list returned by getSelectedProducts. getProduct turns adapter
 * positions into list indexes by skipping the header.
 */
package cn.branonex.baojia.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.branonex.baojia.R;
import cn.branonex.baojia.model.LoanPackage;
import cn.branonex.baojia.utils.StringUtils;

import com.dratetia.support.image.ImageLoader;
import com.dratetia.support.image.ImageRequest;
import com.umeng.onlineconfig.OnlineConfigAgent;

import java.util.ArrayList;
import java.util.List;

public class LoanAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<LoanPackage> products = new ArrayList<>();
    /**
     * Packages are matched through contains and remove, so equality follows LoanPackage.equals.
     * The checkbox is reset from this list on every bind, so recycled rows show the right state.
     */
    private List<LoanPackage> selectedProducts = new ArrayList<>();

    private static final int TYPE_HEADER = 1;
    private static final int TYPE_FOOTER = 2;
    private static final int TYPE_NORMAL = 3;
    private boolean hasHeader = false;
    private boolean hasFooter = false;
    private View headerView;
    private View footerView;
    /**
     * Built on the first footer request and returned again on every later one, so the footer view
     * is only ever wrapped by one holder.
     */
    private PlaceholderHolder footerHolder;

    public LoanAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case TYPE_HEADER:
                viewHolder = new PlaceholderHolder(headerView);
                break;
            case TYPE_FOOTER:
                if (footerHolder == null)
                    footerHolder = new PlaceholderHolder(footerView);
                viewHolder = footerHolder;
                break;
            default:
                View itemView = LayoutInflater.from(context).inflate(R.layout.bj_row_item_askprice_result_loan, parent, false);
                viewHolder = new ProductHolder(itemView);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        // Only product rows are bound; the header and footer placeholders show their views
        // unchanged.
        if (holder instanceof ProductHolder) {
            ProductHolder viewHolder = (ProductHolder) holder;
            final LoanPackage product = getProduct(i);

            //产品名称
            SpannableStringBuilder nameSpan = new SpannableStringBuilder();
            nameSpan.append(StringUtils.nullToEmpty(product.PackageName));
            // The company name is appended in parentheses, grey and at three quarters of the
            // name's size.
            SpannableString span = SpannableString.valueOf("(" + StringUtils.nullToEmpty(product.CompanyName) + ")");
            span.setSpan(new ForegroundColorSpan(0xFFBBBBBB), 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(new RelativeSizeSpan(0.75f), 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            nameSpan.append(span);
            viewHolder.productName.setText(nameSpan);

            //金额
            viewHolder.monthPrice.setText(StringUtils.nullToEmpty(product.MonthlyPaymentText) + "/月");
            viewHolder.totalPrice.setText("总成本: " + StringUtils.nullToEmpty(product.TotalCostText));

            //申请规则
            SpannableStringBuilder ruleType = new SpannableStringBuilder();
            ruleType.append("申请信息：");
            // Requirement type 1 and type 2 map to the first two labels and colors; any other
            // value, including 0, falls to the third.
            if (product.CommonRequirementType == 1) {
                SpannableString r1 = SpannableString.valueOf("严格");
                r1.setSpan(new ForegroundColorSpan(0xFFFF3333), 0, r1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ruleType.append(r1);
            } else if (product.CommonRequirementType == 2) {
                SpannableString r1 = SpannableString.valueOf("一般");
                r1.setSpan(new ForegroundColorSpan(0xFFFF9933), 0, r1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ruleType.append(r1);
            } else {
                SpannableString r1 = SpannableString.valueOf("宽松");
                r1.setSpan(new ForegroundColorSpan(0xFF339933), 0, r1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ruleType.append(r1);
            }
            viewHolder.requirementType.setText(ruleType);

            //评价
            SpannableStringBuilder commentText = new SpannableStringBuilder();
            // CommentCount is compared as a string, so only exactly "0" counts as no comments; a
            // null count falls to the else branch and is appended as empty text.
            if ("0".equals(product.CommentCount)) {
                commentText.append("暂无评论 ");
            } else {
                SpannableString score = SpannableString.valueOf(StringUtils.nullToEmpty(product.CommentScore));
                score.setSpan(new ForegroundColorSpan(0xFFFC4350), 0, score.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                commentText.append(score);
                commentText.append("/");
                commentText.append(StringUtils.nullToEmpty(product.CommentCount));
                commentText.append("条评价 ");
            }
            // The apply count is appended in both branches, after the comment part.
            commentText.append(StringUtils.nullToEmpty(product.ApplyCount));
            commentText.append("申请");
            viewHolder.comment.setText(commentText);

            //product tag
            if (!TextUtils.isEmpty(product.PackageFeatureIcon1)) {
                viewHolder.tag1.setVisibility(View.VISIBLE);
                viewHolder.tag1.setText(product.PackageFeatureIcon1);
            } else {
                viewHolder.tag1.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(product.PackageFeatureIcon2)) {
                viewHolder.tag2.setVisibility(View.VISIBLE);
                viewHolder.tag2.setText(product.PackageFeatureIcon2);
            } else {
                viewHolder.tag2.setVisibility(View.GONE);
            }

            //产品图片
            ImageLoader.displayImage(context, new ImageRequest.ImageRequestBuilder().url(product.CompanyLogoUrl).into(viewHolder.productImage).build());

            //gift 礼包
            if (product.PackageGiftValueAmount > 0 || !TextUtils.isEmpty(product.MultiLabel)) {
                viewHolder.giftGroup.setVisibility(View.VISIBLE);
            } else {
                viewHolder.giftGroup.setVisibility(View.GONE);
            }

            if (product.PackageGiftValueAmount > 0) {
                viewHolder.gift.setVisibility(View.VISIBLE);
                // %d needs an integer amount. Only the first character gets the white-on-color
                // spans, so it stands apart from the message that follows.
                SpannableString str = SpannableString.valueOf(String.format("礼 贷款成功即送%d礼包", product.PackageGiftValueAmount));
                str.setSpan(new ForegroundColorSpan(0xFFFFFFFF), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                str.setSpan(new BackgroundColorSpan(0xFFFC505B), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                viewHolder.gift.setText(str);
            } else {
                viewHolder.gift.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(product.MultiLabel)) {
                viewHolder.multiLabelGroup.setVisibility(View.VISIBLE);
                // Old label views are removed first, because holders are recycled and a new label
                // view is added on every bind.
                viewHolder.multiLabelGroup.removeAllViews();
                String str = "惠 ";
                // Labels are split on the literal "||" and joined with ";": "a||b" becomes the
                // prefix, a space, then "a;b".
                String[] labels = product.MultiLabel.split("\\|\\|");
                for (int j = 0; j < labels.length; j++) {
                    if (j != 0) {
                        str += ";";
                    }
                    str += labels[j];
                }
                SpannableString sp = SpannableString.valueOf(str);
                sp.setSpan(new ForegroundColorSpan(0xFFFFFFFF), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                sp.setSpan(new BackgroundColorSpan(0xFFFFBB4D), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                TextView t = new TextView(context);
                t.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
                t.setPadding(0, 5, 0, 5);
                t.setTextColor(0xFF666666);
                t.setText(sp);
                viewHolder.multiLabelGroup.addView(t);
            } else {
                viewHolder.multiLabelGroup.setVisibility(View.GONE);
            }

            //checkbox是否已经选中
            if (selectedProducts.contains(product)) {
                viewHolder.checkBox.setChecked(true);
            } else {
                viewHolder.checkBox.setChecked(false);
            }
            final CheckBox checkBox = viewHolder.checkBox;
            // The listener captures this bind's product and checkbox and flips the box and the
            // selection list together, so the two stay in step.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (checkBox.isChecked()) {
                        checkBox.setChecked(false);
                        selectedProducts.remove(product);
                    } else {
                        checkBox.setChecked(true);
                        selectedProducts.add(product);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // With a header, a footer and 3 products the count is 5: the header is at 0, the products
        // at 1 to 3 and the footer at 4.
        int itemCount = products.size();
        if (hasHeader) { // 是否有header
            itemCount += 1;
        }
        if (hasFooter) {// 是否有footer
            itemCount += 1;
        }
        return itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        // The header test comes first, so with both a header and a footer but no products,
        // position 0 is the header and position 1 is the footer.
        if (position == 0 && hasHeader) {
            return TYPE_HEADER;
        } else if (position == getItemCount() - 1 && hasFooter) {
            return TYPE_FOOTER;
        } else {
            return TYPE_NORMAL;
        }
    }

    /**
     * Subtracts one when a header is present, so position 1 maps to product 0. Header and footer
     * positions are never passed here, because only product rows call it.
     */
    public LoanPackage getProduct(int position) {
        int offset = 0;
        if (hasHeader)
            offset = position - 1;
        else
            offset = position;
        return products.get(offset);
    }

    public void addProducts(List<LoanPackage> list) {
        if (list != null && list.size() != 0) {
            this.products.addAll(list);
            // Preselection runs only while nothing is selected, so later batches leave the
            // existing selection alone.
            if (selectedProducts == null || selectedProducts.size() == 0) {
                int loanCount = 3;// 默认3个
                try {
                    // The remote value is added to the default of 3 only when it is all digits,
                    // and any exception from fetching or parsing is swallowed, leaving the
                    // default. For example, a value of "2" gives 5, and a batch of 4 packages then
                    // preselects all 4.
                    String s = OnlineConfigAgent.getInstance().getConfigParams(context, "baojia_random_loan_count");
                    if (TextUtils.isDigitsOnly(s)) {
                        loanCount += Integer.parseInt(s);
                    }
                } catch (Exception e) {
                }
                // The count is clamped to the batch size, and the sublist is taken from the new
                // batch only, not from packages added earlier.
                int maxIndex = loanCount > list.size() ? list.size() : loanCount;
                this.selectedProducts.addAll(list.subList(0, maxIndex));
            }
            notifyDataSetChanged();
        }
    }

    public void clear() {
        this.products.clear();
        this.selectedProducts.clear();
        notifyDataSetChanged();
    }

    public List<LoanPackage> getSelectedProducts() {
        return selectedProducts;
    }

    /**
     * Passing null turns the header off but keeps the old view. Neither this setter nor
     * setFooterView notifies the adapter that the count has changed.
     */
    public void setHeaderView(View view) {
        if (view != null) {
            headerView = view;
            hasHeader = true;
        } else {
            hasHeader = false;
        }
    }

    public void setFooterView(View view) {
        if (view != null) {
            footerView = view;
            hasFooter = true;
        } else {
            hasFooter = false;
        }
    }

    public void removeFooter() {
        footerView = null;
        hasFooter = false;
    }

    public boolean isEmpty() {
        return products == null || products.isEmpty();
    }

    public static class PlaceholderHolder extends RecyclerView.ViewHolder {

        public PlaceholderHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Looks up the row's child views once, when the holder is created, and every bind reuses them.
     */
    public static class ProductHolder extends RecyclerView.ViewHolder {
        private CheckBox checkBox;
        private ImageView productImage;
        private TextView productName;
        private TextView monthPrice;
        private TextView totalPrice;
        private TextView comment;
        private TextView requirementType;
        private TextView tag1;
        private TextView tag2;
        private View giftGroup;
        private TextView gift;
        private LinearLayout multiLabelGroup;

        public ProductHolder(View itemView) {
            super(itemView);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkBox);
            productImage = (ImageView) itemView.findViewById(R.id.product_img);
            productName = (TextView) itemView.findViewById(R.id.product_name);
            monthPrice = (TextView) itemView.findViewById(R.id.month_price);
            totalPrice = (TextView) itemView.findViewById(R.id.total_price);
            comment = (TextView) itemView.findViewById(R.id.comment);
            requirementType = (TextView) itemView.findViewById(R.id.requirement_type);
            tag1 = (TextView) itemView.findViewById(R.id.tag1);
            tag2 = (TextView) itemView.findViewById(R.id.tag2);
            giftGroup = itemView.findViewById(R.id.gift_group);
            gift = (TextView) itemView.findViewById(R.id.gift);
            multiLabelGroup = (LinearLayout) itemView.findViewById(R.id.multi_label_group);
        }
    }
}
