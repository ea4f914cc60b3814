/*
 * Pairs a lookup request, which adds nothing to LookupTIsuBase.Request, with a Gson-mapped
 * response whose nullable fields take the capitalised JSON keys and which @Parcelize makes
 * parcelable between Android components.
 */
package brivitia.issueapi.lookup

import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

import brivitia.common.paging.BasePagingModel

/**
 * Acts only as a namespace; because every Response parameter has a default, the class gets a
 * no-arg constructor, so keys missing from the JSON stay null.
 */
class LookupTIsuWhIdModel {
    /* REQ */
    class Request : LookupTIsuBase.Request(){

    }

    /* RES */
    @Parcelize
    data class Response (
        @SerializedName("Wh_Barcode")
        var whBarcode: String? = null,

        @SerializedName("Wh_Code")
        var whCode: String? = null,

        @SerializedName("Wh_Id")
        var whId: Int? = null,

        @SerializedName("Wh_Name")
        var whName: String? = null,

        @SerializedName("Wh_Name_CN")
        var whNameCN: String? = null

        ) : BasePagingModel(), Parcelable { }
}
