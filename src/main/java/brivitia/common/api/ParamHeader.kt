/*
 * Gson-mapped header with object id, point id and mobile object string, all null until set.
 */
package brivitia.common.api

import com.google.gson.annotations.SerializedName

class ParamHeader {
    @SerializedName(value = "Obj_Id")
    var objId : Int? = null

    @SerializedName(value = "Point_Id")
    var pointId : Int? = null

    @SerializedName(value = "Mobile_Obj")
    var mobileObj : String? = null

}
