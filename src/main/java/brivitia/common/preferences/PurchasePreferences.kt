/*
 * Purchase settings that Gson reads and writes under the JSON keys named in each SerializedName
 * annotation.
 */
package brivitia.common.preferences

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also emits a no-arg constructor and JSON keys that are
 * missing keep these values.
 */
data class PurchasePreferences(
    @SerializedName("ModeScan")
    var modeScan: ModeScan = ModeScan.Scanner,

    @SerializedName("ModeType")
    var modeType: ModeType? = ModeType.Pick,


    @SerializedName("UseSwitchModeScan")
    var useSwitchModeScan: Boolean = false,

    @SerializedName("CameraDelay")
    var cameraDelay: Long = 1500L
)
