/*
 * Shows a customer's name, contact fields, birth date and driver license status, and lets them be
 * edited in place. The view starts hidden and disabled. setCustomer binds a Customer, makes the
 * fields visible according to stored preferences and wires the edit button, which toggles the
 * fields between enabled and disabled. Clicks go to the CustomerListener set through setDelegate.
 * The getters return what the fields and date picker currently hold; nothing here writes those
 * values back into the Customer.
 */
package com.jaltenix.mc.ed.views;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.jaltenix.mc.equipment.R;
import com.jaltenix.mc.ed.data.model.Customer;
import com.jaltenix.mc.ed.data.model.Document;
import com.jaltenix.mc.ed.data.model.Preference;
import com.jaltenix.mc.ed.extensions.CalendarExtensionsKt;

import java.util.Calendar;
import java.util.Date;

public class CustomerView extends ConstraintLayout implements View.OnClickListener, DatePickerDialog.OnDateSetListener {
    /**
     * These four are assigned only in bindCustomer, so the matching getters and onClick need
     * setCustomer to have run first.
     */
    private TextInputEditText addressField;
    private TextInputEditText companyField;
    private TextInputEditText emailField;
    private TextInputEditText phoneField;
    private Customer customer;
    /**
     * Starts as the customer's stored date and is replaced by each date picked in the dialog.
     */
    private Date birthDate;
    private CustomerListener listener;
    /**
     * Whether the fields are currently unlocked; each edit button press flips it.
     */
    private boolean editing = false;
    /**
     * Read by setFieldVisibility as well as setEditable, so once this is false a later bind keeps
     * the edit button hidden.
     */
    private boolean editable = true;

    public CustomerView(Context context) {
        super(context);
        initView(context);
    }

    public CustomerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CustomerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void bindCustomer(Customer customer) {
        TextView nameField = findViewById(R.id.customer);
        TextView licenseField = findViewById(R.id.license);
        companyField = findViewById(R.id.company_field);
        emailField = findViewById(R.id.email_field);
        phoneField = findViewById(R.id.phone_field);
        addressField = findViewById(R.id.address_field);
        ImageButton clearCompanyButton = findViewById(R.id.clear_company_button);
        ImageButton clearEmailButton = findViewById(R.id.clear_email_button);
        ImageButton clearPhoneButton = findViewById(R.id.clear_phone_button);
        ImageButton clearAddressButton = findViewById(R.id.clear_address_button);
        Button birthDateButton = findViewById(R.id.birth_date_button);

        clearCompanyButton.setOnClickListener(this);
        clearEmailButton.setOnClickListener(this);
        clearPhoneButton.setOnClickListener(this);
        clearAddressButton.setOnClickListener(this);

        String company = customer.getCompanyName();
        String email = customer.getEmail();
        String phone = customer.getPhone();
        String address = customer.getAddress();

        nameField.setText(customer.getFullName());
        companyField.setText(company);
        emailField.setText(email);
        phoneField.setText(phone);
        addressField.setText(address);

        // The button label is only replaced when a birth date exists; otherwise the layout's own
        // text stays. getBirthDate gives the customer's date until another is picked.
        birthDate = customer.getBirthDate();
        if (birthDate != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(birthDate);
            String formattedDate = CalendarExtensionsKt.formatDate(calendar, getContext(),
                    R.string.birth_date_button_label, "00");
            birthDateButton.setText(formattedDate);
        }

        birthDateButton.setOnClickListener(this::onBirthDateClick);
        Button customerButton = findViewById(R.id.customer_button);
        customerButton.setOnClickListener(this::onCustomerClick);
        // Marks the license as missing, outdated or valid depending on what getDriverLicense
        // returns.
        bindDocument(customer.getDriverLicense(getContext()), licenseField);

        // Runs last, so the preference checks in setFieldVisibility decide which of the
        // just-filled fields appear.
        setFieldVisibility(View.VISIBLE);
    }

    private void showBirthDatePicker() {
        // Reads today's year, zero-based month and day from the calendar and passes the month
        // through unchanged, so the dialog lowers only the year. It ignores any birth date already
        // held.
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // Opens on today's date 18 years back
        new DatePickerDialog(getContext(), this, year - 18, month, day).show();
    }

    private void initView(Context context) {
        LayoutInflater layoutInflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (layoutInflater == null) return;

        layoutInflater.inflate(R.layout.layout_customer_view, this);
        // Fields start INVISIBLE so they keep their space while no customer is bound; items whose
        // preference is missing become GONE instead.
        setFieldVisibility(View.INVISIBLE);
        // Until setCustomer replaces it with null, a tap anywhere on the view goes to
        // onRootClicked, so a delegate must be set before that tap.
        setOnClickListener(this::onRootClick);

        setFieldEnable(false);
    }

    private void onBirthDateClick(View view) {
        showBirthDatePicker();
    }

    private void onCustomerClick(View view) {
        // There is no null check here, so setDelegate must have been called before the customer
        // button can be pressed.
        this.listener.onCustomerClicked(this.customer);
    }

    private void onRootClick(View view) {
        this.listener.onRootClicked();
    }

    /**
     * Each call flips editing, so presses alternate. The first press enables the fields, shows the
     * save icon and turns on the character counters of the email and phone layouts; the next press
     * reverses all three. Nothing here saves the field values.
     */
    private void toggleEditing(ImageButton editButton, View v) {
        editing = !editing;
        setFieldEnable(editing);

        int resId = editing ? R.drawable.ic_save : R.drawable.ic_edit;
        Drawable drawable = ContextCompat.getDrawable(getContext(), resId);
        editButton.setImageDrawable(drawable);

        TextInputLayout phoneLayout, emailLayout;

        emailLayout = findViewById(R.id.email_layout);
        emailLayout.setCounterEnabled(editing);

        phoneLayout = findViewById(R.id.phone_layout);
        phoneLayout.setCounterEnabled(editing);
    }

    /**
     * Three outcomes. A null document gets the no icon, the warning color and the missing-license
     * text. An expired one gets the warning icon, the notification color and the outdated text.
     * Otherwise it gets the check icon, the primary color and the valid text.
     */
    private void bindDocument(@Nullable Document document, TextView licenseField) {
        if (document == null) {
            Drawable drawable = ContextCompat.getDrawable(getContext(),
                    R.drawable.ic_no);
            licenseField.setCompoundDrawablesWithIntrinsicBounds(drawable,
                    null, null, null);
            licenseField.setTextColor(ContextCompat.getColor(getContext(),
                    R.color.uiccStatusWarningColor));
            licenseField.setText(getContext().getString(R.string.missing_driver_license));
            return;
        }

        int drawableId = document.isExpired() ? R.drawable.ic_warning_white : R.drawable.ic_check;
        int colorId = document.isExpired() ? R.color.notificationColor : R.color.equipment_primary;
        int labelId = document.isExpired() ? R.string.outdated_driver_license : R.string.valid_driver_license;

        Drawable drawable = ContextCompat.getDrawable(getContext(), drawableId);
        licenseField.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        licenseField.setTextColor(ContextCompat.getColor(getContext(), colorId));
        licenseField.setText(getContext().getString(labelId));
    }

    private void setFieldVisibility(int visibility) {
        TextView customerField = findViewById(R.id.customer);
        TextView licenseField = findViewById(R.id.license);
        TextInputEditText companyField = findViewById(R.id.company_field);
        TextInputEditText emailField = findViewById(R.id.email_field);
        TextInputEditText phoneField = findViewById(R.id.phone_field);
        TextInputEditText addressField = findViewById(R.id.address_field);
        TextInputLayout companyLayout = findViewById(R.id.company_layout);
        TextInputLayout emailLayout = findViewById(R.id.email_layout);
        TextInputLayout phoneLayout = findViewById(R.id.phone_layout);
        TextInputLayout addressLayout = findViewById(R.id.address_layout);
        ImageButton clearCompanyButton = findViewById(R.id.clear_company_button);
        ImageButton clearEmailButton = findViewById(R.id.clear_email_button);
        ImageButton clearPhoneButton = findViewById(R.id.clear_phone_button);
        ImageButton clearAddressButton = findViewById(R.id.clear_address_button);
        Button birthDateButton = findViewById(R.id.birth_date_button);
        Button customerButton = findViewById(R.id.customer_button);
        ImageButton editButton = findViewById(R.id.edit_button);

        customerField.setVisibility(visibility);
        // Company fields follow the requested visibility only when the CUSTOMER_COMPANY_DISPLAY
        // preference is stored; otherwise GONE removes them from the layout.
        int visibility2 = Preference.isStored(getContext(), Preference.CUSTOMER_COMPANY_DISPLAY) ?
                visibility : View.GONE;
        companyField.setVisibility(visibility2);
        companyLayout.setVisibility(visibility2);
        clearCompanyButton.setVisibility(visibility2);
        emailField.setVisibility(visibility);
        emailLayout.setVisibility(visibility);
        clearEmailButton.setVisibility(visibility);
        phoneField.setVisibility(visibility);
        phoneLayout.setVisibility(visibility);
        clearPhoneButton.setVisibility(visibility);
        // Same rule for the address fields, keyed on CUSTOMER_ADDRESS_DISPLAY.
        int visibility3 = Preference.isStored(getContext(), Preference.CUSTOMER_ADDRESS_DISPLAY) ?
                visibility : View.GONE;
        addressField.setVisibility(visibility3);
        addressLayout.setVisibility(visibility3);
        clearAddressButton.setVisibility(visibility3);
        birthDateButton.setVisibility(Preference.isStored(getContext(), Preference.DOCUMENT_CREATION) ?
                visibility : View.GONE);
        // Overwritten a few lines below, so the DOCUMENT_CREATION check decides the customer
        // button's final state.
        customerButton.setVisibility(visibility);

        boolean readLicense = Preference.isStored(getContext(), Preference.DOCUMENT_CREATION);

        // Without DOCUMENT_CREATION the customer button and license line become INVISIBLE rather
        // than GONE, so the layout keeps their space.
        customerButton.setVisibility(readLicense ? visibility : View.INVISIBLE);
        licenseField.setVisibility(readLicense ? visibility : View.INVISIBLE);
        // A non-editable view keeps the edit button INVISIBLE whatever visibility is requested.
        editButton.setVisibility(!editable ? View.INVISIBLE : visibility);
    }

    /**
     * Covers the four text fields and the birth date button; the edit button is not touched, so
     * editing can still be toggled back.
     */
    private void setFieldEnable(boolean enable) {
        TextInputEditText companyField = findViewById(R.id.company_field);
        TextInputEditText emailField = findViewById(R.id.email_field);
        TextInputEditText phoneField = findViewById(R.id.phone_field);
        TextInputEditText addressField = findViewById(R.id.address_field);

        companyField.setEnabled(enable);
        emailField.setEnabled(enable);
        phoneField.setEnabled(enable);
        addressField.setEnabled(enable);

        Button birthDateButton = findViewById(R.id.birth_date_button);
        birthDateButton.setEnabled(enable);
    }

    /**
     * Returns the field's current text, which may include edits that are not in the bound
     * Customer.
     */
    @Nullable
    public String getAddress() {
        return addressField.getText().toString();
    }

    /**
     * Holds either the customer's stored date or the last date picked, whichever came later; null
     * when neither exists.
     */
    @Nullable
    public Date getBirthDate() {
        return birthDate;
    }

    @Nullable
    public String getCompanyName() {
        return companyField.getText().toString();
    }

    @Nullable
    public Customer getCustomer() {
        return customer;
    }

    @Nullable
    public String getEmail() {
        return emailField.getText().toString();
    }

    @Nullable
    public String getPhone() {
        return phoneField.getText().toString();
    }

    @Override
    public void onClick(View v) {
        // Each button sends the current text of its own field to the listener rather than emptying
        // the field; any other id does nothing.
        switch (v.getId()) {
            case R.id.clear_company_button:
                String company = companyField.getText().toString();
                listener.onCompanyClicked(company);
                break;

            case R.id.clear_email_button:
                String email = emailField.getText().toString();
                listener.onEmailClicked(email);
                break;

            case R.id.clear_phone_button:
                String phone = phoneField.getText().toString();
                listener.onPhoneClicked(phone);
                break;

            case R.id.clear_address_button:
                String address = addressField.getText().toString();
                listener.onAddressClicked(address);
                break;
        }
    }

    @Override
    public void onDateSet(DatePicker v, int year, int month, int day) {
        // The calendar starts from now, so the stored birth date carries the current time of day
        // along with the picked year, month and day. Month 0 here means January, since Calendar
        // months count from 0.
        final Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, month);
        c.set(Calendar.DAY_OF_MONTH, day);
        Button birthDateButton;
        birthDateButton = findViewById(R.id.birth_date_button);

        // Uses the same formatting call as bindCustomer, so the label looks alike whether the date
        // came from the customer or the picker.
        String formattedDate = CalendarExtensionsKt.formatDate(c, getContext(),
                R.string.birth_date_button_label, "00");
        birthDateButton.setText(formattedDate);
        this.birthDate = c.getTime();
    }

    public void setCustomer(Customer customer) {
        // Drops the root click handler, so taps on a bound view no longer reach onRootClicked.
        setOnClickListener(null);

        this.customer = customer;
        bindCustomer(customer);

        ImageButton editButton = findViewById(R.id.edit_button);
        // Registered on every call; each new registration replaces the previous one, while the
        // editing flag carries over.
        editButton.setOnClickListener(v -> toggleEditing(editButton, v));
    }

    public void setDelegate(CustomerListener delegate) {
        this.listener = delegate;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;

        int visibility = editable ? VISIBLE : INVISIBLE;

        ImageButton editButton;
        editButton = findViewById(R.id.edit_button);

        editButton.setVisibility(visibility);
        editButton.setEnabled(editable);
    }

    /**
     * Callbacks for the view's clicks. The four field methods receive that field's current text,
     * and onCustomerClicked receives the bound Customer.
     */
    public interface CustomerListener {
        void onAddressClicked(String address);

        void onCompanyClicked(String company);

        void onCustomerClicked(Customer customer);

        void onEmailClicked(String email);

        void onPhoneClicked(String phone);

        void onRootClicked();
    }
}
