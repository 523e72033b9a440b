/*
 * Lists vehicles from a cursor, each row showing plate number and description under a category
 * header. The header appears on the first row and wherever the category differs from the row
 * before. newView inflates the row and stores a VehicleRowHolder as the view's tag; bindView reads
 * that tag back, so it needs views made by newView. Categories are looked up by id on each bind,
 * twice for every row after the first.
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
import com.jaltenix.mc.ed.data.model.Category;
import com.jaltenix.mc.ed.data.model.Vehicle;

public class VehicleCursorAdapter extends SimpleCursorAdapter {

    public VehicleCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
    }

    @Override
    public void bindView(View boundView, Context context, Cursor c) {
        final VehicleRowHolder holder = (VehicleRowHolder) boundView.getTag();
        Vehicle vehicle = Vehicle.fromCursor(c);
        Category category = Category.findById(context, vehicle.getIdCategory());

        holder.nameView.setText(vehicle.getPlateNumber());
        holder.descriptionView.setText(vehicle.getDescription());

        // The first element always shows its category header
        if (c.isFirst()) {
            if (category != null) {
                holder.categoryView.setText(category.getName());
            }
            holder.categoryView.setVisibility(View.VISIBLE);

        } else {
            // Moves the shared cursor back one row to read the previous vehicle, and bindView does
            // not move it forward again.
            c.moveToPrevious();
            Vehicle previousVehicle = Vehicle.fromCursor(c);
            Category previousCategory = Category.findById(context, previousVehicle.getIdCategory());

            // c'est pas le premier élément
            if (previousCategory != null && category != null) {
                // Example: previous category id 3 and current 3 hide the header; current 4 shows
                // its name.
                if (previousCategory.getId() != category.getId()) {
                    holder.categoryView.setText(category.getName());
                    holder.categoryView.setVisibility(View.VISIBLE);
                } else {
                    holder.categoryView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.equipment_left_menu_row_vehicle_header, parent, false);
        VehicleRowHolder holder = new VehicleRowHolder();
        holder.categoryView = (TextView) view.findViewById(R.id.equipment_adapter_category_name);
        holder.nameView = (TextView) view.findViewById(R.id.equipment_adapter_vehicle_name);
        holder.descriptionView = (TextView) view.findViewById(R.id.equipment_adapter_vehicle_description);
        view.setTag(holder);
        return view;
    }

    private static class VehicleRowHolder {
        public TextView categoryView;
        public TextView nameView;
        public TextView descriptionView;
    }
}
