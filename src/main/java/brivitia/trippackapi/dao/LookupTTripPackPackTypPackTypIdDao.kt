/*
 * Request and response shapes for the pack-type lookup: the request adds no fields to
 * BaseRequestFilter, and the response is one flat object rather than a list.
 */
package brivitia.trippackapi.dao

import com.google.gson.annotations.SerializedName
import brivitia.common.api.BaseRequestFilter

class LookupTTripPackPackTypPackTypIdDao {
    class Request : BaseRequestFilter()

    /**
     * A basket (pack type) found by its barcode.
     */
    data class Response(
        @SerializedName("Pack_Typ_Barcode") var packTypBarcode: String? = null,
        @SerializedName("Pack_Typ_Id") var packTypId: Int? = null,
        @SerializedName("Pack_Typ_Id_XShow") var packTypIdXShow: String? = null
    )
}
