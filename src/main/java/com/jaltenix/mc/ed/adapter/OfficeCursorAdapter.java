/*
 * Lists offices from a cursor with their code and label, and puts a check mark on the office
 * returned as current. newView only inflates the layout. bindView applies the superclass column
 * mappings and then fills the fields itself.
 */
package com.jaltenix.mc.ed.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.jaltenix.mc.equipment.R;
import com.jaltenix.mc.ed.data.model.Office;

public class OfficeCursorAdapter extends SimpleCursorAdapter {

    Context context;
    private int layoutResId;
    private LayoutInflater inflater;

    public OfficeCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
        this.context = context;
        this.layoutResId = layout;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Runs the from/to column mapping first; the explicit setText calls below then set the
        // code and label.
        super.bindView(view, context, cursor);

        Office office = Office.fromCursor(cursor);

        // Check image and text views
        ImageView checked = view.findViewById(R.id.officeSelected);
        TextView codeView = view.findViewById(R.id.code_office_field);
        TextView officeView = view.findViewById(R.id.label_office_field);

        // Bind data
        codeView.setText(office.getCode());
        officeView.setText(office.getLabel());

        // Mark current office
        Office currentOffice = Office.getCurrent(context);
        if(currentOffice != null) {
            checked.setVisibility(office.getId() == currentOffice.getId() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return inflater.inflate(layoutResId, parent, false);
    }
}
