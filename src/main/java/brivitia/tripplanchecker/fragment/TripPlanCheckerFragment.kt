/*
 * Runs a two-step scan screen. First a department lookup fills the first row. The user then scans
 * a trip plan number, which is sent to the trip plan checker service, and then a product barcode,
 * which is matched against the returned lines before the details page opens. itemScan holds four
 * rows (department, plan, route, barcode), and the row whose isSelected is true decides what
 * scanBarcode does with the next code. Results reach the details page through the shared
 * TripPlanCheckerModel instance. Rescanning a plan once one is loaded asks for confirmation;
 * confirming clears all state, repeats the lookup and reloads the plan from the newest code.
 */
package brivitia.tripplanchecker.fragment

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken

import brivitia.common.api.ApiAlertFragmentListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.app.XApp
import brivitia.common.dialog.AlertDialog2
import brivitia.common.dialog.AlertIntervalDialog
import brivitia.common.fragment.BaseScanFragment
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.preferences.ModeScan
import brivitia.common.utility.addFragment
import brivitia.common.utility.dismissLoadingProgress
import brivitia.common.utility.gsonCreate
import brivitia.common.utility.showLoadingProgress
import brivitia.tripplanchecker.R
import brivitia.tripplanchecker.adapter.TripPlanCheckerScanAdapter
import brivitia.tripplanchecker.dao.ItemScanDao
import brivitia.tripplanchecker.model.TripPlanCheckerModel
import brivitia.tripplancheckerapi.api.TripPlanCheckerApi
import brivitia.tripplancheckerapi.dao.X490101LookupMDepartmentDao
import brivitia.tripplancheckerapi.dao.X490101TripPlanCheckerDao
import brivitia.tripplancheckerapi.model.RequestApiModel

class TripPlanCheckerFragment : BaseScanFragment() {
    /**
     * Holds the last plan response that had at least one line. While it is null, row taps can only
     * select the plan row, and a plan scan goes straight to the service instead of asking for
     * confirmation.
     */
    var mX490101TripPlanChecker: X490101TripPlanCheckerDao.Response? = null
    /**
     * The last accepted code. scanX490101TripPlanChecker sends it as the trip plan number,
     * including after the confirm dialog, so it must be set before that call.
     */
    var scanBarcode: String? = null
    /**
     * True during the one-second pause in delayToNextPage. While it is set, scanBarcode discards
     * codes.
     */
    var waitForNextProcess: Boolean = false
    /**
     * Rows are located by comparing their title to these constants, so each title must stay unique
     * within itemScan. TITLE_PLAN is also appended to the not-found message.
     */
    val TITLE_DEPARTMENT: String = "แผนกเบิก :"
    val TITLE_PLAN: String = "เลขที่แผนจัดสินค้า"
    val TITLE_ROUTE: String = "เส้นทางจัดส่ง :"
    val TITLE_BARCODE: String = "บาร์โค้ด P/O"
    /**
     * Rows shown by the adapter. initialMenu fills it only when it is empty, and
     * restoreInstanceState replaces it with a list rebuilt from JSON.
     */
    var itemScan: ArrayList<ItemScanDao?>? = arrayListOf()

    /**
     * With the default playSound, calls enableSound(false) before showing the interval alert; the
     * success paths call enableSound(true) instead.
     */
    private fun alertMsgError(msg: String, playSound: Boolean = true) {
        if (playSound) {
            enableSound(false)
        }
        AlertIntervalDialog.Builder()
            .setMessage(msg)
            .show(childFragmentManager)
    }

    /**
     * Fetches the departments, keeps only the first entry in the shared model, and calls onNext
     * only from alertSuccess. The progress flags let calls be chained: the confirm path opens
     * progress here and leaves it open for the following plan call to close.
     */
    fun callX490101LookupMDepartment(
        showProgress: Boolean = true,
        dismissProgress: Boolean = true,
        onNext: () -> Unit
    ) {
        if (showProgress) showLoadingProgress(mActivity as Activity, childFragmentManager)
        val oTripPlanCheckerApi = TripPlanCheckerApi()
        oTripPlanCheckerApi.x490101LookupMDepartment(
            mActivity as Context,
            RequestApiModel.newInstance().getX490101LookupMDepartmentRequest(),
            object : ApiAlertFragmentListener<Array<X490101LookupMDepartmentDao.Response>>(
                this,
                RequestApiModel.newInstance().TAG_API_X490101_LOOKUP_MDEPARTMENT
            ) {
                override fun alertSuccess(
                    oResponse: ServiceResponse,
                    data: Array<X490101LookupMDepartmentDao.Response>?,
                    responseAlert: BaseResponseAlert?,
                    cmdGrp3: BaseCmdGrp3?
                ) {
                    // An empty or null array stores null, so the department row built by
                    // initialMenu then has a null value.
                    TripPlanCheckerModel.newInstance().x490101LookupMDepartment = data?.firstOrNull()

                    if (dismissProgress) dismissLoadingProgress(
                        mActivity as Activity,
                        childFragmentManager
                    )

                    onNext()
                }
            }
        )
    }

    /**
     * Writes the plan number to the header, then asks the service for that plan's lines. Errors
     * and messages get the listener's base handling plus enableSound(false). onNext runs only when
     * at least one line comes back.
     */
    fun callX490101TripPlanChecker(
        tripPlanNo: String? = null,
        onNext: () -> Unit
    ) {
        setValueHeader(tripPlanNo)
        val oTripPlanCheckerApi = TripPlanCheckerApi()
        oTripPlanCheckerApi.x490101TripPlanChecker(
            mActivity as Context,
            RequestApiModel.newInstance().getX490101TripPlanCheckerRequest(tripPlanNo),
            object : ApiAlertFragmentListener<X490101TripPlanCheckerDao.Response>(
                this,
                RequestApiModel.newInstance().TAG_API_X490101_TRIP_PLAN_CHECKER
            ) {
                override fun alertError(
                    oResponse: ServiceResponse,
                    data: X490101TripPlanCheckerDao.Response?,
                    title: String?,
                    message: String?,
                    responseAlert: BaseResponseAlert?,
                    cmdGrp3: BaseCmdGrp3?
                ) {
                    super.alertError(oResponse, data, title, message, responseAlert, cmdGrp3)
                    enableSound(false)
                }

                override fun alertMessage(
                    oResponse: ServiceResponse,
                    data: X490101TripPlanCheckerDao.Response?,
                    title: String?,
                    message: String?,
                    responseAlert: BaseResponseAlert?,
                    cmdGrp3: BaseCmdGrp3?,
                    alertType: String?
                ) {
                    super.alertMessage(
                        oResponse,
                        data,
                        title,
                        message,
                        responseAlert,
                        cmdGrp3,
                        alertType
                    )
                    enableSound(false)
                }

                override fun alertSuccess(
                    oResponse: ServiceResponse,
                    data: X490101TripPlanCheckerDao.Response?,
                    responseAlert: BaseResponseAlert?,
                    cmdGrp3: BaseCmdGrp3?
                ) {
                    // Zero or null lines count as not found. In that case the previously loaded
                    // plan stays, and an error naming the plan row is shown.
                    if ((data?.tripPlanCheckerResponse?.size ?: 0) > 0) {
                        enableSound(true)
                        mX490101TripPlanChecker = data
                        // Fills the plan and route rows. The route comes from the first line only;
                        // for example, three lines show the first line's shipRouteIdXShow.
                        // Selection then moves to the barcode row, so the next scan is treated as
                        // a product barcode.
                        itemScan?.firstOrNull { it?.title == TITLE_PLAN }?.value = tripPlanNo
                        itemScan?.firstOrNull { it?.title == TITLE_ROUTE }?.value =
                            mX490101TripPlanChecker?.tripPlanCheckerResponse?.firstOrNull()?.shipRouteIdXShow
                        setNextTitleSelected(TITLE_BARCODE)
                        onNext()
                    } else {
                        alertMsgError(getString(R.string.data_not_found) + " " + TITLE_PLAN)
                    }
                }
            }
        )
    }

    /**
     * Builds the adapter over itemScan. A tap on a row with a position moves the selection to that
     * row, except that with no plan loaded any tap selects the plan row. Selecting the department
     * or route row leaves scanBarcode with no matching branch.
     */
    override fun getAdapter(): RecyclerView.Adapter<*> {
        return TripPlanCheckerScanAdapter(
            itemScan,
            object : TripPlanCheckerScanAdapter.OnItemClickListener {
                override fun onItemClick(view: View, data: ItemScanDao?) {
                    if (data?.position != null) {
                        if (mX490101TripPlanChecker == null) {
                            setNextTitleSelected(TITLE_PLAN)
                        } else {
                            setNextTitleSelected(data.title)
                        }
                        notifyDataItemScanSetChanged()
                    }
                }
            })
    }

    /**
     * Sets the wait flag before starting the thread, so scans are refused from this call on, not
     * only once the thread runs.
     */
    fun delayToNextPage() {
        waitForNextProcess = true
        // Opens the details page after a short pause; scans are ignored meanwhile.
        Thread {
            Thread.sleep(1000)
            // The flag is cleared just before the details fragment is added with the details
            // request code.
            waitForNextProcess = false
            (mActivity as AppCompatActivity).addFragment(
                R.id.container,
                this@TripPlanCheckerFragment,
                TripPlanCheckerDetailsFragment.newInstance(),
                "TripPlanCheckerDetailsFragment",
                TripPlanCheckerModel.newInstance().REQUEST_CODE_TRIP_PLAN_CHECKER_DETAILS
            )
        }.start()
    }

    /**
     * Clears the companion's cached instance, so the next newInstance call builds a new fragment.
     */
    override fun destroyFragment() {
        fragment = null
    }

    /**
     * The rows are built only after the department lookup succeeds, so the department row receives
     * the looked-up value.
     */
    override fun initial() {
        super.initial()
        callX490101LookupMDepartment {
            initialMenu()
            notifyDataItemScanSetChanged()
        }
    }

    /**
     * Adds the four rows only when the list is empty, so a second call on a filled or restored
     * list changes nothing. Positions 0 to 3 match list order, only the plan and barcode rows get
     * a type, and the plan row starts selected.
     */
    fun initialMenu() {
        if ((itemScan?.size ?: 0) == 0) {
            itemScan?.add(
                ItemScanDao(
                    position = 0,
                    type = null,
                    title = TITLE_DEPARTMENT,
                    value = TripPlanCheckerModel.newInstance().x490101LookupMDepartment?.depIdXShow
                )
            )
            itemScan?.add(
                ItemScanDao(
                    position = 1,
                    type = 1,
                    title = TITLE_PLAN,
                    isSelected = true
                )
            )
            itemScan?.add(
                ItemScanDao(
                    position = 2,
                    type = null,
                    title = TITLE_ROUTE
                )
            )
            itemScan?.add(
                ItemScanDao(
                    position = 3,
                    type = 2,
                    title = TITLE_BARCODE
                )
            )
        }
    }

    /**
     * Points the adapter at the current itemScan object, which restoreInstanceState may have
     * replaced with a new list.
     */
    override fun notifyAdapter(adapter: RecyclerView.Adapter<*>) {
        if (adapter is TripPlanCheckerScanAdapter) {
            adapter.item = itemScan
        }
    }

    /**
     * Confirm in the change-plan dialog clears the rows, the plan, the wait flag and the shared
     * model data. It then reruns the lookup, rebuilds the rows with the plan row selected, and
     * loads the plan for the code still held in scanBarcode. The progress opened by the lookup is
     * closed by the plan call.
     */
    override fun onAlertDialog2ButtonRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2ButtonRightClick(v, tag, dialog)
        if (tag == TripPlanCheckerModel.newInstance().TAG_DIALOG_CONFIRM) {
            itemScan?.clear()
            mX490101TripPlanChecker = null
            waitForNextProcess = false
            TripPlanCheckerModel.newInstance().x490101LookupMDepartment = null
            TripPlanCheckerModel.newInstance().tripPlanCheckerResponse?.clear()
            callX490101LookupMDepartment(
                showProgress = true,
                dismissProgress = false
            ) {
                initialMenu()
                scanX490101TripPlanChecker(
                    showProgress = false,
                    dismissProgress = true
                )
            }
        }
    }

    override fun onBackPressed(): Boolean {
        return false
    }

    /**
     * Makes both items visible, then passes true to showCameraOrScanner when the saved mode is
     * Scanner.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_trip_plan_checker, menu)
        this.menu = menu
        menu.findItem(R.id.camera).isVisible = true
        menu.findItem(R.id.scanner).isVisible = true
        showCameraOrScanner(XApp.instance?.tripPlanCheckerPreferences?.modeScan == ModeScan.Scanner)
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Camera asks for camera mode and scanner for scanner mode; both consume the event, while
     * other items return false.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.camera -> {
                showCameraOrScanner(false)
                true
            }
            R.id.scanner -> {
                showCameraOrScanner(true)
                true
            }
            else -> false
        }
    }

    /**
     * Restores under the same keys that saveInstanceState writes. The plan and rows are parsed
     * from JSON, with gsonCreate for the plan and a plain Gson for the rows; any exception while
     * parsing leaves that field null.
     */
    override fun restoreInstanceState(savedInstanceState: Bundle) {
        super.restoreInstanceState(savedInstanceState)
        TripPlanCheckerModel.newInstance().onRestoreInstanceState(savedInstanceState)
        waitForNextProcess = savedInstanceState.getBoolean("waitForNextProcess")
        scanBarcode = savedInstanceState.getString("scanBarcode")
        mX490101TripPlanChecker = try {
            gsonCreate().fromJson(
                savedInstanceState.getString("mX490101TripPlanChecker"),
                X490101TripPlanCheckerDao.Response::class.java
            )
        } catch (e: Exception) {
            null
        }
        itemScan = try {
            GsonBuilder().create()
                .fromJson(
                    savedInstanceState.getString("itemScan"),
                    object :
                        TypeToken<ArrayList<ItemScanDao?>?>() {}.type
                )
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Writes nothing when the bundle is null. The plan and the rows are stored as JSON strings.
     */
    override fun saveInstanceState(savedInstanceState: Bundle?) {
        super.saveInstanceState(savedInstanceState)
        TripPlanCheckerModel.newInstance().onSaveInstanceState(savedInstanceState)
        savedInstanceState?.putBoolean("waitForNextProcess", waitForNextProcess)
        savedInstanceState?.putString("scanBarcode", scanBarcode)
        savedInstanceState?.putString(
            "mX490101TripPlanChecker", gsonCreate().toJson(mX490101TripPlanChecker)
        )
        savedInstanceState?.putString("itemScan", gsonCreate().toJson(itemScan))
    }

    /**
     * Empty codes and codes that arrive during the pause go to setBarcodeNotDetector(false). Any
     * other code is handled according to the title of the first selected row.
     */
    override fun scanBarcode() {
        if (getBarcode().isNotEmpty() && !waitForNextProcess) {
            scanBarcode = getBarcode()
            when (itemScan?.firstOrNull { it?.isSelected == true }?.title) {
                TITLE_PLAN -> {
                    // The first plan scan queries the service. Later plan scans open a confirm
                    // dialog tagged TAG_DIALOG_CONFIRM, which onAlertDialog2ButtonRightClick
                    // handles.
                    if (mX490101TripPlanChecker == null) {
                        scanX490101TripPlanChecker()
                    } else {
                        enableSound(false)
                        val dialog = AlertDialog2.Builder(
                            getString(R.string.doYouWantToChangeTripPlanNo),
                            getString(R.string.currentItemHasBeenDelete),
                            getString(R.string.cancel),
                            getString(R.string.takeAction),
                            false
                        )
                        dialog.show(
                            childFragmentManager,
                            TripPlanCheckerModel.newInstance().TAG_DIALOG_CONFIRM
                        )
                    }
                }
                TITLE_BARCODE -> {
                    setValueHeader(scanBarcode)
                    // Copies into a new list, kept in the shared model for the details page, only
                    // the lines whose prodBarcode equals the scanned code. For example, lines with
                    // barcodes A, B and A scanned with A give two lines. With no plan loaded the
                    // result is null.
                    TripPlanCheckerModel.newInstance().tripPlanCheckerResponse =
                        mX490101TripPlanChecker?.tripPlanCheckerResponse?.filterTo(arrayListOf()) {
                            it?.prodBarcode == scanBarcode
                        }
                    // A null or empty match counts as not found and shows an error, while the
                    // barcode row keeps its earlier value.
                    if ((TripPlanCheckerModel.newInstance().tripPlanCheckerResponse?.size ?: 0) > 0) {
                        itemScan?.firstOrNull { it?.title == TITLE_BARCODE }?.value = scanBarcode
                        notifyDataItemScanSetChanged()
                        enableSound(true)
                        delayToNextPage()
                    } else {
                        alertMsgError(getString(R.string.data_not_found))
                    }
                }
            }
        } else {
            setBarcodeNotDetector(false)
        }
    }

    /**
     * Optionally shows progress, loads the plan for scanBarcode, and on success closes progress
     * when asked and refreshes the rows.
     */
    fun scanX490101TripPlanChecker(
        showProgress: Boolean = true,
        dismissProgress: Boolean = true
    ) {
        if (showProgress) showLoadingProgress(mActivity as Activity, childFragmentManager)
        callX490101TripPlanChecker(
            tripPlanNo = scanBarcode
        ) {
            if (dismissProgress) dismissLoadingProgress(
                mActivity as Activity,
                childFragmentManager
            )
            notifyDataItemScanSetChanged()
        }
    }

    /**
     * Deselects the first selected row, then selects the first row with the given title. If no row
     * has that title, none stays selected and scans are ignored by scanBarcode's branches.
     */
    fun setNextTitleSelected(title: String?) {
        itemScan?.firstOrNull { it?.isSelected == true }?.isSelected = false
        itemScan?.firstOrNull { it?.title == title }?.isSelected = true
    }

    override fun setOnMcvOKClickListener() {

    }

    /**
     * When mode switching is enabled, hides the item for the chosen mode, shows the other one, and
     * saves and persists the mode. Otherwise both items are hidden and the saved mode is left
     * unchanged.
     */
    override fun showCameraOrScannerMenu(showScanner: Boolean) {
        if (XApp.instance?.tripPlanCheckerPreferences?.useSwitchModeScan == true) {
            if (showScanner) {
                menu?.findItem(R.id.scanner)?.isVisible = false
                menu?.findItem(R.id.camera)?.isVisible = true
                XApp.instance?.tripPlanCheckerPreferences?.modeScan =
                    ModeScan.Scanner
            } else {
                menu?.findItem(R.id.scanner)?.isVisible = true
                menu?.findItem(R.id.camera)?.isVisible = false
                XApp.instance?.tripPlanCheckerPreferences?.modeScan =
                    ModeScan.Camera
            }
            XApp.updateTripPlanCheckerPreferences()
        } else {
            menu?.findItem(R.id.camera)?.isVisible = false
            menu?.findItem(R.id.scanner)?.isVisible = false
        }
    }

    /**
     * The quantity, footer and sub-header areas are all hidden on this screen.
     */
    override fun showValueClQty(): Int {
        return View.GONE
    }

    override fun showValueFooter(): Int {
        return View.GONE
    }

    override fun showValueSubHeader(): Int {
        return View.GONE
    }

    /**
     * newInstance returns the same cached fragment until destroyFragment clears it, so field
     * values such as itemScan carry over between calls.
     */
    companion object {
        var fragment: TripPlanCheckerFragment? = null

        fun newInstance(): TripPlanCheckerFragment {
            if (fragment == null) fragment =
                TripPlanCheckerFragment()
            return fragment as TripPlanCheckerFragment
        }
    }
}
