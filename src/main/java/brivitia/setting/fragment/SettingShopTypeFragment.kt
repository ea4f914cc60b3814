/*
 * Shows the platform shop types available to one shop in a grid, lets the user toggle which are
 * linked to the shop, and saves the result. On start, initial loads the shop record (getCmdGrp3),
 * then the type list filtered by the search text. It marks the types the shop already has, then
 * binds the grid. Clicks edit mCmdGrp3's link list in place and queue deletions in
 * mShopPlatformShopTypDelete, and confirm sends both in one command. After the success dialog is
 * dismissed, the fragment pops back with a result intent, and the three fields survive recreation
 * as JSON in the saved-state bundle.
 */
package brivitia.setting.fragment

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import kotlinx.android.synthetic.main.fragment_setting_shop_type.*
import brivitia.common.api.ApiAlertFragmentListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.dialog.AlertIntervalDialog
import brivitia.common.fragment.BaseFragmentX
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.actionIMESearch
import brivitia.common.utility.dismissLoadingProgress
import brivitia.common.utility.gsonCreate
import brivitia.common.utility.keyEnterDown
import brivitia.common.utility.putInt
import brivitia.common.utility.setStaggeredGridVertical
import brivitia.common.utility.showLoadingProgress
import brivitia.setting.R
import brivitia.setting.adapter.SettingShopTypeAdapter
import brivitia.settingapi.api.SettingApi
import brivitia.settingapi.dao.CmdGrp3Dao
import brivitia.settingapi.dao.CommandDao
import brivitia.settingapi.dao.PlatformShopTypIdDao
import brivitia.settingapi.model.RequestApiModel

class SettingShopTypeFragment : BaseFragmentX()
{
    /**
     * Shop record from the cmdGrp3 call. Its mShop.mShopPlatformShopTyp list is changed by
     * selection, feeds the save request and decides whether confirm is read-only.
     */
    var mCmdGrp3: CmdGrp3Dao.Response? = null

    val TAG_DIALOG_CONFIRM_SUCCESS = "TAG_DIALOG_CONFIRM_SUCCESS"
    /**
     * Sentinel for "no shop given"; initial leaves the screen when shopId still equals it.
     */
    val DEFAULT_VALUE_SHOP_ID = -999

    /**
     * Shows loading, sends the current mCmdGrp3 (null on first load), stores the response and runs
     * onNext only on success. Loading is not dismissed here; the chained getPlatformShopTypId in
     * initial dismisses it.
     */
    private fun getCmdGrp3(onNext: () -> Unit)
    {
        mActivity.showLoadingProgress(childFragmentManager)
        SettingApi(shopId).cmdGrp3(mActivity, RequestApiModel.newInstance().getCmdGrp3Request(mCmdGrp3), object :
            ApiAlertFragmentListener<CmdGrp3Dao.Response>(this, RequestApiModel.newInstance().TAG_API_CMD_GRP_3) {
            override fun alertSuccess(
                oResponse: ServiceResponse,
                data: CmdGrp3Dao.Response?,
                responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?
            ) {
                mCmdGrp3 = data
                onNext()
            }
        })
    }

    /**
     * The request carries both mCmdGrp3, with rows added this session, and the queued deletions,
     * so adds and removals are saved together. Success shows the dialog whose dismissal navigates
     * back.
     */
    private fun getCommand(onNext: () -> Unit) {
        mActivity.showLoadingProgress(childFragmentManager)
        SettingApi().command(
            mActivity,
            RequestApiModel.newInstance().getCommandRequest(mCmdGrp3, mShopPlatformShopTypDelete),
            object : ApiAlertFragmentListener<CommandDao.Response>(
                this,
                RequestApiModel.newInstance().TAG_API_CMD_GRP_3
            ) {
                override fun alertSuccess(
                    oResponse: ServiceResponse,
                    data: CommandDao.Response?,
                    responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?
                ) {
                    // The dialog's third text is the first returned shop code, or empty when the
                    // response holds no shop.
                    AlertIntervalDialog.Builder(
                        "",
                        getString(R.string.save_completed),
                        data?.mShop?.firstOrNull()?.shopCode ?: "",
                    ).setImageTop(R.drawable.success).show(childFragmentManager, TAG_DIALOG_CONFIRM_SUCCESS)
                    mActivity.dismissLoadingProgress(childFragmentManager)
                    onNext()
                }
            })

    }


    /**
     * Types shown in the grid; each entry's isSelected flag is what the adapter renders and what
     * clicks toggle.
     */
    var mPlatformShopTypId: ArrayList<PlatformShopTypIdDao.Response>? = arrayListOf()
    fun getPlatformShopTypId(
        onNext:
        () -> Unit)
    {
        // Filters by the current search text and replaces the whole list, so earlier isSelected
        // flags are lost. setSelectedShopPlatformShopTyp then rebuilds them from mCmdGrp3. Loading
        // is only dismissed here, so callers show it first.
        SettingApi().platformShopTypId(
            mActivity, RequestApiModel.newInstance().getPlatformShopTypIdRequest(inputText_Search.text), object : ApiAlertFragmentListener<Array<PlatformShopTypIdDao.Response>>(
                this, RequestApiModel.newInstance().TAG_API_CMD_GRP_3) {
                override fun alertSuccess(
                    oResponse: ServiceResponse,
                    data: Array<PlatformShopTypIdDao.Response>?,
                    responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?
                ) {
                    // A null response leaves the list null.
                    mPlatformShopTypId = data?.toCollection(ArrayList())
                    setSelectedShopPlatformShopTyp()
                    mActivity.dismissLoadingProgress(childFragmentManager)
                    onNext()
                }
            })
    }

    /**
     * The adapter is created only once; later calls hand it the current list reference and refresh
     * it.
     */
    fun setAdapterOrNotifyDataSetChanged()
    {
        if (recyclerView.adapter == null) {
            recyclerView?.setStaggeredGridVertical(resources.getInteger(R.integer.item_column_count))
            addRecyclerViewProperties(recyclerView)
            val adapter = SettingShopTypeAdapter(mPlatformShopTypId, object : SettingShopTypeAdapter.OnItemClickListener {
                override fun onItemClick(data: PlatformShopTypIdDao.Response?) {
                    addOrRemoveShopPlatformShopTyp(data)
                    // Re-entering after a click takes the else branch, which redraws the grid and
                    // updates the confirm state.
                    setAdapterOrNotifyDataSetChanged()
                }
            })
            this.addRecyclerViewAdapter(adapter)
            recyclerView.adapter = adapter
        } else {
            if (recyclerView.adapter is SettingShopTypeAdapter) {
                val adapter = recyclerView?.adapter
                (adapter as SettingShopTypeAdapter).item = mPlatformShopTypId
                adapter.notifyDataSetChanged()
            }
        }
        // Confirm is read-only while the shop has no linked types. For example, deselecting the
        // only linked type makes the size 0, so it turns read-only.
        btnConfirm.isReadOnly = (mCmdGrp3?.mShop?.mShopPlatformShopTyp?.size ?: 0) == 0
    }

    var mShopPlatformShopTypDelete: ArrayList<CommandDao.Request.MShopPlatformShopTypDelete>? = arrayListOf()
    /**
     * Flips the item's flag. Selecting appends a new link row with activeTyp "Y" and no xsysId,
     * while deselecting removes the row matching platformShopTypId.
     */
    fun addOrRemoveShopPlatformShopTyp(item: PlatformShopTypIdDao.Response?) {
        item?.isSelected = !(item?.isSelected ?: false)
        if (item?.isSelected == true) {
            // Replaces a null or empty list with a fresh list before appending.
            if (mCmdGrp3?.mShop?.mShopPlatformShopTyp.isNullOrEmpty())
                mCmdGrp3?.mShop?.mShopPlatformShopTyp = arrayListOf()
            mCmdGrp3?.mShop?.mShopPlatformShopTyp?.add(CmdGrp3Dao.Response.MShop.MShopPlatformShopTyp().apply {
                platformShopTypId = item?.platformShopTypId
                platformShopTypIdXShow = item?.platformShopTypIdXShow
                shopId = mCmdGrp3?.mShop?.shopId
                comId = mCmdGrp3?.mShop?.comId
                depId = mCmdGrp3?.mShop?.depId
                activeTyp = "Y"
            })
            // Returns early so the selection path never reaches the removal below.
            return
        }

        // on delete
        val shopPlatformShopTyp =
            mCmdGrp3?.mShop?.mShopPlatformShopTyp?.firstOrNull {
                // The null check keeps an item with no id from matching a row whose id is also
                // null.
                it?.platformShopTypId == item?.platformShopTypId && item?.platformShopTypId != null
            }
        // Only rows carrying an xsysId are queued for deletion. Rows added in this session have
        // none, so removing them only drops them from the list.
        if (shopPlatformShopTyp?.xsysId != null) {
            mShopPlatformShopTypDelete?.add(
                CommandDao.Request.MShopPlatformShopTypDelete().apply {
                    xsysId = shopPlatformShopTyp?.xsysId
                }
            )
        }
        // When nothing matched, remove(null) leaves the list unchanged.
        mCmdGrp3?.mShop?.mShopPlatformShopTyp?.remove(shopPlatformShopTyp)
    }

    /**
     * Clears the shared companion instance so the next newInstance builds a new fragment.
     */
    override fun destroyFragment() {
        fragment = null
    }

    override fun getTitleToolbar(): String {
        return getString(R.string.selectShopType)
    }

    override fun getArgument() {
        // Falls back to the sentinel when the fragment has no arguments.
        shopId = arguments?.getInt("shopId") ?: DEFAULT_VALUE_SHOP_ID
    }

    override fun getInflateLayout(): Int {
        return R.layout.fragment_setting_shop_type
    }

    var shopId: Int = DEFAULT_VALUE_SHOP_ID

    /**
     * The order matters: setSelectedShopPlatformShopTyp, run inside getPlatformShopTypId, reads
     * mCmdGrp3, so that must load first.
     */
    override fun initial() {
        if (shopId != DEFAULT_VALUE_SHOP_ID) {
            getCmdGrp3 { getPlatformShopTypId { setAdapterOrNotifyDataSetChanged() } }
        }else {
            popStackFragment(0, null, true)
        }
    }

    /**
     * Rebinds the grid from the fields already held or restored, without calling any API.
     */
    override fun onViewReCreated() {
        setAdapterOrNotifyDataSetChanged()
    }

    override fun onAlertIntervalDialogDismissClick(
        v: View?,
        tag: String?,
        dialog: Dialog?
    ) {
        super.onAlertIntervalDialogDismissClick(v, tag, dialog)
        // Only the save-success dialog navigates back, returning an intent with
        // isFromSettingShopType set to true.
        if (tag.equals(TAG_DIALOG_CONFIRM_SUCCESS)) {
            val intent = Intent()
            intent.putExtra("isFromSettingShopType", true)
            popStackFragment(-1, intent, true)
        }
    }

    override fun setWidgetEvent() {
        // The callback is empty because navigation happens when the success dialog is dismissed.
        btnConfirm.setOnXClickListener {
            getCommand {

            }
        }
        inputText_Search.setOnXEditorActionListener { _, actionId, event ->
            if (event.keyEnterDown() || actionId.actionIMESearch()) {
                // Shown here because getPlatformShopTypId dismisses loading but never shows it.
                mActivity.showLoadingProgress(childFragmentManager)
                getPlatformShopTypId {
                    setAdapterOrNotifyDataSetChanged()
                }
            }
            // Returns true for every editor action, so the event is consumed even when no search
            // runs.
            return@setOnXEditorActionListener true
        }
    }

    /**
     * Stores each field as JSON under the same keys that restoreInstanceState reads back.
     */
    override fun saveInstanceState(savedInstanceState: Bundle?) {
        savedInstanceState?.putInt("shopId", shopId)
        savedInstanceState?.putString("mCmdGrp3", gsonCreate().toJson(mCmdGrp3))
        savedInstanceState?.putString("mPlatformShopTypId", gsonCreate().toJson(mPlatformShopTypId))
        savedInstanceState?.putString("mShopPlatformShopTypDelete", gsonCreate().toJson(mShopPlatformShopTypDelete))
    }

    override fun onBackPressed(): Boolean {
        return false
    }

    override fun restoreInstanceState(savedInstanceState: Bundle) {
        shopId = savedInstanceState.getInt("shopId")
        // A parse failure yields null rather than an exception. A null mCmdGrp3 then makes confirm
        // read-only.
        mCmdGrp3 = try {
            gsonCreate().fromJson(savedInstanceState.getString("mCmdGrp3"), CmdGrp3Dao.Response::class.java)
        } catch (ex: Exception) {
            null
        }
        mPlatformShopTypId = try {
            // The TypeToken gives Gson the element type of the generic ArrayList, which a plain
            // class argument cannot.
            GsonBuilder().create()
                .fromJson(
                    savedInstanceState.getString("mPlatformShopTypId"),
                    object : TypeToken<ArrayList<PlatformShopTypIdDao.Response>>() {}.type
                )
        } catch (ex: Exception) {
            null
        }
        mShopPlatformShopTypDelete = try {
            GsonBuilder().create()
                .fromJson(
                    savedInstanceState.getString("mShopPlatformShopTypDelete"),
                    object : TypeToken<ArrayList<CommandDao.Request.MShopPlatformShopTypDelete>>() {}.type
                )
        } catch (ex: Exception) {
            null
        }
    }

    /**
     * Sets isSelected on each listed type whose id matches a linked row and never clears flags.
     * For example, with linked ids 3 and 7 and listed ids 1, 3 and 5, only 3 is marked.
     */
    fun setSelectedShopPlatformShopTyp() {
        mCmdGrp3?.mShop?.mShopPlatformShopTyp?.forEach { shopPlatformShopTyp ->
            mPlatformShopTypId?.firstOrNull {
                it?.platformShopTypId == shopPlatformShopTyp?.platformShopTypId && shopPlatformShopTyp?.platformShopTypId != null
            }?.isSelected = true
        }
    }

    /**
     * Keeps one shared instance that newInstance reuses until destroyFragment clears it.
     */
    companion object {
        var fragment: SettingShopTypeFragment? = null
        fun newInstance(
            shopId: Int? = -999
        ): SettingShopTypeFragment {
            if (fragment == null)
                fragment = SettingShopTypeFragment()

            // A new Bundle replaces any earlier arguments, so each call sets the shopId afresh.
            fragment?.arguments = Bundle()
            fragment?.arguments?.putInt("shopId", shopId)
            return fragment as SettingShopTypeFragment
        }
    }

}
