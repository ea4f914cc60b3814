/*
 * Describes a menu entry with an optional id and name, two int image fields and an optional int
 * array, and lets it travel between Android components as a Parcelable. writeToParcel flattens the
 * fields, and the Parcel constructor, reached through CREATOR, reads them back in the same order.
 */
package brivitia.posapi.master

import android.os.Parcel
import android.os.Parcelable

class MenuPosModel {


    class Response() : Parcelable {
        var menuId: Int? = 0
        var menuName: String? = ""
        var image_active: Int = 0
        var image_non_active: Int = 0
        var obj_Id: IntArray? = null

        /**
         * Reads must follow writeToParcel's order exactly; readValue restores a null menuId, which
         * a plain readInt could not.
         */
        constructor(parcel: Parcel) : this() {
            menuId = parcel.readValue(Int::class.java.classLoader) as? Int
            menuName = parcel.readString()

            image_active = parcel.readInt()
            image_non_active = parcel.readInt()
            obj_Id = parcel.createIntArray()
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeValue(menuId)
            parcel.writeString(menuName)
            parcel.writeInt(image_active)
            parcel.writeInt(image_non_active)
            parcel.writeIntArray(obj_Id)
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
