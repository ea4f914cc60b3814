/*
 * Defines the JSON and Parcel payloads for saving and deleting product check-stock type records.
 * Request carries two lists: full records to save under "MProdChkStkTyp" and bare ids to remove
 * under "MProdChkStkTyp_Delete". Gson maps each property to the key in its SerializedName.
 * Parceling writes the base command fields first, then the save list, then the delete list, and
 * reading must follow the same order. Response returns only a code and id for each record.
 */
package brivitia.masterapi.prodchkstktyp

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import brivitia.common.api.BaseResponseAlert
import brivitia.common.model.BaseCommand

class CommandModel {
    class Request : BaseCommand {

        data class MProdChkStkTyp(
            @SerializedName("Active_Typ")
            var activeTyp : String? = null,
            @SerializedName("Apv_Flag")
            var apvFlag : String? = null,
            @SerializedName("C_Obj_Id")
            var cObjId : Int? = null,
            @SerializedName("Com_Id")
            var comId : Int? = null,
            @SerializedName("Dep_Id")
            var depId : Int? = null,
            @SerializedName("Prod_Chk_Stk_Typ_Code")
            var prodChkStkTypCode : String? = null,
            @SerializedName("Prod_Chk_Stk_Typ_Id")
            var prodChkStkTypId : Int? = null,
            @SerializedName("Prod_Chk_Stk_Typ_Name")
            var prodChkStkTypName : String? = null,
            @SerializedName("Prod_Chk_Stk_Typ_Name_En")
            var prodChkStkTypNameEn : String? = null,
            @SerializedName("Remark")
            var remark : String? = null
        ) : Parcelable {
            /**
             * Reads values in exactly the order writeToParcel writes them. Int fields use
             * readValue, so a null written by writeValue comes back as null rather than 0.
             */
            constructor(parcel: Parcel) : this(
                parcel.readString(),
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            ) {
            }

            /**
             * Any new field must go in the same position here and in the parcel constructor, or
             * every later value is read into the wrong property.
             */
            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(activeTyp)
                parcel.writeString(apvFlag)
                parcel.writeValue(cObjId)
                parcel.writeValue(comId)
                parcel.writeValue(depId)
                parcel.writeString(prodChkStkTypCode)
                parcel.writeValue(prodChkStkTypId)
                parcel.writeString(prodChkStkTypName)
                parcel.writeString(prodChkStkTypNameEn)
                parcel.writeString(remark)
            }

            override fun describeContents(): Int {
                return 0
            }

            /**
             * Parcel.createTypedArrayList in Request's parcel constructor uses this creator to
             * rebuild each list element.
             */
            companion object CREATOR : Parcelable.Creator<MProdChkStkTyp> {
                override fun createFromParcel(parcel: Parcel): MProdChkStkTyp {
                    return MProdChkStkTyp(parcel)
                }

                override fun newArray(size: Int): Array<MProdChkStkTyp?> {
                    return arrayOfNulls(size)
                }
            }
        }

        /**
         * A null list stays null across parceling: writeTypedList writes a -1 length, and
         * createTypedArrayList turns it back into null.
         */
        @SerializedName("MProdChkStkTyp")
        var mProdChkStkTyp : ArrayList<MProdChkStkTyp>? = null
        /**
         * Holds only the id of a record to remove, so a delete sends none of the other record
         * fields.
         */
        data class MProdChkStkTypDelete(
            @SerializedName("Prod_Chk_Stk_Typ_Id")
            var prodChkStkTypId : Int? = null
        ) :Parcelable{
            constructor(parcel: Parcel) : this(
                parcel.readValue(Int::class.java.classLoader) as? Int
            ) {
            }

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeValue(prodChkStkTypId)
            }

            override fun describeContents(): Int {
                return 0
            }

            companion object CREATOR : Parcelable.Creator<MProdChkStkTypDelete> {
                override fun createFromParcel(parcel: Parcel): MProdChkStkTypDelete {
                    return MProdChkStkTypDelete(parcel)
                }

                override fun newArray(size: Int): Array<MProdChkStkTypDelete?> {
                    return arrayOfNulls(size)
                }
            }
        }

        /**
         * The JSON key differs from the save list's key, so saves and deletes travel as separate
         * arrays in one request.
         */
        @SerializedName("MProdChkStkTyp_Delete")
        var mProdChkStkTypDelete : ArrayList<MProdChkStkTypDelete>? = null

        constructor() : super()

        /**
         * super(parcel) must consume the base command fields before the two lists are read,
         * matching the write order in writeToParcel.
         */
        constructor(parcel: Parcel) : super(parcel) {
            mProdChkStkTyp = parcel.createTypedArrayList(MProdChkStkTyp)
            mProdChkStkTypDelete = parcel.createTypedArrayList(MProdChkStkTypDelete)
        }

        /**
         * The base fields go first, then the save list, then the delete list; the parcel
         * constructor reads them in this same sequence.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            super.writeToParcel(parcel, flags)
            parcel.writeTypedList(mProdChkStkTyp)
            parcel.writeTypedList(mProdChkStkTypDelete)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<Request> {
            override fun createFromParcel(parcel: Parcel): Request {
                return Request(parcel)
            }

            override fun newArray(size: Int): Array<Request?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Only Gson fills this class when a reply is decoded. It is not Parcelable, unlike Request.
     */
    data class Response(
        @SerializedName("MProdChkStkTyp")
        var mProdChkStkTyp: ArrayList<MProdChkStkTyp>? = null
    ) : BaseResponseAlert() {
        /**
         * This class is separate from Request.MProdChkStkTyp even though the two share a name, and
         * inside Response the list type refers to this one. It holds only the code and id fields.
         */
        data class MProdChkStkTyp(
            @SerializedName("Prod_Chk_Stk_Typ_Code")
            var prodChkStkTypCode: String? = null,
            @SerializedName("Prod_Chk_Stk_Typ_Id")
            var prodChkStkTypId: Int? = null
        )
    }
}
