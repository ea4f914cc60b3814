/*
 * Grid or list layout choice, serialized by Gson as "0" or "1".
 */
package brivitia.common.preferences

import com.google.gson.annotations.SerializedName

enum class PickMode(val value: Int){
    @SerializedName("0")
    Grid(0),

    @SerializedName("1")
    List(1)
}
