/*
 * Shows the price breakdown that a PriceCalculator builds for a contract and lets the user edit
 * the final total in a text field. setContract must run after onCreateView, since showPrices
 * writes to the views found there. Every edit goes through afterTextChanged, which parses the text
 * in the default locale and enforces a limit of 100000. A valid value goes into the calculator,
 * and the net price refreshes from it. getFinalPrice reports the accepted total, or null above the
 * limit.
 */
package com.jaltenix.mc.ed.features.pricing;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.jaltenix.mc.equipment.R;
import com.jaltenix.mc.ed.data.model.Contract;
import com.jaltenix.mc.ed.data.model.EquipmentProfile;
import com.jaltenix.mc.ed.data.model.PriceCalculator;
import com.jaltenix.mc.mrz.utils.DateUtils;

import java.text.NumberFormat;
import java.util.Locale;

public class FinalPriceFragment extends Fragment implements TextWatcher
{
    /**
     * Two decimals with the default locale's separator; for example, 1234.5 in a French locale
     * gives "1234,50", which NumberFormat in the same locale parses back.
     */
    private static final	String PRICE_FORMAT = "%1$.2f" ;
    /**
     * Only digits are allowed, with no sign or grouping characters; onCreateView appends the
     * decimal separator.
     */
    public static final	String DIGITS = "0123456789" ;
    private static final int DIALOG_OUT_OF_RANGE = 1 ;
    private static final int DIALOG_INVALID_INPUT = 2 ;


    private PriceCalculator calculator ;

    private TextView basePriceView ;
    private TextView discountView ;
    private TextView taxView ;
    private TextView netPriceView ;
    private TextInputEditText priceInput ;

    /**
     * The last total that was accepted, written back into the field when a new input is over the
     * limit.
     */
    private double lastPrice ;

    private void showDialog(Context context, String title, String message)
    {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context) ;

        // set title
        alertDialogBuilder.setTitle(title) ;

        // set dialog message
        alertDialogBuilder
                .setMessage(message)
                .setPositiveButton(context.getString(R.string.button_ok), FinalPriceFragment::onDialogDismiss) ;

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create() ;

        // show it
        alertDialog.show() ;
    }

    private static void onDialogDismiss(DialogInterface d, int arg1)
    {
        d.dismiss() ;
    }

    private void showErrorDialog(int id)
    {
        Context context = getContext() ;

        if(context == null)
            return ;

        // An unknown id shows nothing.
        switch(id) {
            case DIALOG_OUT_OF_RANGE:
                showDialog(context, getString(R.string.label_value_out_of_range), getString(R.string.final_price_out_of_range)) ;
                break ;
            case DIALOG_INVALID_INPUT:
                showDialog(context, getString(R.string.label_invalid_input), getString(R.string.final_price_out_of_range)) ;
                break ;
        }
    }

    private void showPrices(Contract contract, PriceCalculator calculator)
    {
        EquipmentProfile profile = contract.getVehicle().getEquipmentProfile(getContext()) ;

        // When the profile's getDistance() is false, the discount and tax rows are hidden, but
        // their text is still set below.
        if(profile != null && !profile.getDistance()) {
            discountView.setVisibility(View.GONE) ;
            taxView.setVisibility(View.GONE) ;
        }

        String priceFormat = getString(R.string.euro_price_format) ;
        String value = String.format(priceFormat, calculator.getInitialPrice()) ;

        basePriceView.setText(value) ;

        priceFormat = getString(R.string.due_price_format) ;
        value = String.format(priceFormat, calculator.computeExcess()) ;

        discountView.setText(value) ;

        priceFormat = getString(R.string.euro_price_format) ;
        value = String.format(priceFormat, calculator.getAdditionalDistancePrice()) ;

        taxView.setText(value) ;

        priceFormat = getString(R.string.euro_price_format) ;
        value = String.format(priceFormat, calculator.getOtherPrice()) ;
        netPriceView.setText(value) ;

        // The listener is already attached, so this setText re-enters afterTextChanged, which
        // parses the text back and passes it to setNewTotalAmount.
        value = String.format(Locale.getDefault(), PRICE_FORMAT, calculator.getNewTotalAmount()) ;

        priceInput.setText(value) ;

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Edits made before setContract are ignored.
        if(calculator == null)
            return ;

        double value ;

        String input = editable.toString().trim() ;

        // A cleared field changes nothing, so the calculator keeps its previous total.
        if(input.isEmpty())
            return ;

        try {
            NumberFormat numberFormat = NumberFormat.getInstance(Locale.getDefault()) ;
            // parse reads the leading number; text that does not start with one throws
            // ParseException, which the catch turns into the invalid-input dialog.
            value = numberFormat.parse(input).doubleValue() ;

            // For example, with lastPrice 250, typing 250000 shows the dialog and resets the field
            // to "250". That setText re-enters this method and sets the total back to 250. If
            // lastPrice is itself over the limit, the field is cleared instead, which the empty
            // check above ignores.
            if(value > 100000.0) {
                showErrorDialog(FinalPriceFragment.DIALOG_OUT_OF_RANGE) ;

                if(lastPrice > 100000.0)
                    priceInput.setText("") ;
                else {
                    String s = numberFormat.format(lastPrice) ;
                    priceInput.setText(s) ;
                }
                return ;
            }

            calculator.setNewTotalAmount(value) ;

            lastPrice = value ;

            String priceFormat = getString(R.string.euro_price_format) ;
            value = calculator.getOtherPrice() ;

            netPriceView.setText(String.format(priceFormat, value)) ;
        } catch(Exception ex) {
            ex.printStackTrace() ;
            showErrorDialog(FinalPriceFragment.DIALOG_INVALID_INPUT) ;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    /**
     * Calling this before setContract would fail, because calculator is still null.
     */
    @Nullable public Double getFinalPrice() {
        if(calculator.getNewTotalAmount() > 100000.0)
            return null ;

        return calculator.getNewTotalAmount() ;
    }

    public void setContract(Contract contract)
    {
        calculator = new PriceCalculator(contract) ;
        // Sets the value to restore, starting from the contract's total, in case the first edit is
        // rejected.
        lastPrice = calculator.getNewTotalAmount() ;
        showPrices(contract, calculator) ;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_final_price, container, false) ;

        basePriceView = view.findViewById(R.id.base_price) ;
        discountView = view.findViewById(R.id.discount) ;
        taxView = view.findViewById(R.id.tax_Price) ;
        netPriceView = view.findViewById(R.id.net_price) ;
        priceInput = view.findViewById(R.id.final_price) ;

        // The key listener limits typing to digits and the decimal separator, so the parse above
        // sees no minus sign or grouping characters.
        priceInput.setKeyListener(DigitsKeyListener.getInstance(DIGITS+DateUtils.getDecimalSeparator())) ;
        priceInput.addTextChangedListener(this) ;

        return view ;
    }
}
