/*
 * Shows the user's coupons as up to two tabs in a ViewPager, one for product coupons and one for
 * bill discounts, or an empty-state panel when there are none. On first start, initial() fetches
 * both lists through MyCouponApi and stores them in the two fields. showEmptyData() and
 * setAdapterOrNotifyTabDataSetChanged() then build the screen from those fields. When the view is
 * recreated, or the state has been restored from the Bundle, the same two steps run again on the
 * kept lists without a new request.
 */
package brivitia.setting.fragment

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import brivitia.common.api.ApiAlertFragmentListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.fragment.BaseFragmentX
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.Fonts
import brivitia.common.utility.dismissLoadingProgress
import brivitia.common.utility.gsonCreate
import brivitia.common.utility.showLoadingProgress
import brivitia.common.widget.XImageView
import brivitia.common.widget.XTabLayout
import brivitia.common.widget.XTextView
import brivitia.setting.R
import brivitia.setting.adapter.ViewPagerMyCouponAdapter
import brivitia.settingapi.api.MyCouponApi
import brivitia.settingapi.dao.X29101GetCouponDao
import brivitia.settingapi.model.RequestApiModel

class MyCouponFragment : BaseFragmentX() {


    /**
     * Both lists start empty. Either can become null after a response without that array or after
     * a failed restore, so every reader uses `?.size ?: 0`.
     */
    var mCouponDiscProdResponse: ArrayList<X29101GetCouponDao.Response.CouponDiscProdResponse>? = arrayListOf()
    var mCouponDiscResponse: ArrayList<X29101GetCouponDao.Response.CouponDiscResponse>? = arrayListOf()

    companion object {
        var fragment: MyCouponFragment? = null
        // Returns the one cached instance until destroyFragment() clears it, so repeated calls
        // share the loaded lists.
        fun newInstance(): MyCouponFragment {
            if (fragment == null) {
                fragment = MyCouponFragment()
            }
            return fragment as MyCouponFragment
        }
    }

    override fun initial() {
        // The screen is built only inside the success callback, after both fields have been
        // filled.
        callX29101GetCoupon{
            showEmptyData()
            setAdapterOrNotifyTabDataSetChanged()
        }
    }

    /**
     * Rebuilds from the lists already held in memory or restored from the Bundle, and makes no
     * network call.
     */
    override fun onViewReCreated() {
        showEmptyData()
        setAdapterOrNotifyTabDataSetChanged()
    }

    override fun onBackPressed(): Boolean {
        return false
    }

    override fun destroyFragment() {
        fragment = null
    }

    override fun getInflateLayout(): Int {
        return R.layout.fragment_my_coupon
    }

    override fun getTitleToolbar(): String? {
        return getString(R.string.coupon)
    }

    override fun setWidgetEvent() {
        // Marks the active tab by showing its ivSelected image with a bold title. A tab that loses
        // focus gets the image hidden and a medium title.
        view!!.findViewById<XTabLayout>(R.id.tabLayout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {}
            override fun onTabUnselected(tab: TabLayout.Tab?) {
                tab?.customView?.findViewById<XImageView>(R.id.ivSelected)?.visibility = View.GONE
                tab?.customView?.findViewById<XTextView>(R.id.tvTitle)?.setFonts(Fonts.PROMPT_MEDIUM.id)
            }
            override fun onTabSelected(tab: TabLayout.Tab?) {
                tab?.customView?.findViewById<XImageView>(R.id.ivSelected)?.visibility = View.VISIBLE
                tab?.customView?.findViewById<XTextView>(R.id.tvTitle)?.setFonts(Fonts.PROMPT_BOLD.id)
            }
        })
    }

    /**
     * Makes a new adapter on every call and adds a tab only for a non-empty list. With 3 product
     * coupons and 0 bill discounts there is one tab. Each page receives its list as JSON plus a
     * type flag: 0 for product coupons, 1 for bill discounts.
     */
    fun setAdapterOrNotifyTabDataSetChanged() {
        // Stops the pager from restoring its own saved state from the parent's view hierarchy,
        // which would clash with the freshly built adapter.
        view!!.findViewById<ViewPager>(R.id.pager).setSaveFromParentEnabled(false)
        val viewPagerAdapter = ViewPagerMyCouponAdapter(childFragmentManager)

        //รายการคูปอง
        if ((mCouponDiscProdResponse?.size ?: 0)>0) {
            viewPagerAdapter.addFragment(
                MyCouponSelectedFragment.newInstance(
                    gsonCreate().toJson(mCouponDiscProdResponse),
                    0
                ),
                getString(R.string.CouponDiscProd)
            )
        }

        //ส่วนลดท้ายบิล
        if ((mCouponDiscResponse?.size ?: 0)>0){
            viewPagerAdapter.addFragment(
                MyCouponSelectedFragment.newInstance(
                    gsonCreate().toJson(mCouponDiscResponse),
                    1
                ),
                getString(R.string.CouponDisc)
            )
        }

        view!!.findViewById<ViewPager>(R.id.pager).adapter = viewPagerAdapter
        // Must run after the adapter is set, because the tabs are generated from the adapter's
        // pages and titles.
        view!!.findViewById<XTabLayout>(R.id.tabLayout).setupWithViewPager(view!!.findViewById(R.id.pager))
    }


    /**
     * Shows a progress dialog and then requests both coupon lists. On success it copies each array
     * into an ArrayList, or null if the array is absent. It dismisses the dialog before calling
     * onNext.
     */
    fun callX29101GetCoupon(onNext: () -> Unit) {
        showLoadingProgress(mActivity as Activity, childFragmentManager)
        MyCouponApi().getX29101GetCoupon(mActivity, RequestApiModel.newInstance().getX29101GetCouponRequest(), object : ApiAlertFragmentListener<X29101GetCouponDao.Response>(this@MyCouponFragment, RequestApiModel.newInstance().TAG_API_GET_X29101_GET_COUPON){
            override fun alertSuccess(oResponse: ServiceResponse, data: X29101GetCouponDao.Response?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                mCouponDiscProdResponse = data?.couponDiscProdResponse?.toCollection(arrayListOf())
                mCouponDiscResponse = data?.couponDiscResponse?.toCollection(arrayListOf())
                dismissLoadingProgress(this@MyCouponFragment.mActivity as Activity, childFragmentManager)
                onNext()
            }
        })
    }


    fun showEmptyData() {
        // The empty panel appears only when both lists are empty or null. For example, 0 product
        // coupons and 2 bill discounts still shows the pager and tabs.
        if ((mCouponDiscProdResponse?.size ?: 0)==0 && (mCouponDiscResponse?.size ?: 0)==0) {
            view!!.findViewById<FrameLayout>(R.id.flEmptyData).visibility = View.VISIBLE
            view!!.findViewById<ViewPager>(R.id.pager).visibility = View.GONE
            view!!.findViewById<XTabLayout>(R.id.tabLayout).visibility = View.GONE
        } else {
            view!!.findViewById<FrameLayout>(R.id.flEmptyData).visibility = View.GONE
            view!!.findViewById<ViewPager>(R.id.pager).visibility = View.VISIBLE
            view!!.findViewById<XTabLayout>(R.id.tabLayout).visibility = View.VISIBLE
        }
    }

    override fun restoreInstanceState(savedInstanceState: Bundle) {
        // A missing key gives a null string, and Gson returns null for null input. Malformed JSON
        // is caught and also leaves null, which the screen then treats as empty.
        savedInstanceState.getString("mCouponDiscProdResponse").let {
            mCouponDiscProdResponse = try {
                val listType: Type? = object :
                    TypeToken<ArrayList<X29101GetCouponDao.Response.CouponDiscProdResponse?>?>() {}.type
                GsonBuilder().create().fromJson(it, listType)
            } catch (e: Exception) {
                null
            }
        }
        savedInstanceState.getString("mCouponDiscResponse").let {
            mCouponDiscResponse = try {
                val listType: Type? = object :
                    TypeToken<ArrayList<X29101GetCouponDao.Response.CouponDiscResponse?>?>() {}.type
                GsonBuilder().create().fromJson(it, listType)
            } catch (e: Exception) {
                null
            }
        }
    }

    override fun saveInstanceState(savedInstanceState: Bundle?) {
        // A null list is written as the JSON text "null", which restoreInstanceState reads back as
        // null.
        savedInstanceState?.putString("mCouponDiscProdResponse", gsonCreate().toJson(mCouponDiscProdResponse))
        savedInstanceState?.putString("mCouponDiscResponse", gsonCreate().toJson(mCouponDiscResponse))
    }

}
