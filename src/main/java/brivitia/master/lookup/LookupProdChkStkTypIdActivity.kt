/*
 * Shows a searchable, paged list of product check stock types, lets the user pick one and returns
 * its id and name to the caller as the activity result. Loading goes through onPost, which builds
 * a lookup request from the command group passed in the intent, asks ProductApi for a page and
 * refills mLookupProdChkStkTypId after a fixed -1 entry. The create button opens a name dialog
 * whose confirm runs commandProdChkStkTyp, a chain of three calls (group 1, group 3, then the
 * command) that ends by reloading the list. The list and the typed name are kept across state
 * saves under the SS_ keys below.
 */
package brivitia.master.lookup

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.reflect.TypeToken
import brivitia.common.api.ApiAlertEvent
import brivitia.common.dialog.AlertDialog2InputText
import brivitia.common.lookup.BaseLookupActivity
import brivitia.common.utility.getIntOrNull
import brivitia.common.utility.gsonCreate
import brivitia.common.utility.putInt
import brivitia.master.R
import brivitia.master.lookup.adapter.LookupProdChkStkTypIdAdapter
import brivitia.master.product2.common.ProdChkTypCommon
import brivitia.masterapi.lookup.LookupProdChkStkTypIdModel
import brivitia.masterapi.product.CmdGrp1Model
import brivitia.masterapi.product.ProductApi
import brivitia.masterapi.prodchkstktyp.CmdGrp3Model
import brivitia.masterapi.prodchkstktyp.CommandModel

/**
 * Tags tie each API call and dialog to its retry or button handler, SS_ keys name saved-state
 * bundle entries, and EXT_ keys name intent extras read by the private getters at the bottom.
 */
private const val TAG_API_COMMAND_PROD_CHK_STK_TYP = "TAG_API_COMMAND_PROD_CHK_STK_TYP"
private const val TAG_API_LOOKUP_PROD_CHK_STK_TYP_ID = "TAG_API_LOOKUP_T_RCV_PROD_ASSORT_ID"
private const val TAG_API_CMD_GRP_1_PROD_CHK_STK_TYP = "TAG_API_CMD_GRP_1_PROD_CHK_STK_TYP"
private const val TAG_API_CMD_GRP_3_PROD_CHK_STK_TYP = "TAG_API_CMD_GRP_3_PROD_CHK_STK_TYP"
private const val SS_LOOKUP_PROD_CHK_STK_TYP_ID = "SS_LOOKUP_PROD_CHK_STK_TYP_ID"
private const val SS_PROD_CHK_STK_TYP_NAME = "SS_PROD_CHK_STK_TYP_NAME"
private const val TAG_DIALOG_CREATE_GROUP = "TAG_DIALOG_CREATE_GROUP"
private const val EXT_CMD_GRP_1 = "EXT_CMD_GRP_1"
private const val EXT_OBJ_ID = "EXT_OBJ_ID"

class LookupProdChkStkTypIdActivity : BaseLookupActivity(), AlertDialog2InputText.Listener.OnButtonClick {

    /**
     * Command group passed in through the intent; onPost copies its fields into each lookup
     * request.
     */
    private var mCmdGrp1: CmdGrp1Model.Response? = null
    /**
     * Group name typed in the create dialog, kept in a field so a connection-lost retry can send
     * it again and a state save can keep it.
     */
    private var mProdChkStkTypName: String? = null
    /**
     * Rows shown by the adapter; each load clears it and puts the -1 entry first.
     */
    private var mLookupProdChkStkTypId = java.util.ArrayList<LookupProdChkStkTypIdModel.Response>()

    // *********************************************************************************************
    // Private Method
    // *********************************************************************************************

    private fun commandProdChkStkTyp() = progress {

        // Each step starts only inside the previous call's callback, so the command is sent with
        // fresh group 1 and group 3 data; a retry on any of the three tags restarts from here.
        ProdChkTypCommon.cmdGrp1(this, TAG_API_CMD_GRP_1_PROD_CHK_STK_TYP) { cmdGrp1 ->

            ProdChkTypCommon.cmdGrp3(
                this,
                TAG_API_CMD_GRP_3_PROD_CHK_STK_TYP
            ) { mCmdGrp3: CmdGrp3Model.Response? ->

                val mProdChkStkTyp: ArrayList<CommandModel.Request.MProdChkStkTyp> = ArrayList()
                // Copy the current type into a command item through a JSON round trip
                val cmdProdChkStkTyp = mCmdGrp3?.mProdChkStkTyp?.let {
                    try {
                        val gson = gsonCreate()
                        gson.fromJson<CommandModel.Request.MProdChkStkTyp>(
                            gson.toJson(it),
                            object : TypeToken<CommandModel.Request.MProdChkStkTyp>() {}.type
                        )
                    } catch (e: Exception) {
                        // A failed copy falls through to the elvis below and gives an empty item,
                        // as does a null mProdChkStkTyp in group 3, so a command is still sent
                        // with only the new name set.
                        null
                    }
                } ?: CommandModel.Request.MProdChkStkTyp()
                // The name from the create dialog replaces any name copied from group 3.
                cmdProdChkStkTyp.prodChkStkTypName = mProdChkStkTypName
                mProdChkStkTyp.add(cmdProdChkStkTyp)

                // The one-item list goes to the shared command helper, and its completion callback
                // reloads the lookup.
                ProdChkTypCommon.command(this, cmdGrp1, mCmdGrp3, mProdChkStkTyp, null, null, TAG_API_COMMAND_PROD_CHK_STK_TYP) {
                    // dismissProgress runs once onPost returns; the lookup's own result is handled
                    // later in its callback.
                    onPost().also {
                        dismissProgress()
                    }
                }
            }
        }
    }

    // *********************************************************************************************
    // Override
    // *********************************************************************************************

    override fun initial() {
        super.initial()
        // Read before the first onPost, which builds its request from this field.
        mCmdGrp1 = getCmdGrp1()
        // The call without arguments relies on default values declared in BaseLookupActivity,
        // since an override cannot declare its own.
        onPost()
    }

    /**
     * Before the first result the list is empty; after a load it holds at least the -1 entry.
     */
    override fun showHideViewEmpty(): Boolean {
        return mLookupProdChkStkTypId.isNullOrEmpty()
    }

    override val resCreateNewButton: Int? get() {
        return R.drawable.create
    }

    override val toolbarTitle: String get() {
        return getString(R.string.combine)
    }

    override val tagApi: String get() {
        return TAG_API_LOOKUP_PROD_CHK_STK_TYP_ID
    }

    /**
     * A getter, so each access builds a new adapter over the current list, given the id passed in
     * the intent.
     */
    override val adapter: RecyclerView.Adapter<*> get() {
        return LookupProdChkStkTypIdAdapter(mLookupProdChkStkTypId, getProdChkStkTypId()).apply {
            // Picking a row returns its id and name and closes the lookup; the first row returns
            // -1 with the unknown label.
            setOnItemClickListener { _, item ->
                val data = Intent().apply {
                    putExtra(EXT_PROD_CHK_STK_TYP_ID, item?.prodChkStkTypId)
                    putExtra(EXT_PROD_CHK_STK_TYP_NAME, item?.prodChkStkTypName)
                }
                setResult(RESULT_OK, data)
                finish()
            }
        }
    }

    /**
     * Updates the existing adapter in place rather than building a new one; an adapter of another
     * type is left unchanged.
     */
    override fun notifyAdapter(adapter: RecyclerView.Adapter<*>) {
        (adapter as? LookupProdChkStkTypIdAdapter)?.apply {
            data = mLookupProdChkStkTypId
            prodChkStkTypId = getProdChkStkTypId()
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        // The saved list is used only when the key is present and reads back as a list; otherwise
        // the list starts empty and only the name is restored.
        if (savedInstanceState?.get(SS_LOOKUP_PROD_CHK_STK_TYP_ID) != null) {
            val savedResults: ArrayList<LookupProdChkStkTypIdModel.Response>? = savedInstanceState.getParcelableArrayList(
                SS_LOOKUP_PROD_CHK_STK_TYP_ID
            )

            if (savedResults != null) {
                mLookupProdChkStkTypId = savedResults
                mProdChkStkTypName = savedInstanceState.getString(SS_PROD_CHK_STK_TYP_NAME)
                super.onRestoreInstanceState(savedInstanceState)
                return
            }
        }

        mLookupProdChkStkTypId = java.util.ArrayList()
        mProdChkStkTypName = savedInstanceState?.getString(SS_PROD_CHK_STK_TYP_NAME)
        super.onRestoreInstanceState(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The list is saved with its -1 entry, so a restored list already shows it.
        outState.putParcelableArrayList(SS_LOOKUP_PROD_CHK_STK_TYP_ID, mLookupProdChkStkTypId)
        outState.putString(SS_PROD_CHK_STK_TYP_NAME, mProdChkStkTypName)
    }

    override fun onCreateNewButtonClick() {
        super.onCreateNewButtonClick()
        // The dialog is shown under TAG_DIALOG_CREATE_GROUP, the tag the right-click handler below
        // matches.
        AlertDialog2InputText.Builder(
            getString(R.string.create_group),
            "",
            "",
            getString(R.string.please_specify_the_group_name),
            null,
            getString(R.string.confirm)
        ).build().apply {
            show(supportFragmentManager, TAG_DIALOG_CREATE_GROUP)
        }
    }

    override fun onAlertDialog2InputTextButtonRightClick(view: View?, descInput1: String?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2InputTextButtonRightClick(view, descInput1, tag, dialog)
        when (tag) {
            TAG_DIALOG_CREATE_GROUP -> {
                // Stored in the field rather than passed along, so a retry from the
                // connection-lost dialog reuses it.
                mProdChkStkTypName = descInput1
                commandProdChkStkTyp()
            }
        }
    }

    override fun onApiAlertDialogConnectionLostRightClick(view: View?, tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostRightClick(view, tag, dialog)
        // A lost connection at any of the three steps runs the whole chain again from group 1.
        when (tag) {
            TAG_API_CMD_GRP_1_PROD_CHK_STK_TYP,
            TAG_API_CMD_GRP_3_PROD_CHK_STK_TYP,
            TAG_API_COMMAND_PROD_CHK_STK_TYP -> commandProdChkStkTyp()
        }
    }

    override fun onPost(isScrollLoad: Boolean?, isError: Boolean?) {

        // Fields of the command group reach the request through a JSON round trip; a null group
        // serialises to a null value, so it and a failed parse both give an empty request.
        val json = gsonCreate().toJson(mCmdGrp1)
        val request = try {
            gsonCreate().fromJson(json, LookupProdChkStkTypIdModel.Request::class.java)
        } catch (e: Exception) {
            null
        } ?: LookupProdChkStkTypIdModel.Request()

        isScrollLoad?.let { paging.isScrollLoad = it }

        // A scroll load adds 20 rows to the requested size, but only when isError is explicitly
        // false and more pages remain; a refresh keeps the size and clears the last-page flag.
        if (paging.isScrollLoad) {
            if (isError == false && paging.isLastPage.not()) paging.currentPageSize += 20
        } else {
            paging.isLastPage = false
            setSwipeRefresh(true)
        }

        // With a null filter neither the search text nor the size is sent.
        request.filter?.search = searchText
        request.filter?.pagingTo = paging.currentPageSize

        // objId from the intent goes to the API object, and the callback is bound to tagApi for
        // its alerts.
        ProductApi(objId = getObjId()).lookupProdChkStkTypId(this, request, ApiAlertEvent.action(this, tagApi) { _, result, _, _ ->

            mLookupProdChkStkTypId.clear()
            // A null result leaves only the -1 entry.
            result?.toCollection(mLookupProdChkStkTypId)
            // First entry stands for an unspecified type
            mLookupProdChkStkTypId.add(0, LookupProdChkStkTypIdModel.Response().apply {
                prodChkStkTypId = -1
                prodChkStkTypName = getString(R.string.unknown)
            })

            // The count includes the -1 entry: with a size of 20, 20 rows give 21 entries and more
            // pages are assumed, while 15 rows give 16 entries and mark the last page.
            paging.isLastPage = paging.currentPageSize > mLookupProdChkStkTypId.size
            paging.isScrollLoad = false

            setOrNotifyAdapter()

        })

    }

    // *********************************************************************************************
    // Private Method
    // *********************************************************************************************

    private fun getCmdGrp1(): CmdGrp1Model.Response? {
        // Null when the activity was started without this extra.
        return intent?.getParcelableExtra(EXT_CMD_GRP_1)
    }

    private fun getObjId(): Int? {
        return intent?.getIntOrNull(EXT_OBJ_ID)
    }

    private fun getProdChkStkTypId(): Int? {
        return intent?.getIntOrNull(EXT_PROD_CHK_STK_TYP_ID)
    }

    // *********************************************************************************************
    // Companion Object
    // *********************************************************************************************

    companion object {

        const val EXT_PROD_CHK_STK_TYP_ID = "EXT_PROD_CHK_STK_TYP_ID"
        const val EXT_PROD_CHK_STK_TYP_NAME = "EXT_PROD_CHK_STK_TYP_NAME"

        /**
         * Builds the start intent; every argument is optional, and the ids are written with putInt
         * and read back by the getIntOrNull getters above.
         */
        fun newInstance(context: Context, cmdGrp1Model: CmdGrp1Model.Response? = null, prodChkStkTypId: Int? = null, objId: Int? = null): Intent {
            return Intent().apply {
                setClass(context, LookupProdChkStkTypIdActivity::class.java)
                putExtra(EXT_CMD_GRP_1, cmdGrp1Model)
                putInt(EXT_PROD_CHK_STK_TYP_ID, prodChkStkTypId)
                putInt(EXT_OBJ_ID, objId)
            }
        }

    }

}
