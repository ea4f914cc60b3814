/*
 * Point-of-sale selling settings that Gson maps to the capitalized JSON keys in the SerializedName
 * annotations.
 */
package brivitia.common.preferences

import com.google.gson.annotations.SerializedName

/**
 * Only skipPromotion defaults to true. The three mode fields are nullable, so a JSON null clears
 * them. Because every field has a default, keys missing from stored JSON keep these values.
 */
data class SellPosPreferences(
    @SerializedName("ModeScan")
    var modeScan: ModeScan = ModeScan.Scanner,

    @SerializedName("ModeSell")
    var modeSell: ModeSell? = ModeSell.Scan,

    @SerializedName("PickMode")
    var modePick: PickMode? = PickMode.Grid,

    @SerializedName("FirstSetting")
    var firstSetting: Boolean = false,

    @SerializedName("UseSwitchModeScan")
    var useSwitchModeScan: Boolean = false,

    @SerializedName("SkipPromotion")
    var skipPromotion: Boolean = true,

    @SerializedName("QuickSell")
    var quickSell: Boolean = false,

    @SerializedName("SettingShop")
    var settingShop: Boolean = false,

    @SerializedName("CameraDelay")
    var cameraDelay: Long = 1500L
)
