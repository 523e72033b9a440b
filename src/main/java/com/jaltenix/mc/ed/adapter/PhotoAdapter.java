package com.jaltenix.mc.ed.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.jaltenix.mc.equipment.R;
import com.jaltenix.mc.ed.data.model.Photo;
import com.jaltenix.mc.mrz.utils.ValueCallback;

/**
 * Photo adapter
 *
 * @see PhotoViewHolder paired to this adapter
 */
public class PhotoAdapter extends CursorRecyclerAdapter<PhotoViewHolder> implements ValueCallback<Photo> {

    private static final String TAG = "x";

    private Context context;
    private ValueCallback<Photo> clickListener;
    private int contractStateCode;

    public PhotoAdapter(Context context, Cursor c, int contractStateCode, ValueCallback<Photo> clickListener) {
        super(c);
        this.context = context;
        this.clickListener = clickListener;
        this.contractStateCode = contractStateCode;
    }

    /**
     * Bind data
     *
     * @param viewHolder the folded view into the list item
     * @param cursor cursor current cursor position
     */
    @Override
    public void bindViewHolder(final PhotoViewHolder viewHolder, final Cursor cursor) {
        // The cursor is positioned at this row. The holder may move it to the previous row to
        // decide on the area header.
        viewHolder.bind(cursor, contractStateCode);
    }

    @Override
    public void onValue(Photo photo) {
        // The adapter is each holder's click callback, and it passes the photo on to the outer
        // listener.
        clickListener.onValue(photo);
    }

    /**
     * Create a view holder for a photo row.
     *
     * @param parent the parent view group
     * @param viewType the view type
     * @return the new view holder
     */
    @NonNull
    @Override
    public PhotoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(context).inflate(R.layout.list_item_photo, parent, false);
        return new PhotoViewHolder(context, row, this);
    }

}
