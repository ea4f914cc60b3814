/*
 * Holds scan-mode settings. SerializedName fixes the JSON keys, so renaming a property does not
 * change its stored key.
 */
package brivitia.common.preferences

import com.google.gson.annotations.SerializedName

data class CountComparePreferences(
    @SerializedName("ModeScan")
    var modeScan: ModeScan = ModeScan.Scanner,
    @SerializedName("UseSwitchModeScan")
    var useSwitchModeScan: Boolean = false,
    @SerializedName("CameraDelay")
    var cameraDelay: Long = 1500,
)
