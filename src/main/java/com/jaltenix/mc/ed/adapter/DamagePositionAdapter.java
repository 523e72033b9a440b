/*
 * Lists damage positions from a cursor whose rows carry both position and area data, and groups
 * them under area headers. getView reuses row views through a small holder and reads the row at
 * the requested position. It shows the area name as a header only on the first row, or when the
 * previous row belongs to an area with a different name.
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
import com.jaltenix.mc.ed.data.model.Area;
import com.jaltenix.mc.ed.data.model.DamagePosition;

/**
 * getView is overridden without calling the superclass, so each row is built only by the code
 * below.
 */
public class DamagePositionAdapter extends SimpleCursorAdapter {

    private static final String TAG = "m";

    private Context context;
    private int layoutResId;
    private LayoutInflater inflater;

    public DamagePositionAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
        this.context = context;
        this.layoutResId = layout;
        inflater = LayoutInflater.from(context);
    }

    static class DamagePositionViewHolder {

        TextView areaHeader = null;
        TextView positionText = null;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        DamagePositionViewHolder viewHolder;
        // New rows are inflated and their two text views are cached in a holder stored as the
        // view's tag; recycled rows fetch that holder back instead of searching the layout again.
        if (convertView == null) {
            convertView = inflater.inflate(layoutResId, parent, false);

            viewHolder = new DamagePositionViewHolder();
            viewHolder.positionText = convertView.findViewById(R.id.controlTextView);
            viewHolder.areaHeader = convertView.findViewById(R.id.area_header);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (DamagePositionViewHolder)convertView.getTag();
        }

        // default configuration to handle reused views
        viewHolder.areaHeader.setVisibility(View.GONE);

        Cursor cursor = getCursor();
        // If the cursor cannot reach position, the row is returned with the header hidden and its
        // position text left from any earlier use.
        if (cursor.moveToPosition(position)) {
            DamagePosition position1 = DamagePosition.fromCursor(cursor);
            Area area = Area.fromCursor(cursor);

            // check if it's the first in this area
            if(cursor.getPosition() > 0) {
                if(cursor.moveToPosition(position -1)) {
                    Area curArea = Area.fromCursor(cursor);
                    if(!curArea.getLocalizedName().equals(area.getLocalizedName())) {
                        viewHolder.areaHeader.setVisibility(View.VISIBLE);
                        viewHolder.areaHeader.setText(area.getLocalizedName());
                    }
                }
            } else {
                viewHolder.areaHeader.setVisibility(View.VISIBLE);
                viewHolder.areaHeader.setText(area.getLocalizedName());
            }

            // set position string
            viewHolder.positionText.setText(position1.getLocalizedPosition());
        }
        return convertView;
    }
}
