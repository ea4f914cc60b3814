/*
 * Defines the shared request body of the receive lookups as four optional single-row sections.
 * Each section is a narrow subset of the columns that CmdGrp3Model.Response holds for the same
 * table. Every key here uses the same SerializedName as the matching column there, such as Wh_Id
 * or Prod_Lot_Id.
 */
package brivitia.receiveapi.lookup

import com.google.gson.annotations.SerializedName

import brivitia.common.api.BaseRequestFilter

/**
 * Base of the receive lookup requests: the paging filter plus the current document's header and line
 * context, which the callers fill by copying the page's rows through JSON. Fields the server does
 * not know are ignored by it.
 */
class LookupTRcvBase {
    /**
     * Open so that each specific lookup request can extend it and add its own fields beside these
     * sections.
     */
    open class Request : BaseRequestFilter() {
        /**
         * One row per section, unlike the lists in CmdGrp3Model.Response.
         */
        @SerializedName("TRcv")
        var tRcv: TRcv? = null

        @SerializedName("TRcvPallet")
        var tRcvPallet: TRcvPallet? = null

        @SerializedName("TRcvProd")
        var tRcvProd: TRcvProd? = null

        @SerializedName("TRcvProdLot")
        var tRcvProdLot: TRcvProdLot? = null

        /**
         * If a key is renamed here but not in CmdGrp3Model.Response.TRcv, or the other way round,
         * a JSON copy leaves the field null instead of failing.
         */
        class TRcv {
            @SerializedName("Alloc_Dep_Id")
            var allocDepId: Int? = null
            @SerializedName("Doc_Prefix_Run_Id")
            var docPrefixRunId: Int? = null
            @SerializedName("Fin_Upd_Stk_Typ_Id")
            var finUpdStkTypId: Int? = null
            @SerializedName("Location_Id")
            var locationId: Int? = null
            @SerializedName("Pallet_Typ_Idx")
            var palletTypIdx: Int? = null
            @SerializedName("Rcv_Date")
            var rcvDate: String? = null
            @SerializedName("Rcv_Id")
            var rcvId: Int? = null
            @SerializedName("Rcv_Ord_Ref_Id")
            var rcvOrdRefId: Int? = null
            @SerializedName("Rcv_Ord_Ref_Typ_Idx")
            var rcvOrdRefTypIdx: Int? = null
            @SerializedName("Sale_Job_Id")
            var saleJobId: Int? = null
            @SerializedName("Wh_Id")
            var whId: Int? = null
        }

        class TRcvPallet {
            @SerializedName("Location_Id")
            var locationId: Int? = null
            @SerializedName("Pallet_Id")
            var palletId: Int? = null
        }

        class TRcvProd {
            @SerializedName("Assort_Id")
            var assortId: Int? = null
            @SerializedName("Exception_Flag")
            var exceptionFlag: String? = null
            @SerializedName("Location_Id")
            var locationId: Int? = null
            @SerializedName("Lot_Typ_Idx")
            var lotTypIdx: Int? = null
            @SerializedName("Mfg_Contact_Id")
            var mfgContactId: Int? = null
            @SerializedName("Pallet_Id")
            var palletId: Int? = null
            @SerializedName("Prod_Barcode")
            var prodBarcode: String? = null
            @SerializedName("Prod_Id")
            var prodId: Int? = null
            @SerializedName("Rcv_Ord_Ref_Item")
            var rcvOrdRefItem: Int? = null
            @SerializedName("Uom_Id")
            var uomId: Int? = null
        }

        /**
         * Only the lot id is carried for the lot section.
         */
        class TRcvProdLot {
            @SerializedName("Prod_Lot_Id")
            var prodLotId: Int? = null
        }
    }
}
