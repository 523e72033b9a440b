/*
 * Shows a dialog with a title, a message and one button that closes it. newInstance stores both
 * strings in the fragment fields and in its arguments. onCreateView reads them back from the
 * arguments, so the text is restored when the system recreates the fragment.
 */
package com.jaltenix.mc.mrz.utils;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.jaltenix.mc.equipment.R;

public class InfoFragment
        extends AppCompatDialogFragment {

    public static String TAG = "I";

    /**
     * Filled by newInstance and overwritten from the arguments in onCreateView; a null value
     * leaves the title unset or the layout's own text in place.
     */
    private String title;
    private String message;

    /**
     * Return an instance of this fragment parametrized with the specified title and message.
     *
     * @param title the title of the dialog
     * @param message the message of the dialog
     * @return the new fragment
     */
    public static InfoFragment newInstance(String title, String message) {
        // Use this factory rather than the constructor, otherwise no arguments exist and the
        // dialog shows no title or message.
        InfoFragment fragment = new InfoFragment();
        fragment.message = message;
        fragment.title = title;
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // The arguments take precedence over the fields, because only they survive recreation.
        Bundle args = getArguments();
        if (args != null) {
            title = args.getString("title");
            message = args.getString("message");
        }

        if (title != null) getDialog().setTitle(title);

        View mContentView = inflater.inflate(R.layout.info_dialog,
                container, false);

        if (message != null) {
            ((TextView) mContentView.findViewById(R.id.dialog_content))
                    .setText(message);
        }

        ((Button) mContentView.findViewById(R.id.btnRefuse))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismisses the dialog; no result is passed back to the caller.
                        InfoFragment.this.dismiss();
                    }
                });
        return mContentView;
    }
}
