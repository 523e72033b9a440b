/*
 * Shows release notes as disabled list rows, each with a version, title, date and a generated list
 * of new and modified feature lines. getView inflates the row layout once per new view and
 * attaches a vertical LinearLayout below the date label. On every bind that layout is emptied and
 * refilled from the note's two feature lists. The holder keeps the dynamic layout so that recycled
 * rows refill the same container.
 */
package com.jaltenix.mc.ed.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.jaltenix.mc.equipment.R;
import com.jaltenix.mc.ed.data.ReleaseNote;

import java.util.List;

/**
 * Detail list adapter
 */
public class DetailListAdapter extends BaseAdapter {

    /**
     * Margins in dp around the dynamic feature list, converted to pixels by dpToPx when the list
     * is attached.
     */
    private static final int MARGIN_LEFT_DP = 15;
    private static final int MARGIN_RIGHT_DP = 15;
    private static final int MARGIN_TOP_DP = 5;
    private static final int MARGIN_BOTTOM_DP = 5;

    private LayoutInflater inflater;
    private Context context;
    /**
     * May be null; getCount and getItem then report an empty list.
     */
    private List<ReleaseNote> items;

    public DetailListAdapter(Context context, List<ReleaseNote> items) {
        this.context = context;
        this.items = items;
    }

    static class DetailViewHolder {
        TextView nameText;
        TextView detailText;
        TextView lineText;
        TextView labelText;
        LinearLayout detailList;
    }

    /**
     * Converts using the display density and truncates: 15 dp at density 2.0 gives 30 px, and at
     * 1.5 gives 22 px.
     */
    private int dpToPx(int dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
        return px;
    }

    /**
     * Places the feature layout below the date label inside the row's RelativeLayout. It runs only
     * when a view is first inflated, so each row holds exactly one container.
     */
    private void attachLayout(View convertView, LinearLayout detailed) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.BELOW, R.id.inflated_update_label);
        params.setMargins(dpToPx(MARGIN_LEFT_DP), dpToPx(MARGIN_TOP_DP), dpToPx(MARGIN_RIGHT_DP), dpToPx(MARGIN_BOTTOM_DP));

        detailed.setOrientation(LinearLayout.VERTICAL);
        detailed.setLayoutParams(params);

        // Add detailed version to layout
        RelativeLayout main = convertView.findViewById(R.id.relativeLayout);
        main.addView(detailed);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes when the list order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        DetailViewHolder holder;
        if (convertView == null) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_item_detail, parent, false);

            // Created here and kept in the holder, because it has no id to look up later.
            LinearLayout detailList = new LinearLayout(context);

            attachLayout(convertView, detailList);

            holder = new DetailViewHolder();
            // Version
            holder.nameText = convertView.findViewById(R.id.update_name);
            // Title
            holder.detailText = convertView.findViewById(R.id.updateDetailLabel);
            // Label
            holder.labelText = convertView.findViewById(R.id.inflated_update_label);
            holder.detailList = detailList;

            convertView.setTag(holder);
        } else {
            holder = (DetailViewHolder) convertView.getTag();
        }

        // Add list of new and modified features from update
        LinearLayout detailList = holder.detailList;
        // Cleared first because a recycled row still holds the lines of the note it showed before.
        detailList.removeAllViews();
        // getItems must return at least two lists, with new features at index 0 and modified ones
        // at index 1; with fewer, List.get throws IndexOutOfBoundsException.
        List<List<String>> features = items.get(position).getItems();
            List<String> newFeatures = features.get(0);
            List<String> modifiedFeatures = features.get(1);
            final int upgrades = modifiedFeatures.size();
            final int innovations = newFeatures.size();
            // lineText is only a pointer to the last TextView added; each line gets a new view.
            // With 2 new and 1 modified feature, the layout gets the plural new heading, 2 feature
            // lines, a blank spacer, the singular modified heading and 1 line, six views in all.
            holder.lineText = new TextView(context);
            detailList.addView(holder.lineText);
            holder.lineText.setTextColor(ContextCompat.getColor(context, R.color.colorText));
            // New features
            if(innovations > 1) {
                holder.lineText.setText(context.getString(R.string.text_new_feature));
            } else if(innovations == 1) {
                holder.lineText.setText(context.getString(R.string.text_new_feature_));
            }
            for(int i = 0; i < innovations; i++) {
                holder.lineText = new TextView(context);
                detailList.addView(holder.lineText);
                holder.lineText.setText(newFeatures.get(i));
                holder.lineText.setTextColor(ContextCompat.getColor(context, R.color.colorText));
            }
            // Modified features
            holder.lineText = new TextView(context);
            detailList.addView(holder.lineText);
            holder.lineText.setText("");
            holder.lineText.setTextColor(ContextCompat.getColor(context, R.color.colorText));
            holder.lineText = new TextView(context);
            detailList.addView(holder.lineText);
            holder.lineText.setTextColor(ContextCompat.getColor(context, R.color.colorText));
            if(upgrades > 1) {
                holder.lineText.setText(context.getString(R.string.text_modified_feature));
            } else if(upgrades == 1) {
                holder.lineText.setText(context.getString(R.string.text_modified_feature_));
            }
            for(int i = 0; i < upgrades; i++) {
                holder.lineText = new TextView(context);
                detailList.addView(holder.lineText);
                holder.lineText.setText(modifiedFeatures.get(i));
                holder.lineText.setTextColor(ContextCompat.getColor(context, R.color.colorText));
            }

        // Bind data
        holder.nameText.setText(items.get(position).getVersion());
        holder.detailText.setText(items.get(position).getTitle());
        holder.labelText.setText(items.get(position).getDate());

        // Disable item
        convertView.setEnabled(false);
        convertView.setOnClickListener(null);

        return convertView;
    }
}
