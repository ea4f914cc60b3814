/*
 * Message text and a visibility flag for Gson; by default there is no message and the flag is
 * false.
 */
package brivitia.common.preferences

import com.google.gson.annotations.SerializedName

data class NotificationPreferences(
    @SerializedName("message")
    var message: String? = null,

    @SerializedName("isShow")
    var isShow: Boolean = false
)
