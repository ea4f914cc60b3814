/*
 * Defines the reply for one command group, mapped from JSON by Gson and passable between Android
 * components as a Parcelable. The @SerializedName keys bind the JSON to three lists of small
 * string records. Parceling runs from the top down: Response writes each list with writeTypedList,
 * and its Parcel constructor rebuilds the lists with createTypedArrayList using the nested CREATOR
 * objects, which read each record's strings. Each read sequence must mirror its write sequence
 * exactly, because a Parcel carries values by position, not by name.
 */
package brivitia.posapi.shopinvoice

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class CmdGrp1Model {
    /**
     * Has no properties, so Gson serializes it to an empty JSON object.
     */
    class Request

    data class Response(
        @SerializedName("XMDepObj")
        var xMDepObj: List<XMDepObj>? = listOf(),
        @SerializedName("XMDepVar")
        var xMDepVar: List<XMDepVar>? = listOf(),
        @SerializedName("XMLevelObj")
        var xMLevelObj: List<XMLevelObj>? = listOf()
    ) : Parcelable {
        /**
         * Reads the lists in the same order that writeToParcel wrote them; a list written as null
         * comes back as null rather than empty, so the properties can be null after unparceling.
         */
        constructor(parcel: Parcel) : this(
            parcel.createTypedArrayList(XMDepObj),
            parcel.createTypedArrayList(XMDepVar),
            parcel.createTypedArrayList(XMLevelObj)
        ) {
        }

        /**
         * flags is not used; inside writeTypedList each nested record writes its own fields.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeTypedList(xMDepObj)
            parcel.writeTypedList(xMDepVar)
            parcel.writeTypedList(xMLevelObj)
        }

        /**
         * Zero means the parcel holds no file descriptors.
         */
        override fun describeContents(): Int {
            return 0
        }

        data class XMDepObj(
            @SerializedName("Doc_Date")
            var docDate: String? = "",
            @SerializedName("Doc_Max_Date")
            var docMaxDate: String? = "",
            @SerializedName("Doc_Min_Date")
            var docMinDate: String? = "",
            @SerializedName("Run_No_Flag")
            var runNoFlag: String? = ""
        ): Parcelable{
            /**
             * All four values are strings, so reading them in a different order from writeToParcel
             * would quietly put, for example, the max date into docDate instead of failing.
             */
            constructor(parcel: Parcel) : this(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(docDate)
                parcel.writeString(docMaxDate)
                parcel.writeString(docMinDate)
                parcel.writeString(runNoFlag)
            }

            override fun describeContents(): Int {
                return 0
            }

            /**
             * Named CREATOR so Android finds it as the static CREATOR field; Response's Parcel
             * constructor also passes it to createTypedArrayList.
             */
            companion object CREATOR : Parcelable.Creator<XMDepObj> {
                override fun createFromParcel(parcel: Parcel): XMDepObj {
                    return XMDepObj(parcel)
                }

                override fun newArray(size: Int): Array<XMDepObj?> {
                    return arrayOfNulls(size)
                }
            }

        }

        data class XMDepVar(
            @SerializedName("Vat_Incl_Flag")
            var vatInclFlag: String? = ""
        ) : Parcelable {
            constructor(parcel: Parcel) : this(parcel.readString()) {}

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(vatInclFlag)
            }

            override fun describeContents(): Int {
                return 0
            }

            companion object CREATOR : Parcelable.Creator<XMDepVar> {
                override fun createFromParcel(parcel: Parcel): XMDepVar {
                        return XMDepVar(parcel)
                }

                override fun newArray(size: Int): Array<XMDepVar?> {
                    return arrayOfNulls(size)
                }
            }
        }

        data class XMLevelObj(
            @SerializedName("Perm_Input_Form")
            var permInputForm: String? = ""
        ) : Parcelable {
            constructor(parcel: Parcel) : this(parcel.readString()) {}

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(permInputForm)
            }

            override fun describeContents(): Int {
                return 0
            }
            companion object CREATOR : Parcelable.Creator<XMLevelObj> {
                override fun createFromParcel(parcel: Parcel): XMLevelObj {
                    return XMLevelObj(parcel)
                }

                override fun newArray(size: Int): Array<XMLevelObj?> {
                    return arrayOfNulls(size)
                }
            }
        }

        /**
         * Lets Android rebuild a Response from a Parcel and allocate typed arrays of it, as the
         * Parcelable contract requires.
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
