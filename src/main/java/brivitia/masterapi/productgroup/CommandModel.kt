/*
 * Body and reply of the product-group save command. The Request sends full MProdGrp rows on top of
 * the BaseCommand fields. The Response also carries the BaseResponseAlert fields and returns only
 * each saved row's code and id.
 */
package brivitia.masterapi.productgroup

import com.google.gson.annotations.SerializedName

import brivitia.common.api.BaseResponseAlert
import brivitia.common.model.BaseCommand

class CommandModel {
    class Request : BaseCommand() {
        @SerializedName("MProdGrp")
        var mProdGrp: ArrayList<MProdGrp>? = arrayListOf()

        /**
         * Because every field defaults to empty text or 0, a row built with no arguments still
         * serializes each field rather than dropping it as null.
         */
        data class MProdGrp(
                @SerializedName("Active_Typ")
                var activeTyp: String? = "",

                @SerializedName("Com_Id")
                var comId: Int? = 0,

                @SerializedName("Dep_Id")
                var depId: Int? = 0,

                @SerializedName("Prod_Grp_Code")
                var prodGrpCode: String? = "",

                @SerializedName("Prod_Grp_Id")
                var prodGrpId: Int? = 0,

                @SerializedName("Prod_Grp_Name")
                var prodGrpName: String? = ""
        )
    }

    data class Response(
            @SerializedName("MProdGrp")
            var mProdGrp: ArrayList<MProdGrp>? = arrayListOf()
    ) : BaseResponseAlert() {

        data class MProdGrp(
                @SerializedName("Prod_Grp_Code")
                var prodGrpCode: String? = "",

                @SerializedName("Prod_Grp_Id")
                var prodGrpId: Int? = 0
        )
    }
}
