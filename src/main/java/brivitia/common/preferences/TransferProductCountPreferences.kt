/*
 * Same fields, defaults and Gson keys as TransferConsignProductCountPreferences.
 */
package brivitia.common.preferences

import com.google.gson.annotations.SerializedName

/**
 * Only modeType is nullable; its Pick default does not stop a null from being set.
 */
data class TransferProductCountPreferences(
    @SerializedName("ModeScan")
    var modeScan: ModeScan = ModeScan.Scanner,
    @SerializedName("ModeType")
    var modeType: ModeType? = ModeType.Pick,
    @SerializedName("UseSwitchModeScan")
    var useSwitchModeScan: Boolean = false,
    @SerializedName("CameraDelay")
    var cameraDelay: Long = 1500L
)
