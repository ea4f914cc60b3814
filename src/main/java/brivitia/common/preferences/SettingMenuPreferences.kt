/*
 * Holds on/off flags for settings-menu entries, grouped into nested Additional, Company and
 * Profile objects and mapped by @SerializedName to capitalized JSON keys for Gson. Every flag
 * defaults to true, and each nested group defaults to a fresh instance of its class.
 */
package brivitia.common.preferences

import com.google.gson.annotations.SerializedName

/**
 * The nested groups are nullable, so JSON that gives an explicit null for a group key can leave
 * that property null instead of the default instance, and readers must allow for it.
 */
data class SettingMenuPreferences(
    @SerializedName("Additional")
    var additional: Additional? = Additional(),
    @SerializedName("ChangePassword")
    var changePassword: Boolean = true,
    @SerializedName("Company")
    var company: Company? = Company(),
    @SerializedName("PinLock")
    var pinLock: Boolean = true,
    @SerializedName("Profile")
    var profile: Profile? = Profile()
) {
    /**
     * Flags for the extra menu entries, all defaulting to true.
     */
    data class Additional(
        @SerializedName("DefaultMode")
        var defaultMode: Boolean = true,
        @SerializedName("MinimumPricePrint")
        var minimumPricePrint: Boolean = true,
        @SerializedName("Printer")
        var printer: Boolean = true,
        @SerializedName("QuickSell")
        var quickSell: Boolean = true,
        @SerializedName("SwitchMode")
        var switchMode: Boolean = true,
        @SerializedName("DelayCameraScan")
        var delayCameraScan: Boolean = true
    )

    data class Company(
        @SerializedName("Address")
        var address: Boolean = true,
        @SerializedName("BusinessType")
        var businessType: Boolean = true,
        @SerializedName("Name")
        var name: Boolean = true,
        @SerializedName("PresentVat")
        var presentVat: Boolean = true,
        @SerializedName("TaxNo")
        var taxNo: Boolean = true,
        @SerializedName("Tel")
        var tel: Boolean = true
    )

    data class Profile(
        @SerializedName("Uq")
        var uq: Boolean = true,
        @SerializedName("Edit")
        var edit: Boolean = true
    )
}
