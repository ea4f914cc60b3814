package brivitia.common.preferences

import com.google.gson.annotations.SerializedName

/**
 * Missing keys fall back to these defaults.
 */
data class TripPlanCheckerPreferences(
    @SerializedName("ModeScan")
    var modeScan: ModeScan = ModeScan.Scanner,
    @SerializedName("UseSwitchModeScan")
    var useSwitchModeScan: Boolean = false,
    @SerializedName("CameraDelay")
    var cameraDelay: Long = 1500L
)
