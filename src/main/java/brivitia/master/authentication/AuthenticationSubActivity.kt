/*
 * Shows an editable list of PersonObjRetrieveResponse items passed in by the caller and hands the
 * edited list back when the user presses back. newInstance packs a toolbar title and the list into
 * an Intent. The activity keeps that list in dataAuthentication, which the adapter displays and
 * the click handler changes. The same list is saved and restored across recreation, and it is
 * returned under EXT_DATA with RESULT_OK.
 */
package brivitia.master.authentication

import android.content.Context
import android.content.Intent
import android.os.Bundle
import java.io.Serializable
import java.util.ArrayList
import kotlinx.android.synthetic.main.activity_authentication_sub.*
import brivitia.common.activity.BaseActivity
import brivitia.common.utility.setDefaultToolbar
import brivitia.common.utility.setLinearVertical
import brivitia.master.R
import brivitia.master.authentication.adapter.AuthenticationSubAdepter
import brivitia.masterapi.employee.AuthenticationModel.Response.PersonObjRetrieveResponse

/**
 * Bundle key for the list in saved instance state; it is kept separate from the intent's ARG_DATA.
 */
private const val SS_DATA ="SS_DATA"

class AuthenticationSubActivity : BaseActivity()  {
    companion object {
        private const val ARG_DATA = "ARG_DATA"
        private const val ARG_TITLE_NAME = "ARG_TITLE_NAME"
        const val  EXT_DATA = "EXT_DATA"
        /**
         * รับ Parameters
         * @param title ชื่อ Toolbar
         */
        fun newInstance(context: Context, title: String,data:ArrayList<PersonObjRetrieveResponse>): Intent {
            val intent = Intent()
            intent.setClass(context, AuthenticationSubActivity::class.java)
            intent.putExtra(ARG_TITLE_NAME, title)
            intent.putExtra(ARG_DATA, data)
            return intent
        }
    }

    private var dataAuthentication:ArrayList<PersonObjRetrieveResponse>?=null

    /** - Parameters:  title Toolbar */
    private fun getToolbarTitle() : String {  return intent.getStringExtra(ARG_TITLE_NAME) ?: "" }
    private fun initial(){
        // Runs only on first creation, since after recreation the list comes from saved state
        // instead.
        dataAuthentication = intent.getParcelableArrayListExtra(ARG_DATA)
        setAdapter()
    }

    private fun setAdapter(){
        // The first call sets up the layout, adapter and click handler; later calls only hand the
        // current list to the existing adapter and redraw it.
        if(recyclerView.adapter == null){
            recyclerView.setLinearVertical(this)
            val adepter = AuthenticationSubAdepter(dataAuthentication)
            // Copies the clicked model's activeTyp onto the first list item with the same objId;
            // if no item matches, nothing changes, but the list is still redrawn.
            adepter.setOnItemClickListener { model ->
                dataAuthentication?.let { response ->
                    response.firstOrNull { it.objId == model?.objId }?.activeTyp = model?.activeTyp
                }
                setAdapter()
            }
            recyclerView.adapter = adepter
        }else{
            (recyclerView.adapter as? AuthenticationSubAdepter)?.let {
                it.data = dataAuthentication
                it.notifyDataSetChanged()
            }
        }
    }

    override fun onBackPressed() {
        val intent = Intent()
        // Sends back the list including every activeTyp change made through the click handler, and
        // it is always marked RESULT_OK.
        intent.putExtra(EXT_DATA,dataAuthentication as Serializable?)
        setResult(RESULT_OK,intent)
        super.onBackPressed()

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_authentication_sub)
        setDefaultToolbar(getToolbarTitle())
        // On recreation initial is skipped, because onRestoreInstanceState reloads the list from
        // SS_DATA and rebuilds the adapter.
        if (savedInstanceState == null) {
            initial()
        }
    }
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves the edited list, so activeTyp changes survive recreation instead of being reset to
        // the intent's original data.
        outState.putParcelableArrayList(SS_DATA,dataAuthentication)
    }
    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        dataAuthentication = savedInstanceState?.getParcelableArrayList(SS_DATA)
        setAdapter()
    }
}
