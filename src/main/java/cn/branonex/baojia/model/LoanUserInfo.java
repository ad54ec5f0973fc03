/*
 * ApplyForLoanActivity stores each choice as the spinner position minus one, so an untouched
 * spinner at position 0 is kept as -1. On restore, one is added back.
 */
package cn.branonex.baojia.model;

/**
 * What the user filled in on the loan form, kept by PrefsUtils as JSON. The choice fields hold an
 * index into the form's value tables; -1 means not filled in.
 */
public class LoanUserInfo {

    public String userName;
    public String userTel;
    public String cityId;
    public String cityName;
    public int certificateType = -1;
    public String certificateNumber;
    public int career = -1;
    public int income = -1;
    public int insurance = -1;
    public int funds = -1;
    public int credit = -1;
    public int houseState = -1;
    public int maritalStatus = -1;
    public int education = -1;
    public int isHaveDrivingLicense = -1;
}
