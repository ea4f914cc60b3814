package brivitia.movednote

import brivitia.common.activity.BaseActivity
import brivitia.common.api.OnApiAlertHandlerListener
import brivitia.common.api.dialog.ApiDialog
import brivitia.common.dialog.AlertDialog2
import brivitia.common.dialog.AlertIntervalDialog
import brivitia.common.utility.gsonCreate
import brivitia.movednoteapi.MovedNoteApi
import brivitia.movednoteapi.lookup.LookupTWhMvPalletToLocationIdModel
import brivitia.movednoteapi.lookup.LookupTWhMvProdFromLocationIdModel
import brivitia.movednoteapi.lookup.LookupTWhMvProdPalletIdModel
import brivitia.movednoteapi.lookup.LookupTWhMvRequest

class MovedNoteScanActivity : BaseActivity(),
    ApiDialog.OnApiAlertListener,
    AlertDialog2.Listener.OnButtonClick,
    AlertIntervalDialog.Listener.OnDialogDismiss {



    //region Fields and Consts and Instances
    private var mBarcode: String? = null
    /**
     * Starts as an empty Data. Callers still have to allow for null, because the property is
     * nullable and writable.
     */
    internal var mData: Data? = Data()
    //endregion



    internal fun lookupTWhMvPalletToLocationId(
        onNext: (it: LookupTWhMvPalletToLocationIdModel.Response) -> Unit
    ) {
        // Matching fields are copied between the models by a JSON round trip
        val request = getPage()?.cmdGrp1?.let { response ->
            gsonCreate().toJson(response).let {
                try {
                    gsonCreate().fromJson<LookupTWhMvPalletToLocationIdModel.Request>(
                        it,
                        LookupTWhMvPalletToLocationIdModel.Request::class.java
                    )
                } catch (ex: Exception) {
                    null
                }
            }
        } ?: LookupTWhMvPalletToLocationIdModel.Request()

        val page = getPage()

        // Only the first retrieved row is used. An empty or missing list, or a failed copy, falls
        // back to an empty TWhMv.
        val tWhMv =
            page?.cmdGrp3Retrieve?.tWhMv?.firstOrNull()?.let { tWhMvRetrieve ->
                gsonCreate().toJson(tWhMvRetrieve).let {
                    try {
                        gsonCreate().fromJson<LookupTWhMvRequest.TWhMv>(
                            it,
                            LookupTWhMvRequest.TWhMv::class.java
                        )
                    } catch (ex: Exception) {
                        null
                    }
                }
            } ?: LookupTWhMvRequest.TWhMv()

        // Only the first product row is used, with the same fallback to an empty instance.
        val tWhMvProd =
            page?.cmdGrp3?.tWhMvProd?.firstOrNull()?.let { TWhMvProd ->
                gsonCreate().toJson(TWhMvProd).let {
                    try {
                        gsonCreate().fromJson<LookupTWhMvRequest.TWhMvProd>(
                            it,
                            LookupTWhMvRequest.TWhMvProd::class.java
                        )
                    } catch (ex: Exception) {
                        null
                    }
                }
            } ?: LookupTWhMvRequest.TWhMvProd()

        // A second round trip gives the request its own copies of the sections, so it shares no
        // objects with the builder above.
        gsonCreate().toJson(
            LookupTWhMvRequest().apply {
                this.tWhMv = tWhMv
                this.tWhMvProd = tWhMvProd
                // These writes go to a fresh copy, so the page data is never changed. A null mData
                // sends null ids.
                this.tWhMvProd?.fromLocationId = mData?.fromLocationId
                this.tWhMvProd?.toLocationId = mData?.toLocationId
                this.tWhMvProd?.palletId = mData?.palletId
                // Any lot data on the page is dropped; an empty lot section is always sent.
                this.tWhMvProdLot = LookupTWhMvRequest.TWhMvProdLot()
            }
        ).let {
            try {
                gsonCreate().fromJson<LookupTWhMvRequest>(
                    it,
                    LookupTWhMvRequest::class.java
                )
            } catch (ex: Exception) {
                null
            }
        }.apply {
            request.tWhMv = this?.tWhMv
            request.tWhMvPallet = this?.tWhMvPallet
            request.tWhMvProd = this?.tWhMvProd
            // Only the to-location is cleared here; the from-location and pallet id taken from
            // mData are still sent.
            request.tWhMvProd?.toLocationId = null
            request.tWhMvProdLot = this?.tWhMvProdLot
            // When filter is null, the paging window and the barcode are silently not sent.
            request.filter?.pagingFrom = 0
            request.filter?.pagingTo = 1
            request.filter?.barcode = mBarcode
        }

        MovedNoteApi().lookupTWhMvPalletToLocationId(
            this,
            request,
            object : OnApiAlertHandlerListener<LookupTWhMvPalletToLocationIdModel.Response>(
                this,
                "TAG_API_LOOKUP_T_WH_MV_PALLET_TO_LOCATION_ID"
            ) {
                override fun onNext(response: LookupTWhMvPalletToLocationIdModel.Response) {
                    onNext.invoke(response)
                }
            }
        )
    }

    /**
     * Same construction as the pallet-to-location lookup, but it clears the from-location instead
     * of the to-location.
     */
    internal fun lookupTWhMvProdFromLocationId(
        onNext: (it: LookupTWhMvProdFromLocationIdModel.Response) -> Unit
    ) {
        val request = getPage()?.cmdGrp1?.let { response ->
            gsonCreate().toJson(response).let {
                try {
                    gsonCreate().fromJson<LookupTWhMvProdFromLocationIdModel.Request>(
                        it,
                        LookupTWhMvProdFromLocationIdModel.Request::class.java
                    )
                } catch (ex: Exception) {
                    null
                }
            }
        } ?: LookupTWhMvProdFromLocationIdModel.Request()

        val page = getPage()

        val tWhMv =
            page?.cmdGrp3Retrieve?.tWhMv?.firstOrNull()?.let { tWhMvRetrieve ->
                gsonCreate().toJson(tWhMvRetrieve).let {
                    try {
                        gsonCreate().fromJson<LookupTWhMvRequest.TWhMv>(
                            it,
                            LookupTWhMvRequest.TWhMv::class.java
                        )
                    } catch (ex: Exception) {
                        null
                    }
                }
            } ?: LookupTWhMvRequest.TWhMv()

        val tWhMvProd =
            page?.cmdGrp3?.tWhMvProd?.firstOrNull()?.let { TWhMvProd ->
                gsonCreate().toJson(TWhMvProd).let {
                    try {
                        gsonCreate().fromJson<LookupTWhMvRequest.TWhMvProd>(
                            it,
                            LookupTWhMvRequest.TWhMvProd::class.java
                        )
                    } catch (ex: Exception) {
                        null
                    }
                }
            } ?: LookupTWhMvRequest.TWhMvProd()

        gsonCreate().toJson(
            LookupTWhMvRequest().apply {
                this.tWhMv = tWhMv
                this.tWhMvProd = tWhMvProd
                this.tWhMvProd?.fromLocationId = mData?.fromLocationId
                this.tWhMvProd?.toLocationId = mData?.toLocationId
                this.tWhMvProd?.palletId = mData?.palletId
                this.tWhMvProdLot = LookupTWhMvRequest.TWhMvProdLot()
            }
        ).let {
            try {
                gsonCreate().fromJson<LookupTWhMvRequest>(
                    it,
                    LookupTWhMvRequest::class.java
                )
            } catch (ex: Exception) {
                null
            }
        }.apply {
            request.tWhMv = this?.tWhMv
            request.tWhMvPallet = this?.tWhMvPallet
            request.tWhMvProd = this?.tWhMvProd
            // Only the from-location is cleared here; the to-location and pallet id taken from
            // mData are still sent.
            request.tWhMvProd?.fromLocationId = null
            request.tWhMvProdLot = this?.tWhMvProdLot
            request.filter?.pagingFrom = 0
            request.filter?.pagingTo = 1
            request.filter?.barcode = mBarcode
        }

        MovedNoteApi().lookupTWhMvProdFromLocationId(
            this,
            request,
            object : OnApiAlertHandlerListener<LookupTWhMvProdFromLocationIdModel.Response>(
                this,
                "TAG_API_LOOKUP_T_WH_MV_FROM_LOCATION_ID"
            ) {
                override fun onNext(response: LookupTWhMvProdFromLocationIdModel.Response) {
                    onNext.invoke(response)
                }
            }
        )
    }

    /**
     * Same construction, except that the pallet id and from-location are cleared and the product
     * fields depend on the pallet type.
     */
    internal fun lookupTWhMvProdPalletId(
        onNext: (it: LookupTWhMvProdPalletIdModel.Response) -> Unit
    ) {
        val request = getPage()?.cmdGrp1?.let { response ->
            gsonCreate().toJson(response).let {
                try {
                    gsonCreate().fromJson<LookupTWhMvProdPalletIdModel.Request>(
                        it,
                        LookupTWhMvProdPalletIdModel.Request::class.java
                    )
                } catch (ex: Exception) {
                    null
                }
            }
        } ?: LookupTWhMvProdPalletIdModel.Request()

        val page = getPage()

        val tWhMv =
            page?.cmdGrp3Retrieve?.tWhMv?.firstOrNull()?.let { tWhMvRetrieve ->
                gsonCreate().toJson(tWhMvRetrieve).let {
                    try {
                        gsonCreate().fromJson<LookupTWhMvRequest.TWhMv>(
                            it,
                            LookupTWhMvRequest.TWhMv::class.java
                        )
                    } catch (ex: Exception) {
                        null
                    }
                }
            } ?: LookupTWhMvRequest.TWhMv()

        val tWhMvProd =
            page?.cmdGrp3?.tWhMvProd?.firstOrNull()?.let { TWhMvProd ->
                gsonCreate().toJson(TWhMvProd).let {
                    try {
                        gsonCreate().fromJson<LookupTWhMvRequest.TWhMvProd>(
                            it,
                            LookupTWhMvRequest.TWhMvProd::class.java
                        )
                    } catch (ex: Exception) {
                        null
                    }
                }
            } ?: LookupTWhMvRequest.TWhMvProd()

        gsonCreate().toJson(
            LookupTWhMvRequest().apply {
                this.tWhMv = tWhMv
                this.tWhMvProd = tWhMvProd
                this.tWhMvProd?.fromLocationId = mData?.fromLocationId
                this.tWhMvProd?.toLocationId = mData?.toLocationId
                this.tWhMvProd?.palletId = mData?.palletId
                this.tWhMvProdLot = LookupTWhMvRequest.TWhMvProdLot()
            }
        ).let {
            try {
                gsonCreate().fromJson<LookupTWhMvRequest>(
                    it,
                    LookupTWhMvRequest::class.java
                )
            } catch (ex: Exception) {
                null
            }
        }.apply {
            request.tWhMv = this?.tWhMv
            request.tWhMvPallet = this?.tWhMvPallet
            request.tWhMvProd = this?.tWhMvProd
            request.tWhMvProdLot = this?.tWhMvProdLot
            // The pallet id and from-location are cleared after copying, so this lookup sends
            // neither of them.
            request.tWhMvProd?.palletId = null
            request.tWhMvProd?.fromLocationId = null
            // Only IN_PALLET moves send the scanned product and unit of measure; other pallet
            // types leave whatever prodId and uomId were copied from the page.
            if (MovedNoteCommon.movedNoteTypeFromId(request.tWhMv?.palletTypIdx) == MovedNoteCommon.MovedNoteType.IN_PALLET) {
                request.tWhMvProd?.prodId = mData?.prodId
                request.tWhMvProd?.uomId = mData?.uomId
            }
            request.filter?.pagingFrom = 0
            request.filter?.pagingTo = 1
            request.filter?.barcode = mBarcode
        }

        MovedNoteApi().lookupTWhMvProdPalletId(
            this,
            request,
            object : OnApiAlertHandlerListener<LookupTWhMvProdPalletIdModel.Response>(
                this,
                "TAG_API_LOOKUP_T_WH_MV_PROD_PALLET_ID"
            ) {
                override fun onNext(response: LookupTWhMvProdPalletIdModel.Response) {
                    onNext.invoke(response)
                }
            }
        )
    }



}
