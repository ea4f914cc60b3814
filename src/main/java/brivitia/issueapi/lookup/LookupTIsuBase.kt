/*
 * Sets out the nested sections that the issue lookup requests send with their paging filter: issue
 * header, pallet, product line and lot, each under the server's own key. Every section and every
 * field is nullable. A section is sent only when the caller has built it.
 */
package brivitia.issueapi.lookup

import com.google.gson.annotations.SerializedName

import brivitia.common.api.BaseRequestFilter

/**
 * Base of the issue lookup requests: the paging filter plus the current document's header and line
 * context, which the callers fill by copying the page's rows through JSON. Fields the server does
 * not know are ignored by it.
 */
class LookupTIsuBase {
    /**
     * The class is open so that each concrete lookup request inherits these four sections and adds
     * no fields of its own.
     */
    open class Request : BaseRequestFilter() {
        @SerializedName("TIsu")
        var tIsu: TIsu? = null

        @SerializedName("TIsuPallet")
        var tIsuPallet: TIsuPallet? = null

        @SerializedName("TIsuProd")
        var tIsuProd: TIsuProd? = null

        @SerializedName("TIsuProdLot")
        var tIsuProdLot: TIsuProdLot? = null

        /**
         * Header fields of the issue document. Each is optional, and the server reads them by the
         * SerializedName keys.
         */
        class TIsu {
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
            @SerializedName("Isu_Date")
            var isuDate: String? = null
            @SerializedName("Isu_Id")
            var isuId: Int? = null
            @SerializedName("Isu_Ord_Ref_Id")
            var isuOrdRefId: Int? = null
            @SerializedName("Isu_Ord_Ref_Typ_Idx")
            var isuOrdRefTypIdx: Int? = null
            @SerializedName("Sale_Job_Id")
            var saleJobId: Int? = null
            @SerializedName("Wh_Id")
            var whId: Int? = null
        }

        /**
         * Pallet context, for lookups made while a pallet line is being edited.
         */
        class TIsuPallet {
            @SerializedName("Location_Id")
            var locationId: Int? = null
            @SerializedName("Pallet_Id")
            var palletId: Int? = null
        }

        /**
         * Product line context. It repeats Location_Id and Pallet_Id alongside the pallet section,
         * so both places must be filled when a lookup relies on them.
         */
        class TIsuProd {
            @SerializedName("Assort_Id")
            var assortId: Int? = null
            @SerializedName("Location_Id")
            var locationId: Int? = null
            @SerializedName("Lot_Typ_Idx")
            var lotTypIdx: Int? = null
            @SerializedName("Pallet_Id")
            var palletId: Int? = null
            @SerializedName("Prod_Barcode")
            var prodBarcode: String? = null
            @SerializedName("Prod_Id")
            var prodId: Int? = null
            @SerializedName("Isu_Ord_Ref_Item")
            var isuOrdRefItem: Int? = null
            @SerializedName("Uom_Id")
            var uomId: Int? = null
        }

        /**
         * Lot context holds only the lot id.
         */
        class TIsuProdLot {
            @SerializedName("Prod_Lot_Id")
            var prodLotId: Int? = null
        }
    }
}
