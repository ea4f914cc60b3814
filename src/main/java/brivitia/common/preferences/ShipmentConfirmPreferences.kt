/*
 * Gson-mapped settings for scanning during shipment confirmation, with defaults of
 * ModeScan.Scanner, ModeType.Pick, mode switching off and a camera delay of 1500.
 */
package brivitia.common.preferences

import com.google.gson.annotations.SerializedName

data class ShipmentConfirmPreferences(
    @SerializedName("ModeScan")
    var modeScan: ModeScan = ModeScan.Scanner,
    @SerializedName("ModeType")
    var modeType: ModeType? = ModeType.Pick,
    @SerializedName("UseSwitchModeScan")
    var useSwitchModeScan: Boolean = false,
    @SerializedName("CameraDelay")
    var cameraDelay: Long = 1500
)
