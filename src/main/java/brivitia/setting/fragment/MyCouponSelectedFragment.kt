/*
 * Shows a vertical list of coupons that arrives as a JSON string, and opens a condition dialog for
 * the coupon the user taps. newInstance puts the JSON and a mode int into the arguments, and
 * getArgument parses them back into fields. Both initial and onViewReCreated call onPost. The
 * first time, onPost builds the adapter; after that it only pushes the current list and mode into
 * the existing adapter.
 */
package brivitia.setting.fragment

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import brivitia.common.fragment.BaseFragmentX
import brivitia.common.utility.gsonCreate
import brivitia.common.utility.setLinearVertical
import brivitia.setting.R
import brivitia.setting.adapter.MyCouponSelectedAdapter
import brivitia.setting.dialog.DialogConditionMyCoupon
import brivitia.settingapi.dao.X29101GetCouponDao

class MyCouponSelectedFragment : BaseFragmentX() {
    /**
     * Fragment tag for the condition dialog, which is shown in childFragmentManager from a row
     * click.
     */
    val TAG_DIALOG_CONDITION_COUPON = "TAG_DIALOG_CONDITION_COUPON"

    companion object {
        /**
         * The list travels as JSON text, not objects; getArgument reads it back under the same two
         * keys, "mMode" and "mItemCouponDiscResponse".
         */
        fun newInstance(mItemCouponDiscResponse: String?, mMode: Int): MyCouponSelectedFragment {
            val frag = MyCouponSelectedFragment()
            frag.arguments = Bundle().apply {
                putInt("mMode", mMode)
                putString("mItemCouponDiscResponse", mItemCouponDiscResponse)
            }
            return frag
        }
    }

    override fun destroyFragment() {
    }

    /** Get Argument Value*/
    var mItemCouponDiscResponse: ArrayList<X29101GetCouponDao.Response.CouponDiscResponse?>? =
        arrayListOf()
    /**
     * Passed unchanged to both the adapter and the condition dialog.
     */
    var mMode: Int = 0

    override fun getArgument() {
        super.getArgument()
        // getInt already returns 0 for a missing key, so the elvis fallback only covers a null
        // arguments bundle.
        mMode = arguments?.getInt("mMode") ?: 0
        // A missing or unparseable JSON argument leaves the list null instead of throwing, and
        // that null list is what the adapter receives.
        mItemCouponDiscResponse = try {
            GsonBuilder().create().fromJson(
                arguments?.getString("mItemCouponDiscResponse"),
                object : TypeToken<ArrayList<X29101GetCouponDao.Response.CouponDiscResponse>>() {}.type
            )
        } catch (e: Exception) {
            null
        }
    }

    override fun getInflateLayout(): Int {
        return R.layout.fragment_my_coupon_selected
    }

    /** If not use Title just return null */
    override fun getTitleToolbar(): String? = null

    override fun initial() {
        onPost()
    }

    override fun setWidgetEvent() {
    }

    fun onPost() {
        // A null adapter marks the first binding of this view; a later onPost call on the same
        // view takes the else branch.
        if (requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter == null) {
            requireView().findViewById<RecyclerView>(R.id.recyclerView)
                .setLinearVertical(mActivity)
            addRecyclerViewProperties(requireView().findViewById<RecyclerView>(R.id.recyclerView))

            requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter =
                MyCouponSelectedAdapter(
                    mItemCouponDiscResponse,
                    mMode,
                    object : MyCouponSelectedAdapter.OnItemClickListener {
                        override fun onItemClick(
                            view: View,
                            data: X29101GetCouponDao.Response.CouponDiscResponse?
                        ) {
                            // Serializes the tapped coupon back to JSON so the dialog can take it
                            // as a string argument, the same way this fragment takes its list.
                            val json = gsonCreate().toJson(data)
                            DialogConditionMyCoupon.newInstance(json, mMode)
                                .show(childFragmentManager, TAG_DIALOG_CONDITION_COUPON)
                        }
                    }).apply {
                    addRecyclerViewAdapter(this)
                }
        } else {
            // Writes the current list and mode into the existing adapter and then calls
            // notifyDataSetChanged, so the rows redraw without a new adapter.
            if (requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter is MyCouponSelectedAdapter) {
                requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter?.apply {
                    (requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter as MyCouponSelectedAdapter).item = (
                        mItemCouponDiscResponse
                    )
                    (requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter as MyCouponSelectedAdapter).mode = (
                        mMode
                    )
                    notifyDataSetChanged()
                }
            }
        }
    }

    override fun saveInstanceState(savedInstanceState: Bundle?) {
    }

    override fun restoreInstanceState(savedInstanceState: Bundle) {
    }

    override fun onViewReCreated() {
        // Rebinds after the view is recreated, so a RecyclerView without an adapter gets one
        // again.
        onPost()
    }
}
