/*
 * Lists the signature-type labels it was created with and reports the tapped position through a
 * local broadcast, then closes. newInstance stores the labels in the fragment arguments under
 * "types", and onCreateView builds the list from them. The position is sent with
 * SIGNATURE_TYPE_ACTION under SignActivity.EXTRA_SIGNATURE_TYPE and indexes the same array on the
 * receiving side. Cancel closes the dialog without broadcasting.
 */
package com.jaltenix.mc.ed.features.inspection.sign;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jaltenix.mc.equipment.R;

public class SignTypeDialogFragment extends AppCompatDialogFragment {
    public static String TAG = "m";
    public static final String SIGNATURE_TYPE_ACTION = "ACTION_SIGNATURE_TYPE";

    private void onCancelClicked(View view) {
        dismiss();
    }

    /**
     * The position is sent as-is, so position 0 means the first label, the hand-drawn signature in
     * SignActivity's arrays.
     */
    private void onSignTypeSelected(AdapterView<?> parent, View v, int position, long id) {
        Intent intent = new Intent(SIGNATURE_TYPE_ACTION);
        intent.putExtra(SignActivity.EXTRA_SIGNATURE_TYPE, position);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);

        dismiss();
    }

    /**
     * Keeping the labels in the arguments Bundle rather than a field keeps them available if the
     * fragment is recreated.
     */
    static SignTypeDialogFragment newInstance(String[] types) {
        SignTypeDialogFragment f = new SignTypeDialogFragment();
        Bundle args = new Bundle();
        args.putStringArray("types", types);
        f.setArguments(args);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle(R.string.sign_type_dialog_title);
        View v = inflater.inflate(R.layout.fragment_sign_type_dialog, container, false);

        String[] types = getArguments().getStringArray("types");
        // Without labels the list stays empty and only Cancel works.
        if (types != null) {
            ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), R.layout.item_spinner1, R.id.item_spinner1_text_view, types);

            ListView signTypeList = v.findViewById(R.id.fragment_sign_type_list_view);
            signTypeList.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            signTypeList.setOnItemClickListener((parent, itemView, position, id) -> onSignTypeSelected(parent, itemView, position, id));
        }

        Button cancelButton = v.findViewById(R.id.fragment_sign_type_cancel_button);
        cancelButton.setOnClickListener(this::onCancelClicked);

        return v;
    }
}
