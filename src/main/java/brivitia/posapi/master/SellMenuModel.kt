/*
 * Carries a menu name and object id that Gson maps from the MenuName and ObjId JSON keys, and
 * makes them Parcelable so they can pass between Android components. The Parcel constructor must
 * read the two fields in the same order that writeToParcel writes them.
 */
package brivitia.posapi.master

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class SellMenuModel {

    data class Response(
        //MenuName
        @SerializedName("MenuName")
        var menuName: String? = "",
        //ObjId
        @SerializedName("ObjId")
        var objId: Int? = 0
    ) : Parcelable {

        constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readValue(Int::class.java.classLoader) as? Int
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(menuName)
            // writeValue, unlike writeInt, keeps a null objId distinct from zero.
            parcel.writeValue(objId)
        }

        override fun describeContents(): Int {
            return 0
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
}
