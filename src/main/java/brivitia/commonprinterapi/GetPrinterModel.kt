/*
 * Holds the request and response models for a printer lookup, mapped to JSON keys through Gson's
 * SerializedName. Request wraps a single PrinterRequest of nullable Int ids. Response carries two
 * lists, and it and all of its nested item types implement Parcelable so they can be passed
 * through an Android Parcel. Each Parcelable pairs a writeToParcel with a Parcel constructor that
 * must read fields in exactly the order they were written, and each exposes a companion named
 * CREATOR that Android uses to rebuild it.
 */
package brivitia.commonprinterapi

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class GetPrinterModel {
    /**
     * The default printerRequest is a PrinterRequest whose ids are all null; Gson's default
     * configuration leaves null fields out of the serialized JSON, so only ids that were set are
     * sent.
     */
    data class Request(
        @SerializedName("Printer_Request")
        var printerRequest: PrinterRequest? = PrinterRequest()
    ) {

        data class PrinterRequest(
            @SerializedName("Kitchen_Id")
            var kitchenId: Int? = null,
            @SerializedName("Rpt_Id")
            var rptId: Int? = null,
            @SerializedName("Shop_Id")
            var shopId: Int? = null,
            @SerializedName("Shop_Inv_Id")
            var shopInvId: Int? = null,
            @SerializedName("Shop_Table_Id")
            var shopTableId: Int? = null,
            @SerializedName("Shop_Tax_Inv_Id")
            var shopTaxInvId: Int? = null,
            @SerializedName("Shop_Zone_Id")
            var shopZoneId: Int? = null
        )

    }


    /**
     * Every constructor parameter has a default, so Kotlin generates a no-arg constructor that
     * Gson can use; keys missing from the JSON then keep their empty-list defaults, while an
     * explicit JSON null sets the field to null.
     */
    data class Response(
        @SerializedName("Printer_Data_Response")
        var printerDataResponse: ArrayList<PrinterDataResponse>? = ArrayList(),
        @SerializedName("Printer_Response")
        var printerResponse: ArrayList<PrinterResponse>? = ArrayList()
    ) : Parcelable {
        /**
         * The two lists are read back in the same order writeToParcel writes them; a list written
         * as null comes back as null rather than empty.
         */
        constructor(parcel: Parcel) : this(
            parcel.createTypedArrayList(PrinterDataResponse.CREATOR),
            parcel.createTypedArrayList(PrinterResponse.CREATOR)
        ) {
        }

        /**
         * Swapping these two writes without also swapping the reads in the Parcel constructor
         * would fill each list with the other list's elements.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeTypedList(printerDataResponse)
            parcel.writeTypedList(printerResponse)
        }

        override fun describeContents(): Int {
            return 0
        }

        data class PrinterDataResponse(
            @SerializedName("Printer")
            var printer: Printer? = Printer(),
            @SerializedName("Url")
            var url: String? = ""
        ) : Parcelable {

            /**
             * The Printer class loader is passed so readParcelable can resolve the nested Printer
             * type when rebuilding it.
             */
            constructor(parcel: Parcel) : this(
                parcel.readParcelable<Printer>(Printer::class.java.classLoader),
                parcel.readString()
            ) {
            }

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeParcelable(printer, flags)
                parcel.writeString(url)
            }

            override fun describeContents(): Int {
                return 0
            }

            /**
             * Its fields default to 0 and empty strings, so a JSON object that omits a key still
             * yields non-null values, unless the key is present with a null value.
             */
            data class Printer(
                @SerializedName("Connect_Dest_Typ_Idx")
                var connectDestTypIdx: Int? = 0,
                @SerializedName("Dest_Id")
                var destId: Int? = 0,
                @SerializedName("Dest_Name")
                var destName: String? = "",
                @SerializedName("IP_Address")
                var iPAddress: String? = "",
                @SerializedName("Mac_Address")
                var macAddress: String? = ""
            ) : Parcelable {
                /**
                 * writeValue is used for the nullable Ints because it writes a type tag, so a null
                 * survives the round trip; for example, a null destId is written as a null tag and
                 * read back as null.
                 */
                override fun writeToParcel(parcel: Parcel, flags: Int) {
                    parcel.writeValue(connectDestTypIdx)
                    parcel.writeValue(destId)
                    parcel.writeString(destName)
                    parcel.writeString(iPAddress)
                    parcel.writeString(macAddress)
                }

                override fun describeContents(): Int {
                    return 0
                }

                /**
                 * The reads mirror the write order: two tagged Ints, then destName, iPAddress and
                 * macAddress; as? Int yields null if the stored value is null or not an Int.
                 */
                constructor(parcel: Parcel) : this(
                    parcel.readValue(Int::class.java.classLoader) as? Int,
                    parcel.readValue(Int::class.java.classLoader) as? Int,
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString()
                ) {
                }

                /**
                 * Naming the companion CREATOR makes Kotlin emit the static CREATOR field that
                 * Android looks up to unparcel this type.
                 */
                companion object CREATOR : Parcelable.Creator<Printer> {
                    override fun createFromParcel(parcel: Parcel): Printer {
                        return Printer(parcel)
                    }

                    override fun newArray(size: Int): Array<Printer?> {
                        return arrayOfNulls(size)
                    }
                }
            }

            companion object CREATOR : Parcelable.Creator<PrinterDataResponse> {
                override fun createFromParcel(parcel: Parcel): PrinterDataResponse {
                    return PrinterDataResponse(parcel)
                }

                override fun newArray(size: Int): Array<PrinterDataResponse?> {
                    return arrayOfNulls(size)
                }
            }
        }

        /**
         * It has the same fields, JSON keys and parcel layout as Printer but is a separate type,
         * so a change to one is not reflected in the other.
         */
        data class PrinterResponse(
            @SerializedName("Connect_Dest_Typ_Idx")
            var connectDestTypIdx: Int? = 0,
            @SerializedName("Dest_Id")
            var destId: Int? = 0,
            @SerializedName("Dest_Name")
            var destName: String? = "",
            @SerializedName("IP_Address")
            var iPAddress: String? = "",
            @SerializedName("Mac_Address")
            var macAddress: String? = ""
        ) : Parcelable {
            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeValue(connectDestTypIdx)
                parcel.writeValue(destId)
                parcel.writeString(destName)
                parcel.writeString(iPAddress)
                parcel.writeString(macAddress)
            }

            override fun describeContents(): Int {
                return 0
            }

            constructor(parcel: Parcel) : this(
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            ) {
            }

            companion object CREATOR : Parcelable.Creator<PrinterResponse> {
                override fun createFromParcel(parcel: Parcel): PrinterResponse {
                    return PrinterResponse(parcel)
                }

                override fun newArray(size: Int): Array<PrinterResponse?> {
                    return arrayOfNulls(size)
                }
            }
        }

        /**
         * Response.CREATOR rebuilds the outer object, which in turn calls the nested creators for
         * each list element.
         */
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
