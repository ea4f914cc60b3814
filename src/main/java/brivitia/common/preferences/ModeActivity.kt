/*
 * Scan or input activity mode, serialized by Gson as "0" or "1".
 */
package brivitia.common.preferences

import com.google.gson.annotations.SerializedName

enum class ModeActivity(val value: Int) {
    @SerializedName("0")
    Scan(0),

    @SerializedName("1")
    Input(1),

}
