/*
 * Shows one customer's trip-pack summary: the customer name, a basket count, packed quantity
 * against on-hand quantity, a list of basket pack types, and a collapsible list of rows that are
 * out of on-hand. The data comes from TripPackModel.newInstance(). initialValueForDisplay copies
 * that model's rows whose tripPlanCusBarcode matches the argument into two local lists, and
 * initialValue then renders the texts and both lists from them. Deleting one pack type (a row's
 * remove button) or the whole basket (the delete menu) first asks for confirmation in a dialog.
 * The dialog's right-button callback updates the model, reloads the lists and redraws. All fields
 * are written to and read from the saved state as JSON strings.
 */
package brivitia.trippack.fragment

import android.app.Activity.RESULT_OK
import android.app.Dialog
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.animation.AnimationUtils
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.card.MaterialCardView
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import java.math.RoundingMode
import java.text.DecimalFormat
import brivitia.common.dialog.AlertDialog2
import brivitia.common.fragment.BaseFragmentX
import brivitia.common.utility.addFragment
import brivitia.common.utility.gsonCreate
import brivitia.common.utility.setLinearVertical
import brivitia.common.widget.XImageView
import brivitia.common.widget.XTextView
import brivitia.common.widget.status.Status
import brivitia.trippack.R
import brivitia.trippack.adapter.TripPackSummaryCustomerBasketAdapter
import brivitia.trippack.adapter.TripPackSummaryCustomerOrderOutOfBasketAdapter
import brivitia.trippack.model.TripPackModel
import brivitia.trippackapi.dao.CmdGrp3Dao
import brivitia.trippackapi.dao.X496101VLookupOnhandAllTripPackDao

/**
 * Needed for the casts of both adapters to RecyclerView.Adapter<RecyclerView.ViewHolder> before
 * they are registered and attached.
 */
@Suppress("UNCHECKED_CAST")
class TripPackSummaryCustomerFragment : BaseFragmentX() {
    /**
     * Holds a single cached instance that newInstance hands out until destroyFragment clears it.
     */
    companion object {
        var fragment: TripPackSummaryCustomerFragment? = null

        fun newInstance(mTripPlanCusBarcode: String?): TripPackSummaryCustomerFragment {
            // Reuses the cached instance if one exists, and replaces its arguments with a bundle
            // carrying only the new customer barcode.
            fragment = fragment ?: TripPackSummaryCustomerFragment()
            fragment?.arguments = Bundle().apply {
                putString("mTripPlanCusBarcode", mTripPlanCusBarcode)
            }

            return fragment as TripPackSummaryCustomerFragment
        }
    }

    /**
     * Keeps the inflated options menu; it is assigned in onCreateOptionsMenu.
     */
    var menu: Menu? = null
    var mTripPlanCusBarcode: String? = null
    var mTripPlanCusName: String? = null
    /**
     * Out-of-on-hand rows for this customer, cleared and refilled in place by
     * initialValueForDisplay and shown by the out-of-basket adapter.
     */
    var mOutOfOnHandAllTripPackPackTypResponse: ArrayList<X496101VLookupOnhandAllTripPackDao.Response.VLookupOnhandAllTripPackPackTypResponse?>? = arrayListOf()
    /**
     * Basket pack types for this customer; the basket adapter receives this same list object, so
     * refilling it in place updates what the adapter shows.
     */
    var mTTripPackPackTyp: ArrayList<CmdGrp3Dao.Response.TTripPack.TTripPackPackTyp>? = arrayListOf()
    /**
     * Non-null once a delete is confirmed or the details screen returns RESULT_OK; onBackPressed
     * tests it.
     */
    var mItemDelete: CmdGrp3Dao.Response.TTripPack.TTripPackPackTyp? = null
    /**
     * Row whose remove button was tapped, held until the dialog's right button confirms it; it is
     * also saved with the instance state.
     */
    private var mPendingDelete: CmdGrp3Dao.Response.TTripPack.TTripPackPackTyp? = null

    override fun setWidgetEvent() {
        val cl = requireView().findViewById<ConstraintLayout>(R.id.clOrderOutOfBasket)
        cl.setOnClickListener { expandMoreDetails(requireView().findViewById<RecyclerView>(R.id.rvOrderOutOfBasket).isShown.not()) }

    }

    override fun getInflateLayout(): Int {
        return R.layout.fragment_trip_pack_summary_customer
    }

    override fun getTitleToolbar(): String? {
        return getString(R.string.customerDetails)
    }

    override fun getArgument() {
        mTripPlanCusBarcode = arguments?.getString("mTripPlanCusBarcode")
    }

    override fun initial() {
        initialValueForDisplay()
        // Takes the name from the first basket row, else from the first out-of-on-hand row, else
        // an empty string. This must run after initialValueForDisplay has filled both lists.
        mTripPlanCusName = mTTripPackPackTyp?.firstOrNull()?.cusName
                ?: (mOutOfOnHandAllTripPackPackTypResponse?.firstOrNull()?.cusName ?: "")
        initialValue()
    }

    fun initialValue() {
        requireView().findViewById<XTextView>(R.id.tvCusName).text = mTripPlanCusName
        // Counts pack-type rows, not quantities; for example, three rows give "<basket> : 3
        // <items>", and a null list gives 0.
        requireView().findViewById<XTextView>(R.id.tvAmountOfBasket).text = "${getString(R.string.basket)} : ${mTTripPackPackTyp?.size
                ?: 0} ${getString(R.string.items)}"
        // Adds up tripPackQty over every detail of every pack type, and null rows or details count
        // as 0; for example, details 2.0 and 3.0 in one pack plus 1.5 in another give 6.5.
        val qty = mTTripPackPackTyp?.sumOf { item -> item?.tTripPackPackTypDet?.sumOf { det -> det?.tripPackQty ?: 0.0 }
                ?: 0.0 }
        // On-hand total for this customer, summed from the model's full on-hand lookup instead of
        // the local lists. It is null when the model has no lookup, and it then displays as 0.
        val onhand = TripPackModel.newInstance().x496101VLookupOnhandAllTripPack?.vLookupOnhandAllTripPackPackTypResponse?.filter { onhandRow -> onhandRow?.tripPlanCusBarcode == mTripPlanCusBarcode }?.sumOf { item -> item?.onhandQty ?: 0.0 }

        // Formats with thousands separators; an empty text when formatting fails
        fun Number.format(): String = try {
            // The fraction digits are optional and HALF_UP rounds ties upward, so 5.0 shows as "5"
            // and 0.125 as "0.13".
            DecimalFormat("#,###.##").apply { roundingMode = RoundingMode.HALF_UP }.format(this)
        } catch (e: Exception) {
            ""
        }

        // Both totals keep up to two decimals. For example, 1234.9 displays as "1,234.9".
        requireView().findViewById<XTextView>(R.id.tvAmountItemInBasket).text = "${getString(R.string.qty)} : ${(qty
                ?: 0.0).format()}/${(onhand ?: 0.0).format()} ${getString(R.string.pcs)}"

        // Lists are redrawn after the header texts, from the same freshly filtered local lists.
        initialBasket()
        initialOrderOutOfBasket()
    }

    fun initialValueForDisplay() {
        // The lists are cleared and refilled instead of being replaced, so adapters holding these
        // list objects see the new rows.
        mTTripPackPackTyp?.clear()
        mOutOfOnHandAllTripPackPackTypResponse?.clear()

        mOutOfOnHandAllTripPackPackTypResponse?.addAll(TripPackModel.newInstance().VLookupOutOfOnhandAllTripPackPackTypResponse?.filter { outOfOnhandRow -> outOfOnhandRow?.tripPlanCusBarcode == mTripPlanCusBarcode }
                ?: listOf())
        mTTripPackPackTyp?.addAll(TripPackModel.newInstance().cmdGrp3?.tTripPack?.tTripPackPackTyp?.filter { packTyp -> packTyp?.tripPlanCusBarcode == mTripPlanCusBarcode }
                ?: listOf())

    }

    fun initialBasket() {
        // With no basket rows the list is hidden rather than left showing an empty adapter.
        if ((mTTripPackPackTyp?.size ?: 0) > 0) {
            requireView().findViewById<RecyclerView>(R.id.rvBasket).visibility = View.VISIBLE
            notifyDataBasketSetChanged()
        } else requireView().findViewById<RecyclerView>(R.id.rvBasket).visibility = View.GONE

    }

    fun initialOrderOutOfBasket() {
        // The whole card, header included, disappears when no row is out of on-hand; otherwise the
        // header shows the row count, for example "4 <list>".
        if ((mOutOfOnHandAllTripPackPackTypResponse?.size ?: 0) > 0) {
            requireView().findViewById<MaterialCardView>(R.id.cvOrderOutOfBasket).visibility = View.VISIBLE
            requireView().findViewById<XTextView>(R.id.tvOrderOutOfBasket).text = "${mOutOfOnHandAllTripPackPackTypResponse?.size
                    ?: 0} ${getString(R.string.list)}"

            notifyDataItemOrderOutOfBasketSetChanged()
        } else requireView().findViewById<MaterialCardView>(R.id.cvOrderOutOfBasket).visibility = View.GONE

    }

    private fun notifyDataBasketSetChanged() {
        // On the first call the layout manager and adapter are created and registered; later calls
        // only swap the item list and notify the adapter.
        if (requireView().findViewById<RecyclerView>(R.id.rvBasket).adapter == null) {
            requireView().findViewById<RecyclerView>(R.id.rvBasket).setLinearVertical(mActivity)
            addRecyclerViewProperties(requireView().findViewById<RecyclerView>(R.id.rvBasket))
            val adapter = TripPackSummaryCustomerBasketAdapter(mTTripPackPackTyp, object : TripPackSummaryCustomerBasketAdapter.OnItemClickListener {
                // Opens the details screen under a request code; onResume checks that code to
                // reload after an OK result.
                override fun onItemClick(view: View, data: CmdGrp3Dao.Response.TTripPack.TTripPackPackTyp?) {
                    (mActivity as AppCompatActivity).addFragment(
                            R.id.container,
                            this@TripPackSummaryCustomerFragment,
                            TripPackSummaryCustomerBasketDetailsFragment.newInstance(data?.tripPlanCusBarcode, data?.packTypBarcode),
                            "TripPackSummaryCustomerBasketDetailsFragment",
                            TripPackModel.newInstance().REQUEST_CODE_TRIP_PACK_SUMMARY_CUSTOMER_BASKET_DETAILS
                    )
                }

                // Only remembers the row and asks for confirmation; the deletion happens in
                // onAlertDialog2ButtonRightClick when the tag matches.
                override fun onItemRemove(view: View, data: CmdGrp3Dao.Response.TTripPack.TTripPackPackTyp?) {
                    mPendingDelete = data
                    AlertDialog2.Builder()
                            .setIsCancelable(false)
                            .setMessage(getString(R.string.do_you_want_to_delete_item))
                            .setButtonRightText(getString(R.string.ok))
                            .setButtonLeftText(getString(R.string.cancel))
                            .show(childFragmentManager, TripPackModel.newInstance().TAG_DIALOG_DELETE_ITEM_PACK)
                }
            }) as RecyclerView.Adapter<RecyclerView.ViewHolder>
            addRecyclerViewAdapter(adapter)
            requireView().findViewById<RecyclerView>(R.id.rvBasket).adapter = adapter
        } else if (requireView().findViewById<RecyclerView>(R.id.rvBasket).adapter is TripPackSummaryCustomerBasketAdapter) {
            val adapter = requireView().findViewById<RecyclerView>(R.id.rvBasket)?.adapter
            val adapterOld = requireView().findViewById<RecyclerView>(R.id.rvBasket)?.adapter
            (adapterOld as TripPackSummaryCustomerBasketAdapter).item = mTTripPackPackTyp
            adapter?.notifyDataSetChanged()
        }

    }

    private fun notifyDataItemOrderOutOfBasketSetChanged() {
        // Same create-once-then-refresh pattern as the basket list, without click handling.
        if (requireView().findViewById<RecyclerView>(R.id.rvOrderOutOfBasket).adapter == null) {
            requireView().findViewById<RecyclerView>(R.id.rvOrderOutOfBasket).setLinearVertical(mActivity)
            addRecyclerViewProperties(requireView().findViewById<RecyclerView>(R.id.rvOrderOutOfBasket))
            val adapter = TripPackSummaryCustomerOrderOutOfBasketAdapter(mOutOfOnHandAllTripPackPackTypResponse) as RecyclerView.Adapter<RecyclerView.ViewHolder>
            addRecyclerViewAdapter(adapter)
            requireView().findViewById<RecyclerView>(R.id.rvOrderOutOfBasket).adapter = adapter
        } else if (requireView().findViewById<RecyclerView>(R.id.rvOrderOutOfBasket).adapter is TripPackSummaryCustomerOrderOutOfBasketAdapter) {
            val adapter = requireView().findViewById<RecyclerView>(R.id.rvOrderOutOfBasket)?.adapter
            val adapterOld = requireView().findViewById<RecyclerView>(R.id.rvOrderOutOfBasket)?.adapter
            (adapterOld as TripPackSummaryCustomerOrderOutOfBasketAdapter).item = mOutOfOnHandAllTripPackPackTypResponse
            adapter?.notifyDataSetChanged()
        }

    }

    /**
     * isShow asks for the list to open; the header click passes the opposite of its current
     * visibility, so each click toggles it.
     */
    fun expandMoreDetails(isShow: Boolean) {
        val hideAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_up)
        val showAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_down)

        fun hide() {
            requireView().findViewById<RecyclerView>(R.id.rvOrderOutOfBasket).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.rvOrderOutOfBasket).isClickable = false
            requireView().findViewById<RecyclerView>(R.id.rvOrderOutOfBasket).startAnimation(hideAnimation)
        }

        fun show() {
            requireView().findViewById<RecyclerView>(R.id.rvOrderOutOfBasket).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.rvOrderOutOfBasket).isClickable = true
            requireView().findViewById<RecyclerView>(R.id.rvOrderOutOfBasket).startAnimation(showAnimation)

        }

        // Shows the list only when asked to and it is hidden; every other case hides it
        if (isShow && !requireView().findViewById<RecyclerView>(R.id.rvOrderOutOfBasket).isShown)
            show()
        else hide()

        // Reads isShown after the change, so the arrow points up while the list is open and down
        // once it is hidden.
        requireView().findViewById<XImageView>(R.id.ivSpanOrderOutOfBasket)
                .setImageResource(if (requireView().findViewById<RecyclerView>(R.id.rvOrderOutOfBasket).isShown) R.drawable.arrow_up else R.drawable.arrow_down)
    }

    /**
     * Both branches refresh the model's out-of-on-hand data, refill the local lists from the model
     * and redraw; they differ only in what is passed to deleteTripPack.
     */
    override fun onAlertDialog2ButtonRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2ButtonRightClick(v, tag, dialog)
        // Single delete: the pending row is passed to the model, and local rows matching both its
        // customer barcode and its pack-type barcode are dropped.
        if (tag.equals(TripPackModel.newInstance().TAG_DIALOG_DELETE_ITEM_PACK)) {
            mItemDelete = mPendingDelete
            TripPackModel.newInstance().deleteTripPack(mItemDeleteTTripPackPackTyp = mItemDelete)
            mTTripPackPackTyp?.removeAll { item -> item?.tripPlanCusBarcode == mItemDelete?.tripPlanCusBarcode && item?.packTypBarcode == mItemDelete?.packTypBarcode }
            TripPackModel.newInstance().filterOutOfOnHand()
            initialValueForDisplay()
            initialValue()
        } else if (tag.equals(TripPackModel.newInstance().TAG_DIALOG_DELETE_ITEM_ALL_BASKET)) {
            // Whole-basket delete: mItemDelete gets an empty instance so it is non-null for
            // onBackPressed, while the model receives a lookup row carrying only this customer's
            // barcode.
            mItemDelete = CmdGrp3Dao.Response.TTripPack.TTripPackPackTyp()
            val xItem = X496101VLookupOnhandAllTripPackDao.Response.VLookupOnhandAllTripPackPackTypResponse().apply {
                tripPlanCusBarcode = mTripPlanCusBarcode
            }

            TripPackModel.newInstance().deleteTripPack(mItemDelete = xItem)
            mTTripPackPackTyp?.removeAll { item -> item?.tripPlanCusBarcode == mItemDelete?.tripPlanCusBarcode }
            TripPackModel.newInstance().filterOutOfOnHand()
            initialValueForDisplay()
            initialValue()
        }
    }

    /**
     * Recreating the view only re-renders from the current lists, without filtering the model
     * again.
     */
    override fun onViewReCreated() {
        initialValue()
    }

    override fun onBackPressed(): Boolean {
        // mItemDelete becomes non-null when a row remove is confirmed, when a whole-basket delete is
        // confirmed, or when the details screen returns RESULT_OK. Back then goes through
        // popStackFragment(-1) instead of the default handling.
        return if (mItemDelete != null) {
            // Passes -1 to popStackFragment whenever a change has been made on this screen.
            popStackFragment(-1)
        } else super.onBackPressed()
    }

    override fun destroyFragment() {
        // Clears the cached instance so the next newInstance call builds a fresh fragment.
        fragment = null
    }

    override fun onResume() {
        // Acts only when the details screen returns RESULT_OK for its request code. It then marks
        // a change and reloads from the model before super.onResume runs.
        if (mActivityRequestCode == TripPackModel.newInstance().REQUEST_CODE_TRIP_PACK_SUMMARY_CUSTOMER_BASKET_DETAILS) {
            when (mActivityResult) {
                RESULT_OK -> {
                    mItemDelete = CmdGrp3Dao.Response.TTripPack.TTripPackPackTyp()
                    TripPackModel.newInstance().filterOutOfOnHand()
                    initialValueForDisplay()
                    initialValue()
                }
            }
        }
        super.onResume()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_trip_pack, menu)
        this.menu = menu
        // The delete-all item is hidden when the model's cfmType equals the CONFIRM or CANCEL
        // status number.
        menu.findItem(R.id.delete).isVisible = !TripPackModel.newInstance().cfmType.equals(Status.Type.CONFIRM.no) && !TripPackModel.newInstance().cfmType.equals(Status.Type.CANCEL.no)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.delete -> {
                AlertDialog2.Builder()
                        .setIsCancelable(false)
                        .setMessage(getString(R.string.doYouWantToDeleteAllBasket))
                        .setButtonRightText(getString(R.string.ok))
                        .setButtonLeftText(getString(R.string.cancel))
                        .show(childFragmentManager, TripPackModel.newInstance().TAG_DIALOG_DELETE_ITEM_ALL_BASKET)
                // Consumes the delete selection; any other item returns false and is left to other
                // handlers.
                return true
            }

            else -> false
        }

    }

    override fun restoreInstanceState(savedInstanceState: Bundle) {
        // The model is restored before this fragment's own fields.
        TripPackModel.newInstance().onRestoreInstanceState(savedInstanceState)
        savedInstanceState.run {
            mTripPlanCusBarcode = getString("mTripPlanCusBarcode")
            mTripPlanCusName = getString("mTripPlanCusName")
            // A missing key or malformed JSON leaves the field null instead of throwing; the same
            // applies to each field below.
            mOutOfOnHandAllTripPackPackTypResponse = try {
                GsonBuilder().create().fromJson<ArrayList<X496101VLookupOnhandAllTripPackDao.Response.VLookupOnhandAllTripPackPackTypResponse?>>(getString("mOutOfOnHandAllTripPackPackTypResponse"), object : TypeToken<ArrayList<X496101VLookupOnhandAllTripPackDao.Response.VLookupOnhandAllTripPackPackTypResponse?>>() {}.type)
            } catch (e: Exception) {
                null
            }
            mTTripPackPackTyp = try {
                GsonBuilder().create().fromJson<ArrayList<CmdGrp3Dao.Response.TTripPack.TTripPackPackTyp>>(getString("mTTripPackPackTyp"), object : TypeToken<ArrayList<CmdGrp3Dao.Response.TTripPack.TTripPackPackTyp>>() {}.type)
            } catch (e: Exception) {
                null
            }
            mItemDelete = try {
                gsonCreate().fromJson(getString("mItemDelete"), CmdGrp3Dao.Response.TTripPack.TTripPackPackTyp::class.java)
            } catch (e: Exception) {
                null
            }
            mPendingDelete = try {
                gsonCreate().fromJson(getString("mPendingDelete"), CmdGrp3Dao.Response.TTripPack.TTripPackPackTyp::class.java)
            } catch (e: Exception) {
                null
            }
        }
    }

    override fun saveInstanceState(savedInstanceState: Bundle?) {
        // Stores the model's state and then each field under the key that restoreInstanceState
        // reads, serializing lists and rows to JSON.
        TripPackModel.newInstance().onSaveInstanceState(savedInstanceState)
        savedInstanceState?.putString("mTripPlanCusBarcode", mTripPlanCusBarcode)
        savedInstanceState?.putString("mTripPlanCusName", mTripPlanCusName)
        savedInstanceState?.putString("mOutOfOnHandAllTripPackPackTypResponse", gsonCreate().toJson(mOutOfOnHandAllTripPackPackTypResponse))
        savedInstanceState?.putString("mTTripPackPackTyp", gsonCreate().toJson(mTTripPackPackTyp))
        savedInstanceState?.putString("mItemDelete", gsonCreate().toJson(mItemDelete))
        savedInstanceState?.putString("mPendingDelete", gsonCreate().toJson(mPendingDelete))
    }

}
