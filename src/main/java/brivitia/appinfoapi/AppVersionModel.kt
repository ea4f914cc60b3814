/*
 * Gson target for the version endpoint's Data object. Every field is nullable, so absent keys stay
 * null instead of failing the parse.
 */
package brivitia.appinfoapi

import com.google.gson.annotations.SerializedName

class AppVersionModel {
    data class Response(
        @SerializedName("Current_Version")
        var currentVersion: Int? = null,

        @SerializedName("Minimum_Version")
        var minimumVersion: Int? = null,

        @SerializedName("ReadyToUse")
        var readyToUse: Boolean? = null,
    )
}
