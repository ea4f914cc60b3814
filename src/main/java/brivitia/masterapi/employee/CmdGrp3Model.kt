/*
 * Holds the request and response models for one command group, which Gson fills from JSON and
 * which Android passes between components as Parcelable. Response adds two nullable lists to the
 * fields of BaseCmdGrp3, and each list element is a data class that flattens itself into a Parcel
 * field by field. Every parcel constructor must read values in the same order and with the same
 * types that the matching writeToParcel writes them. For Response the order is the base-class
 * fields, then the MDepPerson list, then the MPerson list.
 */
package brivitia.masterapi.employee

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import brivitia.common.model.BaseCmdGrp3

/**
 * Acts only as a namespace for Request and Response and holds no state of its own.
 */
class CmdGrp3Model {

    /**
     * Declares no fields, so everything a Request carries comes from BaseCmdGrp3.
     */
    class Request() : BaseCmdGrp3()

    /**
     * Gson fills both lists by their JSON keys. A key that is missing from the JSON leaves its
     * list null rather than empty, so callers must handle null.
     */
    class Response : BaseCmdGrp3 {
        @SerializedName("MPerson")
        var mPerson: ArrayList<MPerson>? = null

        @SerializedName("MDepPerson")
        var mDepPerson: ArrayList<MDepPerson>? = null

        constructor() : super()

        /**
         * super(parcel) runs first and consumes the base-class fields before the lists are read.
         * The lists are then read in the order writeToParcel writes them, which is mDepPerson
         * before mPerson. If that order were swapped, the bytes of one list would be decoded with
         * the other list's CREATOR. createTypedArrayList gives back null when writeTypedList was
         * given a null list, so a null list survives the round trip.
         */
        constructor(parcel: Parcel) : super(parcel) {
            mDepPerson = parcel.createTypedArrayList(MDepPerson)
            mPerson = parcel.createTypedArrayList(MPerson)
        }

        /**
         * Each property is nullable and defaults to null, so any key absent from the JSON stays
         * null. The parcel layout follows the declaration order of the properties exactly.
         */
        data class MPerson(
            @SerializedName("Active_Typ") var activeTyp: String? = null,

            @SerializedName("Active_Typ_XShow") var activeTypXShow: String? = null,

            @SerializedName("Apv_Flag") var apvFlag: String? = null,

            @SerializedName("Apv_Person_Flag") var apvPersonFlag: String? = null,

            @SerializedName("C_Date") var cDate: String? = null,

            @SerializedName("C_Dep_Id") var cDepId: Int? = null,

            @SerializedName("C_Usr_Id") var cUsrId: Int? = null,

            @SerializedName("Com_Id") var comId: Int? = null,

            @SerializedName("Cons_Flag") var consFlag: String? = null,

            @SerializedName("Cus_Person_Flag") var cusPersonFlag: String? = null,

            @SerializedName("Dep_Id") var depId: Int? = null,

            @SerializedName("Dep_Id_XShow") var depIdXShow: String? = null,

            @SerializedName("Dep_Name") var depName: String? = null,

            @SerializedName("Email") var email: String? = null,

            @SerializedName("Fin_Flag") var finFlag: String? = null,

            @SerializedName("Invt_Flag") var invtFlag: String? = null,

            @SerializedName("L_Date") var lDate: String? = null,

            @SerializedName("L_Usr_Id") var lUsrId: Int? = null,

            @SerializedName("Leas_Flag") var leasFlag: String? = null,

            @SerializedName("Line_Lang_Flag") var lineLangFlag: String? = null,

            @SerializedName("Line_Lang_Flag_XShow") var lineLangFlagXShow: String? = null,

            @SerializedName("MPerson") var mPerson: String? = null,

            @SerializedName("Mobile") var mobile: String? = null,

            @SerializedName("Person_Code") var personCode: String? = null,

            @SerializedName("Person_Firstname") var personFirstname: String? = null,

            @SerializedName("Person_Grp_Pict") var personGrpPict: Int? = null,

            @SerializedName("Person_Id") var personId: Int? = null,

            @SerializedName("Prod_Mgr_Flag") var prodMgrFlag: String? = null,

            @SerializedName("Prodtn_Flag") var prodtnFlag: String? = null,

            @SerializedName("Pur_Flag") var purFlag: String? = null,

            @SerializedName("Sale_Flag") var saleFlag: String? = null,

            @SerializedName("Sale_Mgr_Flag") var saleMgrFlag: String? = null,

            @SerializedName("Sale_Person_Flag") var salePersonFlag: String? = null,

            @SerializedName("Shop_Flag") var shopFlag: String? = null

        ) : Parcelable {
            // Reads values in declaration order. Int fields go through readValue and as? Int, so a
            // null comes back as null instead of 0. For example, cDepId = null is written by
            // writeValue(null) and read back as null. Adding or moving a property needs the same
            // change here and in writeToParcel, at the same position, or every later field shifts.
            constructor(parcel: Parcel) : this(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString(),
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )

            // Uses writeString for String fields and writeValue for Int? fields, because
            // writeValue also records null. The sequence here must stay identical to the parcel
            // constructor above.
            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(activeTyp)
                parcel.writeString(activeTypXShow)
                parcel.writeString(apvFlag)
                parcel.writeString(apvPersonFlag)
                parcel.writeString(cDate)
                parcel.writeValue(cDepId)
                parcel.writeValue(cUsrId)
                parcel.writeValue(comId)
                parcel.writeString(consFlag)
                parcel.writeString(cusPersonFlag)
                parcel.writeValue(depId)
                parcel.writeString(depIdXShow)
                parcel.writeString(depName)
                parcel.writeString(email)
                parcel.writeString(finFlag)
                parcel.writeString(invtFlag)
                parcel.writeString(lDate)
                parcel.writeValue(lUsrId)
                parcel.writeString(leasFlag)
                parcel.writeString(lineLangFlag)
                parcel.writeString(lineLangFlagXShow)
                parcel.writeString(mPerson)
                parcel.writeString(mobile)
                parcel.writeString(personCode)
                parcel.writeString(personFirstname)
                parcel.writeValue(personGrpPict)
                parcel.writeValue(personId)
                parcel.writeString(prodMgrFlag)
                parcel.writeString(prodtnFlag)
                parcel.writeString(purFlag)
                parcel.writeString(saleFlag)
                parcel.writeString(saleMgrFlag)
                parcel.writeString(salePersonFlag)
                parcel.writeString(shopFlag)
            }

            // Returns 0 because no field holds a file descriptor or any other special object.
            override fun describeContents(): Int {
                return 0
            }

            // Android looks up this companion by the name CREATOR, and
            // createTypedArrayList(MPerson) in the Response parcel constructor uses it to build
            // each element.
            companion object CREATOR : Parcelable.Creator<MPerson> {
                override fun createFromParcel(parcel: Parcel): MPerson {
                    return MPerson(parcel)
                }

                /**
                 * Only allocates an array of nulls of the requested size, and the caller fills it.
                 */
                override fun newArray(size: Int): Array<MPerson?> {
                    return arrayOfNulls(size)
                }
            }
        }

        /**
         * Element type of the MDepPerson list. It follows the same nullable-default and
         * parcel-order scheme as MPerson, and itemNo is its only Double field.
         */
        data class MDepPerson(

            @SerializedName("C_Date") var cDate: String? = null,

            @SerializedName("C_Dep_Id") var cDepId: Int? = null,

            @SerializedName("C_Usr_Id") var cUsrId: Int? = null,

            @SerializedName("Com_Id") var comId: Int? = null,

            @SerializedName("Dep_Id") var depId: Int? = null,

            @SerializedName("Dep_Id_XShow") var depIdXShow: String? = null,

            @SerializedName("Dep_Name") var depName: String? = null,

            @SerializedName("Item_No") var itemNo: Double? = null,

            @SerializedName("L_Date") var lDate: String? = null,

            @SerializedName("L_Usr_Id") var lUsrId: Int? = null,

            @SerializedName("MDepPerson") var mDepPerson: String? = null,

            @SerializedName("Person_Id") var personId: Int? = null,

            @SerializedName("Xsys_Id") var xsysId: Int? = null

        ) : Parcelable {
            /**
             * Mirrors writeToParcel below field for field. itemNo is read with readValue and as?
             * Double, so a stored null stays null and a value such as 3.0 comes back as 3.0.
             */
            constructor(parcel: Parcel) : this(
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString(),
                parcel.readString(),
                parcel.readValue(Double::class.java.classLoader) as? Double,
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readValue(Int::class.java.classLoader) as? Int
            )

            /**
             * Uses writeValue for the Int? fields and the Double? field so that null is preserved,
             * and writeString for the String fields. The order must match the parcel constructor
             * above.
             */
            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(cDate)
                parcel.writeValue(cDepId)
                parcel.writeValue(cUsrId)
                parcel.writeValue(comId)
                parcel.writeValue(depId)
                parcel.writeString(depIdXShow)
                parcel.writeString(depName)
                parcel.writeValue(itemNo)
                parcel.writeString(lDate)
                parcel.writeValue(lUsrId)
                parcel.writeString(mDepPerson)
                parcel.writeValue(personId)
                parcel.writeValue(xsysId)
            }

            /**
             * Returns 0 because no field holds a file descriptor or any other special object.
             */
            override fun describeContents(): Int {
                return 0
            }

            /**
             * Used by createTypedArrayList(MDepPerson) in the Response parcel constructor to
             * rebuild each element.
             */
            companion object CREATOR : Parcelable.Creator<MDepPerson> {
                override fun createFromParcel(parcel: Parcel): MDepPerson {
                    return MDepPerson(parcel)
                }

                override fun newArray(size: Int): Array<MDepPerson?> {
                    return arrayOfNulls(size)
                }
            }
        }

        /**
         * Rebuilds a Response through the parcel constructor. That constructor first delegates to
         * BaseCmdGrp3 and then reads the two lists.
         */
        companion object CREATOR : Parcelable.Creator<Response> {
            override fun createFromParcel(parcel: Parcel): Response {
                return Response(parcel)
            }

            override fun newArray(size: Int): Array<Response?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Writes the base fields first, then mDepPerson, then mPerson, matching the read order of
         * the parcel constructor. A null list is written as a marker that createTypedArrayList
         * turns back into null.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            super.writeToParcel(parcel, flags)
            parcel.writeTypedList(mDepPerson)
            parcel.writeTypedList(mPerson)
        }

        /**
         * Returns 0 because this class adds no file descriptors; only the two typed lists are
         * written here.
         */
        override fun describeContents(): Int {
            return 0
        }
    }
}
