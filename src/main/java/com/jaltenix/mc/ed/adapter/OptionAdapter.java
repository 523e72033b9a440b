/*
 * Shows inspection option types from a cursor as checkboxes grouped under section headers,
 * restoring each box from a list of option states supplied by setOptionStates. getView looks up
 * the state for the row's option type, falls back to unchecked when none matches, and styles the
 * box by contract status. Allowance options ignore those states and follow the contract's
 * acceptance instead. Clicks go to the listener with the option type, the row position and the new
 * checked state.
 */
package com.jaltenix.mc.ed.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import utils.Lists;

import com.jaltenix.mc.equipment.R;
import com.jaltenix.mc.ed.data.model.Contract;
import com.jaltenix.mc.ed.data.model.OptionType;
import com.jaltenix.mc.ed.data.model.SectionType;
import com.jaltenix.mc.ed.features.inspection.option.OptionState;

import java.util.List;

/**
 * Option adapter
 */
public class OptionAdapter extends SimpleCursorAdapter {

    private static final String TAG = "s";

    private final int layoutResId;
    private final LayoutInflater inflater;
    private final Context context;
    private final Contract contract;
    /**
     * Receives every click; it must be non-null, since onOptionChanged is called without a check.
     */
    private final OptionChangeListener listener;

    /**
     * Set from outside through setOptionStates, which keeps the given list reference.
     */
    private List<OptionState> optionStates;

    public interface OptionChangeListener {
        void onOptionChanged(OptionType option, int action, boolean checked);
    }

    /**
     * Values held by an option state: NONE disables the box, while CHECKED and UNCHECKED set its
     * tick.
     */
    public static class OptionStates {
        public static final int STATE_NONE = 0;
        public static final int STATE_CHECKED = 1;
        public static final int STATE_UNCHECKED = 2;
    }

    /**
     * New option adapter
     *
     * @param context    context
     * @param layout     layout
     * @param c          options cursor
     * @param from       from string mapping
     * @param to         to mapping
     * @param flags      adapter flags
     * @param contract   the current contract (if any)
     * @param listener   option click listener
     */
    public OptionAdapter(Context context, final int layout,
                         Cursor c, String[] from, int[] to, int flags, final Contract contract,
                         final OptionChangeListener listener) {
        super(context, layout, c, from, to, flags);
        this.layoutResId = layout;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.contract = contract;
        this.listener = listener;
    }

    static class OptionViewHolder {
        CheckBox checkBox = null;
        TextView sectionHeader = null;
    }

    private static Boolean matchesOptionType(OptionType optionType, OptionState optionState) {
        return optionState.getOptionTypeId() == optionType.getId();
    }

    /**
     * The row position is passed as the listener's action argument. isChecked reads the box after
     * CompoundButton has already toggled it for this click.
     */
    private void onOptionChecked(final OptionType optionType, int cursorPosition, final OptionViewHolder holder, View view) {
        listener.onOptionChanged(optionType, cursorPosition, holder.checkBox.isChecked());
    }

    public void setOptionStates(List<OptionState> optionStates) { this.optionStates = optionStates; }

    @Override
    public int getCount() {
        // Reports zero rows while no cursor is set.
        return getCursor() == null ? 0 : super.getCount();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final Cursor cursor = getCursor();
        // Returns null when the row cannot be read, so no view is produced for it.
        if(cursor==null || !cursor.moveToPosition(position)) return null;

        final OptionType optionType = OptionType.fromCursor(cursor);
        if(optionType == null)
            return null;

        final SectionType sectionType = optionType.getSectionType(context);

        // The currently existing state for this option type (if any)
        OptionState optionState = Lists.find(optionStates, os -> matchesOptionType(optionType, os));
        if(optionState == null) {
            optionState = new OptionState(optionType.getId(), OptionStates.STATE_UNCHECKED);
        }

        // The view holder
        final OptionViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(layoutResId, parent, false);

            viewHolder = new OptionViewHolder();
            viewHolder.checkBox = convertView.findViewById(R.id.controlCheckBox);
            viewHolder.sectionHeader = convertView.findViewById(R.id.option_type_header);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (OptionViewHolder)convertView.getTag();
        }

        // Default configuration to handle reused views
        viewHolder.sectionHeader.setVisibility(View.GONE);
        viewHolder.checkBox.setEnabled(true);
        viewHolder.checkBox.setTag(position);

        // A header appears on the first row or when the previous row's section type id differs:
        // ids 1, 1, 2 put headers on rows 0 and 2. Checking position == 0 first avoids moving to
        // -1. When the move runs, it leaves the cursor on the previous row, after optionType was
        // already read.
        if (position == 0 || (cursor.moveToPosition(position -1) && OptionType.fromCursor(cursor).getIdSectionType() != optionType.getIdSectionType())) {
            // null section type must be handled accordingly
            if(sectionType != null) {
                viewHolder.sectionHeader.setVisibility(View.VISIBLE);
                viewHolder.sectionHeader.setText(sectionType.getFrFR());
            }
        }

        // Choose the proper resource according to the contract status
        int drawableStateId = R.drawable.purple_checkbox_selector;
        // Blue for non-allowance options on a picked-up contract; purple otherwise, including when
        // there is no contract.
        if(contract != null && contract.isPickedUp() && !optionType.isAllowance()) {
            drawableStateId = R.drawable.blue_checkbox_selector;
        }
        viewHolder.checkBox.setButtonDrawable(drawableStateId);

        // Travel allowances ignore optionStates. They are checked and enabled only when the
        // contract accepted the allowance, and otherwise disabled and unchecked.
        if(optionType.isAllowance()) { // if it's a travel allowance
            if(contract != null && contract.isAllowanceAccepted()) {
                // travel allowance already accepted on the contract
                optionState.setState(OptionStates.STATE_CHECKED);
                viewHolder.checkBox.setEnabled(true);
                viewHolder.checkBox.setChecked(true);
            } else {
                // disable travel allowance
                viewHolder.checkBox.setEnabled(false);
                viewHolder.checkBox.setChecked(false);
            }
        } else { // .. a normal option
            switch(optionState.getState()) {
                case OptionStates.STATE_CHECKED:
                    viewHolder.checkBox.setChecked(true);
                    break;
                case OptionStates.STATE_UNCHECKED:
                    viewHolder.checkBox.setChecked(false);
                    break;
                case OptionStates.STATE_NONE:
                    // Disables the box without changing its checked state.
                    viewHolder.checkBox.setEnabled(false);
                    break;
            }
        }

        viewHolder.checkBox.setText(OptionType.localizedNameOf(optionType));
        // Set on every bind so the listener captures this row's option type and position rather
        // than those of the view's earlier row.
        viewHolder.checkBox.setOnClickListener(view -> onOptionChecked(optionType, position, viewHolder, view));
        return convertView;
    }

}
