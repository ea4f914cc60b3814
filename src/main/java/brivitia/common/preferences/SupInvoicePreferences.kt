/*
 * Holds scan mode, a switch flag and a camera delay under capitalized Gson keys; every field has a
 * default, so a no-argument instance is valid.
 */
package brivitia.common.preferences

import com.google.gson.annotations.SerializedName

data class SupInvoicePreferences(
    @SerializedName("ModeScan")
    var modeScan: ModeScan = ModeScan.Scanner,
    @SerializedName("UseSwitchModeScan")
    var useSwitchModeScan: Boolean = false,
    @SerializedName("CameraDelay")
    var cameraDelay: Long = 1500L
)
