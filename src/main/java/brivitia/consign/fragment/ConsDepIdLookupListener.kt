/*
 * Handles a successful ConsDepIdDao lookup for ConsignLookupFragment. It closes the loading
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
import brivitia.consignapi.dao.ConsDepIdDao

internal class ConsDepIdLookupListener(
    private val owner: ConsignLookupFragment,
    private val onNext: () -> Unit, responseOwner: Fragment, responseTag: String
) : ApiAlertFragmentListener<Array<ConsDepIdDao.Response>>(responseOwner, responseTag) {
    override fun alertSuccess(
        oResponse: ServiceResponse,
        data: Array<ConsDepIdDao.Response>?,
        responseAlert: BaseResponseAlert?,
        cmdGrp3: BaseCmdGrp3?
    ) {
        dismissLoadingProgress(owner.mActivity as Activity, owner.childFragmentManager)
        // Null data leaves the list null rather than empty. Otherwise the array is copied into a
        // new ArrayList.
        owner.mLookupConsDepId = data?.toCollection(ArrayList())
        // Fewer rows than the page size mean no further page. For example, 20 > 7 sets lastPage
        // true.
        owner.paging.lastPage = owner.paging.currentPageSize > (owner.mLookupConsDepId?.size ?: 0)
        owner.paging.scrollLoad = false
        onNext()
    }
}
