/*
 * Collects a client's or agent's signature for a contract and returns it to the caller as a
 * SignResult. The launching intent supplies the contract and the signature type. onCreate uses
 * these, the contract's picked-up state and stored preferences to show or hide the price field,
 * final-price fragment, CGU box, damages and accident controls, sign-type button and return-office
 * selection. The sign-type dialog reports its choice through a local broadcast, handled only
 * between onResume and onPause, and onOfficeSelected handles office picks. On submit the
 * validators run first; saveSignature then writes the drawing as a PNG, builds the result extras
 * and finishes with RESULT_SIGNED.
 */
package com.jaltenix.mc.ed.features.inspection.sign;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.DigitsKeyListener;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.jaltenix.mc.equipment.R;
import com.jaltenix.mc.ed.data.model.AttachmentCompany;
import com.jaltenix.mc.ed.data.model.Company;
import com.jaltenix.mc.ed.data.model.Contract;
import com.jaltenix.mc.ed.data.model.Office;
import com.jaltenix.mc.ed.data.model.Preference;
import com.jaltenix.mc.ed.data.model.SignResult;
import com.jaltenix.mc.ed.features.inspection.NoticeFragment;
import com.jaltenix.mc.ed.features.office.OfficeFragment;
import com.jaltenix.mc.ed.features.office.OfficeSelectionListener;
import com.jaltenix.mc.ed.features.pricing.FinalPriceFragment;
import com.jaltenix.mc.mrz.utils.DateUtils;
import com.jaltenix.mc.mrz.utils.RandomUtils;
import com.jaltenix.mc.ed.views.ButtonCheckboxView;
import com.jaltenix.mc.ed.views.SignatureView;

import java.io.FileOutputStream;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class SignActivity extends AppCompatActivity implements OfficeSelectionListener {
    private static final String TAG = "SignActivity";
    /**
     * Result code set only after a save succeeds; the caller reads EXTRA_SIGN, plus
     * EXTRA_NEW_QUOTATION or EXTRA_FINAL_AMOUNT when pricing applied.
     */
    public static final int RESULT_SIGNED = 1;
    private static final String PHOTOS_DIR = "photos";

    /**
     * Launch extra carrying CLIENT_TYPE or AGENT_TYPE; SignTypeDialogFragment reuses the same key
     * to send the chosen list position as an int.
     */
    public static final String EXTRA_SIGNATURE_TYPE = "signatureType";
    public static final String CLIENT_TYPE = "client";
    public static final String AGENT_TYPE = "agent";
    public static final String EXTRA_NEW_QUOTATION = "new_quotation";
    public static final String EXTRA_FINAL_AMOUNT = "final_amount";
    public static final String EXTRA_SIGN = "sign";

    private SignatureView signatureView;
    private Spinner signResultSpinner, damagesSpinner;
    private Button officeButton, signTypeButton;
    private TextView officeLabel;
    private CheckBox confirmCheckBox;
    private ScrollView scrollView;
    private LinearLayout damagesLayout, accidentLayout;
    private TextInputEditText priceEditText;
    private ButtonCheckboxView acceptCguView;
    private Contract contract;
    /**
     * Return office chosen by the agent; null stands for the default office, which is what
     * onOfficeSelected stores when that office is picked, and the value goes into the SignResult
     * unchanged.
     */
    private Integer officeId;
    /**
     * Set only for a client signing a picked-up contract with pricing enabled; when set,
     * saveSignature requires its final price.
     */
    private FinalPriceFragment finalPriceFragment;
    private String signFileName;
    private boolean isClient;
    /**
     * Sign-type labels, filled only in the client flow and indexed by position in getSignType and
     * the broadcast receiver.
     */
    private String[] signatureTypes;

    @Override
    public void onOfficeSelected(Office office) {
        // Picking the current default office hides the label and clears officeId instead of
        // storing an explicit id.
        Office defaultOffice = Office.getCurrent(getBaseContext());
        if (defaultOffice != null && office.getId() == defaultOffice.getId()) {
            officeLabel.setVisibility(View.GONE);
            officeId = null;
            return;
        }

        officeLabel.setVisibility(View.VISIBLE);
        showSelectedOffice(office);
        officeId = office.getId();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // From API 34 the window draws edge to edge, and applyWindowInsets pads the title and
        // button bars instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        }

        setContentView(R.layout.activity_sign);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.sign_main), SignActivity::applyWindowInsets);
        }

        // The caller must pass both the contract and the signature type; a missing type extra
        // makes equals throw.
        contract = (Contract) getIntent().getSerializableExtra("contract");
        isClient = getIntent().getStringExtra(EXTRA_SIGNATURE_TYPE).equals(CLIENT_TYPE);
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        TextView officeName = findViewById(R.id.sign_tv_agency);
        officeName.setText(preferences.getString("office", null));

        signatureView = findViewById(R.id.sign_const_signature);
        confirmCheckBox = findViewById(R.id.sign_cb_contract_confirm);
        signResultSpinner = findViewById(R.id.sign_result_type_list);
        damagesSpinner = findViewById(R.id.sign_spinner_damages_list);
        damagesLayout = findViewById(R.id.sign_layout_damages_list);
        accidentLayout = findViewById(R.id.sign_layout_accident);
        acceptCguView = findViewById(R.id.sign_cb_accept_cgu);
        officeButton = findViewById(R.id.sign_select_agency);
        officeLabel = findViewById(R.id.sign_tv_selected_agency);
        scrollView = findViewById(R.id.sign_sv_content);

        // The pad's info text depends on whether the contract is not yet picked up.
        signatureView.updateInfoText(getBaseContext(), !contract.isPickedUp());

        final Button btnClear = findViewById(R.id.sign_b_clear);
        btnClear.setOnClickListener(this::clearSignature);

        final Button btnValid = findViewById(R.id.sign_b_valid);
        btnValid.setOnClickListener(this::submitSignature);

        final TextView textTitle = findViewById(R.id.sign_tv_title);
        if (isClient){
            textTitle.setText(getString(R.string.client_sign));
            officeButton.setVisibility(View.GONE);
            setupSignTypeButton(contract.isPickedUp());

            // Price editing is offered only before pickup with pricing enabled. Input accepts
            // digits and the locale's decimal separator, matching the NumberFormat parse in
            // saveSignature. The field is prefilled with the quotation to two decimals, e.g. 120.5
            // shows as "120.50" in an English locale.
            if (Preference.isStored(getBaseContext(), Preference.PRICING) && !contract.isPickedUp()) {
                LinearLayout priceLayout = findViewById(R.id.sign_layout_price);
                priceLayout.setVisibility(View.VISIBLE);

                priceEditText = findViewById(R.id.sign_ti_edt_price);

                String allowedChars = "0123456789" + DateUtils.getDecimalSeparator();
                priceEditText.setKeyListener(DigitsKeyListener.getInstance(allowedChars));
                priceEditText.setText(String.format(Locale.getDefault(), "%.2f", contract.getQuotation()));
            }

            // The final-price fragment stays visible only in the pricing-enabled, picked-up case,
            // which the next block wires to the contract.
            if (!Preference.isStored(getBaseContext(), Preference.PRICING) || !contract.isPickedUp()) {
                Fragment pricingFragment = getSupportFragmentManager().findFragmentById(R.id.main_const_final_price_fragment);
                if (pricingFragment != null) {
                    getSupportFragmentManager().beginTransaction().hide(pricingFragment).commit();
                }
            }

            if (Preference.isStored(getBaseContext(), Preference.PRICING) && contract.isPickedUp()) {
                finalPriceFragment = (FinalPriceFragment) getSupportFragmentManager().findFragmentById(R.id.main_const_final_price_fragment);
                if (finalPriceFragment  != null) {
                    finalPriceFragment.setContract(contract);
                }
            }

            // The CGU box appears only before pickup when NEED_ACCEPT_CGU is stored;
            // submitSignature then requires it to be checked.
            if (Preference.isStored(getBaseContext(), Preference.NEED_ACCEPT_CGU) && !contract.isPickedUp()) {
                acceptCguView.setVisibility(View.VISIBLE);
                acceptCguView.setOnClickListener(this::acceptCompanyCgu);
            }

        } else {
            textTitle.setText(getString(R.string.company_sign));
            // Agents never see the final-price fragment.
            Fragment pricingFragment = getSupportFragmentManager().findFragmentById(R.id.main_const_final_price_fragment);
            if (pricingFragment != null) {
                getSupportFragmentManager().beginTransaction().hide(pricingFragment).commit();
            }

            if (contract.isPickedUp()) {
                // The damage choice applies only at return; submitSignature validates it under the
                // same preference.
                if (Preference.isStored(getBaseContext(), Preference.DAMAGE_CHECKING)) {
                    damagesSpinner.setVisibility(View.VISIBLE);
                    damagesLayout.setVisibility(View.VISIBLE);
                }

                officeButton.setVisibility(View.GONE);
                // The confirmation checkbox restyles on toggle, and its checked state is passed
                // into the SignResult.
                confirmCheckBox.setOnCheckedChangeListener(this::updateCheckBoxStyle);
            } else {

                // With ONE_WAY stored, an agent signing before pickup may choose a return office
                // other than the pickup one.
                if (Preference.isStored(getBaseContext(), Preference.ONE_WAY)) {
                    officeButton.setVisibility(View.VISIBLE);
                    officeLabel.setVisibility(View.VISIBLE);
                    officeButton.setOnClickListener(this::openOfficeSelection);

                    if (!isClient && !contract.isPickedUp()) {
                        // A contract that already has a different, non-zero return office shows it
                        // as the current choice; officeId is not set here and stays null until the
                        // agent picks an office.
                        if (contract.getPickupIdOffice() != contract.getReturnIdOffice() && contract.getReturnIdOffice() != 0) {
                            officeLabel.setVisibility(View.VISIBLE);
                            Office returnOffice = Office.findById(getBaseContext(), contract.getReturnIdOffice());
                            if (returnOffice != null) {
                                showSelectedOffice(returnOffice);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onPause() {
        // The receiver is registered in onResume and removed here, so sign-type broadcasts are
        // handled only while the activity is resumed.
        LocalBroadcastManager.getInstance(
                getBaseContext()).unregisterReceiver(signatureTypeReceiver);
        signatureView.stopDrawing();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Accident layout and confirmation checkbox visibility are recomputed on every resume, and
        // the checkbox is reset from contract.isEarly() each time.
        final boolean isClient = getIntent().getStringExtra(EXTRA_SIGNATURE_TYPE).equals(CLIENT_TYPE);
        updateAccidentLayout(isClient, contract.isPickedUp());
        updateParkingCheckBox(isClient, contract.isPickedUp(), contract.isEarly());
        LocalBroadcastManager.getInstance(
                getBaseContext()).registerReceiver(signatureTypeReceiver, createSignatureFilter());
        signatureView.startDrawing();
    }

    private void clearSignature(View view) {
        // Marking the pad as not drawn makes saveSignature refuse a blank hand-drawn signature.
        signatureView.setSignDrawn(false);
        signatureView.clearSignature();
    }

    private void submitSignature(View view) {
        // The accident check applies only to a client, after pickup, with ACCIDENT_CHECKING
        // stored; short-circuit evaluation means validateAccidentReport and its dialog run only in
        // that case.
        final boolean isAccidentReportValed = !isClient || !contract.isPickedUp() || !Preference.isStored(getBaseContext(), Preference.ACCIDENT_CHECKING) || validateAccidentReport();
        // The damage check mirrors this for the agent side under DAMAGE_CHECKING.
        final boolean isDamagesValed = isClient || !contract.isPickedUp() || !Preference.isStored(getBaseContext(), Preference.DAMAGE_CHECKING) || validateDamages();
        // CGU acceptance is enforced only when onCreate made its view visible.
        final boolean isCguChecked = acceptCguView.getVisibility() != View.VISIBLE || acceptCguView.isChecked();
        // When a validation fails nothing more happens here, because the validator has already
        // shown its own dialog.
        if (isAccidentReportValed && isDamagesValed) {
            if (isCguChecked) {
                saveSignature(isClient);
            } else {
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
                alertBuilder.setTitle(R.string.cgu_not_checked_alert_title);
                alertBuilder.setMessage(R.string.cgu_not_checked_alert_message);
                alertBuilder.setPositiveButton(R.string.alert_button_OK, null);
                alertBuilder.show();
            }
        }
    }

    private void scrollToViewAfterLayout(final View childView) {
        // Posting to the current thread's queue runs scrollToCenter after this callback returns,
        // so it reads the spinner's positions then rather than mid-click.
        new Handler().post(() -> scrollToCenter(childView));
    }
    /**
     * Passes unless the result spinner is at position 0 and the hand-drawn signature is selected;
     * in that case it shows the notice dialog, scrolls the result spinner to the middle and
     * returns false.
     */
    private boolean validateAccidentReport() {
        String selectedSignType = signTypeButton.getText().toString();
        if (signResultSpinner.getSelectedItemPosition() != 0 || !selectedSignType.equals(signatureTypes[0])) {
            return true;
        }

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Any fragment already shown under the "dialog" tag, which the sign-type dialog also uses,
        // is removed first so only one is open; the back-stack entry lets Back close it.
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // Create and show the dialog.
        NoticeFragment dialogFragment = NoticeFragment.newInstance();
        dialogFragment.show(ft, "dialog");

        scrollToViewAfterLayout(signResultSpinner);

        return false;
    }

    private boolean validateDamages() {
        // Position 0 counts as no damages choice made; any other position passes.
        if (damagesSpinner.getSelectedItemPosition() != 0) {
            return true;
        }

        {
            final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
            alertBuilder.setTitle(R.string.damage_alert_title);
            alertBuilder.setMessage(R.string.damage_alert_message);
            alertBuilder.setPositiveButton(R.string.alert_button_OK,
                    (dialog, which) -> dismissAlert(dialog, which));
            alertBuilder.show();
        }

        return false;
    }

    /**
     * The parameter receives contract.isPickedUp(). The array needs at least four entries for
     * getSignType, and index 0 must be the hand-drawn signature.
     */
    private void setupSignTypeButton(boolean isOneWay){
        // The choice between the one-way and standard label arrays is made here.
        if(isOneWay){
            signatureTypes = getResources().getStringArray(R.array.sign_type_dialog_oneway);
        } else {
            signatureTypes = getResources().getStringArray(R.array.sign_type_dialog);
        }

        signTypeButton = findViewById(R.id.sign_spinner_sign_types_list);
        signTypeButton.setVisibility(View.VISIBLE);
        // The button starts on index 0, the hand-drawn signature, so getSignType returns SIGNATURE
        // until the dialog reports another choice.
        signTypeButton.setText(signatureTypes[0]);
        signTypeButton.setOnClickListener(this::showSignTypeDialog);
    }

    /**
     * Maps the button text back to a type by comparing it with the first four labels in order;
     * e.g. text equal to signatureTypes[2] gives NO_CHECK_OUT. In the agent flow the button is
     * null, and both that case and unmatched text fall back to SIGNATURE.
     */
    private SignResult.SignType getSignType() {
        if(signTypeButton != null){
            String selectedText = signTypeButton.getText().toString();

            if (selectedText.equals(signatureTypes[0])) {
                return SignResult.SignType.SIGNATURE;
            } else if (selectedText.equals(signatureTypes[1])) {
                return SignResult.SignType.CUSTOMER_DECLINE;
            } else if (selectedText.equals(signatureTypes[2])) {
                return SignResult.SignType.NO_CHECK_OUT;
            } else if (selectedText.equals(signatureTypes[3])) {
                return SignResult.SignType.CUSTOMER_ABSENT;
            }

        }

        return SignResult.SignType.SIGNATURE;
    }

    /**
     * Applies a choice from SignTypeDialogFragment; the position indexes the same signatureTypes
     * array the dialog was built from.
     */
    private BroadcastReceiver signatureTypeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action == null)
                return;

            if(action.equals(SignTypeDialogFragment.SIGNATURE_TYPE_ACTION)){
                int signType = intent.getIntExtra(EXTRA_SIGNATURE_TYPE, 0);

                // The hand-drawn choice re-enables drawing on a cleared pad and brings back the
                // accident layout after pickup.
                if(signType == 0 ){
                    signatureView.setInfoText(null);
                    signatureView.clearSignature();
                    signatureView.setEnabled(true);
                    signatureView.setSignDrawn(false);

                    if (contract.isPickedUp())
                        accidentLayout.setVisibility(View.VISIBLE);
                } else {
                    // Any other choice shows its label on the pad, blocks drawing and marks the
                    // pad drawn, so saveSignature's blank check lets it through. The accident
                    // layout is hidden because validateAccidentReport passes for non-signature
                    // types anyway.
                    signatureView.setInfoText(signatureTypes[signType]);
                    signatureView.clearSignature();
                    signatureView.setEnabled(false);
                    signatureView.setSignDrawn(true);
                    accidentLayout.setVisibility(View.GONE);
                }
                signTypeButton.setText(signatureTypes[signType]);
            }
        }
    };

    private IntentFilter createSignatureFilter() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction(SignTypeDialogFragment.SIGNATURE_TYPE_ACTION);
        return filter;
    }

    private void saveSignature(final boolean isClient) {
        // One millisecond timestamp goes into the file name and onto the view through setDate
        // before the bitmap is captured; the 10 random characters keep names distinct within one
        // millisecond.
        final long now = System.currentTimeMillis();
        final String name = "sign_" + RandomUtils.randomString(10) + "_" + now + ".png";

        signatureView.setDate(now);
        // The file goes into the app-private photos directory. Any exception in this block is
        // caught at the end and only logged, leaving the activity open without a result.
        try (FileOutputStream out = new FileOutputStream(getDir(PHOTOS_DIR, Context.MODE_PRIVATE).getAbsolutePath() + "/" + name)) {
            signatureView.buildDrawingCache();
            Bitmap bitmap = signatureView.getDrawingCache(false);
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            signatureView.destroyDrawingCache();
            bitmap.recycle();

            signFileName = name;
            final SignResult.UserType userType = isClient? SignResult.UserType.CUSTOMER: SignResult.UserType.AGENT;

            SignResult signResult = new SignResult(name, confirmCheckBox.isChecked(),
                    isCustomerDeclined(), getSelectedDamages(), userType,
                    getSignType(), officeId);

            // A hand-drawn signature type with nothing drawn stops here without setting a result,
            // and the activity stays open.
            if(getSignType() == SignResult.SignType.SIGNATURE && !signatureView.isSignDrawn()){
                return;
            }

            Intent intent = new Intent();

            intent.putExtra(EXTRA_SIGN, signResult);

            // This runs only when the price field was shown. Text is parsed in the default locale,
            // so "1234,56" is 1234.56 in a comma-decimal locale. Values above 50,000, or empty or
            // unparsable text, set an error on the field and abort the save.
            if (priceEditText != null) {
                TextInputLayout priceEditTextLayout = findViewById(R.id.sign_ti_layout_price);
                final NumberFormat nf = NumberFormat.getInstance(Locale.getDefault());
                try {
                    double newPrice = nf.parse(priceEditText.getText().toString().trim()).doubleValue();
                    if (newPrice > 50_000.0) {
                        priceEditTextLayout.setError(getString(R.string.price_invalid));
                        return;
                    }

                    intent.putExtra(EXTRA_NEW_QUOTATION, Double.valueOf(newPrice));
                } catch (Exception e) {
                    e.printStackTrace();
                    priceEditTextLayout.setError(getString(R.string.price_invalid));
                    return;
                }
            }

            // A null final price aborts the save and keeps the activity open.
            if (finalPriceFragment != null) {
                final Double finalAmount = finalPriceFragment.getFinalPrice();
                if (finalAmount == null) {
                    return;
                }

                intent.putExtra(EXTRA_FINAL_AMOUNT, finalAmount);
            }

            setResult(RESULT_SIGNED, intent);
            finish();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isCustomerDeclined() {
        // Position 1 of the result spinner means the customer declined.
        int spinnerValue = signResultSpinner.getSelectedItemPosition();
        return spinnerValue == 1;
    }

    private Contract.Damages getSelectedDamages() {
        // Spinner positions are offset by one from the enum: position 3 gives values()[2],
        // position 2 gives values()[1], and positions 0 and 1 both give values()[0].
        int damagesSelected = damagesSpinner.getSelectedItemPosition()-1;
        if (damagesSelected > 0 && damagesSelected <= Contract.Damages.values().length) {
            return Contract.Damages.values()[damagesSpinner.getSelectedItemPosition() -1];
        }
        return Contract.Damages.values()[0];
    }

    private void updateAccidentLayout(boolean isClient, boolean isOneWay) {
        // Shown only for a client after pickup with ACCIDENT_CHECKING stored, the same condition
        // under which submitSignature calls validateAccidentReport.
        final boolean isAccidentChecking = Preference.isStored(getBaseContext(), Preference.ACCIDENT_CHECKING);
        // The isOneWay parameter receives contract.isPickedUp().
        final int visibility = isClient && isOneWay && isAccidentChecking ? View.VISIBLE : View.GONE;
        accidentLayout.setVisibility(visibility);
    }

    private void updateParkingCheckBox(boolean isClient, boolean isOneWay, boolean needCheckOut) {
        // The box is visible only for an agent after pickup. MODE_PARKING overrides this with
        // INVISIBLE, which hides the box but keeps its space. Its checked state is set from the
        // contract's early flag either way.
        final int visibility = !isClient && isOneWay ? View.VISIBLE : View.GONE;
        confirmCheckBox.setChecked(needCheckOut);
        confirmCheckBox.setVisibility(Preference.isStored(getBaseContext(), Preference.MODE_PARKING) ? View.INVISIBLE : visibility);
    }

    private static void dismissAlert(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private static void dismissConfirmation(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void showSignTypeDialog(View view){
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // Create and show the dialog.
        SignTypeDialogFragment dialogFragment = SignTypeDialogFragment.newInstance(signatureTypes);
        dialogFragment.show(ft, "dialog");
    }

    /**
     * Shown instead of the picker when the company has one office or none; it offers only a Cancel
     * button.
     */
    private void showCancelDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.select_agency_alert_title);
        builder.setMessage(R.string.select_agency_alert_message);
        builder.setNegativeButton(
                R.string.alert_button_Cancel,
                (dialog, which) -> dismissConfirmation(dialog, which)
        );

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void scrollToCenter(View childView) {
        // Scrolls so the child's vertical midpoint sits mid-viewport, at (top + bottom - height) /
        // 2. E.g. top 400, bottom 500 and height 600 give (900 - 600) / 2 = 150, and the midpoint
        // 450 then lies 300 px, half the height, below the visible top.
        int childViewTop = childView.getTop();
        int childViewBottom = childView.getBottom();
        int middle = (childViewBottom + childViewTop);

        int scrollViewHeight = scrollView.getHeight();
        int center = middle - scrollViewHeight;

        scrollView.smoothScrollTo(0, center / 2);
    }

    private void openOfficeSelection(View view) {
        List<Office> offices = Company.getForAgent(getBaseContext()).getOffices(getBaseContext());
        // With a single agency there is no other return agency to pick.
        if (offices.size() <= 1) {
            showCancelDialog();
            return;
        }

        showOfficePicker();
    }

    /**
     * Removes any earlier picker under "offices_tag" before showing a new cancelable one; this
     * activity implements OfficeSelectionListener, and onOfficeSelected handles a pick.
     */
    private void showOfficePicker() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("offices_tag");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // Create and show the dialog.
        OfficeFragment dialogFragment = OfficeFragment.newInstance();
        dialogFragment.setCancelable(true);
        dialogFragment.show(ft, "offices_tag");
    }

    private void showSelectedOffice(Office office) {
        String textToShow = getString(R.string.selected_agency_label);
        String selectedOffice = textToShow + " " + office.getLabel();

        SpannableStringBuilder sb = new SpannableStringBuilder(selectedOffice);
        final StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
        // The span starts at the prefix length, so the bold text begins right after the prefix and
        // covers the office label.
        sb.setSpan(boldSpan, textToShow.length(), selectedOffice.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        officeLabel.setText(sb);
    }

    /**
     * Opens the company's CGU attachment; returns quietly when there is no company or no CGU
     * attachment.
     */
    private void acceptCompanyCgu(View view) {
        Company company = Company.getForAgent(getBaseContext());
        if (company == null) {
            return;
        }

        AttachmentCompany attachmentCompany = company.getCguAttachment(getBaseContext());
        if (attachmentCompany == null) {
            return;
        }

        attachmentCompany.open(getBaseContext());
    }

    /**
     * A checked box gets a green stroke and primary text; an unchecked one gets a grey stroke and
     * black text.
     */
    private void updateCheckBoxStyle(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            confirmCheckBox.setBackgroundResource(R.drawable.shape_rect_transparent_stroke_green_mid);
            confirmCheckBox.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.primary));
        } else {
            confirmCheckBox.setBackgroundResource(R.drawable.shape_rect_transparent_stroke_primary_lightgrey);
            confirmCheckBox.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.black));
        }
    }

    /**
     * Horizontal padding is replaced by the side insets. The top inset is added to the title's
     * original top padding, and the bottom inset replaces the buttons' bottom padding.
     */
    private static WindowInsetsCompat applyWindowInsets(View view, WindowInsetsCompat windowInsetsCompat) {
        Insets systemInsets = windowInsetsCompat.getInsets(WindowInsetsCompat.Type.systemBars());

        View linearLayout = view.findViewById(R.id.sign_title_container);
        if (linearLayout != null) {
            // The title's original top padding is cached in its tag on the first call, so repeated
            // inset dispatches add the inset to it rather than stacking. With 16 px padding and a
            // 24 px inset, every call gives 40, not 40 then 64.
            Object initialTop = linearLayout.getTag(R.id.sign_title_container);
            if (!(initialTop instanceof Integer)) {
                initialTop = linearLayout.getPaddingTop();
                linearLayout.setTag(R.id.sign_title_container, initialTop);
            }
            linearLayout.setPadding(systemInsets.left, systemInsets.top + (Integer) initialTop, systemInsets.right, linearLayout.getPaddingBottom());
        }

        View buttonsLayout = view.findViewById(R.id.sign_buttons_container);
        if (buttonsLayout != null) {
            buttonsLayout.setPadding(systemInsets.left, buttonsLayout.getPaddingTop(), systemInsets.right, systemInsets.bottom);
        }

        // Returning CONSUMED stops these insets from being passed on to child views.
        return WindowInsetsCompat.CONSUMED;
    }

}
