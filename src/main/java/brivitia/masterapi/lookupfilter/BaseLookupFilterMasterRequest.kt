package brivitia.masterapi.lookupfilter

import com.google.gson.annotations.SerializedName

import brivitia.common.api.BaseRequestFilter

/**
 * Request of the Lookup_Filter calls: the search window plus the choices already made in the
 * other filters, so each list offers only values that still match. Null id arrays are left out.
 */
open class BaseLookupFilterMasterRequest : BaseRequestFilter() {

    @SerializedName("Lookup_Filter")
    var lookupFilterRequest: LookupFilterRequest? = null

    class LookupFilterRequest {
        @SerializedName("Register_Prod_Flag")
        var registerProdFlag: String? = null

        @SerializedName("Prod_Typ_Id")
        var prodTypId: IntArray? = null

        @SerializedName("Prod_Grp_Id")
        var prodGrpId: IntArray? = null

        @SerializedName("Brand_Id")
        var brandId: IntArray? = null

        @SerializedName("Prod_Chk_Stk_Typ_Id")
        var prodChkStkTypId: IntArray? = null
    }
}
