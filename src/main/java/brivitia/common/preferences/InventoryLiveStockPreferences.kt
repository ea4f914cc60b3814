/*
 * Holds Gson-serialized scan settings for live stock inventory, defaulting to scanner mode, no
 * mode switching and a 1500 delay.
 */
package brivitia.common.preferences

import com.google.gson.annotations.SerializedName

data class InventoryLiveStockPreferences(
    @SerializedName("UseSwitchModeScan")
    var useSwitchModeScan: Boolean = false,

    @SerializedName("ModeScan")
    var modeScan: ModeScan = ModeScan.Scanner,

    @SerializedName("CameraDelay")
    var cameraDelay: Long = 1500,
)
