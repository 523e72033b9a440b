/*
 * Maps an invoice JSON record onto four fields, filled by Gson through reflection since no setters
 * exist, and turns it into an Invoice.
 */
package app.dto;

import com.google.gson.annotations.SerializedName;
import com.jaltenix.mc.ed.data.model.Invoice;

public class InvoiceDto {

    @SerializedName(value = "id")
    private long id;

    @SerializedName(value = "id_contract")
    private long contractId;

    @SerializedName(value = "number")
    private String number;

    @SerializedName(value = "revision")
    private long revision;


    /**
     * The argument order is id, revision, contractId, number.
     */
    public Invoice toInvoice() {
        return new Invoice(this.id, this.revision, this.contractId, this.number);
    }
}
