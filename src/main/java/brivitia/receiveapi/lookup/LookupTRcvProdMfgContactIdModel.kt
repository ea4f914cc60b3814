/*
 * Defines the MfgContact lookup pair: Request adds nothing to LookupTRcvBase.Request, and Response
 * is one contact row whose code, name, reference code and three flag strings Gson fills from the
 * @SerializedName keys. CREATOR and writeToParcel let Android copy a Response through a Parcel,
 * with the base paging data first and these seven fields after it.
 */
package brivitia.receiveapi.lookup

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import brivitia.common.paging.BasePagingModel

class LookupTRcvProdMfgContactIdModel {
    class Request : LookupTRcvBase.Request() {
    }

    class Response : BasePagingModel {
        companion object CREATOR : Parcelable.Creator<Response> {
            override fun createFromParcel(parcel: Parcel): Response {
                return Response(parcel)
            }

            override fun newArray(size: Int): Array<Response?> {
                return arrayOfNulls(size)
            }
        }

        @SerializedName("Contact_Code")
        public var contactCode: String? = ""

        @SerializedName("Contact_Id")
        public var contactId: Int? = null

        @SerializedName("Contact_Name")
        public var contactName: String? = ""

        @SerializedName("Contact_Ref_Code")
        public var contactRefCode: String? = ""

        /**
         * The three flags are kept as raw strings; nothing here converts them to booleans.
         */
        @SerializedName("Cus_Flag")
        public var cusFlag: String? = ""

        @SerializedName("Lsp_Flag")
        public var lspFlag: String? = ""

        @SerializedName("Sup_Flag")
        public var supFlag: String? = ""

        constructor()

        /**
         * Reads the seven fields in declaration order, the same order that writeToParcel uses.
         * Strings written as null come back null rather than as the empty default.
         */
        constructor(parcel: Parcel) : super(parcel) {
            contactCode = parcel.readString()
            contactId =
                parcel.readValue(Int::class.java.classLoader) as? Int
            contactName = parcel.readString()
            contactRefCode = parcel.readString()
            cusFlag = parcel.readString()
            lspFlag = parcel.readString()
            supFlag = parcel.readString()
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            super.writeToParcel(parcel, flags)
            parcel.writeString(contactCode)
            parcel.writeValue(contactId)
            parcel.writeString(contactName)
            parcel.writeString(contactRefCode)
            parcel.writeString(cusFlag)
            parcel.writeString(lspFlag)
            parcel.writeString(supFlag)
        }

        override fun describeContents(): Int {
            return 0
        }
    }
}
