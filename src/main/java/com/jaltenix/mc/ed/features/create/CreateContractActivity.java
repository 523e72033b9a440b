/*
 * Drives one contract-creation form through its steps. onCreate wires the buttons, fills the
 * departure with now and the return one day later, and on a first start pushes the customer list;
 * a back-stack listener hides the form and toolbar whenever any entry is on the stack. The
 * customer arrives through onCustomerSelected and the vehicle through onActivityResult.
 * onCreateClick checks both fields together with the typed dates, number and quotation. Only a
 * fully valid form reaches send, which keeps the create button disabled until the request answers
 * and, on success, writes the local contract from the server's id and number plus the form's
 * values.
 */
package com.jaltenix.mc.ed.features.create;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.jaltenix.mc.ed.data.model.Company;
import com.jaltenix.mc.ed.data.model.Contract;
import com.jaltenix.mc.ed.data.model.CreateContract;
import com.jaltenix.mc.ed.data.model.Customer;
import com.jaltenix.mc.ed.data.model.Office;
import com.jaltenix.mc.ed.data.model.Preference;
import com.jaltenix.mc.ed.data.model.Vehicle;
import com.jaltenix.mc.ed.features.customer.CustomerListFragment;
import com.jaltenix.mc.ed.features.customer.CustomerSelection;
import com.jaltenix.mc.ed.features.documents.CustomerDocumentActivity;
import com.jaltenix.mc.ed.features.vehicle.VehicleListActivity;
import com.jaltenix.mc.ed.network.ApiClient;
import com.jaltenix.mc.ed.network.NetworkUrls;
import com.jaltenix.mc.ed.network.RentalBackendApi;
import com.jaltenix.mc.ed.utils.extensions.DateFormat2;
import com.jaltenix.mc.ed.views.CustomerView;
import com.jaltenix.mc.equipment.R;
import com.jaltenix.mc.mrz.utils.DateUtils;
import com.jaltenix.mc.mrz.utils.PhoneDialogFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A new contract of the current agency: the contract screen picks its customer (the customer
 * list, shown over it in content_frame and popped back by its class name), its vehicle
 * (VehicleListActivity) and the expected dates and quotation, then sends contract/create. On 201
 * the contract is stored as a pending contract created here and the activity returns RESULT_OK,
 * so the pending list shows it. The number is typed only when the company does not number its
 * contracts itself (CONTRACT_AUTO_NUMBERING).
 */
public class CreateContractActivity extends AppCompatActivity implements CustomerSelection, CustomerView.CustomerListener {

    /**
     * Request code for the vehicle picker; onActivityResult takes a vehicle only when the result
     * carries this code.
     */
    private static final int REQUEST_VEHICLE_LIST = 1;
    /**
     * Dates are typed as dd/MM/yyyy HH:mm; contract/create takes them as yyyyMMddHHmm.
     */
    private static final String DATE_PATTERN = DateFormat2.DOCUMENT_DAY_STD.getPattern() + " " + DateFormat2.HOUR.getPattern();
    /**
     * Outgoing dates are written with this pattern, and the same strings are stored as the local
     * contract's expected dates: year, month, day, hour and minute run together with no
     * separators, twelve digits in all.
     */
    private static final String SERVER_DATE_PATTERN = "yyyyMMddHHmm";

    /**
     * Read once in onCreate; it decides whether the number row is shown, whether onCreateClick
     * requires the number, and the flag sent with the request.
     */
    private boolean autoNumber;
    /**
     * Null until the customer list reports a choice; onCreateClick refuses to send while this or
     * vehicle is null.
     */
    private Customer customer;
    /**
     * Set only from a RESULT_OK answer of the vehicle picker that carries data.
     */
    private Vehicle vehicle;
    private View form;
    private CustomerView customerView;
    private Button customerButton;
    private Button vehicleButton;
    private Button createButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_contract);
        form = findViewById(R.id.contract_form);
        customerView = findViewById(R.id.customer_view);
        customerView.setDelegate(this);
        customerView.setEditable(false);
        customerButton = findViewById(R.id.pick_customer_button);
        customerButton.setOnClickListener(v -> showCustomerList());
        vehicleButton = findViewById(R.id.pick_vehicle_button);
        vehicleButton.setOnClickListener(v -> startActivityForResult(new Intent(this, VehicleListActivity.class), REQUEST_VEHICLE_LIST));
        autoNumber = Preference.isStored(this, Preference.CONTRACT_AUTO_NUMBERING);
        findViewById(R.id.number_layout).setVisibility(autoNumber ? View.GONE : View.VISIBLE);
        Date now = new Date();
        field(R.id.departure_input).setText(format(now, DATE_PATTERN));
        // The default return is exactly 24 hours after now, so an untouched form passes the
        // return-after-departure check: both fields show the same minute, one day apart.
        field(R.id.return_input).setText(format(new Date(now.getTime() + TimeUnit.DAYS.toMillis(1)), DATE_PATTERN));
        createButton = findViewById(R.id.create_contract_button);
        createButton.setOnClickListener(this::onCreateClick);

        // The list covers the contract screen while it is on the back stack, with its own toolbar.
        getSupportFragmentManager().addOnBackStackChangedListener(this::onBackStackChanged);
        // On a first start the customer list is pushed at once, so the customer is the first thing
        // chosen. After recreation the fragment manager has already restored its back stack inside
        // super.onCreate, before the listener above was added, so the form and toolbar visibility
        // is applied by hand instead.
        if (savedInstanceState == null) {
            showCustomerList();
        } else {
            onBackStackChanged();
        }
    }

    /**
     * Adds the list over the form instead of replacing it, so the form's views and typed values
     * stay underneath; the back-stack name is what onCustomerSelected pops by.
     */
    private void showCustomerList() {
        getSupportFragmentManager().beginTransaction()
                .add(R.id.content_frame, CustomerListFragment.newInstance(true, false))
                .addToBackStack(CustomerListFragment.class.getName())
                .commit();
    }

    private void onBackStackChanged() {
        // Any entry counts as the list being shown, since the list is the only thing this activity
        // pushes.
        boolean listShown = getSupportFragmentManager().getBackStackEntryCount() > 0;
        form.setVisibility(listShown ? View.GONE : View.VISIBLE);
        if (listShown) {
            getSupportActionBar().hide();
        } else {
            getSupportActionBar().show();
        }
    }

    @Override
    public void onCustomerSelected(Customer customer) {
        this.customer = customer;
        customerView.setCustomer(customer);
        // Clears the required error that onCreateClick may have put on the button.
        customerButton.setError(null);
        // Popping inclusively removes the list's own entry too; the count drops to zero and
        // onBackStackChanged brings the form and toolbar back.
        getSupportFragmentManager().popBackStack(CustomerListFragment.class.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or an answer without data leaves any earlier vehicle in place.
        if (requestCode == REQUEST_VEHICLE_LIST && resultCode == RESULT_OK && data != null) {
            vehicle = (Vehicle) data.getSerializableExtra("vehicle");
            // The button shows the chosen plate in place of its label.
            vehicleButton.setText(vehicle.getPlateNumber());
            vehicleButton.setError(null);
        }
    }

    private EditText field(int id) {
        return findViewById(id);
    }

    private static String format(Date date, String pattern) {
        return DateUtils.format(date, pattern, Locale.getDefault());
    }

    /**
     * The typed date, or null (with the field's error shown) when it does not read as
     * dd/MM/yyyy HH:mm.
     */
    @Nullable
    private Date date(EditText field) {
        try {
            // A new, non-lenient parser each time: an out-of-range part such as day 32 or minute
            // 61 is refused instead of being rolled into the next month or hour.
            SimpleDateFormat format = new SimpleDateFormat(DATE_PATTERN, Locale.getDefault());
            format.setLenient(false);
            Date date = format.parse(field.getText().toString().trim());
            // A good parse clears an error left from an earlier attempt.
            field.setError(null);
            return date;
        } catch (ParseException e) {
            field.setError(getString(R.string.error_invalid_date));
            return null;
        }
    }

    /**
     * Customer, vehicle, both dates (the return after the departure) and, without automatic
     * numbering, the number are required; an empty quotation counts as 0. Each missing one shows
     * its error, and nothing is sent until all are given.
     */
    private void onCreateClick(View view) {
        // Every check runs even after one fails, so all missing fields show their errors at once.
        boolean valid = true;
        if (customer == null) {
            customerButton.setError(getString(R.string.error_field_required));
            valid = false;
        }
        if (vehicle == null) {
            vehicleButton.setError(getString(R.string.error_field_required));
            valid = false;
        }
        if (!autoNumber) {
            // filled sets or clears the number field's error and returns whether it holds
            // non-blank text; the compound assignment keeps an earlier false.
            valid &= CreateCustomerActivity.filled(field(R.id.number_input));
        }
        // Both dates are parsed before anything is decided, so each bad one gets its own error.
        Date departure = date(field(R.id.departure_input));
        Date returnDate = date(field(R.id.return_input));
        // after is strict, so a return equal to the departure is refused as well: a departure and
        // a return both at 10:00 on the same day fail here.
        if (departure != null && returnDate != null && !returnDate.after(departure)) {
            field(R.id.return_input).setError(getString(R.string.error_invalid_date));
            // Clearing returnDate is what blocks sending; valid itself is not changed by the
            // dates.
            returnDate = null;
        }
        String quotationText = field(R.id.quotation_input).getText().toString().trim();
        double quotation = 0;
        try {
            // Double.parseDouble reads only a dot as the decimal mark, whatever the locale: "12.5"
            // gives 12.5, while "12,5" throws and marks the field.
            quotation = quotationText.isEmpty() ? 0 : Double.parseDouble(quotationText);
        } catch (NumberFormatException e) {
            field(R.id.quotation_input).setError(getString(R.string.price_invalid));
            valid = false;
        }
        // Dates are reformatted to SERVER_DATE_PATTERN only here, after every check has passed.
        if (valid && departure != null && returnDate != null) {
            send(format(departure, SERVER_DATE_PATTERN), format(returnDate, SERVER_DATE_PATTERN), quotation);
        }
    }

    private void send(String departure, String returnDate, double quotation) {
        Company company = Company.getForAgent(this);
        Office office = Office.getCurrent(this);
        // Stops a second tap from sending another request while this one is pending; both
        // callbacks enable it again.
        createButton.setEnabled(false);
        // A new service is built for each request from the configured base URL.
        RentalBackendApi api = ApiClient.ServiceFactory.createService(NetworkUrls.getBaseUrl(this))
                .create(RentalBackendApi.class);
        // No allowance, excess or invoice yet: the departure inspection settles them.
        api.createContract(NetworkUrls.getApiBaseUrl(this), autoNumber, field(R.id.number_input).getText().toString().trim(),
                vehicle.getId(), customer.getId(), false, null, false, "", departure, returnDate, quotation,
                company.getId(), office.getId())
                .enqueue(new Callback<CreateContract>() {
                    @Override
                    public void onResponse(@NonNull Call<CreateContract> call, @NonNull Response<CreateContract> response) {
                        // Re-enabled first, so the button is usable again on every error path
                        // below.
                        createButton.setEnabled(true);
                        // Only 201 with a body counts as created; any other status, including
                        // another 2xx, falls through to the error toast.
                        if (response.code() == 201 && response.body() != null) {
                            // The local contract is built from the server's id and number plus
                            // this form's values, not from a new download.
                            Contract contract = new Contract();
                            contract.setId(response.body().getIdContract());
                            contract.setNumber(response.body().getNumber());
                            // Pending state together with the local-new status marks it as a
                            // contract created on this device.
                            contract.setStateFromCode(Contract.STATE_PENDING);
                            contract.setStatus(Contract.STATUS_LOCAL_NEW);
                            contract.setIdVehicle(vehicle.getId());
                            contract.setCategory(vehicle.getCategoryName());
                            contract.setIdCustomer(customer.getId());
                            // Pickup and return office are both the current office, the one office
                            // id the request sent.
                            contract.setPickupIdOffice(office.getId());
                            contract.setReturnIdOffice(office.getId());
                            contract.setOffice(office.getCode());
                            // The expected dates keep the server-pattern strings sent above.
                            contract.setExpectedPickupDate(departure);
                            contract.setExpectedReturnDate(returnDate);
                            contract.setQuotation(quotation);
                            // Written before setResult and finish, so the caller's RESULT_OK
                            // handling comes after the insert call.
                            contract.insertIntoDatabase(CreateContractActivity.this);
                            setResult(RESULT_OK);
                            finish();
                            return;
                        }
                        // The status picks the message: 400 means missing parameters, 409 a
                        // contract number already used, and anything else the generic failure.
                        int message = R.string.error_contract_creation;
                        if (response.code() == 400) {
                            message = R.string.error_missing_parameters;
                        } else if (response.code() == 409) {
                            message = R.string.error_contract_number_exists;
                        }
                        Toast.makeText(CreateContractActivity.this, message, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onFailure(@NonNull Call<CreateContract> call, @NonNull Throwable t) {
                        // Network or conversion failure: the button comes back, the generic
                        // message shows, and nothing is stored.
                        createButton.setEnabled(true);
                        Toast.makeText(CreateContractActivity.this, R.string.error_contract_creation, Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Hands the number to the dialer (PhoneDialogFragment's confirm).
     */
    public void dialPhone(String phone) {
        // Trimming and dropping spaces gives the dialer a compact number: " 1 2 3 " becomes
        // "tel:123".
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone.trim().replace(" ", ""))));
    }

    @Override
    public void onPhoneClicked(String phone) {
        // A null or empty number, or a device without telephony, shows no dialog at all.
        if (phone != null && !phone.isEmpty() && getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            PhoneDialogFragment.newInstance(phone).show(getSupportFragmentManager(), "dialog");
        }
    }

    @Override
    public void onCustomerClicked(Customer customer) {
        // Opens the customer's documents with is_enabled set to true.
        startActivity(new Intent(this, CustomerDocumentActivity.class).putExtra("customer", customer)
                .putExtra("is_enabled", true));
    }

    @Override
    public void onRootClicked() {
        // Tapping the customer card reopens the list, so a different customer can replace the
        // current one.
        showCustomerList();
    }

    // The customer's other contact fields are only shown here.
    @Override
    public void onAddressClicked(String address) {
    }

    @Override
    public void onCompanyClicked(String company) {
    }

    @Override
    public void onEmailClicked(String email) {
    }
}
