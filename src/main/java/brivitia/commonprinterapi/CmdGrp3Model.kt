/*
 * Holds the request and response models of a printer destination call. Response adds a list of
 * MDest entries to the BaseCmdGrp3 fields, and both Response and MDest can travel in a Parcel.
 * Gson fills them through the SerializedName keys. Each Parcel read must follow the write order
 * exactly: the base fields, then the typed list, and within MDest the nine fields in declaration
 * order.
 */
package brivitia.commonprinterapi

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import brivitia.common.model.BaseCmdGrp3

class CmdGrp3Model {

    /**
     * Request carries only the base fields and adds nothing of its own.
     */
    class Request() : BaseCmdGrp3()

    class Response : BaseCmdGrp3 {
        /**
         * Starts empty, but a JSON null or a parcel written from a null list leaves it null, so
         * readers must check.
         */
        @SerializedName("MDest")
        var mDest: ArrayList<MDest>? = ArrayList()

        constructor() : super()

        /**
         * The base fields are read first, then mDest, as writeToParcel writes them.
         */
        constructor(parcel: Parcel) : super(parcel) {
            // createTypedArrayList reads the count that writeTypedList wrote, then reads each
            // MDest through the MDest creator.
            mDest = parcel.createTypedArrayList(MDest)
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // Base fields go first, so the parcel constructor's super call reads them before
            // mDest.
            super.writeToParcel(parcel, flags)
            parcel.writeTypedList(mDest)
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

        /**
         * One printer destination. The JSON names match CommandModel.Request.MDest and
         * GetPrinterModel.Response.PrinterResponse, which the screens fill from it by a JSON round trip.
         */
        data class MDest(
            @SerializedName("Active_Typ")
            var activeTyp: String? = "",
            @SerializedName("Com_Id")
            var comId: Int? = 0,
            @SerializedName("Connect_Dest_Typ_Idx")
            var connectDestTypIdx: Int? = 0,
            @SerializedName("Dep_Id")
            var depId: Int? = 0,
            @SerializedName("Dest_Id")
            var destId: Int? = null,
            @SerializedName("Dest_Name")
            var destName: String? = "",
            @SerializedName("IP_Address")
            var IPAddress: String? = "",
            @SerializedName("Mac_Address")
            var macAddress: String? = "",
            @SerializedName("Remark")
            var remark: String? = ""
        ) : Parcelable {
            /**
             * Reads the nine fields in the order writeToParcel writes them. Each Int is boxed, so
             * a null id such as destId survives the round trip.
             */
            constructor(parcel: Parcel) : this(
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(activeTyp)
                // writeValue keeps a type tag and allows null, unlike writeInt, which matches the
                // readValue casts in the parcel constructor.
                parcel.writeValue(comId)
                parcel.writeValue(connectDestTypIdx)
                parcel.writeValue(depId)
                parcel.writeValue(destId)
                parcel.writeString(destName)
                parcel.writeString(IPAddress)
                parcel.writeString(macAddress)
                parcel.writeString(remark)
            }

            override fun describeContents(): Int {
                return 0
            }

            companion object CREATOR : Parcelable.Creator<MDest> {
                override fun createFromParcel(parcel: Parcel): MDest {
                    return MDest(parcel)
                }

                override fun newArray(size: Int): Array<MDest?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }
}
