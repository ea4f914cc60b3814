/*
 * Printer connection details for Gson: MAC and IP addresses, a destination id and name, and a
 * connection type index.
 */
package brivitia.common.preferences

import com.google.gson.annotations.SerializedName

class PrinterPreferences {
    @SerializedName("Mac_Address")
    var macAddress: String? = ""

    @SerializedName("IP_Address")
    var iPAddress: String? = ""

    @SerializedName("Dest_Id")
    var destId: Int? = 0

    @SerializedName("Dest_Name")
    var destName: String? = ""

    /**
     * Starts null, while the other fields start empty or zero.
     */
    @SerializedName("Connect_Dest_Typ_Idx")
    var connectDestTypIdx: Int? = null
}
