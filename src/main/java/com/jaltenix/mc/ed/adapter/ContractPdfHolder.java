/*
 * Binds one archived contract row and downloads its PDF on click. Unlike ContractHolder, bind
 * looks up the vehicle and its equipment profile on the calling thread and sets the vehicle fields
 * right away. A click builds a getpdf request URL from the agent company's API key and the
 * contract number and passes it to the shared PdfDownloader, whose progress comes back through
 * onProgress to this row's progress bar.
 */
package com.jaltenix.mc.ed.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.widget.ContentLoadingProgressBar;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltenix.mc.equipment.R;
import com.jaltenix.mc.ed.data.model.Company;
import com.jaltenix.mc.ed.data.model.Contract;
import com.jaltenix.mc.ed.data.model.Customer;
import com.jaltenix.mc.ed.data.model.EquipmentProfile;
import com.jaltenix.mc.ed.data.model.Invoice;
import com.jaltenix.mc.ed.data.model.Vehicle;
import com.jaltenix.mc.ed.network.NetworkUrls;
import com.jaltenix.mc.ed.network.ProgressResponseBody;
import com.jaltenix.mc.mrz.utils.DateUtils;
import com.jaltenix.mc.mrz.utils.PdfDownloader;

import java.util.List;
import java.util.Locale;

public class ContractPdfHolder extends RecyclerView.ViewHolder implements View.OnClickListener, ProgressResponseBody.ProgressListener {

    private TextView numberView;
    private TextView customerView;
    private TextView titleView;

    private TextView invoiceView;

    private TextView immatView;

    private TextView immatLabel;

    private TextView vehicleView;

    private TextView serialView;

    private TextView remoteIdView;

    private TextView dateView;

    private ContentLoadingProgressBar progressBar;

    private Contract contract;

    private Context context;

    ContractPdfHolder(Context context, View item) {
        super(item);

        this.context = context;

        titleView = item.findViewById(R.id.text_view_title);
        customerView =  item.findViewById(R.id.text_view_customer);
        numberView =  item.findViewById(R.id.text_view_number);
        invoiceView =  item.findViewById(R.id.text_view_invoice);
        immatView =  item.findViewById(R.id.text_view_immat);
        vehicleView =  item.findViewById(R.id.text_view_vehicle);

        dateView = item.findViewById(R.id.text_view_date);

        serialView = item.findViewById(R.id.text_view_serial);
        immatLabel = item.findViewById(R.id.text_view_label_immat);

        progressBar = item.findViewById(R.id.progress_bar_pdf);
        remoteIdView = item.findViewById(R.id.text_view_badge);

        item.setOnClickListener(this);
    }

    /**
     * The profile sets the first visibilities; bind then overrides plate and serial by whether the
     * vehicle has values for them.
     */
    private void applyProfileVisibility(EquipmentProfile profile) {
        int immat_V = profile.getVisibility(EquipmentProfile.UI.TEXT_VIEW_IMMAT);
        int serial_V = profile.getVisibility(EquipmentProfile.UI.TEXT_VIEW_SERIAL);
        int remote_id_V = profile.getVisibility(EquipmentProfile.UI.TEXT_VIEW_ID_REMOTE);
        immatView.setVisibility(immat_V);
        serialView.setVisibility(serial_V);
        remoteIdView.setVisibility(remote_id_V);
    }

    void bind(Contract contract) {

        this.contract = contract;

        // Hides a progress bar that a recycled row may still show from an earlier download.
        progressBar.hide();
        titleView.setText(contract.getCategory());
        numberView.setText(contract.getNumber());

        // The stored date uses the pattern yyyyMMddHHmm and is shown as d MMM yyyy in French. When
        // the date is empty, dateView is cleared.
        if (!TextUtils.isEmpty(contract.getReturnDate())) {
            String date = DateUtils.format(
                    contract.getReturnDate(), "yyyyMMddHHmm", "d MMM yyyy", Locale.FRANCE);
            dateView.setText(date);
        } else dateView.setText("");

        Customer customer = contract.getCustomer();
        if (customer != null) customerView.setText(customer.getFullName());
        else customerView.setText("");

        List<Invoice> invoices = contract.getInvoices();
        // Only the first invoice is shown, prefixed with " - "; with no invoices the field is
        // cleared so a recycled row keeps no old number.
        if (invoices != null && invoices.size() > 0) {
            Invoice invoice = invoices.get(0);

            SpannableStringBuilder leftSpan = new SpannableStringBuilder().append(' ');
            leftSpan.append('-');
            leftSpan.append(' ');

            SpannableStringBuilder span = new SpannableStringBuilder().append(leftSpan);
            span.append(invoice.getNumber());

            invoiceView.setText(span);
        } else invoiceView.setText("");

        // Both branches reload the vehicle from storage by id and replace the contract's vehicle
        // with the result, which is null when no vehicle is found.
        Vehicle vehicle;
        if (contract.getVehicle() != null) {
            vehicle = Vehicle.findById(context, contract.getVehicle().getId());
            contract.setVehicle(vehicle);
        } else {
            vehicle = Vehicle.findById(context, contract.getIdVehicle());
            contract.setVehicle(vehicle);
        }

        if (vehicle != null) {

            EquipmentProfile profile = vehicle.getEquipmentProfile(context);
            if (profile != null) applyProfileVisibility(profile);

            vehicleView.setText(vehicle.getDescription());

            if (vehicle.getPlateNumber() != null && !vehicle.getPlateNumber().isEmpty()) {
                immatView.setVisibility(View.VISIBLE);
                immatView.setText(vehicle.getPlateNumber());
            } else immatView.setVisibility(View.GONE);

            // Remote id 0 hides the badge; a nonzero id sets the text and leaves the visibility
            // from the profile.
            if (vehicle.getIdRemote() == 0) {
                remoteIdView.setVisibility(View.GONE);
            } else {
                remoteIdView.setText(String.valueOf(vehicle.getIdRemote()));
            }

            if (vehicle.getSerialNumber() != null  && !vehicle.getSerialNumber().isEmpty()) {
                serialView.setVisibility(View.VISIBLE);
                serialView.setText(vehicle.getSerialNumber());
            } else serialView.setVisibility(View.GONE);

            // The plate label copies the plate view's final visibility, so both appear or
            // disappear together.
            immatLabel.setVisibility(immatView.getVisibility());
        } else {
            // Without a vehicle every vehicle field is cleared or hidden, so a recycled row shows
            // none of the previous vehicle.
            vehicleView.setText("");
            immatView.setVisibility(View.GONE);
            serialView.setVisibility(View.GONE);
            remoteIdView.setVisibility(View.GONE);
            immatLabel.setVisibility(View.GONE);
        }
    }

    @Override
    public void onProgress(int percent) {
        // Forwards each percentage reported while the response body is read to this row's progress
        // bar.
        progressBar.setProgress(percent);
    }

    @Override
    public void onClick(View view) {
        // A click before any bind, or when no company is found for the agent, does nothing.
        if (contract != null) {
            Company company = Company.getForAgent(context);

            if (company != null) {
                // The request targets /contract/getpdf under the base URL with apiKey, number and
                // state=return as query parameters.
                String pdfPath = NetworkUrls.getBaseUrl(context) + "/contract/getpdf?apiKey=" + company.getApiKey()
                        + "&number=" + contract.getNumber() + "&state=return";

                // The downloader is a shared instance; its listener is set before the busy check,
                // so progress of a download already running is reported to this row, and a new
                // download starts only when none is running.
                PdfDownloader downloader = PdfDownloader.getInstance().setProgressListener(this);
                if (!downloader.getDownloading()) downloader.downloadContract(context, pdfPath, progressBar);
            }
        }
    }
}
