package brivitia.common.model

import com.google.gson.annotations.SerializedName

/**
 * Authen/RegisterDevice: the same hardware fields as the login's Hardware_Info; the server answers
 * with the id it keeps for this device.
 */
class RegisterDeviceModel {
    class Request {
        @SerializedName("Brand_Name")
        var brandName: String? = null

        @SerializedName("Ip_Address")
        var ipAddress: String? = null

        @SerializedName("Device_Typ_Idx")
        var deviceTypIdx: Int? = null

        @SerializedName("Mac_Address")
        var macAddress: String? = null

        @SerializedName("Device_Name")
        var deviceName: String? = null

        @SerializedName("Os_Version")
        var osVersion: String? = null

        @SerializedName("Product_Model")
        var productModel: String? = null
    }

    class Response {
        @SerializedName("Device")
        var device: ArrayList<Device>? = arrayListOf()

        class Device {
            @SerializedName("Device_Id")
            var deviceId: Int? = null
        }
    }
}
