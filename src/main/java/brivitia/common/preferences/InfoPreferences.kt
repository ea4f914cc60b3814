/*
 * A mutable holder of settings values with no serialization annotations or logic; every property
 * starts empty, zero or null.
 */
package brivitia.common.preferences

class InfoPreferences {
    /**
     * The type is nullable, yet the value starts as an empty string; null appears only if someone
     * assigns it.
     */
    var company : String? = ""
    var department : String? = ""
    var level : String? = ""
    var chName : String = ""
    var baseUrl : String = ""
    var baseUrlAPI : String = ""
    var baseUrlApiTimeOut : Int = 0
    var proj_customize_id : Int = 0
    var proj_custcom_code : String = ""
    var proj_custcom_name : String = ""
    var tokenAPI : String = ""
    var baseImageWidth: Int = 0
    var baseImageHeight: Int = 0
    var registerIdx: Int? = null
    var prefixQrPaymentReference3: String = ""
    var mobileObj: String? = null
    var objId: Int? = null
    var pointId: Int? = null
    var global: String? = null

    var environmentName : String? = ""
}
