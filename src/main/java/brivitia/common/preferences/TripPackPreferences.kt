/*
 * Mirrors the two transfer-count classes field for field, including Gson keys and defaults.
 */
package brivitia.common.preferences

import com.google.gson.annotations.SerializedName

/**
 * As a data class, equals and copy cover all four constructor fields.
 */
data class TripPackPreferences(
    @SerializedName("ModeScan")
    var modeScan: ModeScan = ModeScan.Scanner,
    @SerializedName("ModeType")
    var modeType: ModeType? = ModeType.Pick,
    @SerializedName("UseSwitchModeScan")
    var useSwitchModeScan: Boolean = false,
    @SerializedName("CameraDelay")
    var cameraDelay: Long = 1500L
)
