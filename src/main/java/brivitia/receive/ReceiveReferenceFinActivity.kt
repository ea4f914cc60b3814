/*
 * Lets the user pick three optional references through lookup screens and returns the chosen ids
 * to the caller. Tapping a text field starts its lookup activity with the current page's mCmdGrp1
 * from ReceiveSingleton. onActivityResult stores the returned id, shows the returned code or
 * number in the field, and revalidates. Confirm packs all three ids into the result intent. The
 * ids are kept across recreation through the saved-state bundle.
 */
package brivitia.receive

import android.content.Context
import android.content.Intent
import android.os.Bundle
import kotlinx.android.synthetic.main.activity_receive_reference_fin.*
import brivitia.common.activity.BaseActivity
import brivitia.common.utility.getIntOrNull
import brivitia.common.utility.putInt
import brivitia.common.utility.setDefaultToolbar
import brivitia.common.utility.start
import brivitia.common.widget.XButton
import brivitia.common.widget.XInputText
import brivitia.receive.lookup.AllocDepLookupActivity
import brivitia.receive.lookup.FinUpdStkTypLookupActivity
import brivitia.receive.lookup.SaleJobLookupActivity
import brivitia.receive.singleton.ReceiveSingleton

/**
 * Request codes tell onActivityResult which lookup answered, so they must stay distinct.
 */
private const val REQ_FIN_LOOKUP = 1
private const val REQ_ALLOC_DEP_LOOKUP = 2
private const val REQ_SALE_JOB_LOOKUP = 3

/**
 * Bundle keys for the three ids; onSaveInstanceState and onRestoreInstanceState must use the same
 * ones.
 */
private const val SS_FIN_UPD_STK_TYP_ID = "SS_FIN_UPD_STK_TYP_ID"
private const val SS_ALLOC_DEP_ID = "SS_ALLOC_DEP_ID"
private const val SS_SALE_JOB_ID = "SS_SALE_JOB_ID"




class ReceiveReferenceFinActivity : BaseActivity() {

    companion object {
        /**
         * Result extra keys the caller reads after Confirm; the ids are written under these names.
         */
        const val EXT_FIN_UPD_STK_TYP_ID = "EXT_FIN_UPD_STK_TYP_ID"
        fun newInstance(context: Context): Intent {
            val intent = Intent()
            intent.setClass(context, ReceiveReferenceFinActivity::class.java)
            return intent
        }

        const val EXT_ALLOC_DEP_ID = "EXT_ALLOC_DEP_ID"
        const val EXT_SALE_JOB_ID = "EXT_SALE_JOB_ID"

    }

    /**
     * Ids chosen through the lookups; null means nothing was chosen. They change only through
     * lookup results or restored state, never from typed text.
     */
    var Fin_Upd_Stk_Typ_Id: Int? = null
    var Alloc_Dep_Id: Int? = null
    var Sale_Job_Id: Int? = null

    // Confirm stays read-only while a required field has text but no selected id
    private fun validate() {
        // Example: text "A01" in the department field with Alloc_Dep_Id null sets flag, so Confirm
        // is read-only. An empty field with a null id passes, so each reference is optional.
        var flag = false
        val inputTextFin = inputText_Fin.requireText
        if (inputTextFin != null && inputTextFin.isNotEmpty() && Fin_Upd_Stk_Typ_Id == null) {
            flag = true
        }

        val inputTextAllocDep = inputText_Alloc_Dep.requireText
        if (inputTextAllocDep != null && inputTextAllocDep.isNotEmpty() && Alloc_Dep_Id == null) {
            flag = true
        }

        val inputTextSaleJob = inputText_Sale_Job.requireText
        if (inputTextSaleJob != null && inputTextSaleJob.isNotEmpty() && Sale_Job_Id == null) {
            flag = true
        }


        button_Confirm.isReadOnly = flag
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_receive_reference_fin)

        setDefaultToolbar(getString(R.string.receive_detail))

        setEvent()

        // Only a fresh start runs initial; on recreation the ids come back through
        // onRestoreInstanceState instead.
        if (savedInstanceState == null) {
            initial()
        }
    }

    fun initial() {
        validate()
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        // getIntOrNull lets an id that was never chosen come back as null rather than a number.
        Fin_Upd_Stk_Typ_Id = if (savedInstanceState != null){ savedInstanceState.getIntOrNull(SS_FIN_UPD_STK_TYP_ID) }else{ null }
        Alloc_Dep_Id =  if (savedInstanceState != null){ savedInstanceState.getIntOrNull(SS_ALLOC_DEP_ID) }else{ null }
        Sale_Job_Id = if (savedInstanceState != null){ savedInstanceState.getIntOrNull(SS_SALE_JOB_ID) }else{ null }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(SS_FIN_UPD_STK_TYP_ID, Fin_Upd_Stk_Typ_Id)
        outState.putInt(SS_ALLOC_DEP_ID, Alloc_Dep_Id)
        outState.putInt(SS_SALE_JOB_ID, Sale_Job_Id)
    }

    fun setEvent() {

        inputText_Fin.setOnXClickOnlyClickListener {
            // mCmdGrp1 is null if the singleton or its page data is absent, and it is passed on to
            // the lookup as is.
            var cmdGrp1 = ReceiveSingleton.getInstance()?.currentPageData?.mCmdGrp1
            start(FinUpdStkTypLookupActivity.newInstance(this@ReceiveReferenceFinActivity, cmdGrp1), this, REQ_FIN_LOOKUP)
        }

        inputText_Alloc_Dep.setOnXClickOnlyClickListener {
            var cmdGrp1 = ReceiveSingleton.getInstance()?.currentPageData?.mCmdGrp1
            start(AllocDepLookupActivity.newInstance(this@ReceiveReferenceFinActivity, cmdGrp1), this, REQ_ALLOC_DEP_LOOKUP)
        }

        inputText_Sale_Job.setOnXClickOnlyClickListener {
            var cmdGrp1 = ReceiveSingleton.getInstance()?.currentPageData?.mCmdGrp1
            start(SaleJobLookupActivity.newInstance(this@ReceiveReferenceFinActivity, cmdGrp1), this, REQ_SALE_JOB_LOOKUP)
        }

        button_Confirm.setOnXClickListener {
            val i = Intent()
            // Ids that were never chosen go out as null extras.
            i.putExtra(EXT_FIN_UPD_STK_TYP_ID, Fin_Upd_Stk_Typ_Id)
            i.putExtra(EXT_ALLOC_DEP_ID, Alloc_Dep_Id)
            i.putExtra(EXT_SALE_JOB_ID, Sale_Job_Id)
            setResult(RESULT_OK, i)
            // The caller reads the choice in onActivityResult, which runs once this screen closes.
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A cancelled lookup leaves the previous id and text as they were.
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                REQ_FIN_LOOKUP -> {
                    // These literal keys come from the lookup screens and differ from this class's
                    // own result keys; a missing code string shows as empty text. validate runs
                    // after each pair so Confirm matches the new id and text.
                    Fin_Upd_Stk_Typ_Id = data.getIntOrNull("EXT_FIN_UPD_STK_TYP_ID")
                    inputText_Fin.setText(data?.getStringExtra("EXT_FIN_UPD_STK_TYP_CODE") ?: "")
                    validate()
                }
                REQ_ALLOC_DEP_LOOKUP -> {
                    // The department lookup returns its id and code under EXT_DEP_ID and
                    // EXT_DEP_CODE.
                    Alloc_Dep_Id = data.getIntOrNull("EXT_DEP_ID")
                    inputText_Alloc_Dep.setText(data?.getStringExtra("EXT_DEP_CODE") ?: "")
                    validate()
                }

                REQ_SALE_JOB_LOOKUP -> {
                    // The sale job lookup returns a number, not a code, for the field text.
                    Sale_Job_Id = data.getIntOrNull("EXT_SALE_JOB_ID")
                    inputText_Sale_Job.setText(data?.getStringExtra("EXT_SALE_JOB_NO") ?: "")
                    validate()
                }
            }
        }
    }



}
