/*
 * Gson models for project activation: Request sends a customer-company code, and Response holds a
 * list of ProjActivate entries. Response and ProjActivate implement Parcelable by hand, so they
 * can be placed in a Parcel. In each class, the parcel constructor reads fields in exactly the
 * order writeToParcel writes them, and each CREATOR rebuilds instances from that stream.
 */
package brivitia.authenticationapi

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class ProjActivateModel {
    data class Request(
        @SerializedName("Proj_CustCom_Code")
        var projCustComCode: String? = ""
    )

    data class Response(
        @SerializedName("ProjActivate")
        var projActivate: List<ProjActivate>? = emptyList()
    ) : Parcelable {

        /**
         * createTypedArrayList uses the ProjActivate CREATOR companion to rebuild, in order, the
         * elements that writeTypedList wrote.
         */
        constructor(parcel: Parcel) : this(parcel.createTypedArrayList(ProjActivate))

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeTypedList(projActivate)
        }

        override fun describeContents(): Int {
            return 0
        }

        data class ProjActivate(
            @SerializedName("Ch_Name")
            var chName: String? = "",

            @SerializedName("Proj_Customize_Id")
            var projCustomizeId: Int? = null,

            @SerializedName("Register_Idx")
            var registerIdx: Int? = null,

            ) : Parcelable {

            /**
             * The read order must match writeToParcel (name, customize id, register idx). A
             * mismatch on either side would assign values to the wrong fields.
             */
            constructor(parcel: Parcel) : this(
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readValue(Int::class.java.classLoader) as? Int
            )

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(chName)
                parcel.writeValue(projCustomizeId)
                parcel.writeValue(registerIdx)
            }

            override fun describeContents(): Int {
                return 0
            }

            /**
             * Android locates this static CREATOR by name when unparcelling a ProjActivate.
             */
            companion object CREATOR : Parcelable.Creator<ProjActivate> {
                override fun createFromParcel(parcel: Parcel): ProjActivate {
                    return ProjActivate(parcel)
                }

                override fun newArray(size: Int): Array<ProjActivate?> {
                    return arrayOfNulls(size)
                }
            }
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
