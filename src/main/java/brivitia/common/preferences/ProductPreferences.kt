/*
 * Holds Gson-serialized product scan settings, defaulting to scanner mode, no mode switching and a
 * 1500 delay.
 */
package brivitia.common.preferences

import com.google.gson.annotations.SerializedName

data class ProductPreferences(
    @SerializedName("ModeScan")
    var modeScan: ModeScan = ModeScan.Scanner,

    @SerializedName("UseSwitchModeScan")
    var useSwitchModeScan: Boolean = false,

    @SerializedName("CameraDelay")
    var cameraDelay: Long = 1500,
)
