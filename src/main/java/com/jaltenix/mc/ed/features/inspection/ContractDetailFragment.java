/*
 * Shows and collects the contract details page of an inspection. onCreateView reads the contract
 * from the hosting MainActivity, fills the header texts, the customer card and two comment boxes,
 * and shows or hides parts according to stored preferences and the contract state. A customer
 * picked in the customer list comes back through onActivityResult and is pushed into the
 * CustomerView, whose callbacks hand company, email and address actions to MainActivity.
 * buildContract needs the view to exist: it checks the active comment, copies edited customer
 * fields onto the customer and returns a new Contract holding the customer and both comments, or
 * null.
 */
package com.jaltenix.mc.ed.features.inspection;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.jaltenix.mc.equipment.R;
import com.jaltenix.mc.ed.data.model.AttachmentCompany;
import com.jaltenix.mc.ed.data.model.Company;
import com.jaltenix.mc.ed.data.model.Contract;
import com.jaltenix.mc.ed.data.model.Customer;
import com.jaltenix.mc.ed.data.model.Invoice;
import com.jaltenix.mc.ed.data.model.Preference;
import com.jaltenix.mc.ed.features.customer.CustomerListActivity;
import com.jaltenix.mc.ed.features.documents.CustomerDocumentActivity;
import com.jaltenix.mc.ed.views.CustomerView;
import com.jaltenix.mc.mrz.utils.DateUtils;
import com.jaltenix.mc.mrz.utils.ErrorDialogFragment;
import com.jaltenix.mc.mrz.utils.PhoneDialogFragment;
import com.jaltenix.mc.mrz.utils.SpecialCharacterFilter;

import java.util.List;
import java.util.Locale;

/**
 * Handles clicks on its own buttons and also receives the CustomerView callbacks. contract and
 * customer are set in onCreateView, so every other method relies on the view having been created
 * first.
 */
public class ContractDetailFragment extends Fragment implements View.OnClickListener,
    CustomerView.CustomerListener {

    private static final String TAG = "ContractTabActivity";

    /**
     * Request codes route results in onActivityResult; they only need to differ from each other
     * within this fragment.
     */
    private static final int REQUEST_CUSTOMER_LIST = 100;
    private static final int REQUEST_CUSTOMER_DOCUMENT = 101;


    /**
     * Upper bound on the characters in the active comment box: validateComment rejects 231
     * characters and accepts exactly 230.
     */
    private static final int MAX_COMMENT_LENGTH = 230;

    /**
     * Maps each extra to its intent key string. Only CUSTOMER is read, in onActivityResult, where
     * the result intent from the customer list is expected to carry the customer under that key.
     */
    private enum ExtraKey {
        CUSTOMER("customer"),
        DEPARTURE_COMMENT("departure_comment"),
        RETURN_COMMENT("return_comment");

        private final String key;

        ExtraKey(final String key) {
            this.key = key;
        }

        static String getKey(ExtraKey extraKey) {
            return extraKey.key;
        }
    }

    private Contract contract;
    /**
     * Customer chosen in this fragment. It survives view recreation because onCreateView only
     * falls back to the contract's customer while this is still null.
     */
    private Customer customer;

    private CustomerView customerView;
    private EditText departureCommentInput;
    private EditText returnCommentInput;

    private boolean viewCreated = false;

    /**
     * Shows an ErrorDialogFragment under the "dialog" tag unless a fragment with that tag already
     * exists, so a second error raised while one dialog is open is dropped rather than stacked.
     * Does nothing when getFragmentManager returns null.
     */
    private void showMessageDialog(int errorCode, String title, String message) {
        FragmentManager fm = getFragmentManager();
        if (fm != null) {
            FragmentTransaction ft = fm.beginTransaction();
            Fragment prev = fm.findFragmentByTag("dialog");
            if (prev == null) {
                ft.addToBackStack(null);
                ErrorDialogFragment errorDialogFragment = ErrorDialogFragment.newInstance(
                    errorCode, title, message);
                errorDialogFragment.show(ft, "dialog");
            }
        }
    }

    /**
     * Checks the comment box that is active for the contract state: the return box once the
     * contract is picked up, otherwise the departure box. It returns false both for null text and
     * for text that is too long, but only the length case shows a dialog, with code 13.
     */
    private boolean validateComment() {
        EditText comment = contract.isPickedUp() ? returnCommentInput : departureCommentInput;
        CharSequence commentChars = comment.getText();
        if (commentChars == null) { return false; }
        if (commentChars.length() > MAX_COMMENT_LENGTH) {
            showMessageDialog(
                13,
                getString(2132017342),
                getString(2132017341));
            return false;
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CUSTOMER_LIST:
                if (resultCode == Activity.RESULT_OK) {
                    customer = (Customer) data.getSerializableExtra(ExtraKey.getKey(ExtraKey.CUSTOMER));
                    customerView.setCustomer(customer);
                }
            case REQUEST_CUSTOMER_DOCUMENT:
                if (resultCode == Activity.RESULT_OK) {
                    customerView.setCustomer(customer);
                }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_cu_change:
                if (getActivity() != null) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("contract", contract);
                    Intent intent = new Intent(getActivity(), CustomerListActivity.class);
                    intent.putExtra("bundle", bundle);
                    startActivityForResult(intent, REQUEST_CUSTOMER_LIST);
                    break;
                }
                // falls through
            case R.id.cgu_btn:
                Company company = Company.getForAgent(getContext());
                if (company == null) { return; }
                AttachmentCompany attachmentCompany = company.getCguAttachment(getContext());
                if (attachmentCompany == null) { return; }
                attachmentCompany.open(getContext());
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ScrollView scrollView = (ScrollView) inflater.inflate(2131558479, container, false);
        contract = ((MainActivity)requireActivity()).getContract();
        if (customer == null) { customer = contract.getCustomer(); }
        TextView tvInfo = scrollView.findViewById(R.id.tv_info);
        TextView tvInfoInvoice = scrollView.findViewById(R.id.tv_info_invoice);
        TextView tvInfoDates = scrollView.findViewById(R.id.tv_info_dates);
        // Titres
        TextView tvDepartureDateTitle = scrollView.findViewById(R.id.tv_departure_date);
        TextView tvReturnDateTitle = scrollView.findViewById(R.id.tv_return_date);
        // Dates
        TextView tvDepartureDate = scrollView.findViewById(R.id.tv_date_depart);

        Button cguBtn = scrollView.findViewById(R.id.cgu_btn);
        cguBtn.setOnClickListener(this);

        // Edit text
        departureCommentInput = scrollView.findViewById(R.id.cmt_deliver);
        returnCommentInput = scrollView.findViewById(R.id.cmt_pickup);
        // In parking mode both date titles take alternate strings. The same preference later picks
        // the label used for the pickup date line.
        if (Preference.isStored(getContext(), Preference.MODE_PARKING)) {
            tvDepartureDateTitle.setText(getString(2132017394));
            tvReturnDateTitle.setText(getString(2132017485));
        }

        // One SpecialCharacterFilter instance is shared by both boxes. setFilters replaces any
        // filters declared in the layout.
        InputFilter[] inputFilters = new InputFilter[]{new SpecialCharacterFilter()};
        departureCommentInput.setFilters(inputFilters);
        returnCommentInput.setFilters(inputFilters);

        // The change-customer button starts hidden. It is shown only when the preference for the
        // current phase is stored: departure change before pickup, return change after pickup. The
        // two checks test opposite pickup states, so at most one of them applies.
        FloatingActionButton btChangeCustomer = scrollView.findViewById(R.id.bt_cu_change);

        // Hide by default
        btChangeCustomer.hide();

        // Mode sélection client au départ
        if (Preference.isStored(getContext(), Preference.CUSTOMER_DEPARTURE_CHANGE) && !contract.isPickedUp()) {
            btChangeCustomer.setOnClickListener(this);
            btChangeCustomer.show();
        }
        if (Preference.isStored(getContext(), Preference.CUSTOMER_RETURN_CHANGE) && contract.isPickedUp()) {
            btChangeCustomer.setOnClickListener(this);
            btChangeCustomer.show();
        }

        List<Invoice> invoiceList;
        // The invoice line appears only when invoicing is enabled and getOrCreateInvoices returns
        // at least one invoice. Only the first invoice's number is shown; with three invoices, the
        // other two are ignored.
        if (Preference.isStored(getContext(), Preference.INVOICE)) {
            invoiceList = contract.getOrCreateInvoices(requireContext());
            if (invoiceList.size() > 0) {
                tvInfoInvoice.setText(String.format(getString(2132017293), invoiceList.get(0).getNumber()));
            }
            else {
                tvInfoInvoice.setVisibility(View.GONE);
            }
        } else {
            tvInfoInvoice.setVisibility(View.GONE);
        }

        // The CGU button is hidden only when a company exists and has no CGU attachment. With no
        // company the button stays visible, and a click on it then returns early in onClick.
        Company company = Company.getForAgent(getContext());
        if (company != null) {
            AttachmentCompany cgu = company.getCguAttachment(getContext());
            if (cgu == null) {
                cguBtn.setVisibility(View.GONE);
            }
        }

        // Dates are stored as yyyyMMddHHmm strings. They are reformatted to day, short month name,
        // year and time, using the locale from DateUtils.
        Locale locale = DateUtils.getLocale(getContext());

        tvInfo.setText(String.format(getString(2132017294), contract.getNumber()));

        // Only a picked-up contract shows its actual pickup date, with a label that depends on
        // parking mode. Otherwise the date row is hidden.
        if (contract.isPickedUp()) {
            String pickupDate = DateUtils.format(contract.getPickupDate(), "yyyyMMddHHmm", "dd MMM yyyy HH:mm", locale);
            tvDepartureDate.setText(String.format(Preference.isStored(getContext(), Preference.MODE_PARKING) ?
                getString(2132017395) : getString(2132017333), pickupDate));
        } else {
            scrollView.findViewById(R.id.tv_date_depart).setVisibility(View.GONE);
        }

        // Expected dates appear only when the preference is set and both dates are present. If
        // either date is missing, the whole line is hidden.
        if (Preference.isStored(getContext(), Preference.EXPECTED_DATES) && contract.getExpectedPickupDate() != null && contract.getExpectedReturnDate() != null) {
            String expDepartureDate = DateUtils.format(contract.getExpectedPickupDate(), "yyyyMMddHHmm", "dd MMM yyyy HH:mm", locale);
            String expReturnDate = DateUtils.format(contract.getExpectedReturnDate(), "yyyyMMddHHmm", "dd MMM yyyy HH:mm", locale);
            tvInfoDates.setText(String.format(getString(2132017292), expDepartureDate, expReturnDate));
        } else {
            tvInfoDates.setVisibility(View.GONE);
        }

        customerView = scrollView.findViewById(R.id.customer_view);
        customerView.setDelegate(this);
        customerView.setCustomer(customer);

        // Customer details are editable only when the edit preference is stored and the contract
        // is still pending.
        if (Preference.isStored(getContext(), Preference.CUSTOMER_EDIT_INFOS)) {
            customerView.setEditable(contract.getStateCode() == Contract.STATE_PENDING);
        } else {
            customerView.setEditable(false);
        }
        // Before pickup the return comment cannot be typed. After pickup the departure comment is
        // frozen and prefilled with the comment saved at pickup, and its hint is cleared.
        if (contract.getStateCode() == Contract.STATE_PENDING) {
            returnCommentInput.setEnabled(false);
        }
        if (contract.getStateCode() == Contract.STATE_PICKUP) {
            departureCommentInput.setEnabled(false);
            departureCommentInput.setText(contract.getPickupComment());
            departureCommentInput.setHint("");
        }
        viewCreated = true;
        return  scrollView;
    }

    /**
     * These CustomerView callbacks ignore null or empty values and pass the value to MainActivity,
     * so the cast fails if the fragment is hosted elsewhere.
     */
    @Override public void onCompanyClicked(String website) {
        if (website == null || website.isEmpty()) { return; }
        MainActivity mainActivity = (MainActivity) requireActivity();
        mainActivity.webSearch(website);
    }

    @Override public void onPhoneClicked(String number) {
        if (number == null || number.isEmpty()) { return; }
        // The phone dialog is shown only on devices with the telephony feature; elsewhere the tap
        // does nothing. It uses the same "dialog" tag as error dialogs but, unlike
        // showMessageDialog, does not check for an existing one.
        if (requireContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            DialogFragment dialogFragment = PhoneDialogFragment.newInstance(number);
            FragmentManager fm = getFragmentManager();
            if (fm != null) {
                dialogFragment.show(fm, "dialog");
            }
        }
    }

    @Override public void onEmailClicked(String email) {
        if (email == null || email.isEmpty()) { return; }
        MainActivity mainActivity = (MainActivity) requireActivity();
        mainActivity.sendEmail(email);
    }

    @Override public void onAddressClicked(String address) {
        if (address == null || address.isEmpty()) { return; }
        MainActivity mainActivity = (MainActivity) requireActivity();
        mainActivity.openMap(address);
    }

    @Override public void onCustomerClicked(Customer customer) {
        // Opens the customer's documents. Editing there is enabled only while the contract is
        // pending, and the result comes back under REQUEST_CUSTOMER_DOCUMENT.
        Intent intent = new Intent(requireActivity(), CustomerDocumentActivity.class);
        intent.putExtra("customer", customer);
        intent.putExtra("is_enabled", contract.getStateCode() == Contract.STATE_PENDING);
        startActivityForResult(intent, REQUEST_CUSTOMER_DOCUMENT);
    }

    @Override public void onRootClicked() {
        // Launches the same customer list as the change-customer button, without the preference
        // and state checks that decide that button's visibility.
        if (getActivity() == null) { return; }
        Bundle bundle = new Bundle();
        bundle.putSerializable("contract", contract);
        Intent intent = new Intent(getActivity(), CustomerListActivity.class);
        intent.putExtra("bundle", bundle);
        startActivityForResult(intent, REQUEST_CUSTOMER_LIST);
    }

    public Contract buildContract() {
        // Returns null when the active comment is too long or its text is null, so callers must
        // check the result before using it.
        if (!validateComment()) { return null; }

        // The returned Contract is a new object holding only the customer and the comments; all
        // other contract data stays on the original.
        Contract laContrat = new Contract();

        // Edited fields are written onto an existing customer object, the picked one or else the
        // contract's own. That object is therefore changed even though a new contract is returned.
        Customer cust = customer != null ? customer : contract.getCustomer();
        cust.setCompanyName(customerView.getCompanyName());
        cust.setAddress(customerView.getAddress());
        cust.setEmail(customerView.getEmail());
        cust.setPhone(customerView.getPhone());
        cust.setBirthDate(customerView.getBirthDate());

        // Both comments are copied whatever the state, so a disabled box still contributes its
        // current text, such as the prefilled pickup comment.
        String cmtDep = departureCommentInput.getText().toString();
        String cmtRet = returnCommentInput.getText().toString();

        laContrat.setCustomer(cust);
        laContrat.setPickupComment(cmtDep);
        laContrat.setReturnComment(cmtRet);

        return laContrat;
    }
}
