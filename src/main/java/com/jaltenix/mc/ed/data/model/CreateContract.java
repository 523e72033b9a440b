/*
 * Carries a contract creation response as Gson maps it. The keys id_contract, invoice and number
 * each fill one private field, and plain getters and setters expose them with no further logic.
 */
package com.jaltenix.mc.ed.data.model;

import app.dto.InvoiceDto;

import com.google.gson.annotations.SerializedName;

public class CreateContract {

    public int getIdContract() {
        return idContract;
    }

    public InvoiceDto getInvoiceDTO() {
        return invoiceDTO;
    }

    public String getNumber() {
        return number;
    }

    public void setIdContract(int idContract) {
        this.idContract = idContract;
    }

    public void setInvoiceDTO(InvoiceDto invoiceDTO) {
        this.invoiceDTO = invoiceDTO;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    @SerializedName("id_contract")
    private int idContract;

    @SerializedName("invoice")
    private InvoiceDto invoiceDTO;

    @SerializedName("number")
    private String number;

}
