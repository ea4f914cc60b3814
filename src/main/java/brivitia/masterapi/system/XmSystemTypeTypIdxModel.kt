/*
 * Defines the Gson shapes for the XmSysTyp call. A request wraps one group name under
 * "XmSystyp_Request". A response wraps a list of system-type rows under "XmSystyp_Response".
 * Response and each row implement Parcelable so results can travel through a Parcel. Each
 * constructor that takes a Parcel must read fields in the same order and with the same calls that
 * its writeToParcel uses, or values shift into the wrong fields.
 */
package brivitia.masterapi.system

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

//描述: 系统类别讯息取得 (XmSystyp_Request)
//Http Method:POST
//URI: System/XmSysTyp

class XmSystemTypeTypIdxModel {
    //region Request
    data class Request(
        @SerializedName("XmSystyp_Request")
        var xmSystypRequest: XmSystypRequest? = XmSystypRequest(),
    ) {
        /**
         * A new Request already holds one of these, so callers can set sysTypGrpName directly
         * without creating the inner object.
         */
        data class XmSystypRequest(
            @SerializedName("Sys_Typ_Grp_Name")
            var sysTypGrpName: String? = null,
        )
    }
    //endregion

    //region Response
    data class Response(
        @SerializedName("XmSystyp_Response")
        var xmSystypResponse: ArrayList<XmSystypResponse>? = null,
    ) : Parcelable {
        /**
         * Rebuilds the list written by writeTypedList, creating each row with
         * XmSystypResponse.CREATOR. A list written as null reads back as null.
         */
        internal constructor(parcel: Parcel) : this(
            parcel.createTypedArrayList(XmSystypResponse.CREATOR)
        ) {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeTypedList(xmSystypResponse)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Naming the companion CREATOR exposes the static CREATOR field that Android looks up to
         * rebuild a Parcelable.
         */
        companion object CREATOR : Parcelable.Creator<Response> {
            override fun createFromParcel(parcel: Parcel): Response {
                return Response(parcel)
            }

            override fun newArray(size: Int): Array<Response?> {
                return arrayOfNulls(size)
            }
        }

        data class XmSystypResponse(
            @SerializedName("Doc_Prefix_Code")
            var docPrefixCode: String? = null,
            @SerializedName("Item_No")
            var itemNo: Double? = null,
            @SerializedName("Sys_Typ_Code")
            var sysTypCode: String? = null,
            @SerializedName("Sys_Typ_Grp_Name")
            var sysTypGrpName: String? = null,
            @SerializedName("Sys_Typ_Id")
            var sysTypId: Int? = null,
            @SerializedName("Sys_Typ_Name")
            var sysTypName: String? = null,
            @SerializedName("Sys_Typ_Name_CN")
            var sysTypNameCN: String? = null,
            @SerializedName("Sys_Typ_Name_CN_En")
            var sysTypNameCNEn: String? = null,
            @SerializedName("Sys_Typ_Name_En")
            var sysTypNameEn: String? = null,
        ) : Parcelable {
            /**
             * Reads the nine values back in the exact order that writeToParcel writes them.
             * readValue plus a safe cast keeps a null itemNo or sysTypId as null instead of zero.
             */
            internal constructor(parcel: Parcel) : this(
                parcel.readString(),
                parcel.readValue(Double::class.java.classLoader) as? Double,
                parcel.readString(),
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            ) {
            }

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(docPrefixCode)
                // writeValue records a type tag, so a null Double survives the round trip.
                // writeString handles null strings by itself.
                parcel.writeValue(itemNo)
                parcel.writeString(sysTypCode)
                parcel.writeString(sysTypGrpName)
                parcel.writeValue(sysTypId)
                parcel.writeString(sysTypName)
                parcel.writeString(sysTypNameCN)
                parcel.writeString(sysTypNameCNEn)
                parcel.writeString(sysTypNameEn)
            }

            override fun describeContents(): Int {
                return 0
            }

            companion object CREATOR : Parcelable.Creator<XmSystypResponse> {
                override fun createFromParcel(parcel: Parcel): XmSystypResponse {
                    return XmSystypResponse(parcel)
                }

                override fun newArray(size: Int): Array<XmSystypResponse?> {
                    return arrayOfNulls(size)
                }
            }


        }
    }
    //endregion

}
