/*
 * Maps an issue-order reference type index and its display text from JSON via Gson; unlike the
 * other lookup responses here, Response neither extends BasePagingModel nor writes itself to a
 * Parcel.
 */
package brivitia.issueapi.lookup

import com.google.gson.annotations.SerializedName

// region LookupTIsuIsuOrdRefTypIdx

//#region LookupTIsuIsuOrdRefTypIdx

class LookupTIsuIsuOrdRefTypIdx {

    class Request : LookupTIsuBase.Request() {


    }

    class Response {

        @SerializedName(value = "Isu_Ord_Ref_Typ_Idx")
        var isuOrdRefTypIdx: Int? = null

        @SerializedName(value = "Isu_Ord_Ref_Typ_Idx_XShow")
        var isuOrdRefTypIdxXShow: String? = null


    }

}

//#endregion

// endregion LookupTIsuIsuOrdRefTypIdx
