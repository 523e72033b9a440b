/*
 * Shows a scale notice whose title and text depend on two flags passed to newInstance, with one OK
 * button that closes it. A needed down-scale shows the error text in orange. Otherwise a needed
 * up-scale shows a formatted date before the description. With neither flag, the layout's own
 * texts stay.
 */
package com.jaltenix.mc.equipment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.core.content.ContextCompat;

import com.jaltenix.mc.mrz.utils.DateUtils;

public class ScaleInfoDialogFragment extends AppCompatDialogFragment {

    public ScaleInfoDialogFragment() {
    }

    /**
     * These keys must match the ones read back in onCreateView.
     */
    static ScaleInfoDialogFragment newInstance(boolean needToUpScale, boolean needToDownScale) {
        ScaleInfoDialogFragment fragment = new ScaleInfoDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean("need_to_up_scale", needToUpScale);
        args.putBoolean("need_to_down_scale", needToDownScale);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public @Nullable
    View onCreateView (LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Gets the scale flags passed in the arguments
        boolean needToUpScale = getArguments().getBoolean("need_to_up_scale");
        boolean needToDownScale = getArguments().getBoolean("need_to_down_scale");

        // getArguments() and getDialog() are used without null checks, so the fragment must come
        // from newInstance and be shown as a dialog.
        getDialog().setTitle (getResources().getString (R.string.scale_title));
        View view = inflater.inflate (R.layout.dialog_fragment_scale_info, container, false);

        TextView textViewTitle = view.findViewById (R.id.scale_title);
        TextView textViewDescription = view.findViewById (R.id.description_textview);

        // Texts are set only when both views exist in the layout.
        if (textViewTitle != null && textViewDescription != null) {
            // Down-scale is checked first, so when both flags are true the up-scale text never
            // appears.
            if (needToDownScale) {
                textViewTitle.setText (R.string.scale_access);
                textViewDescription.setText (R.string.scale_error);
                textViewDescription.setTextColor (ContextCompat.getColor (getContext (), R.color.orange_color));
            } else if (needToUpScale){
                // The date from DateUtils and the description are joined with one space.
                String upScaleDescription = DateUtils.getFormattedDate ()
                        + " " + getResources().getString (R.string.equipment_fragment_no_scale_description);
                textViewTitle.setText (R.string.set_new_scale);
                textViewDescription.setText (upScaleDescription);
            }
        }

        Button dismissButton = (Button) view.findViewById (R.id.valid_button);
        if (dismissButton != null) {
            // The button text is forced to the ok string, and a click only dismisses the dialog.
            dismissButton.setText (R.string.ok);
            dismissButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        return view;
    }

    public static String TAG = "l";
}
