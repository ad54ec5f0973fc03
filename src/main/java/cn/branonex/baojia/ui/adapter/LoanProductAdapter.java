/*
 * Shows loan packages in a ListView. Each row has a selection checkbox, the product and company
 * name, monthly and total cost, application strictness, a review summary, feature tags, adviser
 * contact, and gift or promotion labels. The adapter keeps two lists, the products shown and the
 * subset selected, and each row's checkbox mirrors whether its product is in the selected list.
 * Tapping a row toggles both the checkbox and the selection. addProducts appends a page and, when
 * nothing is selected yet, preselects the first few products of that page, with the count raised
 * by a remotely configured value.
 */
package cn.branonex.baojia.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.branonex.baojia.R;
import cn.branonex.baojia.analytics.EventLogger;
import cn.branonex.baojia.model.LoanPackage;
import cn.branonex.baojia.utils.StringUtils;

import com.dratetia.support.image.ImageLoader;
import com.dratetia.support.image.ImageRequest;
import com.umeng.onlineconfig.OnlineConfigAgent;

import java.util.ArrayList;
import java.util.List;

public class LoanProductAdapter extends BaseAdapter {

    public Context context;
    public List<LoanPackage> products = new ArrayList<>();
    public List<LoanPackage> selectedProducts = new ArrayList<>();

    public LoanProductAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return products.size();
    }

    @Override
    public Object getItem(int position) {
        return getProduct(position);
    }

    public LoanPackage getProduct(int position) {
        return products.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LoanProductHolder viewHolder;
        if (convertView == null) {
            // Views are looked up once per inflated row and kept in a holder in the row's tag; a
            // recycled row reuses that holder.
            convertView = LayoutInflater.from(context).inflate(R.layout.bj_row_jinrong_item_view, null);
            viewHolder = new LoanProductHolder();
            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
            viewHolder.productImage = (ImageView) convertView.findViewById(R.id.product_img);
            viewHolder.productName = (TextView) convertView.findViewById(R.id.product_name);
            viewHolder.monthPriceView = (TextView) convertView.findViewById(R.id.month_price);
            viewHolder.totalPriceView = (TextView) convertView.findViewById(R.id.total_price);
            viewHolder.customerGroup = convertView.findViewById(R.id.customer_group);
            viewHolder.customerImage = (ImageView) convertView.findViewById(R.id.customer_img);
            viewHolder.customerName = (TextView) convertView.findViewById(R.id.customer_name);
            viewHolder.commentView = (TextView) convertView.findViewById(R.id.comment);
            viewHolder.requirementTypeView = (TextView) convertView.findViewById(R.id.requirement_type);
            viewHolder.tag1View = (TextView) convertView.findViewById(R.id.tag1);
            viewHolder.tag2View = (TextView) convertView.findViewById(R.id.tag2);
            viewHolder.giftGroup = convertView.findViewById(R.id.gift_group);
            viewHolder.giftView = (TextView) convertView.findViewById(R.id.gift);
            viewHolder.multiLabelGroup = (LinearLayout) convertView.findViewById(R.id.multi_label_group);
            convertView.setTag(viewHolder);
        }
        // The tag is read on both paths, so new and recycled rows share the binding code below.
        viewHolder = (LoanProductHolder) convertView.getTag();

        final LoanPackage model = getProduct(position);


        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append(StringUtils.nullToEmpty(model.PackageName));

        // The company name is wrapped in parentheses, and that whole span, parentheses included,
        // gets its own colour and 75% size after the package name.
        SpannableString companyNameString = SpannableString.valueOf("(" + StringUtils.nullToEmpty(model.CompanyName) + ")");
        companyNameString.setSpan(new ForegroundColorSpan(0xFFBBBBBB), 0, companyNameString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        companyNameString.setSpan(new RelativeSizeSpan(0.75f), 0, companyNameString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableStringBuilder.append(companyNameString);

        viewHolder.productName.setText(spannableStringBuilder);
        viewHolder.monthPriceView.setText(StringUtils.nullToEmpty(model.MonthlyPaymentText) + "/月");
        viewHolder.totalPriceView.setText("总成本: " + StringUtils.nullToEmpty(model.TotalCostText));


        spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append("申请信息：");
        // Requirement types 1 and 2 get their own coloured labels; any other value, including 0 or
        // an unknown code, falls to the third label.
        if (model.CommonRequirementType == 1) {
            SpannableString strictString = SpannableString.valueOf("严格");
            strictString.setSpan(new ForegroundColorSpan(0xFFff3333), 0, strictString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.append(strictString);
        } else if (model.CommonRequirementType == 2) {
            SpannableString strictString = SpannableString.valueOf("一般");
            strictString.setSpan(new ForegroundColorSpan(0xFFff9933), 0, strictString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.append(strictString);
        } else {
            SpannableString strictString = SpannableString.valueOf("宽松");
            strictString.setSpan(new ForegroundColorSpan(0xFF339933), 0, strictString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.append(strictString);
        }
        viewHolder.requirementTypeView.setText(spannableStringBuilder);

        spannableStringBuilder = new SpannableStringBuilder();
        // Only the exact string "0" selects the no-reviews text; any other value, null included,
        // shows score/count reviews. The apply count follows in both cases.
        if ("0".equals(model.CommentCount)) {
            spannableStringBuilder.append("暂无评论 ");
        } else {
            SpannableString commentString = SpannableString.valueOf(StringUtils.nullToEmpty(model.CommentScore));
            commentString.setSpan(new ForegroundColorSpan(0xFFFC4350), 0, commentString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.append(commentString);
            spannableStringBuilder.append("/");
            spannableStringBuilder.append(StringUtils.nullToEmpty(model.CommentCount));
            spannableStringBuilder.append("条评价 ");
        }
        spannableStringBuilder.append(StringUtils.nullToEmpty(model.ApplyCount));
        spannableStringBuilder.append("申请");

        viewHolder.commentView.setText(spannableStringBuilder);


        // Each tag is hidden when its text is empty, so a recycled row does not keep a previous
        // product's tag.
        if (!TextUtils.isEmpty(model.PackageFeatureIcon1)) {
            viewHolder.tag1View.setVisibility(View.VISIBLE);
            viewHolder.tag1View.setText(model.PackageFeatureIcon1);
        } else {
            viewHolder.tag1View.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(model.PackageFeatureIcon2)) {
            viewHolder.tag2View.setVisibility(View.VISIBLE);
            viewHolder.tag2View.setText(model.PackageFeatureIcon2);
        } else {
            viewHolder.tag2View.setVisibility(View.GONE);
        }

        ImageRequest productRequest = new ImageRequest.ImageRequestBuilder()
                .url(model.CompanyLogoUrl)
                .into(viewHolder.productImage)
                .build();
        ImageLoader.displayImage(context, productRequest);

        if (TextUtils.isEmpty(model.AdviserName)) {
            // INVISIBLE rather than GONE keeps the adviser area's space in the row when there is
            // no adviser name.
            viewHolder.customerGroup.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.customerGroup.setVisibility(View.VISIBLE);
            viewHolder.customerName.setText(model.AdviserName);
            ImageRequest customerRequest = new ImageRequest.ImageRequestBuilder()
                    .url(model.AdviserPhoto)
                    .into(viewHolder.customerImage)
                    .build();
            ImageLoader.displayImage(context, customerRequest);


            // The extension is dialed after the main number, separated by a pause
            final String phone = TextUtils.isEmpty(model.AdviserExTen)
                    ? model.AdviserCN400
                    : model.AdviserCN400 + "," + model.AdviserExTen;
            viewHolder.customerGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialer is started only when some activity can handle ACTION_DIAL, which
                    // avoids the exception startActivity throws when nothing resolves. The click
                    // event is logged either way.
                    Uri uri = Uri.parse("tel:" + phone);
                    final Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                    if (intent.resolveActivity(v.getContext().getPackageManager()) != null) {
                        v.getContext().startActivity(intent);
                    }
                    EventLogger.logEventWithValue(v.getContext(), "608_dkgc_tel", "贷款方案列表里的电话总点击");
                }
            });

        }


        // The gift group stays visible if either a gift amount or a multi-label is present, and
        // the two inner views show or hide on their own below.
        if (model.PackageGiftValueAmount > 0 || !TextUtils.isEmpty(model.MultiLabel)) {
            viewHolder.giftGroup.setVisibility(View.VISIBLE);
        } else {
            viewHolder.giftGroup.setVisibility(View.GONE);
        }



        if (model.PackageGiftValueAmount > 0) {
            viewHolder.giftView.setVisibility(View.VISIBLE);
            // Spans 0..1 cover only the leading badge character, giving it its own text and
            // background colour while the rest keeps the view's style. The %d format requires
            // PackageGiftValueAmount to be an integer type; an amount of 500 puts 500 into the
            // text.
            SpannableString giftString = SpannableString.valueOf(String.format("礼 贷款成功即送%d礼包", model.PackageGiftValueAmount));
            giftString.setSpan(new ForegroundColorSpan(0xFFFFFFFF), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            giftString.setSpan(new BackgroundColorSpan(0xFFFC505B), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            viewHolder.giftView.setText(giftString);
        } else {
            viewHolder.giftView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(model.MultiLabel)) {
            viewHolder.multiLabelGroup.setVisibility(View.VISIBLE);
            // Old labels are removed first because the group belongs to a recycled row and would
            // otherwise collect TextViews from earlier binds.
            viewHolder.multiLabelGroup.removeAllViews();

            // Labels are split on the literal "||" and rejoined with ';' after the badge prefix,
            // so "a||b" becomes the badge, a space, then "a;b".
            String[] multiLabels = model.MultiLabel.split("\\|\\|");
            String multiLabel = "惠 ";
            for (int i = 0; i < multiLabels.length; i++) {
                if (i != 0) {
                    multiLabel += ";";
                }
                multiLabel += multiLabels[i];
            }

            SpannableString multiLabelString = SpannableString.valueOf(multiLabel);
            multiLabelString.setSpan(new ForegroundColorSpan(0xFFFFFFFF), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            multiLabelString.setSpan(new BackgroundColorSpan(0xFFFFBB4D), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            TextView textView = new TextView(context);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            // These padding values are pixels, not dp.
            textView.setPadding(0,5,0,5);
            textView.setTextColor(0xFF666666);
            textView.setText(multiLabelString);
            viewHolder.multiLabelGroup.addView(textView);
        } else {
            viewHolder.multiLabelGroup.setVisibility(View.GONE);
        }


        final CheckBox checkBox = viewHolder.checkBox;
        // Membership is checked through LoanPackage equality, so the checkbox follows the
        // selection list rather than the recycled checkbox's earlier state.
        if (selectedProducts.contains(model)) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }

        // The listener toggles the checkbox and the selection list together to keep them in step.
        // The checkbox's current state decides whether the product is removed or added.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkBox.isChecked()) {
                    checkBox.setChecked(false);
                    selectedProducts.remove(model);
                } else {
                    checkBox.setChecked(true);
                    selectedProducts.add(model);
                }
            }
        });

        return convertView;
    }

    public void addProducts(List<LoanPackage> newProducts) {
        // A null or empty page is ignored entirely, including the notify.
        if (newProducts == null || newProducts.size() == 0) {
            return;
        }
        products.addAll(newProducts);

        // Preselection happens only while nothing is selected, and it takes products from the new
        // page only. A config value of "2" selects 3 + 2 = 5 products, reduced to the page size if
        // the page is shorter, for example 4.
        if (selectedProducts.size() == 0) {
            int addCount = 0;
            try {
                // Any failure while reading or parsing the config value, such as an empty value or
                // a number too large for an int, is swallowed and leaves the extra count at 0.
                String count = OnlineConfigAgent.getInstance().getConfigParams(context, "baojia_random_loan_count");
                if (TextUtils.isDigitsOnly(count)) {
                    addCount = Integer.parseInt(count);
                }
            } catch (Exception ignored) {

            }
            int selectedSize = 3 + addCount;

            selectedSize = Math.min(selectedSize, newProducts.size());
            selectedProducts.addAll(newProducts.subList(0, selectedSize));
        }


        notifyDataSetChanged();
    }

    public void clearProducts() {
        products.clear();
        // Both lists are cleared together so that the next addProducts preselects again.
        selectedProducts.clear();
        notifyDataSetChanged();
    }

    public List<LoanPackage> getSelectedProducts() {
        // The live list is returned, so callers see later toggles, and any change they make
        // affects which rows are checked.
        return selectedProducts;
    }

    public static class LoanProductHolder {
        public CheckBox checkBox;
        public ImageView productImage;
        public TextView productName;
        public TextView monthPriceView;
        public TextView totalPriceView;
        public View customerGroup;
        public ImageView customerImage;
        public TextView customerName;
        public TextView commentView;
        public TextView requirementTypeView;
        public TextView tag1View;
        public TextView tag2View;
        public LinearLayout multiLabelGroup;
        public View giftGroup;
        public TextView giftView;
    }
}
