/*
 * Shows a dialog fragment titled with the notice menu text, holding a notice string from resources
 * and a button that closes it.
 */
package com.jaltenix.mc.ed.features.inspection;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.jaltenix.mc.equipment.R;

public class NoticeFragment extends AppCompatDialogFragment {
    public static String TAG = "c";
    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment NoticeFragment.
     */
    public static NoticeFragment newInstance() {
        NoticeFragment fragment = new NoticeFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // requireDialog throws IllegalStateException when the fragment is not shown as a dialog,
        // so this fragment must be shown through show().
        requireDialog().setTitle(getResources().getString(R.string.menu_item_edl_notice));
        View view = inflater.inflate(R.layout.fragment_notice, container, false);
        // The resource string is placed as text in the notice_content view.
        String html = getResources().getString(R.string.contract_reference_notice);
        TextView content = (TextView) view.findViewById(R.id.notice_content);
        content.setText(html);

        Button button = (Button) view.findViewById(R.id.buttonSubmit);
        button.setOnClickListener(this::onActionClicked);
        return view;
    }

    /**
     * The only action on the submit button is closing the dialog.
     */
    private void onActionClicked(View view) {
        // close the dialog
        dismiss();
    }
}
