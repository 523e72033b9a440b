/*
 * Lets the user view, add, edit and delete one customer's documents, each shown as a DocumentView
 * inside the documents layout. onCreate needs a Customer extra and finishes without one. It then
 * fills the layout from stored documents and hides the add button when a document exists or
 * editing is off. Saving validates every view, asks for confirmation, then updates stored
 * documents or inserts new ones. Deleting removes a view and its stored document at once. The
 * result is RESULT_OK after a save, or on back after a stored document was deleted.
 */
package com.jaltenix.mc.ed.features.documents;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputLayout;
import com.jaltenix.mc.equipment.R;
import com.jaltenix.mc.ed.data.model.Customer;
import com.jaltenix.mc.ed.data.model.Document;
import com.jaltenix.mc.ed.views.DocumentView;

import java.util.List;

public class CustomerDocumentActivity extends AppCompatActivity implements DocumentView.DocumentActionListener {

    public static final String EXTRA_CUSTOMER = "customer";
    public static final String EXTRA_IS_ENABLED = "is_enabled";

    private Customer customer;
    private boolean enabled;

    /**
     * Only the deletion of a stored document sets this. Deletes are written immediately, so back
     * must still report RESULT_OK even when nothing is saved.
     */
    private boolean documentsChanged = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_document);

        // Without extras or a customer the activity finishes and returns before any setup, since
        // the setup dereferences customer.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            customer = (Customer) extras.getSerializable(EXTRA_CUSTOMER);
            if (customer == null) {
                finish();
                return;
            }
            // Defaults to false when the key is absent, which also keeps the add button hidden.
            enabled = extras.getBoolean(EXTRA_IS_ENABLED);
        } else {
            finish();
            return;
        }

        Toolbar toolbar = findViewById(R.id.toolbar_documents);
        toolbar.setTitle(R.string.title_customer_documents);
        toolbar.setTitleTextColor(ContextCompat.getColor(getBaseContext(), R.color.titleText));
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(this::onBackClicked);

        List<Document> documents = customer.getDocuments(getBaseContext());
        addDocumentViews(documents);

        Button addButton = findViewById(R.id.add);
        addButton.setOnClickListener(v -> onAddDocumentClick(addButton, v));
        // At most one document can be added from here. For example, one stored document hides the
        // button; no documents on an enabled screen leaves it shown.
        if (documents.size() > 0 || !enabled) {
            addButton.setVisibility(View.INVISIBLE);
            addButton.setEnabled(false);
        }
    }

    /**
     * Back without a deletion leaves the result unset, so the caller sees the default
     * RESULT_CANCELED.
     */
    private void onBackClicked(View view) {
        if (documentsChanged) {
            setResult(RESULT_OK);
        }
        finish();
    }

    private void addDocumentViews(List<Document> documents) {
        LinearLayout documentsLayout = findViewById(R.id.documents);
        for (Document document: documents) {
            DocumentView documentView = new DocumentView(this);
            documentsLayout.addView(documentView);
            // The delegate routes a view's more action to onMoreClicked below.
            documentView.setDelegate(this);
            documentView.setDocument(document);
            documentView.setEnabled(enabled);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.customer_document_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_save) {
            if (validateDocuments()) {
                showSaveConfirmation();
            }
        }
        return super.onOptionsItemSelected(item);

    }

    /**
     * Checks views in layout order and stops at the first failure. An empty number is flagged
     * inline on that view's input layout, while a null number passes. A missing issued or birth
     * date shows a dialog; the expiry date is not checked.
     */
    private boolean validateDocuments() {
        LinearLayout documentsLayout = findViewById(R.id.documents);
        for (int i = 0; i < documentsLayout.getChildCount(); i++) {
            DocumentView documentView = (DocumentView) documentsLayout.getChildAt(i);
            String number = documentView.getNumber();
            if (number != null && number.isEmpty()) {
                TextInputLayout inputLayout = documentView.findViewById(R.id.documentNumberLayout);
                inputLayout.setError(getString(R.string.dialog_error_empty));
                return false;
            }
            if (documentView.getIssuedDate() == null) {
                showErrorDialog(R.string.dialog_error_issued_date);
                return false;
            }
            if (documentView.getBirthDate() == null) {
                showErrorDialog(R.string.dialog_error_birth_date);
                return false;
            }
        }
        return true;
    }

    private void showErrorDialog(@StringRes int stringId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dialog_error);
        builder.setMessage(stringId);
        builder.setPositiveButton(R.string.action_ok, null);
        builder.show();
    }

    private void showSaveConfirmation() {
        CustomerDocumentActivity activity = this;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dialog_save_title);
        builder.setMessage(R.string.dialog_save_message);
        builder.setPositiveButton(R.string.dialog_save_confirm, (dialog, which) -> activity.onSaveConfirmed(dialog, which));
        builder.setNegativeButton(R.string.dialog_save_cancel, (dialog, which) -> dismissDialog(dialog, which));
        builder.show();
    }

    /**
     * Saves, then reports RESULT_OK and closes, whether or not any value changed.
     */
    private void onSaveConfirmed(DialogInterface dialog, int which) {
        saveDocuments();
        setResult(RESULT_OK);
        finish();
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void saveDocuments() {
        LinearLayout documentsLayout = findViewById(R.id.documents);
        for (int i = 0; i < documentsLayout.getChildCount(); i++) {
            DocumentView documentView = (DocumentView) documentsLayout.getChildAt(i);
            // A view added through addDocumentView carries no Document. For such a view, a new
            // record gets the next local id, this customer's id and the DRIVER_LICENSE type before
            // insert.
            Document document = documentView.getDocument();
            if (document != null) {
                document.setNumber(documentView.getNumber());
                document.setIssuedDate(documentView.getIssuedDate());
                document.setExpiryDate(documentView.getExpiryDate());
                document.setBirthDate(documentView.getBirthDate());
                document.save(getBaseContext());
            } else {
                document = new Document();
                document.setId(Document.getNextLocalId(getBaseContext()));
                document.setCustomerId(customer.getId());
                document.setType(Document.Type.DRIVER_LICENSE);
                document.setNumber(documentView.getNumber());
                document.setIssuedDate(documentView.getIssuedDate());
                document.setExpiryDate(documentView.getExpiryDate());
                document.setBirthDate(documentView.getBirthDate());
                document.insert(getBaseContext());
            }
        }
    }

    /**
     * Hiding the button after one added view allows a single new document per visit, until
     * deletions empty the list.
     */
    private void onAddDocumentClick(Button button, View v) {
        addDocumentView();
        button.setVisibility(View.INVISIBLE);
        button.setEnabled(false);
    }

    private void addDocumentView() {
        DocumentView documentView = new DocumentView(this);
        documentView.setDelegate(this);
        LinearLayout documentsLayout = findViewById(R.id.documents);
        documentsLayout.addView(documentView);
    }

    @Override
    public void onMoreClicked(DocumentView documentView, Document document) {
        CustomerDocumentActivity activity = this;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dialog_delete_title);
        builder.setMessage(R.string.dialog_delete_message);
        builder.setPositiveButton(R.string.dialog_delete_confirm, (dialog, which) -> activity.onDeleteDocumentConfirmed(documentView, document, dialog, which));
        builder.setNegativeButton(R.string.dialog_delete_cancel, (dialog, which) -> dismissRemoveDialog(dialog, which));
        builder.show();
    }

    private static void dismissRemoveDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void onDeleteDocumentConfirmed(DocumentView documentView, Document document, DialogInterface dialog, int which) {
        LinearLayout documentsLayout = findViewById(R.id.documents);
        // The view is always removed. For an unsaved view the document is null, so nothing is
        // deleted and documentsChanged stays unchanged.
        documentsLayout.removeView(documentView);
        if (document != null) {
            document.delete(getBaseContext());
            documentsChanged = true;
        }

        // Once the last view is gone a document can be added again, but the button becomes visible
        // only on an enabled screen.
        if (documentsLayout.getChildCount() == 0) {
            Button addButton = findViewById(R.id.add);
            addButton.setVisibility(enabled? View.VISIBLE : View.INVISIBLE);
            addButton.setEnabled(true);
        }
    }
}
