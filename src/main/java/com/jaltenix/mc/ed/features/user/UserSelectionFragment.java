/*
 * Builds a dialog listing the agents from AgentsProvider, sorted by the idoffice column, and on a
 * tap copies that agent's username into the host activity's usernameInput field. One cursor feeds
 * both the adapter and the click handler, so a tapped index selects the same row the list shows.
 * The host layout must hold R.id.usernameInput, or findViewById returns null and setText throws.
 */
package com.jaltenix.mc.ed.features.user;

import android.app.Dialog;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.jaltenix.mc.ed.adapter.AgentCursorAdapter;
import com.jaltenix.mc.ed.data.contentproviders.AgentsProvider;
import com.jaltenix.mc.ed.data.model.Agent;
import com.jaltenix.mc.equipment.R;

/**
 * The agents known on this device, by office; picking one puts its login into the login screen's
 * user field.
 */
public class UserSelectionFragment extends AppCompatDialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Cursor agents = requireContext().getContentResolver()
                .query(AgentsProvider.CONTENT_URI, null, null, null, "idoffice");
        AgentCursorAdapter adapter = new AgentCursorAdapter(requireContext(), R.layout.item_agent, agents,
                new String[0], new int[0], 0);
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.title_users)
                .setAdapter(adapter, (dialog, which) -> {
                    // The null check covers a query that returned no cursor; moveToPosition
                    // returns false for an index outside the rows, and the field then stays as it
                    // was.
                    if (agents != null && agents.moveToPosition(which)) {
                        EditText usernameInput = requireActivity().findViewById(R.id.usernameInput);
                        usernameInput.setText(Agent.fromCursor(agents).getUsername());
                    }
                })
                .create();
    }
}
