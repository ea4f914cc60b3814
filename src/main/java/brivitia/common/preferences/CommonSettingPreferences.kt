/*
 * Scan settings that AppPreferences.commonSetting stores. Gson reads and writes the nested
 * ModeReceive enum as the strings "0" and "1" given by SerializedName. Each constant also carries
 * the matching number in value.
 */
package brivitia.common.preferences

import com.google.gson.annotations.SerializedName

data class CommonSettingPreferences(
    @SerializedName("ModeScan")
    var modeScan: ModeScan = ModeScan.Scanner,
    @SerializedName("UseSwitchModeScan")
    var useSwitchModeScan: Boolean = false,
    @SerializedName("CameraDelay")
    var cameraDelay: Long = 1500,
) {
    enum class ModeReceive(val value: Int) {
        @SerializedName("0")
        Scan(0),

        @SerializedName("1")
        Pick(1)
    }

}
