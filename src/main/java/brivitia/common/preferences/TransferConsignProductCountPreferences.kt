/*
 * Scan mode, mode type, switch flag and camera delay, each with a default value and a capitalized
 * Gson key.
 */
package brivitia.common.preferences

import com.google.gson.annotations.SerializedName

/**
 * Only modeType is nullable, so readers must handle null despite its Pick default.
 */
data class TransferConsignProductCountPreferences(
    @SerializedName("ModeScan")
    var modeScan: ModeScan = ModeScan.Scanner,
    @SerializedName("ModeType")
    var modeType: ModeType? = ModeType.Pick,
    @SerializedName("UseSwitchModeScan")
    var useSwitchModeScan: Boolean = false,
    @SerializedName("CameraDelay")
    var cameraDelay: Long = 1500L
)
