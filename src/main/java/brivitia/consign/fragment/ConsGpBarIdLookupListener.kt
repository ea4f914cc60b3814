/*
 * Handles a successful ConsGpBarIdDao lookup for ConsignLookupFragment. It closes the loading
 * progress, replaces the fragment's row list, updates its paging flags, then calls onNext.
 */
package brivitia.consign.fragment

import android.app.Activity
import androidx.fragment.app.Fragment
import brivitia.common.api.ApiAlertFragmentListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.dismissLoadingProgress
import brivitia.consignapi.dao.ConsGpBarIdDao

internal class ConsGpBarIdLookupListener(
    private val owner: ConsignLookupFragment,
    private val onNext: () -> Unit, responseOwner: Fragment, responseTag: String
) : ApiAlertFragmentListener<Array<ConsGpBarIdDao.Response>>(responseOwner, responseTag) {
    override fun alertSuccess(
        oResponse: ServiceResponse,
        data: Array<ConsGpBarIdDao.Response>?,
        responseAlert: BaseResponseAlert?,
        cmdGrp3: BaseCmdGrp3?
    ) {
        dismissLoadingProgress(owner.mActivity as Activity, owner.childFragmentManager)
        owner.mLookupConsGpBarId = data?.toCollection(ArrayList())
        // A short page ends paging. With a page size of 20, 15 rows set lastPage true and 20 rows
        // set it false. Null data counts as 0 rows.
        owner.paging.lastPage = owner.paging.currentPageSize > (owner.mLookupConsGpBarId?.size ?: 0)
        owner.paging.scrollLoad = false
        // Runs last, so the callback sees the updated list and flags.
        onNext()
    }

}
