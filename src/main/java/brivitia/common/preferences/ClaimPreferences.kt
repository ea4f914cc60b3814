/*
 * Settings that AppPreferences.claim stores as JSON. Every parameter has a default, so fields
 * missing from the stored JSON keep these values.
 */
package brivitia.common.preferences

import com.google.gson.annotations.SerializedName

data class ClaimPreferences(
    @SerializedName("ModeScan")
    var modeScan: ModeScan = ModeScan.Scanner,
    @SerializedName("ModeType")
    var modeType: ModeType? = ModeType.Pick,
    @SerializedName("UseSwitchModeScan")
    var useSwitchModeScan: Boolean = false,
    @SerializedName("CameraDelay")
    var cameraDelay: Long = 1500,
)
