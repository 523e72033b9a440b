package com.jaltenix.mc.mrz.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

/**
 * Static utility methods for generating dialogs
 */
public class DialogUtils {

    private static Dialog createDialog(Context context, View layout, int title, int iconid) {
        // Create custom dialog object
        final Dialog dialog = new Dialog(context, 2132083007);
        // Allow an icon on the left of the header
        dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
        // Set the dialog content
        dialog.setContentView(layout);
        // Set dialog title
        dialog.setTitle(context.getResources().getString(title));
        // Set header icon
        dialog.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, iconid);

        return dialog;
    }

    // Dialog with the given layout, title and icon
    public static Dialog createLayoutDialog(Context context, int layout, int title, int iconid) {

        // Inflate the layout
        LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout dialogLayout = (LinearLayout) factory.inflate(layout, null);
        // Create dialog and Return dialog for calling activity

        return createDialog(context, dialogLayout, title, iconid);
    }

    public static void showToast(final Context context, String toast) {
        Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
    }

}
