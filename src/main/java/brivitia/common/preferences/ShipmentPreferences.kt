/*
 * Gson-mapped settings for shipment scanning, with defaults of ModeScan.Scanner, mode switching
 * off and a camera delay of 1500.
 */
package brivitia.common.preferences

import com.google.gson.annotations.SerializedName

data class ShipmentPreferences(
    @SerializedName("ModeScan")
    var modeScan: ModeScan = ModeScan.Scanner,
    @SerializedName("UseSwitchModeScan")
    var useSwitchModeScan: Boolean = false,
    @SerializedName("CameraDelay")
    var cameraDelay: Long = 1500
)
