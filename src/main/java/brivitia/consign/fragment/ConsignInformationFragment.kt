/*
 * Lets the user choose a sale person, customer, department, warehouse and two promotion values for
 * a consignment, editing private copies before writing them back to the shared ConsignModel when
 * Save is pressed. initial copies the model's values into the m-prefixed fields, and the field
 * buttons open ConsignLookupFragment or ConsignScanPromotionFragment. Their results come back
 * through onActivityResult, keyed by an integer "type" extra and a "lookup" JSON extra. Replacing
 * a customer or department the model already holds needs a confirmation dialog; confirming clears
 * dependent selections and sets exchange flags, which Save uses to wipe per-product fields. Every
 * field is kept across recreation as JSON in the Bundle.
 */
package brivitia.consign.fragment

import android.app.Activity.RESULT_OK
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import kotlinx.android.synthetic.main.fragment_consign_information.*

import brivitia.common.dialog.AlertDialog2
import brivitia.common.fragment.BaseFragmentX
import brivitia.common.utility.addFragment
import brivitia.common.utility.gsonCreate
import brivitia.consign.R
import brivitia.consign.model.ConsignModel
import brivitia.consignapi.dao.ConsCusIdDao
import brivitia.consignapi.dao.ConsDepIdDao
import brivitia.consignapi.dao.ConsPromoIdDao
import brivitia.consignapi.dao.ConsPromoOnTopIdDao
import brivitia.consignapi.dao.SalePersonIdDao
import brivitia.consignapi.dao.WhIdDao

class ConsignInformationFragment : BaseFragmentX() {
    override fun getTitleToolbar(): String =
        getString(R.string.consignInformation)

    /**
     * Working copies shown in the form; null means nothing chosen yet, and Save stays read-only
     * while any of the first four is null.
     */
    var mSalePersonId: SalePersonIdDao.Response? = null
    var mConsCusId: ConsCusIdDao.Response? = null
    var mConsDepId: ConsDepIdDao.Response? = null
    var mWhId: WhIdDao.Response? = null
    var mConsPromoId: ConsPromoIdDao.Response? = null
    var mConsPromoOnTopId: ConsPromoOnTopIdDao.Response? = null

    /**
     * Hold a freshly looked-up customer or department while its confirmation dialog is open; only
     * the confirm handler moves them into mConsCusId or mConsDepId, so cancelling leaves the
     * previous choice in place.
     */
    var keepConsDepId: ConsDepIdDao.Response? = null
    var keepConsCusId: ConsCusIdDao.Response? = null

    /**
     * Set to true when the user confirms replacing the model's customer or department. Set back to
     * false when a later lookup picks the same id the model has. On Save, either one being true
     * clears promotion and warehouse data on every product line.
     */
    var exchangeConsDepId: Boolean = false
    var exchangeConsCusId: Boolean = false

    companion object {
        /**
         * Caches one instance; newInstance returns it until destroyFragment resets it to null, so
         * field values carry over between uses of the same instance.
         */
        var fragment: ConsignInformationFragment? = null
        fun newInstance(): ConsignInformationFragment {
            if (fragment == null) {
                fragment = ConsignInformationFragment()
            }
            return fragment as ConsignInformationFragment
        }
    }

    override fun getInflateLayout(): Int =
        R.layout.fragment_consign_information

    /**
     * Only redraws widgets from the working copies and does not re-read the model, so unsaved
     * edits survive a view rebuild.
     */
    override fun onViewReCreated() {
        initialValue()
    }

    /**
     * Each lookup button passes its own index from 0 to 5; the lookup returns that index as
     * "type", and onActivityResult uses it to pick which field to update. The scan buttons use a
     * separate 0 and 1 scheme under a different request code.
     */
    override fun setWidgetEvent() {
        edtSalePersonIdXShow.setOnXClickOnlyClickListener {
            getLookup(edtSalePersonIdXShow.headerText, 0)
        }
        edtConsCusIdXShow.setOnXClickOnlyClickListener {
            getLookup(edtConsCusIdXShow.headerText, 1)
        }
        edtConsDepIdXShow.setOnXClickOnlyClickListener {
            getLookup(edtConsDepIdXShow.headerText, 2)
        }
        edtWhIdXShow.setOnXClickOnlyClickListener {
            getLookup(edtWhIdXShow.headerText, 3)
        }
        edtConsPromoIdXShow.setOnXClickOnlyClickListener {
            getLookup(edtConsPromoIdXShow.headerText, 4)
        }
        edtConsPromoOnTopIdXShow.setOnXClickOnlyClickListener {
            getLookup(edtConsPromoOnTopIdXShow.headerText, 5)
        }
        btnScanConsPromoId.setOnXClickListener {
            getScanLookup(edtConsPromoIdXShow.headerText, 0)
        }
        btnConsPromoOnTopId.setOnXClickListener {
            getScanLookup(edtConsPromoOnTopIdXShow.headerText, 1)
        }
        // A confirmation is shown only when a promotion is set; the clearing itself happens in
        // onAlertDialog2ButtonRightClick when the dialog tag matches.
        btnDelConsPromoId.setOnXClickListener {
            if (mConsPromoId != null) {
                AlertDialog2.Builder(
                    null,
                    getString(R.string.delConsPromoId),
                    getString(R.string.cancel),
                    getString(R.string.confirm),
                    false
                )
                    .show(childFragmentManager, ConsignModel.newInstance().TAG_DIALOG_DELETE_CONS_PROMO_ID)
            }
        }
        btnDelConsPromoOnTopId.setOnXClickListener {
            if (mConsPromoOnTopId != null) {
                AlertDialog2.Builder(
                    null,
                    getString(R.string.delConsPromoOnTopId),
                    getString(R.string.cancel),
                    getString(R.string.confirm),
                    false
                )
                    .show(childFragmentManager, ConsignModel.newInstance().TAG_DIALOG_DELETE_CONS_PROMO_ON_TOP_ID)
            }
        }
        // All six working values are copied, null ones included, so a promotion cleared here is
        // also cleared in the model.
        btnSave.setOnXClickListener {
            ConsignModel.newInstance().salePersonId = mSalePersonId
            ConsignModel.newInstance().consCusId = mConsCusId
            ConsignModel.newInstance().consDepId = mConsDepId
            ConsignModel.newInstance().whId = mWhId
            ConsignModel.newInstance().consPromoId = mConsPromoId
            ConsignModel.newInstance().consPromoOnTopId = mConsPromoOnTopId
            // Example: after confirming a new department, exchangeConsDepId is true, so each
            // non-null entry in tConsSaleProd loses its promotion, on-top promotion and warehouse
            // ids and their display texts. A null list is skipped.
            if (exchangeConsDepId || exchangeConsCusId) {
                ConsignModel.newInstance().tConsSaleProd?.let { prodList ->
                    for (prod in prodList) {
                        prod?.consPromoId = null
                        prod?.consPromoIdXShow = null
                        prod?.consPromoOnTopId = null
                        prod?.consPromoOnTopIdXShow = null
                        prod?.whId = null
                        prod?.whIdXShow = null
                    }
                }
            }
            // Runs only after the model and product lines are updated.
            popStackFragment(-1)
        }
    }

    // Copies the model's values through JSON so edits stay local until saved
    override fun initial() {
        // Serializing and then parsing gives the fragment its own objects, so edits do not reach
        // the model before Save. A parse exception leaves the field null instead of stopping the
        // screen.
        val salePersonIdJson = gsonCreate().toJson(ConsignModel.newInstance().salePersonId)
        mSalePersonId = try {
            gsonCreate().fromJson(salePersonIdJson, SalePersonIdDao.Response::class.java)
        } catch (e: Exception) {
            null
        }
        val consCusIdJson = gsonCreate().toJson(ConsignModel.newInstance().consCusId)
        mConsCusId =
            try {
                gsonCreate()
                    .fromJson(consCusIdJson, ConsCusIdDao.Response::class.java)
            } catch (e: Exception) {
                null
            }
        val consDepIdJson = gsonCreate().toJson(ConsignModel.newInstance().consDepId)
        mConsDepId =
            try {
                gsonCreate()
                    .fromJson(consDepIdJson, ConsDepIdDao.Response::class.java)
            } catch (e: Exception) {
                null
            }
        val whIdJson = gsonCreate().toJson(ConsignModel.newInstance().whId)
        mWhId =
            try {
                gsonCreate()
                    .fromJson(whIdJson, WhIdDao.Response::class.java)
            } catch (e: Exception) {
                null
            }
        val consPromoIdJson = gsonCreate().toJson(ConsignModel.newInstance().consPromoId)
        mConsPromoId =
            try {
                gsonCreate()
                    .fromJson(consPromoIdJson, ConsPromoIdDao.Response::class.java)
            } catch (e: Exception) {
                null
            }
        val consPromoOnTopIdJson = gsonCreate().toJson(ConsignModel.newInstance().consPromoOnTopId)
        mConsPromoOnTopId =
            try {
                gsonCreate().fromJson(
                    consPromoOnTopIdJson,
                    ConsPromoOnTopIdDao.Response::class.java
                )
            } catch (e: Exception) {
                null
            }
        // Draws the freshly copied values.
        initialValue()
    }

    /**
     * Null values show as empty text. Save is read-only until sale person, customer, department
     * and warehouse are all set; the two promotions are optional.
     */
    fun initialValue() {
        edtSalePersonIdXShow.setText(mSalePersonId?.personIdXShow ?: "")
        edtConsCusIdXShow.setText(mConsCusId?.cusIdXShow ?: "")
        edtConsDepIdXShow.setText(mConsDepId?.depIdXShow ?: "")
        edtWhIdXShow.setText(mWhId?.whIdXShow ?: "")
        edtConsPromoIdXShow.setText(mConsPromoId?.consPromoIdXShow ?: "")
        edtConsPromoOnTopIdXShow.setText(mConsPromoOnTopId?.consPromoOnTopIdXShow ?: "")
        // Example: with everything chosen except the warehouse, mWhId == null makes the condition
        // true, so Save stays read-only.
        btnSave.setReadOnly(mSalePersonId == null || mConsCusId == null || mConsDepId == null || mWhId == null)
    }

    /**
     * Lookup results are written to the fields in onActivityResult without redrawing, so the
     * widgets are refreshed here when the inherited mActivityResult equals RESULT_OK. This happens
     * before super.onResume.
     */
    override fun onResume() {
        if (mActivityResult == RESULT_OK) {
            initialValue()
        }
        super.onResume()
    }

    /**
     * The model saves its own state first. Then the flags, the pending keep values and the working
     * copies are stored as JSON under keys that restoreInstanceState reads back. Every put is
     * skipped when the bundle is null.
     */
    override fun saveInstanceState(savedInstanceState: Bundle?) {
        ConsignModel.newInstance().onSaveInstanceState(savedInstanceState)

        savedInstanceState?.putBoolean("exchangeConsCusId", exchangeConsCusId)
        savedInstanceState?.putBoolean("exchangeConsDepId", exchangeConsDepId)
        savedInstanceState?.putString("keepConsCusId", gsonCreate().toJson(keepConsCusId))
        savedInstanceState?.putString("keepConsDepId", gsonCreate().toJson(keepConsDepId))

        savedInstanceState?.putString("mSalePersonId", gsonCreate().toJson(mSalePersonId))
        savedInstanceState?.putString("mConsCusId", gsonCreate().toJson(mConsCusId))
        savedInstanceState?.putString("mConsDepId", gsonCreate().toJson(mConsDepId))
        savedInstanceState?.putString("mWhId", gsonCreate().toJson(mWhId))
        savedInstanceState?.putString("mConsPromoId", gsonCreate().toJson(mConsPromoId))
        savedInstanceState?.putString("mConsPromoOnTopId", gsonCreate().toJson(mConsPromoOnTopId))
    }

    /**
     * Reads the same keys written by saveInstanceState. A missing boolean reads as false. Any
     * value whose string is missing or fails to parse becomes null through the catch.
     */
    override fun restoreInstanceState(savedInstanceState: Bundle) {
        ConsignModel.newInstance().onRestoreInstanceState(savedInstanceState)

        exchangeConsCusId = savedInstanceState.getBoolean("exchangeConsCusId")
        exchangeConsDepId = savedInstanceState.getBoolean("exchangeConsDepId")
        keepConsCusId =
            try {
                gsonCreate()
                    .fromJson(savedInstanceState.getString("keepConsCusId"), ConsCusIdDao.Response::class.java)
            } catch (e: Exception) {
                null
            }
        keepConsDepId = try {
            gsonCreate()
                .fromJson(savedInstanceState.getString("keepConsDepId"), ConsDepIdDao.Response::class.java)
        } catch (e: Exception) {
            null
        }

        mSalePersonId = try {
            gsonCreate()
                .fromJson(savedInstanceState.getString("mSalePersonId"), SalePersonIdDao.Response::class.java)
        } catch (e: Exception) {
            null
        }
        mConsCusId = try {
            gsonCreate()
                .fromJson(savedInstanceState.getString("mConsCusId"), ConsCusIdDao.Response::class.java)
        } catch (e: Exception) {
            null
        }
        mConsDepId = try {
            gsonCreate()
                .fromJson(savedInstanceState.getString("mConsDepId"), ConsDepIdDao.Response::class.java)
        } catch (e: Exception) {
            null
        }
        mWhId = try {
            gsonCreate()
                .fromJson(savedInstanceState.getString("mWhId"), WhIdDao.Response::class.java)
        } catch (e: Exception) {
            null
        }
        mConsPromoId = try {
            gsonCreate()
                .fromJson(
                    savedInstanceState.getString("mConsPromoId"), ConsPromoIdDao.Response::class.java
                )
        } catch (e: Exception) {
            null
        }
        mConsPromoOnTopId = try {
            gsonCreate().fromJson(
                savedInstanceState.getString("mConsPromoOnTopId"), ConsPromoOnTopIdDao.Response::class.java
            )
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Sends the menu header, the type index and all six current selections as JSON. It registers
     * this fragment with REQUEST_CODE_CONSIGN_LOOKUP so the chosen item comes back through
     * onActivityResult.
     */
    fun getLookup(menu: String?, lookUpType: Int) {
        addFragment(
            mActivity as AppCompatActivity,
            R.id.container,
            this,
            ConsignLookupFragment.newInstance(
                menu, lookUpType,
                gsonCreate().toJson(mSalePersonId),
                gsonCreate().toJson(mConsCusId),
                gsonCreate().toJson(mConsDepId),
                gsonCreate().toJson(mWhId),
                gsonCreate().toJson(mConsPromoId),
                gsonCreate().toJson(mConsPromoOnTopId)
            ),
            "ConsignLookupFragment",
            ConsignModel.newInstance().REQUEST_CODE_CONSIGN_LOOKUP
        )
    }

    /**
     * Only the current department is passed to the scan screen. The result returns under
     * REQUEST_CODE_CONSIGN_SCAN_LOOKUP with type 0 for the promotion or 1 for the on-top
     * promotion.
     */
    fun getScanLookup(menu: String?, lookUpType: Int) {
        addFragment(
            mActivity as AppCompatActivity,
            R.id.container,
            this,
            ConsignScanPromotionFragment.newInstance(
                menu, lookUpType,
                gsonCreate().toJson(mConsDepId)
            ),
            "ConsignScanPromotionFragment",
            ConsignModel.newInstance().REQUEST_CODE_CONSIGN_SCAN_LOOKUP
        )
    }

    /**
     * Both branches test the inherited mActivityResult rather than the resultCode parameter.
     * Redrawing is left to onResume.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == ConsignModel.newInstance().REQUEST_CODE_CONSIGN_LOOKUP && mActivityResult == RESULT_OK) {
            // Null data returns at once. A missing "type" reads as -1, which matches no branch, so
            // nothing changes.
            when (data?.getIntExtra("type", -1) ?: return) {
                0 -> {
                    mSalePersonId = try {
                        gsonCreate().fromJson(data?.getStringExtra("lookup"), SalePersonIdDao.Response::class.java)
                    } catch (e: Exception) {
                        null
                    }
                }
                // Example: the model holds cusId A, a customer is already chosen, and the lookup
                // returns B, so the dialog opens and mConsCusId keeps A for now. If the lookup
                // returns A instead, exchangeConsCusId resets to false and A is assigned directly.
                // If the model has no customer yet, the result is assigned without asking.
                1 -> {
                    keepConsCusId = try {
                        gsonCreate().fromJson(data?.getStringExtra("lookup"), ConsCusIdDao.Response::class.java)
                    } catch (e: Exception) {
                        null
                    }
                    if (ConsignModel.newInstance().consCusId != null &&
                        mConsCusId != null &&
                        ConsignModel.newInstance().consCusId?.cusId != keepConsCusId?.cusId
                    ) {
                        // This tag is the one the confirm handler treats as a customer exchange.
                        AlertDialog2.Builder(
                            getString(R.string.exchangeConsCusId),
                            getString(R.string.remarkExchangeConsCusId),
                            getString(R.string.cancel),
                            getString(R.string.confirm),
                            false
                        )
                            .show(childFragmentManager, ConsignModel.newInstance().TAG_DIALOG_EXCHANGE_CONS_PROMO_ID)
                    } else {
                        if (ConsignModel.newInstance().consCusId?.cusId == keepConsCusId?.cusId) {
                            exchangeConsCusId = false
                        }
                        mConsCusId = keepConsCusId
                    }
                }
                // Follows the customer rule for departments, comparing depId and using the
                // exchange tag that the confirm handler maps to a department change.
                2 -> {
                    keepConsDepId = try {
                        gsonCreate().fromJson(data?.getStringExtra("lookup"), ConsDepIdDao.Response::class.java)
                    } catch (e: Exception) {
                        null
                    }
                    if (ConsignModel.newInstance().consDepId != null &&
                        mConsDepId != null &&
                        ConsignModel.newInstance().consDepId?.depId != keepConsDepId?.depId
                    ) {
                        AlertDialog2.Builder(
                            getString(R.string.exchangeConsDepId),
                            getString(R.string.remarkExchangeConsDepId),
                            getString(R.string.cancel),
                            getString(R.string.confirm),
                            false
                        )
                            .show(childFragmentManager, ConsignModel.newInstance().TAG_DIALOG_EXCHANGE_CONS_PROMO_ON_TOP_ID)
                    } else {
                        if (ConsignModel.newInstance().consDepId?.depId == keepConsDepId?.depId) {
                            exchangeConsDepId = false
                        }
                        mConsDepId = keepConsDepId
                    }
                }
                // Warehouse and both promotions are taken straight from the lookup with no
                // confirmation and no flag changes.
                3 -> {
                    mWhId = try {
                        gsonCreate().fromJson(data?.getStringExtra("lookup"), WhIdDao.Response::class.java)
                    } catch (e: Exception) {
                        null
                    }
                }
                4 -> {
                    mConsPromoId = try {
                        gsonCreate().fromJson(data?.getStringExtra("lookup"), ConsPromoIdDao.Response::class.java)
                    } catch (e: Exception) {
                        null
                    }
                }
                5 -> {
                    mConsPromoOnTopId = try {
                        gsonCreate().fromJson(data?.getStringExtra("lookup"), ConsPromoOnTopIdDao.Response::class.java)
                    } catch (e: Exception) {
                        null
                    }
                }
            }
        } else if (requestCode == ConsignModel.newInstance().REQUEST_CODE_CONSIGN_SCAN_LOOKUP && mActivityResult == RESULT_OK) {
            // Scanned promotions replace the working copy directly. A parse failure sets the field
            // to null, which clears any earlier choice.
            when (data?.getIntExtra("type", -1) ?: return) {
                0 -> {
                    mConsPromoId = try {
                        gsonCreate().fromJson(data?.getStringExtra("lookup"), ConsPromoIdDao.Response::class.java)
                    } catch (e: Exception) {
                        null
                    }
                }
                1 -> {
                    mConsPromoOnTopId = try {
                        gsonCreate().fromJson(data?.getStringExtra("lookup"), ConsPromoOnTopIdDao.Response::class.java)
                    } catch (e: Exception) {
                        null
                    }
                }
            }
        }
    }

    /**
     * The right-hand button is the one labelled confirm in every dialog built here. A customer
     * exchange clears the department, warehouse and both promotions before applying the pending
     * customer. A department exchange keeps the customer and clears only the warehouse and
     * promotions. Each branch redraws the form.
     */
    override fun onAlertDialog2ButtonRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2ButtonRightClick(v, tag, dialog)
        if (tag == ConsignModel.newInstance().TAG_DIALOG_DELETE_CONS_PROMO_ID) {
            mConsPromoId = null
            initialValue()
        } else if (tag == ConsignModel.newInstance().TAG_DIALOG_DELETE_CONS_PROMO_ON_TOP_ID) {
            mConsPromoOnTopId = null
            initialValue()
        } else if (tag == ConsignModel.newInstance().TAG_DIALOG_EXCHANGE_CONS_PROMO_ID) {
            mConsDepId = null
            mWhId = null
            mConsPromoId = null
            mConsPromoOnTopId = null
            mConsCusId = keepConsCusId
            exchangeConsCusId = true
            initialValue()
        } else if (tag == ConsignModel.newInstance().TAG_DIALOG_EXCHANGE_CONS_PROMO_ON_TOP_ID) {
            mWhId = null
            mConsPromoId = null
            mConsPromoOnTopId = null
            mConsDepId = keepConsDepId
            exchangeConsDepId = true
            initialValue()
        }
    }

    /**
     * Drops the cached instance so the next newInstance call builds a new fragment with empty
     * fields.
     */
    override fun destroyFragment() {
        fragment = null
    }
}
