/*
 * Holds Gson-serialized scan settings for receive comparison, defaulting to scanner mode, no
 * switching and a 1500 delay.
 */
package brivitia.common.preferences

import com.google.gson.annotations.SerializedName

data class PrepareReceiveComparePreferences(

    @SerializedName("ModeScan")
    var modeScan: ModeScan = ModeScan.Scanner,

    @SerializedName("UseSwitchModeScan")
    var useSwitchModeScan: Boolean = false,

    @SerializedName("CameraDelay")
    var cameraDelay: Long = 1500,
)
