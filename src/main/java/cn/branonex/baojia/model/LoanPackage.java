/*
 * Plain holder for one loan product with public, capitalized field names. Payments, costs, counts
 * and scores are kept as text, except CommonRequirementType and PackageGiftValueAmount, which are
 * ints and default to zero when absent.
 */
package cn.branonex.baojia.model;

/**
 * A car-loan product.
 */
public class LoanPackage {
    public String PackageName;
    public String CompanyName;
    public String CompanyLogoUrl;
    public String MonthlyPaymentText;
    public String TotalCostText;
    public int CommonRequirementType;
    public String CommentCount;
    public String CommentScore;
    public String ApplyCount;
    public String PackageFeatureIcon1;
    public String PackageFeatureIcon2;
    public int PackageGiftValueAmount;
    public String MultiLabel;
    public String AdviserName;
    public String AdviserPhoto;
    public String AdviserCN400;
    public String AdviserExTen;
    public String PackageId;
    public String ProductId;
    public String ProductPromotionId;
}
