/*
 * Request adds nothing to LookupTRcvBase.Request, and Response is a plain Gson holder with no
 * Parcel support.
 */
package brivitia.receiveapi.lookup

import com.google.gson.annotations.SerializedName

class LookupTRcvRcvOrdRefTypIdx {

    class Request : LookupTRcvBase.Request()
    class Response {
        @SerializedName("Rcv_Ord_Ref_Typ_Idx")
        var rcvOrdRefTypIdx: Int? = null
        @SerializedName("Rcv_Ord_Ref_Typ_Idx_XShow")
        var rcvOrdRefTypIdxXShow: String? = ""
    }
}
