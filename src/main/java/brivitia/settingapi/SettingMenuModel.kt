/*
 * Gson model of one menu entry, mapping the MenuName and ObjId JSON keys, with an empty name and 0
 * id as defaults.
 */
package brivitia.settingapi

import com.google.gson.annotations.SerializedName

class SettingMenuModel {
    data class Response(
        @SerializedName("MenuName")
        var menuName: String? = "",

        @SerializedName("ObjId")
        var objId: Int? = 0
    )
}
