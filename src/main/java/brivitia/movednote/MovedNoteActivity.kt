package brivitia.movednote

import android.content.Intent
import android.view.Menu
import brivitia.common.activity.BaseActivity
import brivitia.common.api.dialog.ApiDialog
import brivitia.common.dialog.AlertDialog2
import brivitia.common.dialog.AlertIntervalDialog
import brivitia.common.utility.getIntOrNull
import brivitia.movednote.dialog.WhMvOrdRefTypIdxDialog
import brivitia.movednote.model.MovedNoteModel
import brivitia.movednoteapi.CmdGrp3Model
import brivitia.movednoteapi.lookup.LookupTWhMvFromLocationIdModel
import brivitia.movednoteapi.lookup.LookupTWhMvPalletIdModel
import brivitia.movednoteapi.lookup.LookupTWhMvPalletPalletIdModel
import brivitia.movednoteapi.lookup.LookupTWhMvPalletToLocationIdModel
import brivitia.movednoteapi.lookup.LookupTWhMvProdProdIdModel
import brivitia.movednoteapi.lookup.LookupTWhMvToLocationIdModel

class MovedNoteActivity : BaseActivity(), ApiDialog.OnApiAlertListener,
    AlertDialog2.Listener.OnButtonClick, AlertIntervalDialog.Listener.OnDialogDismiss,
    WhMvOrdRefTypIdxDialog.OnWhMvOrdRefTypIdxListener {

    private var mMenu: Menu? = null
    private var mPageId: String? = null
    private var mPallet: LookupTWhMvPalletIdModel.Response? = null
    private var mPalletItemDelete: CmdGrp3Model.Response.TWhMvPallet? = null
    private var mProd: LookupTWhMvProdProdIdModel.Response? = null
    private var mProdItemDelete: MovedNoteModel.GroupProdItem? = null
    private var mToLocation: LookupTWhMvToLocationIdModel.Response? = null

    private fun bindDataDetail(data: Intent?) {
        val page = getPage()
        with(page) {
            this?.cmdGrp3Retrieve = data?.getParcelableExtra("EXT_CMD_GRP_3_RETRIEVE")
        }
        with(page) {
            // Null means the result carried no delete extra. A present but unreadable extra
            // becomes an empty list, so the two cases stay distinct.
            this?.tWhMvProdDelete = if (data != null && data.extras?.get("EXT_T_WH_MV_PROD_DELETE") != null) {
                data.getParcelableArrayListExtra<CmdGrp3Model.Response.TWhMvProd>("EXT_T_WH_MV_PROD_DELETE") ?: arrayListOf()
            } else null
            this?.tWhMvProdLotDelete = if (data != null && data.extras?.get("EXT_T_WH_MV_PROD_LOT_DELETE") != null) {
                data.getParcelableArrayListExtra<CmdGrp3Model.Response.TWhMvProdLot>("EXT_T_WH_MV_PROD_LOT_DELETE") ?: arrayListOf()
            } else null
        }
        with(page) {
            // Groups are rebuilt from the retrieve just assigned, so this must follow that
            // assignment and come before setAdapter.
            this?.groupProdItems = transformProdItemToGroup(this?.cmdGrp3Retrieve)
        }
        setAdapter()
    }

    private fun bindDataFromLocation(data: Intent?) {
        val page = getPage()
        val tempLocation = data?.getParcelableExtra<LookupTWhMvFromLocationIdModel.Response>("EXT_FROM_LOCATION_MODEL")
        if (tempLocation != null) {
            val tWhMv = page?.cmdGrp3Retrieve?.tWhMv?.firstOrNull()
            when {
                // Choosing the location that is already set clears it, so picking the same row
                // twice toggles it off.
                tWhMv?.fromLocationId == tempLocation.locationId -> {
                    tWhMv?.fromLocationId = null
                    tWhMv?.fromLocationIdXShow = null
                }
                else -> {
                    tWhMv?.fromLocationId = tempLocation.locationId
                    tWhMv?.fromLocationIdXShow = tempLocation.locationNameCN
                    // The warehouse is filled from the location only when none is chosen yet, so
                    // an earlier warehouse choice is never overwritten.
                    if (tWhMv?.fromWhId == null && tempLocation.whId != null) {
                        tWhMv?.fromWhId = tempLocation.whId
                        tWhMv?.fromWhIdXShow = tempLocation.whNameCN
                        setFromWhUI(tWhMv?.fromWhIdXShow)
                    }
                }
            }

            setFromLocation(tWhMv?.fromLocationIdXShow)
        }
    }

    private fun bindDataFromWh(data: Intent?) {
        val tWhMv = getPage()?.cmdGrp3Retrieve?.tWhMv?.firstOrNull()
        // The warehouse id arrives under the key EXT_PROD_LOT_ID, so the sending screen must use
        // that key.
        tWhMv?.fromWhId = data?.getIntOrNull("EXT_PROD_LOT_ID")
        tWhMv?.fromWhIdXShow =
            "${data?.getStringExtra("EXT_WH_CODE")} ${data?.getStringExtra("EXT_WH_NAME")}"
        setFromWhUI(tWhMv?.fromWhIdXShow)
    }

    private fun bindDataPallet(data: Intent?) {
        val page = getPage()
        mPallet = data?.getParcelableExtra("EXT_PALLET_MODEL")
        // The pallet is stored in mPallet before branching because setDataPallet takes no argument
        // and reads it from there.
        if (mPallet != null) {
            // When product groups or pallets already exist, changing the pallet asks for
            // confirmation first; otherwise it is applied at once.
            if ((page?.groupProdItems?.size ?: 0) > 0 || (page?.cmdGrp3Retrieve?.tWhMvPallet?.size
                    ?: 0) > 0
            ) {
                val id = "TAG_DIALOG_CHANGE_PALLET"
                val builder = AlertDialog2.Builder(
                    getString(R.string.pallet_changed),
                    getString(R.string.do_you_want_to_edit_the_original_information)
                )
                builder.show(supportFragmentManager, id)
            } else {
                setDataPallet()
            }
        }
    }

    private fun bindDataPalletInput(data: Intent?) {
        val currentPage = getPage()
        with(currentPage) {
            this?.cmdGrp3Retrieve =
                data?.getParcelableExtra("EXT_CMD_GRP_3_RETRIEVE")
        }

        with(currentPage) {
            this?.tWhMvPalletDelete =
                if (data != null && data.extras?.get("EXT_T_WH_MV_PALLET_DELETE") != null) {
                    data.getParcelableArrayListExtra<CmdGrp3Model.Response.TWhMvPallet>(
                        "EXT_T_WH_MV_PALLET_DELETE"
                    ) ?: arrayListOf()
                } else null
        }
        // This re-reads the page so the header below comes from the retrieve just replaced, not
        // the one held before the result.
        val page = getPage()?.cmdGrp3Retrieve

        // Only the first tWhMv row is treated as the header; an empty list makes every step below
        // a no-op.
        val tWhMv = page?.tWhMv?.firstOrNull()
        val tWhMvPalletToLocation =
            data?.getParcelableExtra<LookupTWhMvPalletToLocationIdModel.Response>(
                "EXT_T_WH_MV_PALLET_TO_LOCATION"
            )
        // The target warehouse and multiUomFlag are copied together, and only when no target
        // warehouse is set, so a user's choice is kept.
        if (tWhMv?.toWhId == null && tWhMvPalletToLocation?.whId != null) {
            tWhMv?.toWhId = tWhMvPalletToLocation.whId
            tWhMv?.toWhIdXShow = tWhMvPalletToLocation.whNameCN
            tWhMv?.multiUomFlag = tWhMvPalletToLocation.multiUomFlag
            setToWhUI(tWhMv?.toWhIdXShow)
        }

        setAdapterPallet()
    }

    private fun bindDataPalletPallet(data: Intent?) {
        val currentPage = getPage()
        with(currentPage) {
            this?.cmdGrp3Retrieve =
                data?.getParcelableExtra("EXT_CMD_GRP_3_RETRIEVE")
        }

        with(currentPage) {
            this?.tWhMvPalletDelete =
                if (data != null && data.extras?.get("EXT_T_WH_MV_PALLET_DELETE") != null) {
                    data.getParcelableArrayListExtra<CmdGrp3Model.Response.TWhMvPallet>(
                        "EXT_T_WH_MV_PALLET_DELETE"
                    ) ?: arrayListOf()
                } else null
        }
        val page = getPage()?.cmdGrp3Retrieve

        val tWhMv = page?.tWhMv?.firstOrNull()
        val tWhMvPallet =
            data?.getParcelableExtra<LookupTWhMvPalletPalletIdModel.Response>("EXT_T_WH_MV_PALLET")
        // The source warehouse is taken from the pallet only when none is set yet.
        if (tWhMv?.fromWhId == null && tWhMvPallet?.whId != null) {
            tWhMv?.fromWhId = tWhMvPallet.whId
            tWhMv?.fromWhIdXShow = tWhMvPallet.whNameCN
            setFromWhUI(tWhMv?.fromWhIdXShow)
        }
        val tWhMvPalletToLocation =
            data?.getParcelableExtra<LookupTWhMvPalletToLocationIdModel.Response>(
                "EXT_T_WH_MV_PALLET_TO_LOCATION_ID"
            )
        if (tWhMv?.toWhId == null && tWhMvPalletToLocation?.whId != null) {
            tWhMv?.toWhId = tWhMvPalletToLocation.whId
            tWhMv?.toWhIdXShow = tWhMvPalletToLocation.whNameCN
            tWhMv?.multiUomFlag = tWhMvPalletToLocation.multiUomFlag
            setToWhUI(tWhMv?.toWhIdXShow)
        }

        setAdapterPallet()
    }

    private fun bindDataProd(data: Intent?) {
        val page = getPage()
        with(page) {
            // The whole retrieve is replaced by the one returned, so any edits held only in the
            // old object are dropped.
            this?.cmdGrp3Retrieve = data?.getParcelableExtra("EXT_CMD_GRP_3_RETRIEVE")
        }
        with(page) {
            this?.tWhMvProdDelete = if (data != null && data.extras?.get("EXT_T_WH_MV_PROD_DELETE") != null) {
                data.getParcelableArrayListExtra<CmdGrp3Model.Response.TWhMvProd>("EXT_T_WH_MV_PROD_DELETE") ?: arrayListOf()
            } else null
            this?.tWhMvProdLotDelete = if (data != null && data.extras?.get("EXT_T_WH_MV_PROD_LOT_DELETE") != null) {
                data.getParcelableArrayListExtra<CmdGrp3Model.Response.TWhMvProdLot>("EXT_T_WH_MV_PROD_LOT_DELETE") ?: arrayListOf()
            } else null
        }

        with(page) {
            this?.groupProdItems = transformProdItemToGroup(this?.cmdGrp3Retrieve)
        }

        setAdapter()
    }

    private fun bindDataProdDetailInput(data: Intent?) {
        val page = getPage()
        with(page) {
            this?.cmdGrp3Retrieve = data?.getParcelableExtra("EXT_CMD_GRP_3_RETRIEVE")
        }
        with(page) {
            this?.tWhMvProdDelete = if (data != null && data.extras?.get("EXT_T_WH_MV_PROD_DELETE") != null) {
                    data.getParcelableArrayListExtra<CmdGrp3Model.Response.TWhMvProd>("EXT_T_WH_MV_PROD_DELETE") ?: arrayListOf()
                } else null
            this?.tWhMvProdLotDelete = if (data != null && data.extras?.get("EXT_T_WH_MV_PROD_LOT_DELETE") != null) {
                    data.getParcelableArrayListExtra<CmdGrp3Model.Response.TWhMvProdLot>("EXT_T_WH_MV_PROD_LOT_DELETE") ?: arrayListOf()
                } else null
        }
        with(page) {
            this?.groupProdItems = transformProdItemToGroup(this?.cmdGrp3Retrieve)
        }
        setAdapter()
    }
}
