/*
 * Shows each damage type from a cursor as one localized name in a recycled row, caching the row's
 * single text view in a holder kept as the view tag.
 */
package com.jaltenix.mc.ed.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.jaltenix.mc.equipment.R;
import com.jaltenix.mc.ed.data.model.DamageType;

public class DamageTypeAdapter extends SimpleCursorAdapter {

    private static final String TAG = "n";
    private int layoutResId;
    private LayoutInflater inflater;

    public DamageTypeAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
        this.layoutResId = layout;
        inflater = LayoutInflater.from(context);
    }

    static class DamageTypeViewHolder {
        TextView typeText = null;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        DamageTypeViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(layoutResId, parent, false);

            viewHolder = new DamageTypeViewHolder();
            // The type name goes into the view with the area_header id of the inflated layout.
            viewHolder.typeText = (TextView)convertView.findViewById(R.id.area_header);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (DamageTypeViewHolder)convertView.getTag();
        }

        Cursor cursor = getCursor();
        // When the cursor cannot move to position, the recycled row keeps whatever text it showed
        // before.
        if (cursor.moveToPosition(position)) {
            DamageType damageType = DamageType.fromCursor(cursor);
            viewHolder.typeText.setText(damageType.getLocalizedName());
        }

        return convertView;
    }
}
