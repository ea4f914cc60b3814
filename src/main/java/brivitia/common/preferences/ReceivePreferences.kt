/*
 * Receive settings that Gson stores as JSON, with a default for every field.
 */
package brivitia.common.preferences

import com.google.gson.annotations.SerializedName

/**
 * modeReceive is read and written under the JSON key ModeSell, so saved data names it that way.
 */
data class ReceivePreferences(
    @SerializedName("ModeScan")
    var modeScan: ModeScan = ModeScan.Scanner,

    @SerializedName("ModeSell")
    var modeReceive: ModeReceive? = ModeReceive.Scan,

    @SerializedName("UseSwitchModeScan")
    var useSwitchModeScan: Boolean = false,

    @SerializedName("CameraDelay")
    var cameraDelay: Long = 1500L
)
