package brivitia.registerapi

import com.google.gson.annotations.SerializedName

/**
 * {module}/MShipPlaceTypOpenAddrCol: which address columns may be edited for a ship place type.
 * Data is an array of rows, one per open column.
 */
class MShipPlaceTypOpenAddrColModel {

    data class Request(
        @SerializedName("Ship_Place_Typ_Id")
        var shipPlaceTypId: Int? = null
    )

    data class Response(
        /** The column name, e.g. "Zip_Code" or "Province_Id". */
        @SerializedName("Source_Col")
        var sourceCol: String? = null
    )
}
