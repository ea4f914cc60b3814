/*
 * Carries four optional text values, each null by default, mapped to lowercase JSON keys through
 * SerializedName annotations.
 */
package brivitia.common.preferences

import com.google.gson.annotations.SerializedName

data class FirebasePreferences(
    @SerializedName("action")
    var action: String? = null,
    @SerializedName("body")
    var body: String? = null,
    @SerializedName("enddate")
    var enddate: String? = null,
    @SerializedName("title")
    var title: String? = null
)
