/*
 * Keeps one pending province choice and picks it through ProvinceIdLookupActivity. The choice
 * enters the shared FilterModel only when search is pressed. It is rebuilt from the filter on
 * resume and kept through the saved state bundle when the fragment is recreated. The host activity
 * gets the search, clear and close events if it implements FoodCourtFilterListener.
 */
package brivitia.register.filter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import brivitia.common.fragment.BaseFilterFragment
import brivitia.common.model.FilterModel
import brivitia.common.utility.getIntOrNull
import brivitia.common.utility.start
import brivitia.common.widget.XInputText
import brivitia.register.R
import brivitia.register.lookup.ProvinceIdLookupActivity
import brivitia.registerapi.lookup.LookupMBranchProvinceIdModel

/**
 * Side-drawer filter of the food court lookup: the province the food courts must lie in. The
 * chosen province goes to the lookup as the item tagged TAG_PROVINCE.
 */
class FoodCourtFilterFragment : BaseFilterFragment() {

    companion object {
        const val TAG_PROVINCE: String = "TAG_PROVINCE"

        fun newInstance(): FoodCourtFilterFragment {
            return FoodCourtFilterFragment().apply {
                arguments = Bundle()
            }
        }
    }

    /**
     * Null when the host activity does not implement FoodCourtFilterListener; every callback then
     * does nothing.
     */
    private var listener: FoodCourtFilterListener? = null
    private var mProvince: LookupMBranchProvinceIdModel.Response? = null

    override fun getFilterView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_food_court_filter, container, false)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = activity as? FoodCourtFilterListener
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 0 matches the one setWidgetEvent starts the lookup with. A cancelled pick
        // keeps the previous province, while an OK result without the extra clears it.
        if (resultCode == Activity.RESULT_OK && requestCode == 0) {
            mProvince = data?.getParcelableExtra(ProvinceIdLookupActivity.EXT_PROVINCE_MODEL)
            setTextProvince()
        }
    }

    override fun onClearClick() {
        mProvince = null
        setTextProvince()
        listener?.onFoodCourtFilterClearClick()
    }

    override fun onCloseClick() {
        listener?.onFoodCourtFilterCloseClick()
    }

    /**
     * Rebuilds the chosen province from the item that onSearchClick stored.
     */
    override fun onResumeFilter(filter: FilterModel?) {
        super.onResumeFilter(filter)
        // If several items carry the tag, the last one wins; if none does, the province is null.
        // Only the id and name are restored, and other Response fields stay at their defaults.
        mProvince = filter?.items?.lastOrNull { it.tag == TAG_PROVINCE }?.let { item ->
            LookupMBranchProvinceIdModel.Response().apply {
                provinceId = item.id
                provinceNameCN = item.values?.firstOrNull()
            }
        }
        setTextProvince()
    }

    override fun onSearchClick() {
        // Clearing first leaves at most one item, so a search with no province sends an empty item
        // list.
        filter?.items?.clear()
        mProvince?.let { province ->
            filter?.items?.add(FilterModel.Item().apply {
                id = province.provinceId
                tag = TAG_PROVINCE
                text = "${getString(R.string.province)} : ${province.provinceNameCN ?: ""}"
                // When the Item's values list is null this add is skipped, and onResumeFilter
                // later restores a null name.
                values?.add(province.provinceNameCN ?: "")
            })
        }
        listener?.onFoodCourtFilterSearchClick(filter)
    }

    override fun onRestoreInstanceState(ss: Bundle?) {
        super.onRestoreInstanceState(ss)
        // Uses the same key as onSaveInstanceState; the two must match.
        mProvince = ss?.getParcelable("SS_PROVINCE")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("SS_PROVINCE", mProvince)
    }

    override fun setWidgetEvent() {
        super.setWidgetEvent()
        requireView().findViewById<XInputText>(R.id.inputText_Province).setOnXClickOnlyClickListener {
            // Passes the current province id into the lookup and starts it with request code 0,
            // which onActivityResult checks.
            start(ProvinceIdLookupActivity.newInstance(requireContext(), mProvince?.provinceId), this, 0)
        }
    }

    /**
     * requireView throws when the fragment has no view, so this may only be called while the view
     * exists.
     */
    private fun setTextProvince() {
        requireView().findViewById<XInputText>(R.id.inputText_Province).setText(mProvince?.provinceNameCN ?: "")
    }
}
