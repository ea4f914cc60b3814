/*
 * Picks scanner or camera input, serialized by Gson as "0" or "1".
 */
package brivitia.common.preferences

import com.google.gson.annotations.SerializedName

enum class ModeScan(val value: Int) {
    @SerializedName("0")
    Scanner(0),

    @SerializedName("1")
    Camera(1)
}
