/*
 * Shows the details of the first row in the shared TripPlanCheckerModel singleton's response list,
 * choosing one of three layouts from that row's tripPlanCheckerProdIdx. Both initial and
 * onViewReCreated call controlTripPlanCheckerProdIdx. It fills the title and subtitle, switches
 * which container and header views are visible, and then calls exactly one of the three fill
 * methods. Case 1 lists every response row in a RecyclerView, and tapping a row opens a dialog
 * with that row as JSON. Case 2 shows the customer barcode, code and name. Any other value shows
 * the first row's quantity and unit. Instance state is saved and restored through the model, not
 * the fragment.
 */
package brivitia.tripplanchecker.fragment

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import java.math.RoundingMode
import java.text.DecimalFormat

import kotlinx.android.synthetic.main.fragment_trip_plan_checker_details.*

import brivitia.common.fragment.BaseFragmentX
import brivitia.common.utility.gsonCreate
import brivitia.common.utility.setLinearVertical
import brivitia.tripplanchecker.R
import brivitia.tripplanchecker.adapter.TripPlanCheckerDetailsAdapter
import brivitia.tripplanchecker.dialog.DialogTripPlanChecker
import brivitia.tripplanchecker.model.TripPlanCheckerModel
import brivitia.tripplancheckerapi.dao.X490101TripPlanCheckerDao

class TripPlanCheckerDetailsFragment : BaseFragmentX() {

    companion object {
        /**
         * Holds the single cached fragment; newInstance hands back this same object until
         * destroyFragment clears it.
         */
        var fragment: TripPlanCheckerDetailsFragment? = null
        fun newInstance(): TripPlanCheckerDetailsFragment {
            if (fragment == null) fragment = TripPlanCheckerDetailsFragment()
            return fragment as TripPlanCheckerDetailsFragment
        }
    }

    override fun destroyFragment() {
        // Dropping the cached reference makes the next newInstance call build a new fragment.
        fragment = null
    }

    override fun getInflateLayout(): Int {
        return R.layout.fragment_trip_plan_checker_details
    }

    override fun getTitleToolbar(): String {
        return resources.getString(R.string.tripPlanCheckerDetails)
    }

    override fun initial() {
        controlTripPlanCheckerProdIdx()
    }

    /**
     * Adds up soQty over all rows, counting a null row or quantity as 0.0; for example, 1234.5
     * plus 10 shows "1,244.5". The unit comes from the first row only. A null list gives a null
     * sum, which DecimalFormat rejects, so the catch turns it into an empty string.
     */
    fun initialTripPlanCheckerDetails() {
        // Formats a quantity; an empty string when it cannot be formatted (e.g. null)
        val numberFormatter: (Double?) -> String = {
            try {
                // The pattern groups thousands with commas and keeps at most two decimals with no
                // trailing zeros, rounding half up at the second decimal.
                val df = DecimalFormat("#,###.##")
                df.roundingMode = RoundingMode.HALF_UP
                df.format(it)
            } catch (ex: Exception) {
                ""
            }
        }
        // Total sales-order quantity
        tvNumberOfSalesOrders.text =
            StringBuilder().append(numberFormatter(TripPlanCheckerModel.newInstance().tripPlanCheckerResponse?.sumOf { it?.soQty ?: 0.0 }))
                .append(" ")
                .append(TripPlanCheckerModel.newInstance().tripPlanCheckerResponse?.firstOrNull()?.uomName)
                .toString()
        tvTitleNumberOfSalesOrders.text = getString(R.string.numberOfSalesOrders)

        // The adapter is built and registered once; later calls only swap its item list, so the
        // list listener and base-class registration are not duplicated.
        if (recyclerView.adapter == null) {
            recyclerView.setLinearVertical(mActivity)
            addRecyclerViewProperties(recyclerView)
            val adapter: RecyclerView.Adapter<TripPlanCheckerDetailsAdapter.ViewHolder> =
                TripPlanCheckerDetailsAdapter(
                    TripPlanCheckerModel.newInstance().tripPlanCheckerResponse,
                    object : TripPlanCheckerDetailsAdapter.OnItemClickListener {
                        override fun onItemClick(
                            view: View,
                            data: X490101TripPlanCheckerDao.Response.TripPlanCheckerResponse?
                        ) {
                            // The clicked row is serialized with gson and passed to the dialog as
                            // a string, which is then shown in the child fragment manager under
                            // the model's dialog tag.
                            DialogTripPlanChecker.newInstance(gsonCreate().toJson(data))
                                .show(
                                    childFragmentManager,
                                    TripPlanCheckerModel.newInstance().TAG_DIALOG_TRIP_PLAN_CHECKER
                                )
                        }
                    }
                )
            addRecyclerViewAdapter(adapter)
            recyclerView.adapter = adapter
        } else if (recyclerView.adapter is TripPlanCheckerDetailsAdapter) {
            (recyclerView.adapter as? TripPlanCheckerDetailsAdapter)?.item =
                TripPlanCheckerModel.newInstance().tripPlanCheckerResponse
        }
    }

    /**
     * Every value comes from the first row, and "-" stands in when the list, row or field is null.
     * The sales-order title view is reused here to label the customer barcode.
     */
    fun initialTripPlanDistributor() {
        // Title
        tvTitleNumberOfSalesOrders.text = getString(R.string.barcodeForCustomer)
        tvTripPlanCusBarcode.text =
            StringBuilder().append(TripPlanCheckerModel.newInstance().tripPlanCheckerResponse?.firstOrNull()?.tripPlanCusBarcode ?: "-")
                .toString()
        // The customer code follows a fixed text prefix.
        tvCusCodeValue.text =
            StringBuilder("ลูกค้า : ").append(TripPlanCheckerModel.newInstance().tripPlanCheckerResponse?.firstOrNull()?.cusCode ?: "-")
                .toString()
        tvCusName.text =
            StringBuilder().append(TripPlanCheckerModel.newInstance().tripPlanCheckerResponse?.firstOrNull()?.contactName ?: "-")
                .toString()
    }

    /**
     * Shows only the first row's soQty, without summing over rows; a null quantity falls to an
     * empty string through the catch.
     */
    fun initialTripPlanRoutePlan() {
        // Formats a quantity; an empty string when it cannot be formatted (e.g. null)
        val numberFormatter: (Double?) -> String = {
            try {
                val df = DecimalFormat("#,###.##")
                df.roundingMode = RoundingMode.HALF_UP
                df.format(it)
            } catch (ex: Exception) {
                ""
            }
        }

        // Value
        tvQty.text =
            StringBuilder()
                .append(numberFormatter(TripPlanCheckerModel.newInstance().tripPlanCheckerResponse?.firstOrNull()?.soQty))
                .toString()
        // The unit is assigned without a "-" fallback, unlike the distributor layout.
        tvUomName.text = TripPlanCheckerModel.newInstance().tripPlanCheckerResponse?.firstOrNull()?.uomName
    }

    override fun onViewReCreated() {
        controlTripPlanCheckerProdIdx()
    }

    override fun restoreInstanceState(savedInstanceState: Bundle) {
        // State lives in the model singleton, so restoring it there makes the response list
        // available again before the views are refilled.
        TripPlanCheckerModel.newInstance().let { vm ->
            vm.onRestoreInstanceState(savedInstanceState)
        }
    }

    override fun saveInstanceState(savedInstanceState: Bundle?) {
        TripPlanCheckerModel.newInstance().let { vm ->
            vm.onSaveInstanceState(savedInstanceState)
        }
    }

    override fun setWidgetEvent() {
        // The back button pops the fragment stack with argument 0.
        btnBack.setOnXClickListener { popStackFragment(0) }
    }

    //region - Custom -
    fun controlTripPlanCheckerProdIdx() {
        // Title reads as product name, then the kind label and unit inside parentheses, all taken
        // from the first row.
        tvTitle.text = StringBuilder().append(
            TripPlanCheckerModel.newInstance().tripPlanCheckerResponse?.firstOrNull()?.prodName
        ).append(" (")
            .append(getString(R.string.kind))
            .append(
                TripPlanCheckerModel.newInstance().tripPlanCheckerResponse?.firstOrNull()?.uomName
            )
            .append(")").toString()
        // subTitle
        tvSubTitle.text = StringBuilder("บาร์โค้ด P/O : ").append(
            TripPlanCheckerModel.newInstance().tripPlanCheckerResponse?.firstOrNull()?.prodBarcode
                ?: "-")
            .toString()

        // Only the first row decides the layout; an empty or null list yields null here and falls
        // to the else branch.
        when (TripPlanCheckerModel.newInstance().tripPlanCheckerResponse?.firstOrNull()?.tripPlanCheckerProdIdx) {
            1 -> {
                clCheckerProdIdx1.visibility = View.VISIBLE
                clCheckerProdIdx2.visibility = View.GONE
                clCheckerProdIdx3.visibility = View.GONE
                tvTitle.visibility = View.VISIBLE
                tvSubTitle.visibility = View.VISIBLE
                tvTitleNumberOfSalesOrders.visibility = View.VISIBLE
                tvNumberOfSalesOrders.visibility = View.VISIBLE
                clNumberOfSalesOrders.visibility = View.VISIBLE
                // The sales-order layout shows every header view before filling the list and
                // total.
                initialTripPlanCheckerDetails()
            }
            2 -> {
                clCheckerProdIdx1.visibility = View.GONE
                clCheckerProdIdx2.visibility = View.VISIBLE
                clCheckerProdIdx3.visibility = View.GONE
                // The distributor layout hides the main title and the sales-order total, but keeps
                // the label container visible because it holds the barcode caption.
                tvTitle.visibility = View.GONE
                tvSubTitle.visibility = View.VISIBLE
                tvTitleNumberOfSalesOrders.visibility = View.VISIBLE
                tvNumberOfSalesOrders.visibility = View.GONE
                clNumberOfSalesOrders.visibility = View.VISIBLE
                initialTripPlanDistributor()
            }
            else -> {
                clCheckerProdIdx1.visibility = View.GONE
                clCheckerProdIdx2.visibility = View.GONE
                clCheckerProdIdx3.visibility = View.VISIBLE
                tvTitle.visibility = View.VISIBLE
                tvSubTitle.visibility = View.VISIBLE
                // The route-plan layout hides the whole sales-order block and shows only the
                // title, the subtitle and the third container.
                tvTitleNumberOfSalesOrders.visibility = View.GONE
                tvNumberOfSalesOrders.visibility = View.GONE
                clNumberOfSalesOrders.visibility = View.GONE
                initialTripPlanRoutePlan()
            }
        }
    }
    //endregion
}
