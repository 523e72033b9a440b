/*
 * Runs one create-customer form. onCreate hides the code row when automatic numbering is on and
 * wires the birth-date picker and the save button; the picker keeps its choice in birthDate.
 * onSaveClick checks the required names and code before building a Customer. send adds the current
 * office, posts the form fields plus the licence data from the DocumentView, and keeps the save
 * button disabled while the request runs. On success the callback writes the customer and, when a
 * licence number was typed, a Document, then closes; on a refusal showError reads the error body
 * to put the message on the field it names.
 */
package com.jaltenix.mc.ed.features.create;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.jaltenix.mc.ed.data.model.Company;
import com.jaltenix.mc.ed.data.model.CreateCustomer;
import com.jaltenix.mc.ed.data.model.CreateCustomerError;
import com.jaltenix.mc.ed.data.model.Customer;
import com.jaltenix.mc.ed.data.model.Document;
import com.jaltenix.mc.ed.data.model.Office;
import com.jaltenix.mc.ed.data.model.Preference;
import com.jaltenix.mc.ed.network.ApiClient;
import com.jaltenix.mc.ed.network.NetworkUrls;
import com.jaltenix.mc.ed.network.RentalBackendApi;
import com.jaltenix.mc.ed.utils.extensions.DateFormat2;
import com.jaltenix.mc.ed.utils.extensions.DateKt;
import com.jaltenix.mc.ed.views.DocumentView;
import com.jaltenix.mc.equipment.R;

import java.util.Calendar;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Creates a customer of the current agency on the server (customer/create) from a form with the
 * fields that call sends, the driving licence in a DocumentView. On 201 the customer is stored
 * locally under the id and code the server gave, so the customer list shows it, and a typed
 * licence is stored for it as a local document. The code is typed only when the company does not
 * number its customers itself (CUSTOMER_AUTO_NUMBERING).
 */
public class CreateCustomerActivity extends AppCompatActivity {

    /**
     * Read once in onCreate; it hides the code row, skips the code check in onSaveClick and is
     * sent with the request.
     */
    private boolean autoNumber;
    /**
     * Null until a date is picked; day() then sends an empty string and the local customer keeps
     * null.
     */
    private Date birthDate;
    private DocumentView documentView;
    private Button saveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_customer);
        autoNumber = Preference.isStored(this, Preference.CUSTOMER_AUTO_NUMBERING);
        findViewById(R.id.code_layout).setVisibility(autoNumber ? View.GONE : View.VISIBLE);
        findViewById(R.id.customer_birth_date_button).setOnClickListener(this::onBirthDateClick);
        documentView = findViewById(R.id.document_view);
        // A licence being typed has nothing to delete yet.
        documentView.findViewById(R.id.more_button).setVisibility(View.GONE);
        saveButton = findViewById(R.id.save_button);
        saveButton.setOnClickListener(this::onSaveClick);
    }

    /**
     * Shows "Required" on an empty field and clears the error of a filled one.
     */
    static boolean filled(EditText field) {
        // Whitespace-only text counts as empty: "   " trims to length 0, so the field shows the
        // required error and false is returned. CreateContractActivity uses this for its number
        // field too.
        boolean filled = field.getText().toString().trim().length() > 0;
        field.setError(filled ? null : field.getContext().getString(R.string.error_field_required));
        return filled;
    }

    private EditText field(int id) {
        return findViewById(id);
    }

    private String text(int id) {
        return field(id).getText().toString().trim();
    }

    /**
     * A date as customer/create takes it (yyyy-MM-dd), "" when none was picked.
     */
    private static String day(Date date) {
        return date == null ? "" : DateKt.format2(date, DateFormat2.DOCUMENT_DAY_UPLOAD);
    }

    private void onBirthDateClick(View view) {
        // A new Calendar for each tap; set(year, month, day) keeps its current time of day, so
        // birthDate carries the clock time of the pick.
        Calendar calendar = Calendar.getInstance();
        // The picker opens eighteen years before today, on today's month and day; Calendar and the
        // picker both count months from 0, so the month passes through unchanged.
        new DatePickerDialog(this, (picker, year, month, dayOfMonth) -> {
            calendar.set(year, month, dayOfMonth);
            // Kept in the field so onSaveClick and send read the last pick; a cancelled dialog
            // leaves the earlier value.
            birthDate = calendar.getTime();
            ((Button) view).setText(getString(R.string.birth_date_format, DateKt.format2(birthDate, DateFormat2.CONDENSED_DATE)));
        }, calendar.get(Calendar.YEAR) - 18, calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * Every required field is checked, so each empty one shows its error; nothing is sent until
     * they are filled.
     */
    private void onSaveClick(View view) {
        // A single & evaluates both filled calls, so each empty name gets its error even when the
        // other is empty too.
        boolean valid = filled(field(R.id.first_name_input)) & filled(field(R.id.last_name_input));
        if (!autoNumber) {
            valid &= filled(field(R.id.code_input));
        }
        if (!valid) {
            return;
        }
        Customer customer = new Customer();
        // The typed code is read even when its row is hidden for automatic numbering; a 201
        // replaces it with the server's code.
        customer.setCode(text(R.id.code_input));
        customer.setFirstName(text(R.id.first_name_input));
        customer.setLastName(text(R.id.last_name_input));
        // Optional fields are sent as typed, empty strings included.
        customer.setCompanyName(text(R.id.company_input));
        customer.setEmail(text(R.id.email_input));
        customer.setPhone(text(R.id.phone_input));
        customer.setAddress(text(R.id.address_input));
        customer.setZipCode(text(R.id.zip_code_input));
        customer.setCity(text(R.id.city_input));
        customer.setBirthDate(birthDate);
        customer.setBirthLocation(text(R.id.birth_location_input));
        customer.setBirthZipCode(text(R.id.birth_zip_code_input));
        send(customer);
    }

    private void send(Customer customer) {
        Company company = Company.getForAgent(this);
        Office office = Office.getCurrent(this);
        // Set before saving so the local copy carries the office that the request names.
        customer.setIdOffice(office.getId());
        // Disabled while the request runs; onFailure and showError enable it again, while success
        // closes the screen instead.
        saveButton.setEnabled(false);
        RentalBackendApi api = ApiClient.ServiceFactory.createService(NetworkUrls.getBaseUrl(this))
                .create(RentalBackendApi.class);
        // The licence fields are always sent, blank when nothing was typed; each missing licence
        // date becomes an empty string through day().
        api.createCustomer(NetworkUrls.getApiBaseUrl(this), autoNumber, customer.getCode(),
                customer.getFirstName(), customer.getLastName(), customer.getEmail(), customer.getPhone(),
                customer.getAddress(), customer.getCity(), customer.getZipCode(), day(birthDate),
                customer.getBirthLocation(), customer.getBirthZipCode(), customer.getCompanyName(),
                company.getId(), office.getId(), Document.Type.DRIVER_LICENSE.toString(),
                documentView.getNumber().trim(), day(documentView.getIssuedDate()), text(R.id.issued_authority_input),
                text(R.id.issued_zip_code_input), day(documentView.getExpiryDate()), day(documentView.getBirthDate()))
                .enqueue(new Callback<CreateCustomer>() {
                    @Override
                    public void onResponse(@NonNull Call<CreateCustomer> call, @NonNull Response<CreateCustomer> response) {
                        // Only 201 with a body counts as created; anything else goes to showError.
                        if (response.code() == 201 && response.body() != null) {
                            // The server's id and code replace the local ones before the save, so
                            // the stored customer matches the server's record.
                            customer.setId(response.body().getIdCustomer());
                            customer.setCode(response.body().getCode());
                            customer.save(CreateCustomerActivity.this);
                            // A licence is stored only when its number is not blank; the other
                            // licence fields alone create nothing.
                            if (!documentView.getNumber().trim().isEmpty()) {
                                Document document = new Document();
                                document.setId(Document.getNextLocalId(CreateCustomerActivity.this));
                                document.setCustomerId(customer.getId());
                                document.setType(Document.Type.DRIVER_LICENSE);
                                document.setNumber(documentView.getNumber().trim());
                                document.setIssuedDate(documentView.getIssuedDate());
                                document.setExpiryDate(documentView.getExpiryDate());
                                document.setBirthDate(documentView.getBirthDate());
                                document.setIssuedAuthority(text(R.id.issued_authority_input));
                                document.setIssuedZipCode(text(R.id.issued_zip_code_input));
                                document.insert(CreateCustomerActivity.this);
                            }
                            // Closes without setting a result.
                            finish();
                        } else {
                            showError(response);
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<CreateCustomer> call, @NonNull Throwable t) {
                        saveButton.setEnabled(true);
                        Toast.makeText(CreateCustomerActivity.this, R.string.error_customer_creation, Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * The error body names the refused field: a code already used (409) or a malformed e-mail
     * (422) is shown on its field; other answers by their status.
     */
    private void showError(Response<CreateCustomer> response) {
        // The button is usable again on every refusal.
        saveButton.setEnabled(true);
        CreateCustomerError error = null;
        try {
            // errorBody() is null for a 2xx answer, such as a 201 without a body; that
            // NullPointerException, like a Gson parse error, is a RuntimeException and is caught
            // below, leaving error null.
            error = new Gson().fromJson(response.errorBody().charStream(), CreateCustomerError.class);
        } catch (RuntimeException e) {
            // not the server's JSON: the status decides below
        }
        String refused = error == null ? null : error.getError();
        // The default message comes from the status: 400 means missing parameters, and any other
        // status the generic failure.
        int message = response.code() == 400 ? R.string.error_missing_parameters : R.string.error_customer_creation;
        // Comparing from the constant lets a null refused fall through; the named field, not the
        // status, decides which field error is shown.
        if (CreateCustomerError.ERROR_CODE.equals(refused)) {
            message = R.string.error_customer_exists;
            field(R.id.code_input).setError(getString(message));
        } else if (CreateCustomerError.ERROR_EMAIL.equals(refused)) {
            message = R.string.error_invalid_email;
            field(R.id.email_input).setError(getString(message));
        }
        // The toast shows in every case, alongside the field error when a field was named.
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }
}
