/*
 * Defines the request and response shapes for one command group call. The request adds nothing to
 * BaseCmdGrp3, and the response carries one TPrepareRcvCompare header and one
 * TPrepareRcvCompareBarcode record on top of what BaseCmdGrp holds. Gson fills fields from JSON by
 * the keys in @SerializedName, so property names can be renamed freely but those keys cannot.
 * Every type is also Parcelable, and Parcel stores values without names. Each Parcel constructor
 * must therefore read exactly what its writeToParcel wrote, in the same order and with the
 * matching read/write call.
 */
package brivitia.preparereceivecompareapi

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import brivitia.common.model.BaseCmdGrp
import brivitia.common.model.BaseCmdGrp3

/**
 * Holds no state of its own and only groups Request and Response under one name.
 */
class CmdGrp3Model  {

    /**
     * Adds no fields, so the request sends exactly what BaseCmdGrp3 defines.
     */
    class Request : BaseCmdGrp3()

    /**
     * Its parcel layout is the BaseCmdGrp fields first, then the header, then the barcode record.
     */
    class Response : BaseCmdGrp {
      /**
       * Stays null when the JSON has no such key, because Gson only sets keys it finds.
       */
      @SerializedName("TPrepareRcvCompare") var tPrepareRcvCompare: TPrepareRcvCompare? = null
      @SerializedName("TPrepareRcvCompareBarcode") var tPrepareRcvCompareBarcode: TPrepareRcvCompareBarcode? = null

      constructor() : super()
      /**
       * super(parcel) runs before these reads, matching writeToParcel below, which calls super
       * before writing the two records. readParcelable gives back null where writeParcelable was
       * given null.
       */
      constructor(parcel: Parcel) : super(parcel) {
        tPrepareRcvCompare = parcel.readParcelable(TPrepareRcvCompare::class.java.classLoader)
        tPrepareRcvCompareBarcode = parcel.readParcelable(TPrepareRcvCompareBarcode::class.java.classLoader)
      }

      /**
       * Every parameter has a default, so Kotlin also emits a no-argument constructor, which Gson
       * can use to create the object before filling fields from JSON.
       */
      data class TPrepareRcvCompare(
        @SerializedName("C_Date") var cDate: String? = null,
        @SerializedName("C_Obj_Id") var cObjId: Int? = null,
        @SerializedName("C_Usr_Id") var cUsrId: Int? = null,
        @SerializedName("C_Usr_Id_XShow") var cUsrIdXShow: String? = null,
        @SerializedName("C_Usr_Name") var cUsrName: String? = null,
        @SerializedName("Cfm_Typ") var cfmTyp: String? = null,
        @SerializedName("Cfm_Usr_Id") var cfmUsrId: Int? = null,
        @SerializedName("Cfm_Usr_Id_XShow") var cfmUsrIdXShow: String? = null,
        @SerializedName("Cfm_Usr_Name") var cfmUsrName: String? = null,
        @SerializedName("Com_Id") var comId: Int? = null,
        @SerializedName("Create_Typ") var createTyp: String? = null,
        @SerializedName("Dep_Id") var depId: Int? = null,
        @SerializedName("L_Date") var lDate: String? = null,
        @SerializedName("L_Usr_Id") var lUsrId: Int? = null,
        @SerializedName("L_Usr_Id_XShow") var lUsrIdXShow: String? = null,
        @SerializedName("L_Usr_Name") var lUsrName: String? = null,
        @SerializedName("Prepare_Rcv_Compare_Date") var prepareRcvCompareDate: String? = null,
        @SerializedName("Prepare_Rcv_Compare_Id") var prepareRcvCompareId: Int? = null,
        @SerializedName("Prepare_Rcv_Compare_No") var prepareRcvCompareNo: String? = null,
        @SerializedName("Prepare_Rcv_Id") var prepareRcvId: Int? = null,
        @SerializedName("Prepare_Rcv_Id_XShow") var prepareRcvIdXShow: String? = null,
        @SerializedName("Rcv_Dep_Id") var rcvDepId: Int? = null,
        @SerializedName("Rcv_Dep_Id_XShow") var rcvDepIdXShow: String? = null,
        @SerializedName("Rcv_Dep_Name") var rcvDepName: String? = null,
        @SerializedName("Remark") var remark: String? = null,
        @SerializedName("Ship_Route_Id") var shipRouteId: Int? = null,
        @SerializedName("Ship_Route_Id_XShow") var shipRouteIdXShow: String? = null,
        @SerializedName("Sup_Id") var supId: Int? = null,
        @SerializedName("Sup_Id_XShow") var supIdXShow: String? = null,
        @SerializedName("Sup_Inv_Id_XShow") var supInvIdXShow: String? = null,
        @SerializedName("Sup_Name") var supName: String? = null,
        @SerializedName("TPrepareRcvCompareBarcode") var tPrepareRcvCompareBarcode: ArrayList<TPrepareRcvCompareBarcode>? = null
      ) : Parcelable {
        // Android finds a Parcelable's factory through the static CREATOR field, which a companion
        // object named CREATOR supplies on the outer class.
        companion object CREATOR : Parcelable.Creator<TPrepareRcvCompare> {
          override fun createFromParcel(parcel: Parcel): TPrepareRcvCompare {
            return TPrepareRcvCompare(parcel)
          }

          /**
           * Returns empty slots; the Parcel machinery fills them when unpacking arrays of this
           * type.
           */
          override fun newArray(size: Int): Array<TPrepareRcvCompare?> {
            return arrayOfNulls(size)
          }
        }

        // Reads the 32 values in the exact order writeToParcel writes them, ending with the
        // barcode list. Nullable numbers go through readValue, which restores the type tag
        // writeValue stored, so a null cObjId comes back as null instead of failing. The `as? Int`
        // turns a value of any other type into null rather than throwing.
        constructor(parcel: Parcel) : this(
          parcel.readString(),
          parcel.readValue(Int::class.java.classLoader) as? Int,
          parcel.readValue(Int::class.java.classLoader) as? Int,
          parcel.readString(),
          parcel.readString(),
          parcel.readString(),
          parcel.readValue(Int::class.java.classLoader) as? Int,
          parcel.readString(),
          parcel.readString(),
          parcel.readValue(Int::class.java.classLoader) as? Int,
          parcel.readString(),
          parcel.readValue(Int::class.java.classLoader) as? Int,
          parcel.readString(),
          parcel.readValue(Int::class.java.classLoader) as? Int,
          parcel.readString(),
          parcel.readString(),
          parcel.readString(),
          parcel.readValue(Int::class.java.classLoader) as? Int,
          parcel.readString(),
          parcel.readValue(Int::class.java.classLoader) as? Int,
          parcel.readString(),
          parcel.readValue(Int::class.java.classLoader) as? Int,
          parcel.readString(),
          parcel.readString(),
          parcel.readString(),
          parcel.readValue(Int::class.java.classLoader) as? Int,
          parcel.readString(),
          parcel.readValue(Int::class.java.classLoader) as? Int,
          parcel.readString(),
          parcel.readString(),
          parcel.readString(),
          parcel.createTypedArrayList(TPrepareRcvCompareBarcode)) {
        }



        // Adding or removing a property needs the same change at the same position in the Parcel
        // constructor above. Otherwise every later value is read into the wrong field.
        override fun writeToParcel(parcel: Parcel, flags: Int) {
          parcel.writeString(cDate)
          parcel.writeValue(cObjId)
          parcel.writeValue(cUsrId)
          parcel.writeString(cUsrIdXShow)
          parcel.writeString(cUsrName)
          parcel.writeString(cfmTyp)
          parcel.writeValue(cfmUsrId)
          parcel.writeString(cfmUsrIdXShow)
          parcel.writeString(cfmUsrName)
          parcel.writeValue(comId)
          parcel.writeString(createTyp)
          parcel.writeValue(depId)
          parcel.writeString(lDate)
          parcel.writeValue(lUsrId)
          parcel.writeString(lUsrIdXShow)
          parcel.writeString(lUsrName)
          parcel.writeString(prepareRcvCompareDate)
          parcel.writeValue(prepareRcvCompareId)
          parcel.writeString(prepareRcvCompareNo)
          parcel.writeValue(prepareRcvId)
          parcel.writeString(prepareRcvIdXShow)
          parcel.writeValue(rcvDepId)
          parcel.writeString(rcvDepIdXShow)
          parcel.writeString(rcvDepName)
          parcel.writeString(remark)
          parcel.writeValue(shipRouteId)
          parcel.writeString(shipRouteIdXShow)
          parcel.writeValue(supId)
          parcel.writeString(supIdXShow)
          parcel.writeString(supInvIdXShow)
          parcel.writeString(supName)
          // writeTypedList writes an element count and then each element's own writeToParcel
          // output. A null list is written as a count of -1, which createTypedArrayList reads back
          // as null.
          parcel.writeTypedList(tPrepareRcvCompareBarcode)
        }

        // Zero means the parcel holds no file descriptors.
        override fun describeContents(): Int {
          return 0
        }

        // A barcode row that belongs to the header's list. itemNo is a Double, so it is read back
        // with readValue and the Double class loader rather than as an Int.
        data class TPrepareRcvCompareBarcode(
          @SerializedName("Item_No") var itemNo: Double? = null,
          @SerializedName("L_Date") var lDate: String? = null,
          @SerializedName("L_Usr_Id") var lUsrId: Int? = null,
          @SerializedName("Po_Barcode") var poBarcode: String? = null,
          @SerializedName("Prepare_Rcv_Compare_Id") var prepareRcvCompareId: Int? = null,
          @SerializedName("Remark") var remark: String? = null,
          @SerializedName("Xsys_Id") var xsysId: Int? = null
        ) : Parcelable {
          companion object CREATOR : Parcelable.Creator<TPrepareRcvCompareBarcode> {
            override fun createFromParcel(parcel: Parcel): TPrepareRcvCompareBarcode {
              return TPrepareRcvCompareBarcode(parcel)
            }

            override fun newArray(size: Int): Array<TPrepareRcvCompareBarcode?> {
              return arrayOfNulls(size)
            }
          }

          /**
           * Order is itemNo, lDate, lUsrId, poBarcode, prepareRcvCompareId, remark, xsysId, the
           * same as writeToParcel below.
           */
          constructor(parcel: Parcel) : this(
            parcel.readValue(Double::class.java.classLoader) as? Double,
            parcel.readString(),
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readString(),
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readString(),
            parcel.readValue(Int::class.java.classLoader) as? Int) {
          }


          /**
           * Must stay in step with the Parcel constructor above; nullable numbers use writeValue
           * so null survives the round trip.
           */
          override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeValue(itemNo)
            parcel.writeString(lDate)
            parcel.writeValue(lUsrId)
            parcel.writeString(poBarcode)
            parcel.writeValue(prepareRcvCompareId)
            parcel.writeString(remark)
            parcel.writeValue(xsysId)
          }

          /**
           * Zero means no file descriptors are written.
           */
          override fun describeContents(): Int {
            return 0
          }
        }
      }

      /**
       * The barcode record held directly by Response, written with writeParcelable rather than as
       * part of a list.
       */
      data class TPrepareRcvCompareBarcode(
        @SerializedName("Item_No") var itemNo: Double? = null,
        @SerializedName("L_Date") var lDate: String? = null,
        @SerializedName("L_Usr_Id") var lUsrId: Int? = null,
        @SerializedName("Po_Barcode") var poBarcode: String? = null,
        @SerializedName("Prepare_Rcv_Compare_Id") var prepareRcvCompareId: Int? = null,
        @SerializedName("Remark") var remark: String? = null,
        @SerializedName("Xsys_Id") var xsysId: Int? = null
      ) : Parcelable {
        companion object CREATOR : Parcelable.Creator<TPrepareRcvCompareBarcode> {
          override fun createFromParcel(parcel: Parcel): TPrepareRcvCompareBarcode {
            return TPrepareRcvCompareBarcode(parcel)
          }

          override fun newArray(size: Int): Array<TPrepareRcvCompareBarcode?> {
            return arrayOfNulls(size)
          }
        }

        /**
         * Reads the seven values in the order writeToParcel below writes them.
         */
        constructor(parcel: Parcel) : this(
          parcel.readValue(Double::class.java.classLoader) as? Double,
          parcel.readString(),
          parcel.readValue(Int::class.java.classLoader) as? Int,
          parcel.readString(),
          parcel.readValue(Int::class.java.classLoader) as? Int,
          parcel.readString(),
          parcel.readValue(Int::class.java.classLoader) as? Int) {
        }

        /**
         * Uses writeValue for itemNo and the Int fields so each value carries a type tag and a
         * null is kept as null.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
          parcel.writeValue(itemNo)
          parcel.writeString(lDate)
          parcel.writeValue(lUsrId)
          parcel.writeString(poBarcode)
          parcel.writeValue(prepareRcvCompareId)
          parcel.writeString(remark)
          parcel.writeValue(xsysId)
        }

        /**
         * Zero means no file descriptors are written.
         */
        override fun describeContents(): Int {
          return 0
        }
      }

      /**
       * Lets Android rebuild a Response from a Parcel through the secondary constructor, which
       * reads the base fields first.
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
       * super.writeToParcel must come first because the Parcel constructor calls super(parcel)
       * before reading the two records. writeParcelable also stores each record's class name,
       * which readParcelable uses with the given class loader to find the right CREATOR.
       */
      override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeParcelable(tPrepareRcvCompare, flags)
        parcel.writeParcelable(tPrepareRcvCompareBarcode, flags)
      }

      /**
       * Zero means no file descriptors are written; this matches the nested types.
       */
      override fun describeContents(): Int {
        return 0
      }
    }
}
