/*
 * Settings that AppPreferences.consign reads and writes as JSON. modeType is nullable and starts
 * as Pick. All parameters have defaults, so absent fields keep these values.
 */
package brivitia.common.preferences

import com.google.gson.annotations.SerializedName

data class ConsignPreferences(
    @SerializedName("ModeScan")
    var modeScan: ModeScan = ModeScan.Scanner,
    @SerializedName("ModeType")
    var modeType: ModeType? = ModeType.Pick,
    @SerializedName("UseSwitchModeScan")
    var useSwitchModeScan: Boolean = false,
    @SerializedName("CameraDelay")
    var cameraDelay: Long = 1500
)
