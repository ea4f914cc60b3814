package brivitia.issueapi.lookup

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import brivitia.common.paging.BasePagingModel

/**
 * The container for the models of the pallet id lookup.
 *
 */
class LookupTIsuProdPalletIdModel {

	/**
	 * The `Request` model for the pallet id lookup.
	 *
	 * @constructor Instantiate a new instance of `Request`.
	 */
	class Request : LookupTIsuBase.Request() {

	}

	/**
	 * The `Response` model for the pallet id lookup.
	 */
	class Response : BasePagingModel {

		/**
		 * This starts as an empty string, but a value read back from a parcel can be null.
		 */
		@SerializedName("Pallet_Barcode")
		var palletBarcode : String? = ""

		@SerializedName("Pallet_Code")
		var palletCode : String? = ""

		@SerializedName("Pallet_Id")
		var palletId : Int? = null

		constructor() : super()

		/**
		 * The base class fields come first in the parcel, so super(parcel) must run before these
		 * reads, to match the write order below.
		 */
		constructor(parcel: Parcel) : super(parcel) {
			palletBarcode = parcel.readString()
			palletCode = parcel.readString()
			palletId = parcel.readValue(Int::class.java.classLoader) as? Int
		}

		override fun writeToParcel(destination: Parcel, flags: Int) {
			// This must stay first, to mirror the constructor that reads the base fields before
			// these three.
			super.writeToParcel(destination, flags)
			destination.writeString(this.palletBarcode)
			destination.writeString(this.palletCode)
			destination.writeValue(this.palletId)
		}

		override fun describeContents(): Int {
			return 0
		}

		companion object CREATOR : Parcelable.Creator<Response> {

			override fun createFromParcel(parcel: Parcel): Response {
				return Response(parcel = parcel)
			}

			override fun newArray(parcelCount: Int): Array<Response?> {
				return arrayOfNulls(size = parcelCount)
			}
		}
	}

}
