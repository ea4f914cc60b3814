/*
 * Holds Gson-serialized issue settings, defaulting to scanner input and Scan issue mode.
 */
package brivitia.common.preferences

import com.google.gson.annotations.SerializedName

/**
 * The issue mode is stored under the key ModeSell and may be null.
 */
data class IssuePreferences(
    @SerializedName("ModeScan")
    var modeScan: ModeScan = ModeScan.Scanner,

    @SerializedName("ModeSell")
    var modeIssue: ModeIssue? = ModeIssue.Scan,

    @SerializedName("UseSwitchModeScan")
    var useSwitchModeScan: Boolean =false,

    @SerializedName("CameraDelay")
    var cameraDelay: Long =1500,
)
