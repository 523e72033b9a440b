/*
 * Holds an option type id with a changeable integer state and carries both through a Parcel,
 * writing the id as a long and then the state as an int.
 */
package com.jaltenix.mc.ed.features.inspection.option

import android.os.Parcel
import android.os.Parcelable

open class OptionState(
    val optionTypeId: Long,
    var state: Int
) : Parcelable {

    override fun toString(): String {
        return "optionTypeId: $optionTypeId, state: $state"
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(optionTypeId)
        dest.writeInt(state)
    }

    companion object CREATOR : Parcelable.Creator<OptionState> {
        override fun createFromParcel(parcel: Parcel): OptionState {
            // Reads must follow the order used in writeToParcel, long first and then int, or the
            // two values come back swapped or corrupted.
            return OptionState(parcel.readLong(), parcel.readInt())
        }

        override fun newArray(size: Int): Array<OptionState?> {
            return arrayOfNulls(size)
        }
    }
}
