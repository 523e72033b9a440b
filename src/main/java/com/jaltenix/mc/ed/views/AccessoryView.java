/*
 * Builds one row for an accessory in one of two modes chosen once during inflation: a new entry
 * with a text field and a remove button, or an existing Accessory shown as a checkbox. Only the
 * Accessory constructor sets checked, and that is what selects the existing mode. getAccessory
 * turns the row back into an Accessory once setContractId has supplied a non-zero id. The remove
 * button reports the row to its AccessoryListener.
 */
package com.jaltenix.mc.ed.views;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.ImageButton;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.jaltenix.mc.equipment.R;
import com.jaltenix.mc.ed.data.model.Accessory;
import com.jaltenix.mc.mrz.utils.SpecialCharacterFilter;

public class AccessoryView extends ConstraintLayout {
    private static final String TAG = "AccessoryView";

    private TextInputLayout textLayout;
    private TextInputEditText editText;
    private ImageButton removeButton;
    private CheckBox checkBox;

    private AccessoryListener listener;
    private long contractId;
    private String labelText;
    /**
     * Null means new-entry mode; non-null holds the starting checkbox state of an existing
     * accessory.
     */
    private Boolean checked;
    private Context context;
    private Accessory accessory;

    public AccessoryView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public AccessoryView(Context context, AccessoryListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        initView();
    }

    public AccessoryView(Context context, String labelText, AccessoryListener listener) {
        super(context);
        this.context = context;
        this.labelText = labelText;
        this.listener = listener;
        initView();
    }

    /**
     * Fields are assigned before initView because initView reads checked and labelText to pick the
     * mode and fill the views.
     */
    public AccessoryView(Context context, Accessory accessory) {
        super(context);
        this.context = context;
        this.labelText = accessory.getValue();
        this.checked = accessory.isEnabled();
        this.accessory = accessory;
        initView();
    }

    public AccessoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    private void bindExistingMode() {
        textLayout.setVisibility(GONE);
        editText.setVisibility(GONE);
        removeButton.setVisibility(GONE);
        checkBox.setText(labelText);
        // Unboxes checked, which is non-null in this mode because of the choice made in initView.
        checkBox.setChecked(checked);
    }

    private void bindNewMode() {
        checkBox.setVisibility(GONE);
        if (labelText != null) {
            editText.setText(labelText);
        }
        removeButton.setOnClickListener(this::onRemoveClick);
    }

    /**
     * Returns null while contractId is still 0. In new mode it builds a fresh enabled Accessory
     * from the typed text, using an empty string when there is none. In existing mode it writes
     * the checkbox state into the same Accessory instance given to the constructor and returns it.
     */
    @Nullable
    public Accessory getAccessory() {
        if (contractId != 0) {
            if (checked == null) {
                Editable text = editText.getText();
                return new Accessory(text != null ? text.toString() : "", true, contractId);
            } else {
                accessory.setEnabled(checkBox.isChecked());
                return accessory;
            }
        } else {
            Log.w(TAG, "getAccessory: Contract id can't be 0");
            return null;
        }
    }

    private void initView() {
        LayoutInflater layoutInflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Without an inflater the child views stay unset and the row is left empty.
        if (layoutInflater == null) return;

        layoutInflater.inflate(R.layout.layout_accessory_view, this, true);

        textLayout = findViewById(R.id.accessory_layout);
        editText = findViewById(R.id.accessory);
        removeButton = findViewById(R.id.remove_button);
        checkBox = findViewById(R.id.checkbox);

        // The filter is set in both modes, though only new mode shows the text field.
        InputFilter[] filters = new InputFilter[]{new SpecialCharacterFilter()};
        editText.setFilters(filters);

        if (checked == null) {
            bindNewMode();
        } else {
            bindExistingMode();
        }
    }

    public static void hideKeyboard(Context context, View view) {
        // Hide keyboard
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        // Focus is cleared even when no input method service is available.
        view.clearFocus();
    }

    private void onRemoveClick(View view) {
        // Passes this row as the view, so the window token comes from the row. With no listener,
        // the click only hides the keyboard.
        hideKeyboard(this.context, this);
        if (listener != null) {
            listener.onRemove(this);
        }
    }

    public void setContractId(long contractId) {
        this.contractId = contractId;
    }

    public interface AccessoryListener {
        void onRemove(AccessoryView view);
    }
}
