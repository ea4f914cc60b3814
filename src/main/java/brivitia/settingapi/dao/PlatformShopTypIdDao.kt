package brivitia.settingapi.dao

import com.google.gson.annotations.SerializedName
import brivitia.common.api.BaseRequestFilter

/**
 * Lookup MShopPlatformShopTyp/Platform_Shop_Typ_Id: the platform shop types matching Filter.Search.
 * Data is an array of Response rows.
 */
class PlatformShopTypIdDao {

    class Request : BaseRequestFilter()

    data class Response(
        @SerializedName("Platform_Shop_Typ_Id")
        var platformShopTypId: Int? = null,
        @SerializedName("Platform_Shop_Typ_Id_XShow")
        var platformShopTypIdXShow: String? = null,
        @SerializedName("Platform_Shop_Typ_Name")
        var platformShopTypName: String? = null,
        @SerializedName("Platform_Shop_Typ_Grp_Pict")
        var platformShopTypGrpPict: Int? = null,
        /**
         * Set on the screen when the shop already has this type; not sent by the server.
         */
        var isSelected: Boolean? = null
    )
}
