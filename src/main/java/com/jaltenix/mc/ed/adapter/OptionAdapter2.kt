package com.jaltenix.mc.ed.adapter

import android.database.Cursor
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.jaltenix.mc.equipment.R
import com.jaltenix.mc.ed.features.inspection.option.OptionState

/**
 * Wraps the cursor-based OptionAdapter so RecyclerView reuses its getView; rows come from its
 * cursor.
 */
class OptionAdapter2(
    private val cursorAdapter: OptionAdapter,
    private val layoutResId: Int
) : RecyclerView.Adapter<OptionAdapter2.ItemViewHolder>() {

    override fun getItemCount(): Int = cursorAdapter.count

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val cursor = cursorAdapter.cursor
        // With no cursor or an unreachable position nothing is bound, so a recycled view keeps its
        // previous row.
        if (cursor != null && cursor.moveToPosition(position)) {
            // OptionAdapter fills its row in getView, reusing the holder's view
            cursorAdapter.getView(position, holder.view, null)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(layoutResId, parent, false)
        // getView reuses a view through the holder it tags it with
        view.tag = OptionAdapter.OptionViewHolder().apply {
            checkBox = view.findViewById(R.id.controlCheckBox)
            sectionHeader = view.findViewById(R.id.option_type_header)
        }
        return ItemViewHolder(view)
    }

    fun setStates(states: List<OptionState>) {
        cursorAdapter.setOptionStates(states)
        notifyDataSetChanged() // Actualizamos la vista
    }

    fun updateCursor(cursor: Cursor?) {
        // Llamamos a swapCursor en el adaptador original
        cursorAdapter.swapCursor(cursor)
        // A swapped cursor gives no per-row changes, so everything is redrawn.
        notifyDataSetChanged() // Notificamos a RecyclerView de los cambios
    }

    class ItemViewHolder(val view: View) : RecyclerView.ViewHolder(view)
}
