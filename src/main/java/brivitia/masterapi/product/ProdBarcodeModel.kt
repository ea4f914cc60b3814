/*
 * Holds the request and response for a product barcode call. Response reuses the barcode, lot,
 * pack and product row types of CmdGrp3Model and adds a sequence number. It travels as a
 * Parcelable, so writeToParcel and the Parcel constructor must stay in step, and CREATOR is the
 * entry Android uses to rebuild it. Equality and hashing consider only this class's five fields.
 */
package brivitia.masterapi.product

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import brivitia.common.api.BaseResponseAlert

class ProdBarcodeModel{
    class Response : BaseResponseAlert {

        @SerializedName("Seq")
        var seq:Int? = null

        @SerializedName("MProdBarcode")
        var mProdBarcode: ArrayList<CmdGrp3Model.Response.MProdBarcode> = arrayListOf()

        @SerializedName("MProdLot")
        var mProdLot: ArrayList<CmdGrp3Model.Response.MProdLot> = arrayListOf()

        @SerializedName("MProdPack")
        var mProdPack: ArrayList<CmdGrp3Model.Response.MProdPack> = arrayListOf()

        @SerializedName("MProduct")
        var mProduct: ArrayList<CmdGrp3Model.Response.MProduct> = arrayListOf()

        /**
         * Starts with a null seq and four empty lists, so callers can add rows without null
         * checks.
         */
        constructor() : super()

        /**
         * Reads the base fields first, then seq and the four lists, the same order writeToParcel
         * uses. Changing one order without the other misaligns every later value.
         */
        constructor(parcel: Parcel) : super(parcel) {
            seq = parcel.readValue(Int::class.java.classLoader) as? Int
            // The elvis fallback keeps each list non-null even if the parcel holds a null list at
            // this position.
            mProdBarcode = parcel.createTypedArrayList(CmdGrp3Model.Response.MProdBarcode) ?: arrayListOf()
            mProdLot = parcel.createTypedArrayList(CmdGrp3Model.Response.MProdLot) ?: arrayListOf()
            mProdPack = parcel.createTypedArrayList(CmdGrp3Model.Response.MProdPack) ?: arrayListOf()
            mProduct = parcel.createTypedArrayList(CmdGrp3Model.Response.MProduct) ?: arrayListOf()
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Lists compare element by element, and the exact-class check means an instance of a
         * subclass is never equal to this one; fields inherited from BaseResponseAlert are not
         * compared.
         */
        fun equal(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as Response

            if (mProdBarcode != other.mProdBarcode) return false
            if (mProdLot != other.mProdLot) return false
            if (mProdPack != other.mProdPack) return false
            if (mProduct != other.mProduct) return false
            if (seq != other.seq) return false

            return true
        }

        override fun equals(other: Any?): Boolean = equal(other)

        /**
         * Hashes the same fields that equals compares, so equal responses hash alike. With seq 2
         * and four empty lists, each list contributing 1, the running value goes 2, 63, 1954,
         * 60575, 1877826.
         */
        override fun hashCode(): Int {
            var result = seq ?: 0
            result = 31 * result + mProdBarcode.hashCode()
            result = 31 * result + mProdLot.hashCode()
            result = 31 * result + mProdPack.hashCode()
            result = 31 * result + mProduct.hashCode()
            return result
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            super.writeToParcel(parcel, flags)
            parcel.writeValue(seq)
            parcel.writeTypedList(mProdBarcode)
            parcel.writeTypedList(mProdLot)
            parcel.writeTypedList(mProdPack)
            parcel.writeTypedList(mProduct)
        }

        companion object CREATOR : Parcelable.Creator<Response> {
            override fun createFromParcel(parcel: Parcel): Response {
                return Response(parcel)
            }

            override fun newArray(size: Int): Array<Response?> {
                return arrayOfNulls(size)
            }
        }
    }
    /**
     * Lookup keys for the call; every field is optional and defaults to null.
     */
    data class Request(
        @SerializedName("Com_Id"            ) var comId           : Int?     = null,
        @SerializedName("Prod_Barcode"      ) var prodBarcode     : String?  = null,
        @SerializedName("Prod_Barcode_Id"   ) var prodBarcodeId   : Int?     = null,
        @SerializedName("Shop_Id"           ) var shopId          : Int?     = null
    )
}
