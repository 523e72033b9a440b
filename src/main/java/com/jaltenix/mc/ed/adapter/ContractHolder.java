/*
 * Binds one contract row in a RecyclerView: bind fills the text fields at once, while a background
 * ContractLoadTask looks up the vehicle and its equipment profile and then adjusts plate, serial,
 * badge, model and row background. The task keeps the holder, the contract and the adapter
 * position taken at bind time, and applies its result only if the holder still shows that contract
 * at that position, because a recycled holder may be rebound before the task finishes. Expected
 * dates appear only while the EXPECTED_DATES preference is stored, and a click hands the bound
 * contract to the listener.
 */
package com.jaltenix.mc.ed.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.text.SpannableStringBuilder;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltenix.mc.equipment.R;
import com.jaltenix.mc.ed.data.model.Contract;
import com.jaltenix.mc.ed.data.model.Customer;
import com.jaltenix.mc.ed.data.model.EquipmentProfile;
import com.jaltenix.mc.ed.data.model.Invoice;
import com.jaltenix.mc.ed.data.model.Preference;
import com.jaltenix.mc.ed.data.model.Vehicle;
import com.jaltenix.mc.mrz.utils.DateUtils;
import com.jaltenix.mc.mrz.utils.ValueCallback;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;

public class ContractHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private Context context;

    private static final String TAG = "ContractHolder";

    private TextView numberView;
    private TextView customerView;
    private TextView titleView;

    private TextView invoiceView;

    private TextView plateView;

    private TextView modelView;

    private TextView serialView;

    private TextView dateView;
    private TextView dateTimeView;

    private FrameLayout dateContainer;

    private TextView remoteLabel;

    private View rootView;

    private ValueCallback<Contract> listener;

    private Contract contract;

    private ImageView statusIcon;

    private ProgressBar loadingBar;

    private TextView badgeView;

    /**
     * These static accessors let the nested static ContractLoadTask reach the views of the holder
     * it updates.
     */
    static TextView getModelView(ContractHolder holder) {
        return holder.modelView;
    }

    static TextView getRemoteLabel(ContractHolder holder) {
        return holder.remoteLabel;
    }

    static TextView getBadgeView(ContractHolder holder) {
        return holder.badgeView;
    }

    static TextView getPlateView(ContractHolder holder) {
        return holder.plateView;
    }

    static TextView getSerialView(ContractHolder holder) {
        return holder.serialView;
    }

    /**
     * Each child view is looked up once; a view id missing from the item layout leaves its field
     * null, and bind then fails on it.
     */
    ContractHolder(Context context, View item, ValueCallback<Contract> listener) {
        super(item);

        this.context = context;
        this.listener = listener;

        titleView = item.findViewById(R.id.text_view_title);
        customerView = item.findViewById(R.id.text_view_customer);
        numberView = item.findViewById(R.id.text_view_number);
        invoiceView = item.findViewById(R.id.text_view_invoice);
        plateView = item.findViewById(R.id.text_view_immat);
        modelView = item.findViewById(R.id.text_view_vehicle);

        dateView = item.findViewById(R.id.text_view_expected_date);
        dateTimeView = item.findViewById(R.id.text_view_date_time);

        remoteLabel = item.findViewById(R.id.text_view_label_immat);

        serialView = item.findViewById(R.id.text_view_serial_number);
        badgeView = item.findViewById(R.id.text_view_id_remote);

        loadingBar = item.findViewById(R.id.loading_state);
        statusIcon = item.findViewById(R.id.image_view_state);

        dateContainer = item.findViewById(R.id.frame_layout_date);

        rootView = item;

        // The whole row is the click target, and onClick reports whichever contract was bound
        // last.
        item.setOnClickListener(this);
    }

    /**
     * displayDate and displayTime come from the caller and take effect only while the
     * EXPECTED_DATES_HEADER preference is also stored.
     */
    void bind(Contract contract, boolean displayDate, boolean displayTime) {

        this.contract = contract;

        titleView.setText(contract.getCategory());
        numberView.setText(contract.getNumber());

        Customer customer = contract.getCustomer();
        // The field is cleared when there is no customer so a recycled row does not keep the
        // previous name.
        if (customer != null) customerView.setText(customer.getFullName());
        else customerView.setText("");

        List<Invoice> invoices = contract.getInvoices();
        // Only the first invoice is shown, prefixed with " - ", so invoice number 1234 shows as "
        // - 1234"; with no invoices the field is cleared.
        if (invoices != null && invoices.size() > 0) {
            Invoice invoice = invoices.get(0);

            SpannableStringBuilder leftSpan = new SpannableStringBuilder().append(' ');
            leftSpan.append('-');
            leftSpan.append(' ');

            SpannableStringBuilder span = new SpannableStringBuilder().append(leftSpan);
            span.append(invoice.getNumber());

            invoiceView.setText(span);
        } else invoiceView.setText("");

        // Uses the id of the attached vehicle object when there is one, otherwise the vehicle id
        // stored on the contract.
        int vehicleId = contract.getVehicle() != null ? contract.getVehicle().getId() : contract.getIdVehicle();
        // The task runs on the shared thread pool, so several rows load in parallel. It captures
        // the value of getAdapterPosition() now and compares it again before applying results.
        new ContractLoadTask(context, contract, vehicleId, getAdapterPosition()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);

        // With a vehicle already attached, plate and model show at once; the background task later
        // refreshes them from the stored vehicle.
        if (contract.getVehicle() != null) {
            plateView.setText(contract.getVehicle().getPlateNumber());
            modelView.setText(contract.getVehicle().getDescription());
        }

        if (Preference.isStored(itemView.getContext(), Preference.EXPECTED_DATES)) {

            Locale locale = DateUtils.getLocale(itemView.getContext());
            boolean date_header = Preference.isStored(context, Preference.EXPECTED_DATES_HEADER);
            // Each flag is true only when the header preference is stored and the caller asked for
            // it; for example displayDate true with the header on makes date_date true, so
            // formatDate gets false and dateView shows only HH:mm.
            boolean date_time = (displayTime && date_header);
            boolean date_date = (displayDate && date_header);

            int date_time_V = date_time ? View.VISIBLE : View.GONE;

            // The container follows date_time here, but the branches below hide it again when the
            // expected date is empty.
            dateContainer.setVisibility(date_time_V);

            // Pending contracts show the expected pickup date and picked-up contracts the expected
            // return date.
            if (contract.getStateCode() == Contract.STATE_PENDING) {

                String left = contract.getExpectedPickupDate();

                if (left != null && !left.isEmpty()) {

                    // When the header already shows the date, only the time is shown here
                    formatDate(left, locale, !date_date);
                    dateView.setVisibility(View.VISIBLE);

                    // The container's own text view gets the contract's formatted date for the
                    // device locale.
                    dateTimeView.setText(contract.getFormattedExpectedPickupDate(locale));

                } else {
                    dateContainer.setVisibility(View.GONE);
                    dateView.setVisibility(View.GONE);
                }
            }

            if (contract.getStateCode() == Contract.STATE_PICKUP) {
                String right = contract.getExpectedReturnDate();

                if (right != null && !right.isEmpty()) {

                    formatDate(right, locale, !date_date);
                    dateView.setVisibility(View.VISIBLE);

                    dateTimeView.setText(contract.getFormattedExpectedReturnDate(locale));
                } else {
                    dateContainer.setVisibility(View.GONE);
                    dateView.setVisibility(View.GONE);
                }
            }

        } else dateContainer.setVisibility(View.GONE);

        // Waiting for upload shows the spinner and a lock icon; waiting for credits keeps the
        // spinner's space but hides it and shows a done icon; any other status removes both.
        if (contract.getStatus() == Contract.STATUS_WAITING_FOR_UPLOAD) {
            loadingBar.setVisibility(View.VISIBLE);
            statusIcon.setVisibility(View.VISIBLE);
            statusIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_lock_white_24dp));

        } else if (contract.getStatus() == Contract.STATUS_WAITING_FOR_CREDITS) {
            loadingBar.setVisibility(View.INVISIBLE);
            statusIcon.setVisibility(View.VISIBLE);
            statusIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_done_white_24dp));

        } else {
            loadingBar.setVisibility(View.GONE);
            statusIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Converts a stored yyyyMMddHHmm string to hour and minute only, so a value ending in 1530
     * shows as 15:30; null or empty input clears the view.
     */
    private void formatTime(String date, Locale locale) {
        if (date != null && !date.isEmpty()) {
            String formatDate = DateUtils.format(date, "yyyyMMddHHmm", "HH:mm", locale);
            dateView.setText(formatDate);
        } else dateView.setText("");
    }

    /**
     * Same input pattern, shown as day, abbreviated month in the given locale, year and time.
     */
    private void formatDateTime(String date, Locale locale) {
        if (date != null && !date.isEmpty()) {
            String formatDate = DateUtils.format(date, "yyyyMMddHHmm", "d MMM yyyy HH:mm", locale);
            dateView.setText(formatDate);
        } else dateView.setText("");
    }

    /**
     * isDateTime true gives the full date and time, false gives the time alone.
     */
    private void formatDate(String date, Locale locale, boolean isDateTime) {
        if (isDateTime) {
            formatDateTime(date, locale);
        } else {
            formatTime(date, locale);
        }
    }

    @Override
    public void onClick(View itemView) {
        // A click before the first bind passes null to the listener.
        listener.onValue(contract);
    }

    /**
     * Runs the vehicle and profile lookups on a pool thread; onPostExecute then updates the
     * holder's views on the main thread.
     */
    private static class ContractLoadTask extends AsyncTask<ContractHolder, Void, Pair<Vehicle, EquipmentProfile>> {

        private final int vehicleId;
        private final Contract contract;

        /**
         * Held weakly so a pending task does not keep the context alive.
         */
        private final WeakReference<Context> contextRef;
        /**
         * Set in doInBackground from the execute argument and read in onPostExecute.
         */
        private ContractHolder holder;

        /**
         * Adapter position captured at bind time, compared in onPostExecute to drop stale results.
         */
        private final int position;

        ContractLoadTask(Context context, Contract contract, int vehicleId, int position) {
            this.contextRef = new WeakReference<>(context);

            this.contract = contract;
            this.vehicleId = vehicleId;
            this.position = position;
        }

        /**
         * The plate label follows the plate visibility from the profile; onPostExecute then
         * overrides plate and serial visibility by whether the vehicle has values for them.
         */
        private void applyVisibility(EquipmentProfile profile) {
            int visibility_plate = profile.getVisibility(EquipmentProfile.UI.TEXT_VIEW_IMMAT);
            int visibility_serial = profile.getVisibility(EquipmentProfile.UI.TEXT_VIEW_SERIAL);
            int visibility_remote = profile.getVisibility(EquipmentProfile.UI.TEXT_VIEW_ID_REMOTE);

            getPlateView(holder).setVisibility(visibility_plate);
            getRemoteLabel(holder).setVisibility(visibility_plate);
            getSerialView(holder).setVisibility(visibility_serial);
            getBadgeView(holder).setVisibility(visibility_remote);
        }

        @Override
        protected Pair<Vehicle, EquipmentProfile> doInBackground(ContractHolder... holders) {
            // Only the first holder passed to executeOnExecutor is used.
            this.holder = holders[0];

            Context context = contextRef.get();
            Vehicle vehicle = Vehicle.findById(context, vehicleId);

            EquipmentProfile profile = null;
            // Without a vehicle there is no profile, so both parts of the pair can be null.
            if (vehicle != null) profile = vehicle.getEquipmentProfile(context);

            return new Pair<>(vehicle, profile);
        }

        @Override
        protected void onPostExecute(Pair<Vehicle, EquipmentProfile> pair) {
            super.onPostExecute(pair);

            // Ignore the result if the holder has been rebound meanwhile
            if (holder.getAdapterPosition() == this.position && holder.contract == this.contract) {

                Context context = contextRef.get();
                Vehicle vehicle = pair.first;
                EquipmentProfile profile = pair.second;

                if (vehicle != null) {
                    // Attaching the loaded vehicle lets the next bind of this contract take its id
                    // and plate directly.
                    contract.setVehicle(vehicle);

                    if (profile != null) applyVisibility(profile);

                    // A remotely available vehicle on a pending contract highlights the row with
                    // the attention colour; otherwise the theme's selectable background is
                    // restored, which a recycled row needs after having been highlighted.
                    if (vehicle.getStatus() == Vehicle.Status.REMOTE_AVAILABLE && contract.getStateCode() == Contract.STATE_PENDING) {
                        holder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.backgroundAttentionColor));
                    } else {
                        TypedValue outValue = new TypedValue();
                        context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
                        holder.itemView.setBackgroundResource(outValue.resourceId);
                    }

                    // The serial view is shown only when the vehicle has a non-empty serial,
                    // overriding the profile's choice.
                    if (vehicle.getSerialNumber() != null  && !vehicle.getSerialNumber().isEmpty()) {
                        getSerialView(holder).setVisibility(View.VISIBLE);
                        getSerialView(holder).setText(vehicle.getSerialNumber());
                    } else getSerialView(holder).setVisibility(View.GONE);

                    // Remote id 0 hides the badge; a nonzero id sets its text and leaves its
                    // visibility as the profile set it.
                    if (vehicle.getIdRemote() == 0) {
                        getBadgeView(holder).setVisibility(View.GONE);
                    } else {
                        getBadgeView(holder).setText(String.valueOf(vehicle.getIdRemote()));
                    }

                    if (vehicle.getPlateNumber() != null && !vehicle.getPlateNumber().isEmpty()) {
                        getPlateView(holder).setVisibility(View.VISIBLE);
                        getPlateView(holder).setText(vehicle.getPlateNumber());
                        getRemoteLabel(holder).setVisibility(View.VISIBLE);
                    } else {
                        getPlateView(holder).setVisibility(View.GONE);
                        getRemoteLabel(holder).setVisibility(View.GONE);
                    }
                    getModelView(holder).setText(vehicle.getDescription());


                } else {
                    // No stored vehicle for the id: every vehicle field is hidden and the model
                    // line reads as unknown.
                    getBadgeView(holder).setVisibility(View.GONE);
                    getPlateView(holder).setVisibility(View.GONE);
                    getSerialView(holder).setVisibility(View.GONE);
                    getRemoteLabel(holder).setVisibility(View.GONE);

                    getModelView(holder).setText(context.getString(R.string.application_unknown));
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }
}
