/*
 * Handles a command-group response by hiding the loading dialog and copying the response's barcode
 * value into the shared singleton's current data. It calls onNext only after the activity has
 * reset its default edit field.
 */
package brivitia.preparereceivecompare

import brivitia.common.utility.dismissLoadingProgress
import brivitia.preparereceivecompare.datalayer.PrepareReceiveCompareSingleton
import brivitia.preparereceivecompareapi.CmdGrp3Model

class CmdGroupResponseHandler(
    private val activity: PrepareReceiveCompareScanActivity,
    private val onNext: () -> Unit
) : (CmdGrp3Model.Response?) -> Unit {
    override fun invoke(response: CmdGrp3Model.Response?) {
        activity.dismissLoadingProgress(activity.supportFragmentManager)
        PrepareReceiveCompareSingleton.getInstance()?.let {
            it.currentData?.apply {
                cmdGrp?.run {
                    // This is skipped if the singleton, currentData or cmdGrp is null, and a null
                    // response stores null.
                    tPrepareRcvCompareBarcode = response?.tPrepareRcvCompareBarcode
                }
            }
        }

        activity.setFirstDefaultEdit {
            onNext()
        }
    }
}
