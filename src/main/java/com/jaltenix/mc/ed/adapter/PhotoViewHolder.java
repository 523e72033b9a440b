/*
 * Shows one photo row: thumbnail, note or damage type, damage position, shooting date, status
 * colors, delete button and area header. bind reads the photo at the cursor's current row. It
 * loads the image from the server for remote photos and from app storage otherwise, then compares
 * with the previous row to decide whether a header opens a new area. Row clicks report the bound
 * photo through the callback, and delete taps send a local broadcast carrying the photo id.
 */
package com.jaltenix.mc.ed.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.jaltenix.mc.equipment.R;
import com.jaltenix.mc.ed.data.model.Agent;
import com.jaltenix.mc.ed.data.model.Area;
import com.jaltenix.mc.ed.data.model.Contract;
import com.jaltenix.mc.ed.data.model.DamagePosition;
import com.jaltenix.mc.ed.data.model.DamageType;
import com.jaltenix.mc.ed.data.model.Office;
import com.jaltenix.mc.ed.data.model.Photo;
import com.jaltenix.mc.mrz.utils.DateUtils;
import com.jaltenix.mc.mrz.utils.GlideHelper;
import com.jaltenix.mc.mrz.utils.ValueCallback;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Photo view holder.
 *
 * @see PhotoAdapter paired to this adapter
 */
public class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private Context context;
    /**
     * Set by bind and read by onClick; null until the first bind.
     */
    private Photo currentPhoto;
    private ImageView photoImage;
    private TextView noteText;
    private TextView dateText;
    private TextView positionText;
    private TextView areaHeader;
    private ImageButton deleteButton;
    private View rowView;
    private ValueCallback<Photo> clickListener;

    PhotoViewHolder(Context context, View row, final ValueCallback<Photo> listener) {
        super(row);
        this.context = context;
        this.clickListener = listener;
        this.areaHeader = row.findViewById(R.id.area_header);
        this.photoImage = row.findViewById(R.id.listItemImage);
        this.noteText = row.findViewById(R.id.listItemNote);
        this.positionText = row.findViewById(R.id.listItemDamagePosition);
        this.dateText = row.findViewById(R.id.listItemDate);
        this.deleteButton = row.findViewById(R.id.deleteButton);
        this.rowView = row;
        // The holder itself listens for clicks on the whole row.
        row.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        // Clicks before any photo is bound are ignored.
        if(currentPhoto != null) {
            clickListener.onValue(currentPhoto);
        }
    }

    /**
     * Sends the ACTION_DELETE broadcast with the photo id under idPhoto; through
     * LocalBroadcastManager, only receivers registered in this process get it.
     */
    private void deletePhoto(Photo photo, View view) {
        Intent broadcastIntent = new Intent("ACTION_DELETE");
        broadcastIntent.putExtra("idPhoto", photo.getId());
        LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);
    }

    /**
     * Bind data
     *
     * @param cursor data cursor ready at current row
     */
    void bind(final Cursor cursor, int contractStateCode) {
        Photo photo = Photo.fromCursor(cursor);
        currentPhoto = photo;

        // Default configuration to handle reused rowView
        areaHeader.setVisibility(View.GONE);

        // Make a empty description
        noteText.setText("");
        positionText.setText("");

        // Retrieve damage type and position
        final DamageType type = photo.getDamageType(context);
        final DamagePosition position = photo.getDamagePosition(context);

        // Load image according to origin
        if(photo.getSource() == Photo.Source.REMOTE) {
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            int agentId = sharedPrefs.getInt("idAgent", 0);
            Agent agent = Agent.getById(context, agentId);
            Office office = Office.getCurrent(context);
            if (office != null && agent != null) {
                RequestOptions options = new RequestOptions()
                                 .diskCacheStrategy(DiskCacheStrategy.ALL);
                photo.loadImage(context, office.getId(), agent.getToken(), photoImage, options, null);
            }
        } else {
            // Get file to retrieve
            File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            File photoFile = new File(storageDir, photo.getDisplayName());

            GlideHelper
                    .getRequestManager(context)
                    .load(photoFile.getPath())
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(photoImage);
        }

        // Bind note, positon and damage type
        if(type != null) {
            // see_note rows show the photo's note cut to 45 characters plus an ellipsis: a
            // 50-character note shows its first 45 characters and then the ellipsis, 46 in all.
            if (type.getName().equals("see_note")) {
                // Make a description from note
                String notes = photo.getNote();
                if (notes != null) {
                    int maxLength = 45;
                    if (notes.length() > maxLength) {
                        notes = notes.substring(0, maxLength) + "\u2026";
                        noteText.setText(notes);
                    } else {
                        noteText.setText(notes);
                    }
                } else {
                    noteText.setText("");
                }
            } else {
                // Other types show their localized name; a null type leaves the note text empty.
                noteText.setText(type.getLocalizedName());
            }
        }
        if(position != null) {
            positionText.setText(position.getLocalizedPosition());
        }

        // Convert shooting date
        Locale curLocale = DateUtils.getLocale(context);
        // The stored date is a long whose digits are in yyyyMMddHHmmss order, and it is shown as
        // weekday, day and short month. On a parse error the stack trace is printed and dateText
        // keeps its previous text.
        SimpleDateFormat dinFormat = new SimpleDateFormat("yyyyMMddHHmmss", curLocale);
        Date shootingTime;
        try {
            String datetime = Long.toString(photo.getDate());
            shootingTime = dinFormat.parse(datetime);
            SimpleDateFormat viewFormat = new SimpleDateFormat("EEE dd MMM", curLocale);
            if (shootingTime != null) {
                String viewDate = viewFormat.format(shootingTime);
                dateText.setText(viewDate);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // OLD rows get a transparent background with accent text, and NEW and TO_NEW rows get an
        // accent background with reversed text; other statuses leave the colors unchanged.
        if(photo.getStatus() == Photo.Status.OLD) {
            rowView.setBackgroundColor(Color.TRANSPARENT);
            int textColor = ContextCompat.getColor(context, R.color.colorAccent);
            noteText.setTextColor(textColor);
            positionText.setTextColor(textColor);
            dateText.setTextColor(textColor);
        } else if(photo.getStatus() == Photo.Status.NEW || photo.getStatus() == Photo.Status.TO_NEW) {
            rowView.setBackgroundColor(ContextCompat.getColor(context, R.color.colorAccent));
            int textColor = ContextCompat.getColor(context, R.color.text_reversed);
            noteText.setTextColor(textColor);
            positionText.setTextColor(textColor);
            dateText.setTextColor(textColor);
        }

        // Handle deletion
        if(contractStateCode == Contract.STATE_PICKUP && photo.status == Photo.Status.OLD) {
            deleteButton.setVisibility(View.GONE);
        } else {
            deleteButton.setVisibility(View.VISIBLE);
            deleteButton.setOnClickListener(view -> deletePhoto(photo, view));
        }

        // Setup area header
        if(position != null) {
            Area area = position.getArea(context);
            if(area != null) {
                areaHeader.setText(area.getLocalizedName());
                // A header appears on the first row or when the previous photo's area id differs:
                // areas 1, 1, 2 give headers on rows 0 and 2. A previous photo without a position
                // or area gives no header. The move leaves the cursor on the previous row.
                int pos = cursor.getPosition();
                // Check if it's the first in this area
                if(pos > 0) {
                    if(cursor.moveToPosition(pos - 1)) {
                        Photo prevPhoto = Photo.fromCursor(cursor);
                        DamagePosition prevPosition = prevPhoto.getDamagePosition(context);
                        if (prevPosition != null) {
                            Area prevArea = prevPosition.getArea(context);
                            if (prevArea != null && area.getId() != prevArea.getId()) {
                                areaHeader.setVisibility(View.VISIBLE);
                                areaHeader.setText(area.getLocalizedName());
                            }
                        }
                    }
                } else {
                    areaHeader.setVisibility(View.VISIBLE);
                    areaHeader.setText(area.getLocalizedName());
                }
            }
        }
    }
}
