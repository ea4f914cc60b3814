/*
 * Gson-mapped data classes for one command's request body and its reply. A Request, built on
 * BaseCommand, carries a list of compare header records, each with nested barcode lines, plus a
 * separate list of barcode rows to delete, named only by Xsys_Id. Each JSON key comes from the
 * SerializedName annotations, not from the Kotlin property names. The Response reads back just the
 * id and number of each header.
 */
package brivitia.preparereceivecompareapi

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import brivitia.common.model.BaseCommand

class CommandModel {
    class Request : BaseCommand() {
        @SerializedName("TPrepareRcvCompare")
        var tPrepareRcvCompare: ArrayList<TPrepareRcvCompare?>? = null

        @SerializedName("TPrepareRcvCompareBarcode_Delete")
        var tPrepareRcvCompareBarcodeDelete: ArrayList<TPrepareRcvCompareBarcodeDelete>? = null

        /**
         * Each nested barcode line also carries Prepare_Rcv_Compare_Id, the same key as its
         * header, so a line can be matched to its header record.
         */
        data class TPrepareRcvCompare(
            @SerializedName("Prepare_Rcv_Compare_Id")
            var prepareRcvCompareId: Int? = null,
            @SerializedName("Prepare_Rcv_Compare_No")
            var prepareRcvCompareNo: String? = null,
            @SerializedName("Prepare_Rcv_Compare_Date")
            var prepareRcvCompareDate: String? = null,
            @SerializedName("Rcv_Dep_Id")
            var rcvDepId: Int? = null,
            @SerializedName("Prepare_Rcv_Id")
            var prepareRcvId: Int? = null,
            @SerializedName("Sup_Id")
            var supId: Int? = null,
            @SerializedName("Remark")
            var remark: String? = null,
            @SerializedName("Com_Id")
            var comId: Int? = null,
            @SerializedName("Dep_Id")
            var depId: Int? = null,
            @SerializedName("Cfm_Typ")
            var cfmTyp: String? = null,
            @SerializedName("C_Obj_Id")
            var cObjId: Int? = null,
            @SerializedName("TPrepareRcvCompareBarcode")
            var tPrepareRcvCompareBarcode: List<TPrepareRcvCompareBarcode>? = null
        ) {
            data class TPrepareRcvCompareBarcode(
                @SerializedName("Po_Barcode")
                var poBarcode: String? = null,
                @SerializedName("Prepare_Rcv_Compare_Id")
                var prepareRcvCompareId: Int? = null,
                @SerializedName("Xsys_Id")
                var xsysId: Int? = null,
                @SerializedName("Item_No")
                var itemNo: Double? = null,
                @SerializedName("Remark")
                var remark: String? = null
            )
        }

        /**
         * Holds only the Xsys_Id of a barcode row to remove, and is Parcelable so it can travel
         * inside a Bundle or Intent.
         */
        data class TPrepareRcvCompareBarcodeDelete(
            @SerializedName("Xsys_Id")
            var xsysId: Int? = null
        ) : Parcelable {
            /**
             * readValue pairs with writeValue below, which writes a type tag first, so a null id
             * reads back as null; the safe cast also gives null if the stored value is not an Int.
             */
            constructor(parcel: Parcel) : this(parcel.readValue(Int::class.java.classLoader) as? Int)

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeValue(xsysId)
            }

            override fun describeContents(): Int = 0

            /**
             * Android looks up a Parcelable's creator by the field name CREATOR, so the companion
             * must keep that name.
             */
            companion object CREATOR : Parcelable.Creator<TPrepareRcvCompareBarcodeDelete> {
                override fun createFromParcel(parcel: Parcel): TPrepareRcvCompareBarcodeDelete =
                    TPrepareRcvCompareBarcodeDelete(parcel)

                override fun newArray(size: Int): Array<TPrepareRcvCompareBarcodeDelete?> = arrayOfNulls(size)
            }
        }
    }

    /**
     * Gson skips JSON keys that have no matching field, so any other reply fields are dropped.
     */
    data class Response(
        @SerializedName("TPrepareRcvCompare")
        var tPrepareRcvCompare: List<TPrepareRcvCompare>? = null
    ) {
        data class TPrepareRcvCompare(
            @SerializedName("Prepare_Rcv_Compare_Id")
            var prepareRcvCompareId: Int? = null,
            @SerializedName("Prepare_Rcv_Compare_No")
            var prepareRcvCompareNo: String? = null
        )
    }
}
