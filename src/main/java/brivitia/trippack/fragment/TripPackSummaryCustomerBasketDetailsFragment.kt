/*
 * Shows the detail rows of one customer basket (one pack type in a trip plan customer) from the
 * shared TripPackModel in a RecyclerView, and lets the user delete one row or the whole basket.
 * initial() finds the pack type matching both barcodes in the model's cmdGrp3 data, copies its
 * detail rows into mTTripPackPackTypDet and refreshes the adapter. Deletes go through an
 * AlertDialog2, and the dialog's tag tells onAlertDialog2ButtonRightClick which kind to run. The
 * row picked for deletion waits in mItemPending until it is confirmed. After any confirmed delete,
 * mItemDelete is non-null and back navigation pops the stack. The fragment's fields and the
 * model's state are saved to the bundle, with the rows stored as JSON strings.
 */
package brivitia.trippack.fragment

import android.app.Dialog
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken

import brivitia.common.dialog.AlertDialog2
import brivitia.common.fragment.BaseFragmentX
import brivitia.common.utility.gsonCreate
import brivitia.common.utility.setLinearVertical
import brivitia.common.widget.status.Status
import brivitia.trippack.R
import brivitia.trippack.adapter.TripPackSummaryCustomerBasketDetailsAdapter
import brivitia.trippack.model.TripPackModel
import brivitia.trippackapi.dao.CmdGrp3Dao

class TripPackSummaryCustomerBasketDetailsFragment : BaseFragmentX() {

    var mTripPlanCusBarcode: String? = null
    var mPackTypBarcode: String? = null
    var menu: Menu? = null
    /**
     * The adapter is given this same list, so the clear and addAll in initial() change what it
     * shows. The list is still replaced on restore, which is why notifyDataBasketDetailsSetChanged
     * reassigns the adapter's item.
     */
    var mTTripPackPackTypDet: ArrayList<CmdGrp3Dao.Response.TTripPack.TTripPackPackTyp.TTripPackPackTypDet>? = ArrayList()
    /**
     * Non-null only after a confirmed delete, and onBackPressed reads it as that signal. For a
     * whole-basket delete it holds an empty row object.
     */
    var mItemDelete: CmdGrp3Dao.Response.TTripPack.TTripPackPackTyp.TTripPackPackTypDet? = null
    /**
     * Holds the row whose remove control was tapped while the confirm dialog is open, so the
     * confirm handler knows which row to delete. It is saved with the state, so it survives
     * recreation while the dialog is showing.
     */
    private var mItemPending: CmdGrp3Dao.Response.TTripPack.TTripPackPackTyp.TTripPackPackTypDet? = null

    companion object {
        var fragment: TripPackSummaryCustomerBasketDetailsFragment? = null
        fun newInstance(mTripPlanCusBarcode: String?, mPackTypBarcode: String?): TripPackSummaryCustomerBasketDetailsFragment {
            // One static instance is reused until destroyFragment clears it. Each call gives it a
            // new Bundle, which replaces the earlier barcodes.
            if (fragment == null) fragment = TripPackSummaryCustomerBasketDetailsFragment()
            fragment?.arguments = Bundle()
            fragment?.arguments?.apply {
                putString("mTripPlanCusBarcode", mTripPlanCusBarcode)
                putString("mPackTypBarcode", mPackTypBarcode)
            }
            return fragment as TripPackSummaryCustomerBasketDetailsFragment
        }
    }

    override fun destroyFragment() {
        fragment = null
    }

    override fun getArgument() {
        mTripPlanCusBarcode = arguments?.getString("mTripPlanCusBarcode")
        mPackTypBarcode = arguments?.getString("mPackTypBarcode")
    }

    override fun getInflateLayout(): Int {
        return R.layout.fragment_trip_pack_summary_customer_basket_details
    }

    override fun getTitleToolbar(): String {
        return getString(R.string.product_detail)
    }

    override fun initial() {
        mTTripPackPackTypDet?.clear()
        // Only the first pack type with both barcodes equal is used. If none matches, the list
        // stays empty after the clear and the view shows no rows.
        TripPackModel.newInstance().cmdGrp3?.tTripPack?.tTripPackPackTyp?.firstOrNull { it?.tripPlanCusBarcode == mTripPlanCusBarcode && it?.packTypBarcode == mPackTypBarcode }?.let { tTripPackPackTyp ->
            tTripPackPackTyp.tTripPackPackTypDet?.let { tTripPackPackTypDet ->
                mTTripPackPackTypDet?.addAll(tTripPackPackTypDet)
            }
        }

        notifyDataBasketDetailsSetChanged()
    }

    override fun onAlertDialog2ButtonRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2ButtonRightClick(v, tag, dialog)
        // String?.equals returns false for a null tag, so a dialog without a tag does nothing
        // here.
        if (tag.equals(TripPackModel.newInstance().TAG_DIALOG_DELETE_ITEM_PACK)) {
            // ลบ ตัวที่เลือก
            mItemDelete = mItemPending
            // After the model removes the row, initial() reads the model again so the list and
            // adapter match it.
            TripPackModel.newInstance().deleteTripPack(mItemDeleteTTripPackPackTypDet = mItemDelete)
            initial()
        } else if (tag.equals(TripPackModel.newInstance().TAG_DIALOG_DELETE_ITEM_BASKET)) { // ลบ ทั้งตะกร้า
            // An empty object is enough here, because it only needs to make mItemDelete non-null
            // for onBackPressed.
            mItemDelete = CmdGrp3Dao.Response.TTripPack.TTripPackPackTyp.TTripPackPackTypDet()
            // A temporary pack type that carries only the two barcodes, which name the basket to
            // delete.
            val tTripPackPackTyp = CmdGrp3Dao.Response.TTripPack.TTripPackPackTyp().apply {
                tripPlanCusBarcode = mTripPlanCusBarcode
                packTypBarcode = mPackTypBarcode
            }
            TripPackModel.newInstance().deleteTripPack(mItemDeleteTTripPackPackTyp = tTripPackPackTyp)
            initial()
        }
    }

    override fun onBackPressed(): Boolean {
        return if (mItemDelete != null) {
            // Once something has been deleted, the result of popStackFragment(-1) is returned in
            // place of the default back handling.
            return popStackFragment(-1)
        } else super.onBackPressed()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_trip_pack, menu)
        this.menu = menu
        menu.findItem(R.id.delete).let {
            // The delete menu item is hidden when the model's cfmType equals the CONFIRM or CANCEL
            // status number.
            it.isVisible = !TripPackModel.newInstance().cfmType.equals(Status.Type.CONFIRM.no) && !TripPackModel.newInstance().cfmType.equals(Status.Type.CANCEL.no)
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.delete -> {
                AlertDialog2.Builder()
                    .setIsCancelable(false)
                    .setMessage(getString(R.string.doYouWantToDeleteBasket))
                    .setButtonRightText(getString(R.string.ok))
                    .setButtonLeftText(getString(R.string.cancel))
                    .show(childFragmentManager, TripPackModel.newInstance().TAG_DIALOG_DELETE_ITEM_BASKET)
                return true
            }
        }
        return false
    }

    override fun onViewReCreated() {
        notifyDataBasketDetailsSetChanged()
    }

    override fun restoreInstanceState(savedInstanceState: Bundle) {
        // Model state is restored from the same bundle it was saved to in saveInstanceState,
        // before this fragment's own fields.
        TripPackModel.newInstance().onRestoreInstanceState(savedInstanceState)
        mTripPlanCusBarcode = savedInstanceState.getString("mTripPlanCusBarcode")
        mPackTypBarcode = savedInstanceState.getString("mPackTypBarcode")
        // A missing or unreadable value leaves the field null
        mTTripPackPackTypDet = try {
            // A TypeToken carries the element type of the ArrayList, which Gson could not get from
            // a plain class literal.
            GsonBuilder().create().fromJson<ArrayList<CmdGrp3Dao.Response.TTripPack.TTripPackPackTyp.TTripPackPackTypDet>>(savedInstanceState.getString("mTTripPackPackTypDet"), object : TypeToken<ArrayList<CmdGrp3Dao.Response.TTripPack.TTripPackPackTyp.TTripPackPackTypDet>>() {}.type)
        } catch (e: Exception) {
            null
        }
        mItemDelete = try {
            gsonCreate().fromJson(savedInstanceState.getString("mItemDelete"), CmdGrp3Dao.Response.TTripPack.TTripPackPackTyp.TTripPackPackTypDet::class.java)
        } catch (e: Exception) {
            null
        }
        mItemPending = try {
            gsonCreate().fromJson(savedInstanceState.getString("mItemPending"), CmdGrp3Dao.Response.TTripPack.TTripPackPackTyp.TTripPackPackTypDet::class.java)
        } catch (e: Exception) {
            null
        }
    }

    override fun saveInstanceState(savedInstanceState: Bundle?) {
        TripPackModel.newInstance().onSaveInstanceState(savedInstanceState)
        savedInstanceState?.putString("mTripPlanCusBarcode", mTripPlanCusBarcode)
        savedInstanceState?.putString("mPackTypBarcode", mPackTypBarcode)
        // A null field is written as the JSON text null, and reading it back in
        // restoreInstanceState gives null again.
        savedInstanceState?.putString("mTTripPackPackTypDet", gsonCreate().toJson(mTTripPackPackTypDet))
        savedInstanceState?.putString("mItemDelete", gsonCreate().toJson(mItemDelete))
        savedInstanceState?.putString("mItemPending", gsonCreate().toJson(mItemPending))
    }

    override fun setWidgetEvent() {
    }

    private fun notifyDataBasketDetailsSetChanged() {
        when {
            // The first call sets a vertical layout, registers the view and a new adapter with the
            // base class, and attaches the adapter. Later calls take the second branch.
            requireView().findViewById<RecyclerView>(R.id.rvBasket).adapter == null -> {
                requireView().findViewById<RecyclerView>(R.id.rvBasket).setLinearVertical(mActivity)
                addRecyclerViewProperties(requireView().findViewById(R.id.rvBasket))
                TripPackSummaryCustomerBasketDetailsAdapter(mTTripPackPackTypDet, object : TripPackSummaryCustomerBasketDetailsAdapter.OnItemClickListener {
                    override fun onItemRemove(view: View, data: CmdGrp3Dao.Response.TTripPack.TTripPackPackTyp.TTripPackPackTypDet?) {
                        // The row is kept until the dialog's right button confirms
                        // TAG_DIALOG_DELETE_ITEM_PACK. Cancelling leaves it set, and the next
                        // remove tap overwrites it.
                        mItemPending = data
                        AlertDialog2.Builder()
                            .setIsCancelable(false)
                            .setMessage(getString(R.string.do_you_want_to_delete_item))
                            .setButtonRightText(getString(R.string.ok))
                            .setButtonLeftText(getString(R.string.cancel))
                            .show(childFragmentManager, TripPackModel.newInstance().TAG_DIALOG_DELETE_ITEM_PACK)
                    }
                }).also {
                    addRecyclerViewAdapter(it)
                    requireView().findViewById<RecyclerView>(R.id.rvBasket).adapter = it
                }
            }
            requireView().findViewById<RecyclerView>(R.id.rvBasket).adapter is TripPackSummaryCustomerBasketDetailsAdapter -> {
                requireView().findViewById<RecyclerView?>(R.id.rvBasket)?.adapter?.also { adapter ->
                    (requireView().findViewById<RecyclerView?>(R.id.rvBasket)?.adapter as TripPackSummaryCustomerBasketDetailsAdapter).item = mTTripPackPackTypDet
                    adapter.notifyDataSetChanged()
                }
            }
        }
    }
}
