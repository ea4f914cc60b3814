/*
 * Shows a paged, searchable pick list for one of seven consignment lookups and pops back with an
 * Intent carrying the picked row as JSON. The integer lookUpType drives every when here: it picks
 * the API tag, the request sent from onPost, the adapter built in getAdapter and the list tested
 * by showHideViewEmpty, with 6 and any other value all landing on the gp-bar lookup. The current
 * selections arrive as JSON strings in the arguments, are parsed in getArgument and handed to the
 * adapters as their checker, while the customer and department selections also go into dependent
 * requests. Each request's listener gets an onNext callback that calls setOrNotifyAdapter, and
 * notifyAdapter then rebinds the current list and selection.
 */
package brivitia.consign.fragment

import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.GsonBuilder
import brivitia.common.lookup.BaseLookupFragmentX
import brivitia.common.utility.gsonCreate
import brivitia.common.utility.showLoadingProgress
import brivitia.consign.adapter.LookupConsCusIdAdapter
import brivitia.consign.adapter.LookupConsDepIdAdapter
import brivitia.consign.adapter.LookupConsGpBarIdAdapter
import brivitia.consign.adapter.LookupConsPromoIdAdapter
import brivitia.consign.adapter.LookupConsPromoOnTopIdAdapter
import brivitia.consign.adapter.LookupSalePersonIdAdapter
import brivitia.consign.adapter.LookupWhIdAdapter
import brivitia.consign.model.ConsignModel
import brivitia.consignapi.api.ConsignApi
import brivitia.consignapi.dao.ConsCusIdDao
import brivitia.consignapi.dao.ConsDepIdDao
import brivitia.consignapi.dao.ConsGpBarIdDao
import brivitia.consignapi.dao.ConsPromoIdDao
import brivitia.consignapi.dao.ConsPromoOnTopIdDao
import brivitia.consignapi.dao.SalePersonIdDao
import brivitia.consignapi.dao.WhIdDao
import brivitia.consignapi.model.RequestApiModel

/**
 * Uses inherited members for paging, searchText, swipe refresh and setOrNotifyAdapter, and
 * supplies the lookup-specific hooks that use them.
 */
class ConsignLookupFragment : BaseLookupFragmentX() {

    /**
     * Toolbar title, returned by getTitleToolbar; set from the arguments and from saved state.
     */
    var menu: String? = null
    /**
     * Selects the lookup: 0 sale person, 1 customer, 2 department, 3 warehouse, 4 promo, 5 promo
     * on top, 6 or any other value gp bar.
     */
    var lookUpType: Int = 0
    /**
     * Currently selected row for each lookup kind, parsed from JSON; null when absent or
     * unparseable. The adapters receive them as checker, and mConsCusId and mConsDepId are also
     * sent in dependent requests.
     */
    var mSalePersonId : SalePersonIdDao.Response? = null
    var mConsCusId : ConsCusIdDao.Response? = null
    var mConsDepId : ConsDepIdDao.Response? = null
    var mWhId : WhIdDao.Response? = null
    var mConsPromoId : ConsPromoIdDao.Response? = null
    var mConsPromoOnTopId : ConsPromoOnTopIdDao.Response? = null
    var mConsGpBarId : ConsGpBarIdDao.Response? = null

    /**
     * Row lists read by the adapters, one per kind; only the list matching lookUpType is used.
     * They start empty, but restoreInstanceState can set them to null, so readers test them with
     * isNullOrEmpty.
     */
    var mLookupSalePersonId: ArrayList<SalePersonIdDao.Response?>? = ArrayList()
    var mLookupConsCusId: ArrayList<ConsCusIdDao.Response?>? = ArrayList()
    var mLookupConsDepId: ArrayList<ConsDepIdDao.Response?>? = ArrayList()
    var mLookupWhId: ArrayList<WhIdDao.Response>? = ArrayList()
    var mLookupConsPromoId: ArrayList<ConsPromoIdDao.Response>? = ArrayList()
    var mLookupConsPromoOnTopId: ArrayList<ConsPromoOnTopIdDao.Response?>? = ArrayList()
    var mLookupConsGpBarId: ArrayList<ConsGpBarIdDao.Response>? = ArrayList()

    /**
     * Clears the shared instance held by the companion, so the next newInstance call constructs a
     * new fragment.
     */
    override fun destroyFragment() {
        fragment = null
    }

    override fun getArgument() {
        // A missing key gives a null menu and lookUpType 0; the elvis also covers a null arguments
        // bundle.
        menu = arguments?.getString("menu")
        lookUpType = arguments?.getInt("lookUpType", 0) ?: 0

        // Each selection is parsed on its own, so one bad or missing string nulls only that field;
        // any parse exception is swallowed and yields null instead of failing setup.
        mSalePersonId = try{
            gsonCreate().fromJson(arguments?.getString("mSalePersonId"),SalePersonIdDao.Response::class.java)
        }catch (ex: Exception){
            null
        }

        mConsCusId = try{
            gsonCreate().fromJson(arguments?.getString("mConsCusId"),ConsCusIdDao.Response::class.java)
        }catch (ex: Exception){
            null
        }

        mConsDepId = try{
            gsonCreate().fromJson(arguments?.getString("mConsDepId"),ConsDepIdDao.Response::class.java)
        }catch (ex: Exception){
            null
        }

        mWhId = try{
            gsonCreate().fromJson(arguments?.getString("mWhId"),WhIdDao.Response::class.java)
        }catch (ex: Exception){
            null
        }

        mConsPromoId = try{
            gsonCreate().fromJson(arguments?.getString("mConsPromoId"),ConsPromoIdDao.Response::class.java)
        }catch (ex: Exception){
            null
        }

        mConsPromoOnTopId = try{
            gsonCreate().fromJson(arguments?.getString("mConsPromoOnTopId"),ConsPromoOnTopIdDao.Response::class.java)
        }catch (ex: Exception){
            null
        }

        mConsGpBarId = try{
            gsonCreate().fromJson(arguments?.getString("mConsGpBarId"),ConsGpBarIdDao.Response::class.java)
        }catch (ex: Exception){
            null
        }
    }

    /**
     * The title comes straight from the menu argument, so a missing argument gives a null title.
     */
    override fun getTitleToolbar(): String? = menu

    /**
     * Maps lookUpType to the tag handed to each listener; the explicit 6 and the else branch
     * return the same tag, so an out-of-range type such as 9 is treated as gp bar here, in onPost
     * and in getAdapter alike.
     */
    override fun getTagApi(): String = when(lookUpType){
        0-> RequestApiModel.newInstance().TAG_API_LOOKUP_SALE_PERSON_ID
        1-> RequestApiModel.newInstance().TAG_API_LOOKUP_CONS_CUS_ID
        2-> RequestApiModel.newInstance().TAG_API_LOOKUP_CONS_DEP_ID
        3-> RequestApiModel.newInstance().TAG_API_LOOKUP_WH_ID
        4-> RequestApiModel.newInstance().TAG_API_LOOKUP_CONS_PROMO_ID
        5-> RequestApiModel.newInstance().TAG_API_LOOKUP_CONS_PROMO_ON_TOP_ID
        6-> RequestApiModel.newInstance().TAG_API_LOOKUP_CONS_GP_BAR_ID
        else -> RequestApiModel.newInstance().TAG_API_LOOKUP_CONS_GP_BAR_ID
    }

    /**
     * Runs the base setup first, then starts the first page load.
     */
    override fun initial() {
        super.initial()
        onPost()
    }

    /**
     * isScrollLoad and isError are passed unchanged into getLookupRequest together with paging and
     * searchText.
     */
    override fun onPost(isScrollLoad: Boolean?,isError: Boolean?) {
        // The refresh indicator is turned on only while more pages remain; on the last page the
        // request still runs, just without it.
        if(!paging.isLastPage()) setSwipeRefresh(true)
        // The branches mirror getTagApi, and every one passes setOrNotifyAdapter as onNext, so the
        // list is rebuilt or rebound when the listener invokes it.
        when(lookUpType){

            0 -> getLookupSalePersonId(isScrollLoad,isError){ setOrNotifyAdapter() }

            1 -> getLookupConsCusId(isScrollLoad,isError){ setOrNotifyAdapter() }

            2 -> getLookupConsDepId(isScrollLoad,isError){ setOrNotifyAdapter() }

            3 -> getLookupWhId(isScrollLoad,isError){ setOrNotifyAdapter() }

            4 -> getLookupConsPromoId(isScrollLoad,isError){ setOrNotifyAdapter() }

            5 -> getLookupConsPromoOnTopId(isScrollLoad,isError){ setOrNotifyAdapter() }

            else -> getLookupConsGpBarId(isScrollLoad,isError){ setOrNotifyAdapter() }
        }
    }

    /**
     * Sale person lookup: no parent selection is sent, only the search text and paging state.
     */
    private fun getLookupSalePersonId(isScrollLoad: Boolean?,isError: Boolean?,onNext: () -> Unit){
        // The loading dialog is shown on the child fragment manager before the API call starts.
        mActivity.showLoadingProgress(childFragmentManager)
        ConsignApi().apply {
            salePersonId(
                mActivity,
                try {
                    // The lookup request from RequestApiModel is converted through JSON into the
                    // API's typed Request; if that throws or gives null, an empty Request() is
                    // sent instead, so the call still goes out.
                    gsonCreate().fromJson(
                        RequestApiModel.newInstance().getLookupRequest(
                            ConsignModel.newInstance().cmdGrp3,
                            null,
                            null,
                            null,
                            null,
                            null,
                            null,
                            searchText,
                            null,
                            isScrollLoad,paging,isError
                        ), SalePersonIdDao.Request::class.java)
                } catch (ex: Exception) {
                    null
                } ?: SalePersonIdDao.Request(),
                SalePersonIdLookupListener(this@ConsignLookupFragment, onNext, this@ConsignLookupFragment, getTagApi())
            )
        }
    }

    /**
     * Customer lookup: like the sale person request, it sends no parent selection.
     */
    private fun getLookupConsCusId(isScrollLoad: Boolean?,isError: Boolean?,onNext: () -> Unit){
        mActivity.showLoadingProgress(childFragmentManager)
        ConsignApi().apply {
            consCusId(
                mActivity,
                try {
                    gsonCreate().fromJson(
                        RequestApiModel.newInstance().getLookupRequest(
                            ConsignModel.newInstance().cmdGrp3,
                            null,
                            null,
                            null,
                            null,
                            null,
                            null,
                            searchText,
                            null,
                            isScrollLoad,paging,isError
                        ), ConsCusIdDao.Request::class.java)
                } catch (ex: Exception) {
                    null
                } ?: ConsCusIdDao.Request(),
                ConsCusIdLookupListener(this@ConsignLookupFragment, onNext, this@ConsignLookupFragment, getTagApi())
            )
        }
    }

    /**
     * Department lookup: the selected customer mConsCusId goes in the third argument, so this
     * request depends on the customer chosen earlier; when it is null, no customer is sent.
     */
    private fun getLookupConsDepId(isScrollLoad: Boolean?,isError: Boolean?,onNext: () -> Unit){
        mActivity.showLoadingProgress(childFragmentManager)
        ConsignApi().apply {
            consDepId(
                mActivity,
                try {
                    gsonCreate().fromJson(
                        RequestApiModel.newInstance().getLookupRequest(
                            ConsignModel.newInstance().cmdGrp3,
                            null,
                            mConsCusId,
                            null,
                            null,
                            null,
                            null,
                            searchText,
                            null,
                            isScrollLoad,paging,isError
                        ), ConsDepIdDao.Request::class.java)
                } catch (ex: Exception) {
                    null
                } ?: ConsDepIdDao.Request(),
                ConsDepIdLookupListener(this@ConsignLookupFragment, onNext, this@ConsignLookupFragment, getTagApi())
            )
        }
    }

    /**
     * Warehouse lookup: sends the selected department mConsDepId in the fourth argument, as the
     * promo and promo-on-top lookups below also do.
     */
    private fun getLookupWhId(isScrollLoad: Boolean?,isError: Boolean?,onNext: () -> Unit){
        mActivity.showLoadingProgress(childFragmentManager)
        ConsignApi().apply {
            whId(
                mActivity,
                try {
                    gsonCreate().fromJson(
                        RequestApiModel.newInstance().getLookupRequest(
                            ConsignModel.newInstance().cmdGrp3,
                            null,
                            null,
                            mConsDepId,
                            null,
                            null,
                            null,
                            searchText,
                            null,
                            isScrollLoad,paging,isError
                        ), WhIdDao.Request::class.java)
                } catch (ex: Exception) {
                    null
                } ?: WhIdDao.Request(),
                WhIdLookupListener(this@ConsignLookupFragment, onNext, this@ConsignLookupFragment, getTagApi())
            )
        }
    }

    /**
     * Promo lookup, built the same way as the warehouse request apart from the API call, Request
     * type and listener.
     */
    private fun getLookupConsPromoId(isScrollLoad: Boolean?,isError: Boolean?,onNext: () -> Unit){
        mActivity.showLoadingProgress(childFragmentManager)
        ConsignApi().apply {
            consPromoId(
                mActivity,
                try {
                    gsonCreate().fromJson(
                        RequestApiModel.newInstance().getLookupRequest(
                            ConsignModel.newInstance().cmdGrp3,
                            null,
                            null,
                            mConsDepId,
                            null,
                            null,
                            null,
                            searchText,
                            null,
                            isScrollLoad,paging,isError
                        ), ConsPromoIdDao.Request::class.java)
                } catch (ex: Exception) {
                    null
                } ?: ConsPromoIdDao.Request(),
                ConsPromoIdLookupListener(this@ConsignLookupFragment, onNext, this@ConsignLookupFragment, getTagApi())
            )
        }
    }

    /**
     * Promo-on-top lookup, also filtered only by the selected department.
     */
    private fun getLookupConsPromoOnTopId(isScrollLoad: Boolean?,isError: Boolean?,onNext: () -> Unit){
        mActivity.showLoadingProgress(childFragmentManager)
        ConsignApi().apply {
            consPromoOnTopId(
                mActivity,
                try {
                    gsonCreate().fromJson(
                        RequestApiModel.newInstance().getLookupRequest(
                            ConsignModel.newInstance().cmdGrp3,
                            null,
                            null,
                            mConsDepId,
                            null,
                            null,
                            null,
                            searchText,
                            null,
                            isScrollLoad,paging,isError
                        ), ConsPromoOnTopIdDao.Request::class.java)
                } catch (ex: Exception) {
                    null
                } ?: ConsPromoOnTopIdDao.Request(),
                ConsPromoOnTopIdLookupListener(this@ConsignLookupFragment, onNext, this@ConsignLookupFragment, getTagApi())
            )
        }
    }

    /**
     * Gp bar lookup is the only one that sends both parent selections: the customer in the third
     * argument and the department in the fourth.
     */
    private fun getLookupConsGpBarId(isScrollLoad: Boolean?,isError: Boolean?,onNext: () -> Unit){
        mActivity.showLoadingProgress(childFragmentManager)
        ConsignApi().apply {
            consGpBarId(
                mActivity,
                try {
                    gsonCreate().fromJson(
                        RequestApiModel.newInstance().getLookupRequest(
                            ConsignModel.newInstance().cmdGrp3,
                            null,
                            mConsCusId,
                            mConsDepId,
                            null,
                            null,
                            null,
                            searchText,
                            null,
                            isScrollLoad,paging,isError
                        ), ConsGpBarIdDao.Request::class.java)
                } catch (ex: Exception) {
                    null
                } ?: ConsGpBarIdDao.Request(),
                ConsGpBarIdLookupListener(this@ConsignLookupFragment, onNext, this@ConsignLookupFragment, getTagApi())
            )
        }
    }

    /**
     * Builds the adapter for the current kind from its row list and selected row. A click pops
     * this fragment with an Intent holding "type" (the kind number) and "lookup" (the clicked row
     * as JSON), so the receiver can tell which field to fill.
     */
    override fun getAdapter(): RecyclerView.Adapter<*> =
        when(lookUpType){
            0-> LookupSalePersonIdAdapter(mLookupSalePersonId,mSalePersonId).apply {
                setOnItemClickListener { _, o->
                    popStackFragment(-1,Intent().apply {
                        putExtra("type",0)
                        putExtra("lookup",gsonCreate().toJson(o))
                    })
                }
            }

            1-> LookupConsCusIdAdapter(mLookupConsCusId,mConsCusId).apply {
                setOnItemClickListener { _, o->
                    popStackFragment(-1,Intent().apply {
                        putExtra("type",1)
                        putExtra("lookup",gsonCreate().toJson(o))
                    })
                }
            }

            2-> LookupConsDepIdAdapter(mLookupConsDepId,mConsDepId).apply {
                setOnItemClickListener { _, o->
                    popStackFragment(-1,Intent().apply {
                        putExtra("type",2)
                        putExtra("lookup",gsonCreate().toJson(o))
                    })
                }
            }

            3-> LookupWhIdAdapter(mLookupWhId,mWhId).apply {
                setOnItemClickListener { _, o->
                    popStackFragment(-1,Intent().apply {
                        putExtra("type",3)
                        putExtra("lookup",gsonCreate().toJson(o))
                    })
                }
            }

            4-> LookupConsPromoIdAdapter(mLookupConsPromoId,mConsPromoId).apply {
                setOnItemClickListener { _, o->
                    popStackFragment(-1,Intent().apply {
                        putExtra("type",4)
                        putExtra("lookup",gsonCreate().toJson(o))
                    })
                }
            }

            5-> LookupConsPromoOnTopIdAdapter(mLookupConsPromoOnTopId,mConsPromoOnTopId).apply {
                setOnItemClickListener { _, o->
                    popStackFragment(-1,Intent().apply {
                        putExtra("type",5)
                        putExtra("lookup",gsonCreate().toJson(o))
                    })
                }
            }

            else-> LookupConsGpBarIdAdapter(mLookupConsGpBarId,mConsGpBarId).apply {
                setOnItemClickListener { _, o->
                    popStackFragment(-1,Intent().apply {
                        // The fallback branch always reports type 6, so an out-of-range lookUpType
                        // such as 9 comes back as 6, not 9.
                        putExtra("type",6)
                        putExtra("lookup",gsonCreate().toJson(o))
                    })
                }
            }
        }

    /**
     * Points the existing adapter at the current list and selection fields. restoreInstanceState
     * replaces these objects, and without this reassignment the adapter would keep the old ones.
     * It dispatches on the adapter's class, not on lookUpType, and leaves any other adapter
     * untouched.
     */
    override fun notifyAdapter(adapter: RecyclerView.Adapter<*>) {
        when(adapter){

            is LookupSalePersonIdAdapter -> adapter.apply {
                item = mLookupSalePersonId
                checker = mSalePersonId
            }

            is LookupConsCusIdAdapter -> adapter.apply {
                item = mLookupConsCusId
                checker = mConsCusId
            }

            is LookupConsDepIdAdapter -> adapter.apply {
                item = mLookupConsDepId
                checker = mConsDepId
            }

            is LookupWhIdAdapter -> adapter.apply {
                item = mLookupWhId
                checker = mWhId
            }

            is LookupConsPromoIdAdapter -> adapter.apply {
                item = mLookupConsPromoId
                checker = mConsPromoId
            }

            is LookupConsPromoOnTopIdAdapter -> adapter.apply {
                item = mLookupConsPromoOnTopId
                checker = mConsPromoOnTopId
            }

            is LookupConsGpBarIdAdapter -> adapter.apply {
                item = mLookupConsGpBarId
                checker = mConsGpBarId
            }
        }
    }

    /**
     * True when the current kind's list is null or has no rows; a list is null after a failed
     * restore.
     */
    override fun showHideViewEmpty(): Boolean = when(lookUpType){

        0-> mLookupSalePersonId.isNullOrEmpty()

        1-> mLookupConsCusId.isNullOrEmpty()

        2-> mLookupConsDepId.isNullOrEmpty()

        3-> mLookupWhId.isNullOrEmpty()

        4-> mLookupConsPromoId.isNullOrEmpty()

        5-> mLookupConsPromoOnTopId.isNullOrEmpty()

        else -> mLookupConsGpBarId.isNullOrEmpty()
    }

    override fun restoreInstanceState(savedInstanceState: Bundle) {
        super.restoreInstanceState(savedInstanceState)
        // The shared ConsignModel state is restored alongside the fragment's own, matching
        // saveInstanceState.
        ConsignModel.newInstance().onRestoreInstanceState(savedInstanceState)
        menu = savedInstanceState.getString("menu")
        // getInt without a default returns 0 when the key is missing, which selects the sale
        // person lookup.
        lookUpType = savedInstanceState.getInt("lookUpType")

        // Selections are parsed as in getArgument, and each failure nulls only its own field.
        mSalePersonId = try{
            gsonCreate().fromJson(savedInstanceState.getString("mSalePersonId"),SalePersonIdDao.Response::class.java)
        }catch (ex: Exception){
            null
        }

        mConsCusId = try{
            gsonCreate().fromJson(savedInstanceState.getString("mConsCusId"),ConsCusIdDao.Response::class.java)
        }catch (ex: Exception){
            null
        }

        mConsDepId = try{
            gsonCreate().fromJson(savedInstanceState.getString("mConsDepId"),ConsDepIdDao.Response::class.java)
        }catch (ex: Exception){
            null
        }

        mWhId = try{
            gsonCreate().fromJson(savedInstanceState.getString("mWhId"),WhIdDao.Response::class.java)
        }catch (ex: Exception){
            null
        }

        mConsPromoId = try{
            gsonCreate().fromJson(savedInstanceState.getString("mConsPromoId"),ConsPromoIdDao.Response::class.java)
        }catch (ex: Exception){
            null
        }

        mConsPromoOnTopId = try{
            gsonCreate().fromJson(savedInstanceState.getString("mConsPromoOnTopId"),ConsPromoOnTopIdDao.Response::class.java)
        }catch (ex: Exception){
            null
        }

        mConsGpBarId = try{
            gsonCreate().fromJson(savedInstanceState.getString("mConsGpBarId"),ConsGpBarIdDao.Response::class.java)
        }catch (ex: Exception){
            null
        }

        // The lists need a TypeToken because their generic element type is erased at runtime;
        // without it Gson could not build the typed Response elements. A missing key or a parse
        // error sets the list to null, which showHideViewEmpty reports as empty.
        mLookupSalePersonId = try{
            GsonBuilder().create().fromJson(savedInstanceState.getString("mLookupSalePersonId"),
                SalePersonIdTypeToken().type)
        }catch (ex: Exception){
            null
        }

        mLookupConsCusId = try{
            GsonBuilder().create().fromJson(savedInstanceState.getString("mLookupConsCusId"),
                ConsCusIdTypeToken().type)
        }catch (ex: Exception){
            null
        }

        mLookupConsDepId = try{
            GsonBuilder().create().fromJson(savedInstanceState.getString("mLookupConsDepId"),
                ConsDepIdTypeToken().type)
        }catch (ex: Exception){
            null
        }

        mLookupWhId = try{
            GsonBuilder().create().fromJson(savedInstanceState.getString("mLookupWhId"),
                WhIdTypeToken().type)
        }catch (ex: Exception){
            null
        }

        mLookupConsPromoId = try{
            GsonBuilder().create().fromJson(savedInstanceState.getString("mLookupConsPromoId"),
                ConsPromoIdTypeToken().type)
        }catch (ex: Exception){
            null
        }

        mLookupConsPromoOnTopId = try{
            GsonBuilder().create().fromJson(savedInstanceState.getString("mLookupConsPromoOnTopId"),
                ConsPromoOnTopIdTypeToken().type)
        }catch (ex: Exception){
            null
        }

        mLookupConsGpBarId = try{
            GsonBuilder().create().fromJson(savedInstanceState.getString("mLookupConsGpBarId"),
                ConsGpBarIdTypeToken().type)
        }catch (ex: Exception){
            null
        }
    }

    /**
     * The base state is saved first, then shared model state, then this fragment's fields.
     */
    override fun saveInstanceState(savedInstanceState: Bundle?) {
        super.saveInstanceState(savedInstanceState)
        // Every value is written as a string or int under the key that restoreInstanceState reads
        // back; with a null bundle every put is skipped.
        ConsignModel.newInstance().onSaveInstanceState(savedInstanceState)
        savedInstanceState?.putString("menu", menu)
        savedInstanceState?.putInt("lookUpType", lookUpType)
        savedInstanceState?.putString("mSalePersonId", gsonCreate().toJson(mSalePersonId))
        savedInstanceState?.putString("mConsCusId", gsonCreate().toJson(mConsCusId))
        savedInstanceState?.putString("mConsDepId", gsonCreate().toJson(mConsDepId))
        savedInstanceState?.putString("mWhId", gsonCreate().toJson(mWhId))
        savedInstanceState?.putString("mConsPromoId", gsonCreate().toJson(mConsPromoId))
        savedInstanceState?.putString("mConsPromoOnTopId", gsonCreate().toJson(mConsPromoOnTopId))
        savedInstanceState?.putString("mConsGpBarId", gsonCreate().toJson(mConsGpBarId))

        // Whole row lists are serialized, so the saved bundle grows with the number of loaded
        // rows.
        savedInstanceState?.putString("mLookupSalePersonId", gsonCreate().toJson(mLookupSalePersonId))
        savedInstanceState?.putString("mLookupConsCusId", gsonCreate().toJson(mLookupConsCusId))
        savedInstanceState?.putString("mLookupConsDepId", gsonCreate().toJson(mLookupConsDepId))
        savedInstanceState?.putString("mLookupWhId", gsonCreate().toJson(mLookupWhId))
        savedInstanceState?.putString("mLookupConsPromoId", gsonCreate().toJson(mLookupConsPromoId))
        savedInstanceState?.putString("mLookupConsPromoOnTopId", gsonCreate().toJson(mLookupConsPromoOnTopId))
        savedInstanceState?.putString("mLookupConsGpBarId", gsonCreate().toJson(mLookupConsGpBarId))
    }

    companion object{
        /**
         * A single shared instance, reused across newInstance calls until destroyFragment clears
         * it.
         */
        var fragment : ConsignLookupFragment? = null
        fun newInstance(menu: String?,
                        lookUpType: Int?,
                        mSalePersonId: String? = null,
                        mConsCusId: String? = null,
                        mConsDepId: String? = null,
                        mWhId: String? = null,
                        mConsPromoId: String? = null,
                        mConsPromoOnTopId: String? = null,
                        mConsGpBarId: String? = null
        ): ConsignLookupFragment{
            // Reuses the existing instance if there is one, so two calls without destroyFragment
            // in between return the same object carrying the second call's arguments.
            if(fragment == null) fragment = ConsignLookupFragment()
            // A new Bundle replaces any earlier arguments, so values from a previous lookup do not
            // carry over; omitted selections are stored as null strings.
            fragment?.arguments = Bundle()
            fragment?.arguments?.apply {
                putString("menu",menu)
                // A null lookUpType is stored as 0, the sale person lookup.
                putInt("lookUpType",lookUpType ?: 0)
                putString("mSalePersonId",mSalePersonId)
                putString("mConsCusId",mConsCusId)
                putString("mConsDepId",mConsDepId)
                putString("mWhId",mWhId)
                putString("mConsPromoId",mConsPromoId)
                putString("mConsPromoOnTopId",mConsPromoOnTopId)
                putString("mConsGpBarId",mConsGpBarId)
            }
            return fragment as ConsignLookupFragment
        }
    }
}
