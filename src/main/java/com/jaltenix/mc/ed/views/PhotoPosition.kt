package com.jaltenix.mc.ed.views

/**
 * The eight general photos taken around a vehicle, in order around it. The key is the name of the
 * matching damage position (DamagePosition.name).
 */
enum class PhotoPosition(val key: String) {
    FRONT("FRONT"),
    FRONT_PASSENGER("FRONT_PASSENGER"),
    PASSENGER("PASSENGER"),
    REAR_PASSENGER("REAR_PASSENGER"),
    REAR("REAR"),
    REAR_DRIVER("REAR_DRIVER"),
    DRIVER("DRIVER"),
    FRONT_DRIVER("FRONT_DRIVER");

    /** The damage position name of this photo, as Java callers compare it. */
    fun getName(): String = key

    companion object {
        val keys: List<String>
            get() = entries.map { it.key }

        @JvmStatic
        fun getByName(name: String?): PhotoPosition? = entries.find { it.key == name }
    }
}
