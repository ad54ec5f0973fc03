/*
 * Reuses the AskFloorPriceActivity inquiry flow and adds a loan profile. onCreate hides the
 * parent's loan view, inflates the profile into the extra container and restores the last saved
 * answers. validate reads every spinner, rejects a bad identity number and saves the profile.
 * resultFragment passes the contact details to the loan result screen. Stored indexes are spinner
 * positions minus one, because position 0 is the unselected entry.
 */
package cn.branonex.baojia.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import cn.branonex.baojia.R;
import cn.branonex.baojia.model.LoanUserInfo;
import cn.branonex.baojia.ui.compare.AskResultFragment;
import cn.branonex.baojia.utils.IdCardValidator;
import cn.branonex.baojia.utils.PrefsUtils;
import cn.branonex.baojia.utils.ToastUtils;

/**
 * Buying a car type on loan: the inquiry form with the applicant's profile (certificate, career,
 * income, insurance, housing fund, credit, housing, marriage, education, driving licence), kept for
 * the application; then the car type's loan products to apply for (AskResultFragment). The tables
 * give the value sent for each choice of the profile.
 */
public class ApplyForLoanActivity extends AskFloorPriceActivity {

    /**
     * Each table maps a stored index to the value sent; for example, insurance index 0 sends 1 and
     * index 1 sends 0.
     */
    public static final int[] CERTIFICATE_TYPE_VALUES = {1, 2, 3};
    public static final int[] CAREER_VALUES = {1, 2, 3, 4};
    public static final int[] INCOME_VALUES = {1, 2, 3, 4};
    public static final int[] INSURANCE_VALUES = {1, 0};
    public static final int[] FUNDS_VALUES = {1, 0};
    public static final int[] CREDIT_VALUES = {1, 2, 3};
    public static final int[] HOUSE_STATE_VALUES = {1, 2, 3};
    public static final int[] MARITAL_STATUS_VALUES = {1, 2};
    public static final int[] EDUCATION_VALUES = {1, 2, 3};
    public static final int[] DRIVING_LICENSE_VALUES = {1, 0};

    /** The profile's choices, in LoanUserInfo's order. */
    private static final int[] CHOICES = {R.id.bj_loan_certificate_type, R.id.bj_loan_career, R.id.bj_loan_income, R.id.bj_loan_insurance,
            R.id.bj_loan_funds, R.id.bj_loan_credit, R.id.bj_loan_house_state, R.id.bj_loan_marital_status, R.id.bj_loan_education,
            R.id.bj_loan_driving_license};

    /**
     * The position extra is stored under listPos, which resultFragment reads back.
     */
    public static void start(Context context, String carId, String refer, String pos) {
        context.startActivity(new Intent(context, ApplyForLoanActivity.class).putExtra("carId", carId).putExtra("refer", refer).putExtra("listPos", pos));
    }

    private EditText certificateNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate must run first, since it builds the parent layout whose loanView and
        // bj_ask_extra container are used next.
        super.onCreate(savedInstanceState);
        loanView.setVisibility(View.GONE);
        // Because a root is given, the profile layout is inflated and attached to that container
        // in one step.
        getLayoutInflater().inflate(R.layout.bj_include_loan_profile, (ViewGroup) findViewById(R.id.bj_ask_extra));
        certificateNumber = (EditText) findViewById(R.id.bj_loan_certificate_number);
        LoanUserInfo saved = PrefsUtils.getApplyLoanModel(this);
        if (saved != null) {
            nameView.setText(saved.userName);
            phoneView.setText(saved.userTel);
            certificateNumber.setText(saved.certificateNumber);
            // Must list the fields in the same order as CHOICES, because entry i is applied to
            // spinner i.
            int[] chosen = {saved.certificateType, saved.career, saved.income, saved.insurance, saved.funds, saved.credit, saved.houseState,
                    saved.maritalStatus, saved.education, saved.isHaveDrivingLicense};
            // Adding one turns the stored index into a spinner position: -1 selects position 0 and
            // index 2 selects position 3.
            for (int i = 0; i < CHOICES.length; i++) {
                ((Spinner) findViewById(CHOICES[i])).setSelection(chosen[i] + 1);
            }
        }
    }

    @Override
    protected String title() {
        return "贷款购车";
    }

    @Override
    protected String submitTag() {
        return "orderLoan";
    }

    /** The identity card number (certificate type 0) must be a valid one; the profile is kept. */
    @Override
    protected boolean validate() {
        int[] chosen = new int[CHOICES.length];
        for (int i = 0; i < CHOICES.length; i++) {
            // Subtracting one turns position 0 into -1 and position 3 into index 2; because of the
            // CHOICES order, chosen[0] is the certificate type.
            chosen[i] = ((Spinner) findViewById(CHOICES[i])).getSelectedItemPosition() - 1;
        }
        String number = text(certificateNumber);
        // The check applies only when the certificate type is index 0 and a number was typed. A
        // failed check returns before anything is saved.
        if (chosen[0] == 0 && !number.isEmpty() && !IdCardValidator.isValidIdCard(number)) {
            ToastUtils.showToast(this, "请输入正确的身份证号");
            return false;
        }
        // A new object replaces the saved one whole, taking the city from the parent's current
        // city, so the next visit restores exactly these answers.
        LoanUserInfo info = new LoanUserInfo();
        info.userName = text(nameView);
        info.userTel = text(phoneView);
        info.cityId = cityId;
        info.cityName = cityName;
        info.certificateNumber = number;
        info.certificateType = chosen[0];
        info.career = chosen[1];
        info.income = chosen[2];
        info.insurance = chosen[3];
        info.funds = chosen[4];
        info.credit = chosen[5];
        info.houseState = chosen[6];
        info.maritalStatus = chosen[7];
        info.education = chosen[8];
        info.isHaveDrivingLicense = chosen[9];
        PrefsUtils.saveApplyLoanModel(this, info);
        return true;
    }

    @Override
    protected Fragment resultFragment() {
        // Passes the name and phone as they are typed now and listPos and refer from the launching
        // intent; the profile is not passed here and is only kept in prefs.
        return AskResultFragment.newInstanceForLoan(1, carId, carPrice, cityId, cityName, text(nameView), text(phoneView),
                getIntent().getStringExtra("listPos"), getIntent().getStringExtra("refer"));
    }
}
