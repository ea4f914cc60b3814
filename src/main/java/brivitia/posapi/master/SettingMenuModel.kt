/*
 * Holds a menu name and object id that Gson fills from the MenuName and ObjId JSON keys.
 */
package brivitia.posapi.master

import com.google.gson.annotations.SerializedName

class SettingMenuModel {

    data class Response(
        //MenuName
        @SerializedName("MenuName")
        var menuName: String? = "",
        //ObjId
        @SerializedName("ObjId")
        var objId: Int? = 0
    )
}
