/*
 * Edits a list of PersonObjRetrieveResponse menu entries, each marked active by an activeTyp of
 * "Y" or "N", and hands the edited list back to the caller. The list comes from the launch intent,
 * or from a built-in default set when that extra is null or empty. Two entries are toggled
 * directly by switches; the others are edited in groups through AuthenticationSubActivity, and the
 * flags it returns are merged back by objId. The list is kept across recreation in the
 * saved-instance bundle and is returned as the result on back press.
 */
package brivitia.master.authentication

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import kotlinx.android.synthetic.main.activity_authentication_main.*
import brivitia.common.activity.BaseActivity
import brivitia.common.listener.OnSingleClickListener
import brivitia.common.utility.setDefaultToolbar
import brivitia.common.utility.start
import brivitia.master.R
import brivitia.masterapi.employee.AuthenticationModel.Response.PersonObjRetrieveResponse

/**
 * Request codes for the four sub-screens; onActivityResult does not check them, so a result from
 * any of these requests is merged the same way.
 */
private const val REQ_WAREHOUSE = 1
private const val REQ_PURCHASE = 2
private const val REQ_ANALYSIS = 3
private const val REQ_MASTER_DATA = 4
/**
 * Bundle key under which onSaveInstanceState stores the list for onRestoreInstanceState to read
 * back.
 */
private const val SS_DATA = "SS_DATA"

class AuthenticationMainActivity : BaseActivity() {

    companion object {

        private const val ARG_AUTHENTICATION_DATA = "ARG_AUTHENTICATION_DATA"

        /**
         * Extra key used both for the list this screen returns on back press and for the list read
         * from sub-screen results.
         */
        const val EXT_DATA = "EXT_DATA"

        /**
         * Builds the launch intent; a null argAuthentication makes the screen fall back to its
         * default entries, and personId is not used.
         */
        fun newInstance(
            context: Context,
            argAuthentication: ArrayList<PersonObjRetrieveResponse>? = null,
            @Suppress("UNUSED_PARAMETER") personId: Int? = null
        ): Intent =
            Intent().apply {
                setClass(context, AuthenticationMainActivity::class.java)
                putExtra(ARG_AUTHENTICATION_DATA, argAuthentication)
            }

    }

    /**
     * Working copy that the switches and sub-screen results edit; it is the list that gets saved
     * and returned.
     */
    private var dataAuthentication: ArrayList<PersonObjRetrieveResponse> = arrayListOf()

    private fun getDataAuthentication(): ArrayList<PersonObjRetrieveResponse>? = intent.getParcelableArrayListExtra(ARG_AUTHENTICATION_DATA)

    /**
     * Returns the entries whose objId is among the given ids, in the order they appear in
     * dataAuthentication rather than in argument order; ids with no matching entry are skipped.
     * With the default list, getDataMenu(153101, 544001) yields the stock count entry followed by
     * the stock balance entry, and ids that match nothing yield an empty list.
     */
    private fun getDataMenu(vararg objectId: Int): ArrayList<PersonObjRetrieveResponse> =
        arrayListOf<PersonObjRetrieveResponse>().also {
            arrayListOf<PersonObjRetrieveResponse>().apply {
                dataAuthentication.forEach { item->
                    if (item.objId in objectId.toList())
                        add(item)
                }
            }.also { filtered->
                it.addAll(filtered)
            }
        }

    // Arrange
    private fun initial() {
        // A null or empty extra gives the default entries, so a fresh start never shows an empty
        // list.
        if (getDataAuthentication().isNullOrEmpty())
            setObjectModel()
        else
            dataAuthentication = getDataAuthentication() ?: arrayListOf()
        // The switches are synced only after the list is chosen, because setUI reads from it.
        setUI()
    }

    // Default menu entries, all active
    private fun setObjectModel() {
        // Starts from an empty list so that repeated calls do not duplicate entries.
        dataAuthentication = arrayListOf()
        PersonObjRetrieveResponse().apply {
            this.objId = 262101
            this.menuName = getString(R.string.storefront)
            this.activeTyp = "Y"
            dataAuthentication.add(this)
        }
        PersonObjRetrieveResponse().apply {
            this.objId = 118101
            this.menuName = getString(R.string.manage_products)
            this.activeTyp = "Y"
            dataAuthentication.add(this)
        }
        PersonObjRetrieveResponse().apply {
            this.objId = 153101
            this.menuName = getString(R.string.stock_count_update)
            this.activeTyp = "Y"
            dataAuthentication.add(this)
        }
        PersonObjRetrieveResponse().apply {
            this.objId = 544001
            this.menuName = getString(R.string.stock_balance)
            this.activeTyp = "Y"
            dataAuthentication.add(this)
        }
        PersonObjRetrieveResponse().apply {
            this.objId = 29101
            this.menuName = getString(R.string.purchase_order)
            this.activeTyp = "Y"
            dataAuthentication.add(this)
        }
        PersonObjRetrieveResponse().apply {
            this.objId = 43101
            this.menuName = getString(R.string.receive_from_purchase)
            this.activeTyp = "Y"
            dataAuthentication.add(this)
        }
        PersonObjRetrieveResponse().apply {
            this.objId = 314101
            this.menuName = getString(R.string.sales_history)
            this.activeTyp = "Y"
            dataAuthentication.add(this)
        }
        PersonObjRetrieveResponse().apply {
            this.objId = 703002
            this.menuName = getString(R.string.sales_analysis)
            this.activeTyp = "Y"
            dataAuthentication.add(this)
        }
        PersonObjRetrieveResponse().apply {
            this.objId = 112101
            this.menuName = getString(R.string.product_group)
            this.activeTyp = "Y"
            dataAuthentication.add(this)
        }
        PersonObjRetrieveResponse().apply {
            this.objId = 138101
            this.menuName = getString(R.string.unit_product)
            this.activeTyp = "Y"
            dataAuthentication.add(this)
        }
        PersonObjRetrieveResponse().apply {
            this.objId = 105101
            this.menuName = getString(R.string.staff)
            this.activeTyp = "Y"
            dataAuthentication.add(this)
        }
    }

    /**
     * A switch is left off when its entry is missing from the list or has any activeTyp other than
     * "Y".
     */
    private fun setUI() {
        switchPos.checked = dataAuthentication.find { it.objId == 262101 }?.activeTyp == "Y"
        switchProduct.checked = dataAuthentication.find { it.objId == 118101 }?.activeTyp == "Y"
    }

    // Action
    private fun setWidgetEvent() {
        // Each card opens AuthenticationSubActivity with a title and only the entries for its
        // group; the edited flags come back through onActivityResult.
        cardViewWarehouse.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                AuthenticationSubActivity.newInstance(
                    this@AuthenticationMainActivity,
                    textViewWarehouse.text.toString(),
                    getDataMenu(153101, 544001)
                    ).start(this@AuthenticationMainActivity, REQ_WAREHOUSE)
            }
        })
        cardViewPurchase.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                AuthenticationSubActivity.newInstance(
                    this@AuthenticationMainActivity,
                    textViewPurchase.text.toString(),
                    getDataMenu(29101, 43101)
                    ).start(this@AuthenticationMainActivity, REQ_PURCHASE)
            }
        })
        cardViewAnalysis.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                AuthenticationSubActivity.newInstance(
                    this@AuthenticationMainActivity,
                    textViewAnalysis.text.toString(),
                    getDataMenu(314101, 703002)
                    ).start(this@AuthenticationMainActivity, REQ_ANALYSIS)
            }
        })
        cardViewMasterData.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                AuthenticationSubActivity.newInstance(
                    this@AuthenticationMainActivity,
                    getString(R.string.master_data),
                    getDataMenu(112101, 138101, 105101)
                    ).start(this@AuthenticationMainActivity, REQ_MASTER_DATA)
            }
        })
        // A click flips the switch state by hand; the null fallback treats a missing state as off.
        switchPos.setOnClickListener { switchPos.checked = !(switchPos?.checked ?: false) }
        switchProduct.setOnClickListener { switchProduct.checked = !(switchProduct?.checked ?: false) }
        // Writes the new state into the matching entry as "Y" or "N"; nothing happens if the list
        // has no entry with that objId.
        switchPos.setOnXCheckedChangeListener { _, isOn ->
            dataAuthentication.find { it.objId == 262101 }?.activeTyp = if (isOn) "Y" else "N"
        }
        switchProduct.setOnXCheckedChangeListener { _, isOn ->
            dataAuthentication.find { it.objId == 118101 }?.activeTyp = if (isOn) "Y" else "N"
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or other non-OK results leave the list unchanged.
        if (resultCode == Activity.RESULT_OK)
            // Copies activeTyp from each returned entry onto the local entry with the same objId.
            // Returned ids that are not in the list are ignored, and entries the sub-screen did
            // not return keep their current flags.
            data?.getParcelableArrayListExtra<PersonObjRetrieveResponse>(EXT_DATA)?.map { it.objId to it.activeTyp }
                ?.forEach { pair -> dataAuthentication.find { it.objId == pair.first }?.activeTyp = pair.second }
    }

    override fun onBackPressed() {
        // The whole list is sent back as OK on every back press, so leaving this way always
        // reports the current state.
        val data = Intent().putExtra(EXT_DATA, dataAuthentication)
        setResult(Activity.RESULT_OK, data)
        // setResult must come before this call, because this call finishes the activity.
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_authentication_main)
        setDefaultToolbar(getString(R.string.authentication))
        // On recreation the list is not rebuilt here; onRestoreInstanceState loads it from the
        // bundle afterwards.
        if (savedInstanceState == null)
            initial()
        // Listeners are attached on every create, because the views are new after recreation.
        setWidgetEvent()
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        // If no saved list is found, the list becomes empty and both switches are set off.
        dataAuthentication = savedInstanceState?.getParcelableArrayList(SS_DATA) ?: arrayListOf()
        setUI()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelableArrayList(SS_DATA, dataAuthentication)
    }

}
