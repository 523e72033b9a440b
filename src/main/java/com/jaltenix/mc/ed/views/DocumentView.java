/*
 * Shows one identity document as a card with its type, number and issue, expiry and birth dates.
 * Each date button opens a date picker tagged with a DateKind. Picked dates and the dates of a
 * bound Document all pass through setDate, which stores the value in the matching field and
 * rewrites that button's label. setDocument fills the card, the getters read back the edited
 * number and dates, and the more button hands the card and its Document to a
 * DocumentActionListener.
 */
package com.jaltenix.mc.ed.views;

import android.app.DatePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

import com.google.android.material.textfield.TextInputEditText;
import com.jaltenix.mc.equipment.R;
import com.jaltenix.mc.ed.data.model.Document;
import com.jaltenix.mc.mrz.utils.DateUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DocumentView extends CardView {
    private Button issuedButton;
    private Button expiryButton;
    private Button birthButton;
    private Document document;
    private DocumentActionListener listener;
    /**
     * Set only after an inflater is found, and later used as the context of the date dialogs.
     */
    private Context context;

    private Date issuedDate;
    private Date expiryDate;
    private Date birthDate;

    public DocumentView(Context context) {
        super(context);
        initView(context);
    }

    public DocumentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DocumentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Starts from the current moment and replaces only year, month and day, so the returned Date
     * keeps the current time of day. The month is zero-based, as DatePicker delivers it.
     */
    private Date toDate(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        return calendar.getTime();
    }

    /**
     * Opens on today's date, not on the date already held for that kind. The lambda captures the
     * kind, so the result reaches the right button.
     */
    private void showDatePicker(DateKind kind) {
        final Calendar calendar = Calendar.getInstance();
        final int year = calendar.get(Calendar.YEAR);
        final int month = calendar.get(Calendar.MONTH);
        final int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog.OnDateSetListener listener = (view, newYear, newMonthOfYear, newDayOfMonth) ->
            onDateSet(kind, view, newYear, newMonthOfYear, newDayOfMonth);
        DatePickerDialog dialog = new DatePickerDialog(this.context, listener,
                year, month, dayOfMonth);

        dialog.show();
    }

    /**
     * setDate skips dates the document lacks, so a previous value and label for that kind stay in
     * place.
     */
    private void bindDocument(@NonNull Document document) {
        TextView typeField = findViewById(R.id.document_type);
        TextInputEditText numberField = findViewById(R.id.document_number_field);

        typeField.setText(getContext().getString(document.getType().getLabelResId()));
        numberField.setText(document.getNumber());

        this.setDate(DateKind.ISSUED, document.getIssuedDate());
        this.setDate(DateKind.EXPIRY, document.getExpiryDate());
        this.setDate(DateKind.BIRTH, document.getBirthDate());
    }

    private void initView(Context context) {
        LayoutInflater layoutInflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (layoutInflater == null) return;

        this.context = context;
        layoutInflater.inflate(R.layout.layout_document_view, this);

        issuedButton = findViewById(R.id.issued_button);
        expiryButton = findViewById(R.id.expiry_button);
        birthButton = findViewById(R.id.birth_date_button);

        issuedButton.setOnClickListener(this::onIssuedClick);
        expiryButton.setOnClickListener(this::onExpiryClick);
        birthButton.setOnClickListener(this::onBirthClick);

        ImageButton moreButton = findViewById(R.id.more_button);
        moreButton.setOnClickListener(this::onMoreClick);

        TextView typeField = findViewById(R.id.document_type);
        // Until a document is bound, the type label reads as a driver license.
        typeField.setText(getContext().getString(Document.Type.DRIVER_LICENSE.getLabelResId()));
    }

    private void onDateSet(DateKind kind, DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        Date date = toDate(year, monthOfYear, dayOfMonth);
        setDate(kind, date);
    }

    private void onIssuedClick(View view) {
        showDatePicker(DateKind.ISSUED);
    }

    private void onExpiryClick(View view) {
        showDatePicker(DateKind.EXPIRY);
    }

    private void onBirthClick(View view) {
        showDatePicker(DateKind.BIRTH);
    }

    private void onMoreClick(View view) {
        // The document is null until setDocument has run, and a delegate must be set before the
        // button is pressed.
        this.listener.onMoreClicked(this, document);
    }

    private void setDate(DateKind kind, Date date) {
        // A null date leaves both the stored value and the button label untouched.
        if (date == null) return;

        Locale locale = DateUtils.getLocale(getContext());
        // Formats in the app's locale as day without leading zero, abbreviated month name and
        // four-digit year, then inserts the result into the label string for that kind.
        String formattedDate = DateUtils.format(date, "d MMM yyyy", locale);

        switch (kind) {
            case ISSUED:
                this.issuedDate = date;
                issuedButton.setText(getContext().getString(R.string.date_of_issue, formattedDate));
                break;

            case EXPIRY:
                this.expiryDate = date;
                expiryButton.setText(getContext().getString(R.string.expiry_date, formattedDate));
                break;

            case BIRTH:
                this.birthDate = date;
                birthButton.setText(getContext().getString(R.string.birth_date_format, formattedDate));
                break;
        }
    }

    private void setFieldsEnabled(boolean enabled) {
        TextInputEditText numberField = findViewById(R.id.document_number_field);
        numberField.setEnabled(enabled);
        issuedButton.setEnabled(enabled);
        expiryButton.setEnabled(enabled);
        birthButton.setEnabled(enabled);

        ImageButton moreButton = findViewById(R.id.more_button);
        moreButton.setEnabled(enabled);
        // INVISIBLE keeps the button's space, so disabling does not shift the card's layout.
        moreButton.setVisibility(enabled ? VISIBLE : INVISIBLE);
    }

    public Date getBirthDate() {
        return this.birthDate;
    }

    public Document getDocument() {
        return this.document;
    }

    public Date getExpiryDate() {
        return this.expiryDate;
    }

    public Date getIssuedDate() {
        return this.issuedDate;
    }

    /**
     * Reads the text field directly, so the result reflects edits and may differ from the bound
     * document's number.
     */
    public String getNumber() {
        TextInputEditText numberField;
        numberField = findViewById(R.id.document_number_field);
        return numberField.getText().toString();
    }

    public void setDelegate(DocumentActionListener listener) {
        this.listener = listener;
    }

    public void setDocument(Document document) {
        this.document = document;
        bindDocument(document);
    }

    /**
     * Only the child fields change; super.setEnabled is not called, so the card's own enabled
     * state stays as it was.
     */
    @Override
    public void setEnabled(boolean enabled) {
        this.setFieldsEnabled(enabled);
    }

    public interface DocumentActionListener {
        void onMoreClicked(DocumentView view, Document document);
    }

    /**
     * Selects which stored date and which button setDate updates.
     */
    private enum DateKind {ISSUED, EXPIRY, BIRTH}
}
