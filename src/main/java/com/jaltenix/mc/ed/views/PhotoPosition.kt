package com.jaltenix.mc.ed.views

/**
 * The eight general photos taken around a vehicle, in order around it. The key is the name of the
 * matching damage position (DamagePosition.name).
 */
enum class PhotoPosition(val key: String) {
    FRONT("front"),
    FRONT_PASSENGER("front_passenger"),
    PASSENGER("passenger"),
    REAR_PASSENGER("rear_passenger"),
    REAR("rear"),
    REAR_DRIVER("rear_driver"),
    DRIVER("driver"),
    FRONT_DRIVER("front_driver");

    /** The damage position name of this photo, as Java callers compare it. */
    fun getName(): String = key

    companion object {
        val keys: List<String>
            get() = entries.map { it.key }

        @JvmStatic
        fun getByName(name: String?): PhotoPosition? = entries.find { it.key == name }
    }
}
