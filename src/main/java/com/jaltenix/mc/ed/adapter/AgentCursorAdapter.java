/*
 * Binds agent rows from a cursor into a list in which each row can carry an office header above
 * the agent's username. getView inflates a row with a cached holder or reuses one, moves the
 * cursor to the row, builds the Agent and looks up its Office to fill both texts. It then moves
 * the cursor to the row before and hides the header when both agents share an office id. After
 * that comparison the cursor is left on the previous row, so each call repositions the cursor
 * itself before reading.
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
import com.jaltenix.mc.ed.data.model.Agent;
import com.jaltenix.mc.ed.data.model.Office;

public class AgentCursorAdapter extends SimpleCursorAdapter {

    public static String TAG = "a";
    private int layoutRes;
    private LayoutInflater inflater;
    private Context context;

    public AgentCursorAdapter (Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
        // Kept so getView can inflate rows itself instead of through the parent adapter.
        layoutRes = layout;
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getCount() {
        // With no cursor attached the list reports zero rows.
        if (getCursor() == null) {
            return 0;
        }
        return super.getCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AgentRowHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(layoutRes, parent, false);
            holder = new AgentRowHolder();
            holder.headerView = (TextView) convertView.findViewById(R.id.equipment_adapter_header);
            holder.nameView = (TextView) convertView.findViewById(R.id.equipment_adapter_spinner_drop_down_agent_name);
            // save this value into the tag
            // to avoid multiple declarations
            // and optimizing the performance of ListView
            convertView.setTag(holder);

        } else {
            holder = (AgentRowHolder) convertView.getTag();
        }

        // Reset on every bind, because a reused row may still have its header hidden from the row
        // it showed before.
        holder.headerView.setVisibility(View.VISIBLE);
        Agent agent = null;
        Office office = null;
        Cursor cursor = getCursor();
        if (cursor.moveToPosition(position)) {
            agent = Agent.fromCursor(cursor);
            office = Office.findById(context, agent.getIdOffice());

            if (office != null) {
                String agentName = agent.getUsername();
                String officeName = office.getCode();
                // When either name is null the texts are not written and the row keeps what it
                // showed before.
                if (agentName != null && officeName != null) {
                    holder.nameView.setText(agentName);
                    holder.headerView.setText(officeName);
                }
            }

            // the first row always shows its office header.
            if (cursor.getPosition() > 0) {
                // move to the previous agent.
                if (cursor.moveToPosition(position - 1)) {
                    Agent previousAgent = Agent.fromCursor(cursor);
                    // Example: office ids 5, 5, 7 give a header on rows 0 and 2 and none on row 1.
                    if (previousAgent.getIdOffice() == agent.getIdOffice()) {
                        // same office: hide the header
                        holder.headerView.setVisibility(View.GONE);

                    } else {
                        holder.headerView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        return convertView;
    }

    static class AgentRowHolder {
        TextView headerView = null;
        TextView nameView = null;
    }
}
