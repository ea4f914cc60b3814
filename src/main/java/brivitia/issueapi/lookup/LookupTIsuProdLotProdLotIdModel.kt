/*
 * Holds the request and response models for the production lot id lookup. The request adds nothing
 * to the shared lookup request. Gson fills the response's nullable fields from the JSON keys named
 * in each annotation. The response can also be passed through an Android Parcel: writeToParcel
 * writes the fields in one order, and the Parcel constructor reads them back in that same order.
 */
package brivitia.issueapi.lookup

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import brivitia.common.paging.BasePagingModel

/**
 * The container for the models of the production lot id lookup.
 *
 */
class LookupTIsuProdLotProdLotIdModel {

	/**
	 * The `Request` model for the production lot id lookup.
	 *
	 * @constructor Instantiate a new instance of `Request`.
	 */
	class Request : LookupTIsuBase.Request() {

	}

	/**
	 * The `Response` model for the production lot id lookup.
	 *
	 * @constructor Instantiate a new instance of `Response`.
	 */
	data class Response(
		@SerializedName("Bal_Qty")
		var balQty : Double? = null,
		@SerializedName("ChildGrid_Remark")
		var childGridRemark : String? = null,
		@SerializedName("Cus_Po_No")
		var cusPoNo : String? = null,
		@SerializedName("Expire_Date")
		var expireDate : String? = null,
		@SerializedName("Expire_Day")
		var expireDay : Int? = null,
		@SerializedName("Item_No")
		var itemNo : Double? = null,
		@SerializedName("Lab_Pass_Typ_Idx")
		var labPassTypIdx : Int? = null,
		@SerializedName("Lab_Pass_Typ_Idx_Name")
		var labPassTypIdxName : String? = null,
		@SerializedName("Mfg_Date")
		var mfgDate : String? = null,
		@SerializedName("Oth_Desc")
		var othDesc : String? = null,
		@SerializedName("Oth_Ref_Lot_Code")
		var othRefLotCode : String? = null,
		@SerializedName("Prod_Lot_Code")
		var prodLotCode : String? = null,
		@SerializedName("Prod_Lot_Id")
		var prodLotId : Int? = null,
		@SerializedName("Qc_Pass_Typ_Idx")
		var qcPassTypIdx : Int? = null,
		@SerializedName("Qc_Pass_Typ_Idx_Name")
		var qcPassTypIdxName : String? = null,
		@SerializedName("Ref_Sup_Lot_Code")
		var refSupLotCode : String? = null,
		@SerializedName("So_No")
		var soNo : String? = null,
		@SerializedName("Stk_Qty")
		var stkQty : Double? = null,
		@SerializedName("Warranty_Date")
		var warrantyDate : String? = null
	): BasePagingModel(), Parcelable {

		/**
		 * Rebuilds a Response from a Parcel by reading the values in exactly the order
		 * writeToParcel wrote them. Reordering either side would shift every later value into the
		 * wrong field. The `as?` casts yield null when a slot was written as null. For example, a
		 * null balQty is written through writeValue and comes back as null, not 0.0.
		 */
		constructor(parcel: Parcel) : this(
			parcel.readValue(Double::class.java.classLoader) as? Double,
			parcel.readString(),
			parcel.readString(),
			parcel.readString(),
			parcel.readValue(Int::class.java.classLoader) as? Int,
			parcel.readValue(Double::class.java.classLoader) as? Double,
			parcel.readValue(Int::class.java.classLoader) as? Int,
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
			parcel.readValue(Double::class.java.classLoader) as? Double,
			parcel.readString()
		) {

		}

		/**
		 * Numbers go through writeValue rather than writeDouble or writeInt, so a null quantity or
		 * id survives the round trip. Strings use writeString, which also carries null.
		 */
		override fun writeToParcel(destination: Parcel, flags: Int) {
			destination.writeValue(this.balQty)
			destination.writeString(this.childGridRemark)
			destination.writeString(this.cusPoNo)
			destination.writeString(this.expireDate)
			destination.writeValue(this.expireDay)
			destination.writeValue(this.itemNo)
			destination.writeValue(this.labPassTypIdx)
			destination.writeString(this.labPassTypIdxName)
			destination.writeString(this.mfgDate)
			destination.writeString(this.othDesc)
			destination.writeString(this.othRefLotCode)
			destination.writeString(this.prodLotCode)
			destination.writeValue(this.prodLotId)
			destination.writeValue(this.qcPassTypIdx)
			destination.writeString(this.qcPassTypIdxName)
			destination.writeString(this.refSupLotCode)
			destination.writeString(this.soNo)
			destination.writeValue(this.stkQty)
			destination.writeString(this.warrantyDate)
		}

		/**
		 * Returns 0 because the response holds no file descriptors or other special objects.
		 */
		override fun describeContents(): Int {
			return 0
		}

		/**
		 * Naming the companion CREATOR exposes the static CREATOR field that Android's Parcelable
		 * machinery looks up.
		 */
		companion object CREATOR : Parcelable.Creator<Response> {

			override fun createFromParcel(parcel: Parcel): Response {
				return Response(parcel = parcel)
			}

			/**
			 * Returns an array of the requested size with every slot null, ready for the caller to
			 * fill.
			 */
			override fun newArray(parcelCount: Int): Array<Response?> {
				return arrayOfNulls(size = parcelCount)
			}
		}
	}

}
