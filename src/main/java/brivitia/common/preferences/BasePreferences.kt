/*
 * Base class for section settings: a switch flag, scan mode, activity mode and camera delay. Gson
 * stores them under the serialized names shown, and subclasses inherit the fields together with
 * their defaults.
 */
package brivitia.common.preferences

import com.google.gson.annotations.SerializedName

abstract class BasePreferences {
    @SerializedName("UseSwitchModeScan")
    var useSwitchModeScan: Boolean = false

    @SerializedName("ModeScan")
    var modeScan: ModeScan = ModeScan.Scanner

    @SerializedName("ModeActivity")
    var modeActivity: ModeActivity = ModeActivity.Input

    @SerializedName("CameraDelay")
    var cameraDelay: Long = 1500
}
