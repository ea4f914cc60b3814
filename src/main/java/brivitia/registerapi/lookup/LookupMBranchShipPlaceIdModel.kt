/*
 * Pairs a ship-place lookup request with the address record that comes back. Request only forwards
 * parceling to LookupMBranchRequest. Response extends BasePagingModel and gets its properties from
 * JSON through Gson's serialized names. It moves between components as a Parcel, where the read
 * order in the parcel constructor has to mirror the write order in writeToParcel field for field.
 */
package brivitia.registerapi.lookup

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import brivitia.common.paging.BasePagingModel

class LookupMBranchShipPlaceIdModel {
    class Request : LookupMBranchRequest {
        constructor() : super()
        constructor(parcel: Parcel) : super(parcel)
        override fun describeContents(): Int  = 0
        /**
         * Request has no fields of its own, so the parcel holds only what the parent writes.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int){
            super.writeToParcel(parcel, flags)
        }
        companion object CREATOR : Parcelable.Creator<Request> {
            override fun createFromParcel(parcel: Parcel): Request = Request(parcel)
            override fun newArray(size: Int): Array<Request?> = arrayOfNulls(size)
        }
    }
    class Response: BasePagingModel {
        @SerializedName("Building_Name")
        var buildingName: String? = null
        @SerializedName("Country_Id")
        var countryId: Int? = null
        @SerializedName("District_Id")
        var districtId: Int? = null
        @SerializedName("Floor_No")
        var floorNo: String? = null
        @SerializedName("House_No")
        var houseNo: String? = null
        @SerializedName("Latitude")
        var latitude: String? = null
        /**
         * Gson matches this JSON key verbatim, so renaming the Kotlin property is harmless, but
         * changing this string stops Gson from filling the property.
         */
        @SerializedName("Longtitude")
        var longtitude: String? = null
        @SerializedName("Moo_No")
        var mooNo: String? = null
        @SerializedName("Province_Id")
        var provinceId: Int? = null
        @SerializedName("Room_No")
        var roomNo: String? = null
        @SerializedName("SDistrict_Id")
        var sDistrictId: Int? = null
        @SerializedName("Ship_Place_Id")
        var shipPlaceId: Int? = null
        @SerializedName("Ship_Place_Name")
        var shipPlaceName: String? = null
        @SerializedName("Ship_Place_Typ_Id")
        var shipPlaceTypId: Int? = null
        @SerializedName("Soi_Name")
        var soiName: String? = null
        @SerializedName("Street_Name")
        var streetName: String? = null
        @SerializedName("Village_Name")
        var villageName: String? = null
        @SerializedName("Zip_Code")
        var zipCode: String? = null
        constructor(): super()
        /**
         * Reads eighteen values in the same order writeToParcel wrote them: six nullable Ints
         * through readValue and twelve Strings through readString. Swapping two lines here, or
         * adding a field on only one side, shifts every later value; for example, it could put the
         * floor number into houseNo.
         */
        constructor(parcel: Parcel) : super(){
            buildingName = parcel.readString()
            countryId = parcel.readValue(Int::class.java.classLoader) as? Int
            districtId = parcel.readValue(Int::class.java.classLoader) as? Int
            floorNo = parcel.readString()
            houseNo = parcel.readString()
            // Coordinates stay as strings exactly as received, and nothing here parses or
            // validates them as numbers.
            latitude = parcel.readString()
            longtitude = parcel.readString()
            mooNo = parcel.readString()
            provinceId = parcel.readValue(Int::class.java.classLoader) as? Int
            roomNo = parcel.readString()
            sDistrictId = parcel.readValue(Int::class.java.classLoader) as? Int
            shipPlaceId = parcel.readValue(Int::class.java.classLoader) as? Int
            shipPlaceName = parcel.readString()
            shipPlaceTypId = parcel.readValue(Int::class.java.classLoader) as? Int
            soiName = parcel.readString()
            streetName = parcel.readString()
            villageName = parcel.readString()
            zipCode = parcel.readString()
        }
        override fun describeContents(): Int  = 0
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(buildingName)
            // writeValue tags each value with its type, so a null countryId round-trips as null
            // rather than 0, which a plain writeInt could not express.
            parcel.writeValue(countryId)
            parcel.writeValue(districtId)
            parcel.writeString(floorNo)
            parcel.writeString(houseNo)
            parcel.writeString(latitude)
            parcel.writeString(longtitude)
            parcel.writeString(mooNo)
            parcel.writeValue(provinceId)
            parcel.writeString(roomNo)
            parcel.writeValue(sDistrictId)
            parcel.writeValue(shipPlaceId)
            parcel.writeString(shipPlaceName)
            parcel.writeValue(shipPlaceTypId)
            parcel.writeString(soiName)
            parcel.writeString(streetName)
            parcel.writeString(villageName)
            parcel.writeString(zipCode)
        }
        companion object CREATOR : Parcelable.Creator<Response> {
            override fun createFromParcel(parcel: Parcel): Response = Response(parcel)
            override fun newArray(size: Int): Array<Response?> = arrayOfNulls(size)
        }
    }
}
