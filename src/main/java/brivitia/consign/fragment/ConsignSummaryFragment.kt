/*
 * Shows a summary of the consignment sale held in ConsignModel and lets the user save, confirm,
 * revise or cancel it, delete product lines and print it. Header fields, totals, the product list
 * and the toolbar are drawn by initial(). Each user action opens a dialog whose tag is routed back
 * through onAlertDialog2ButtonRightClick to getCommand, which posts the whole document to
 * ConsignApi. A success dialog follows, and dismissing it reloads the document through getCmdGrp3,
 * which refreshes ConsignModel and the menu before initial() redraws. mConsSaleId, mStatus and
 * processOrderComplete carry state between these callbacks and across saved instance state.
 */
package brivitia.consign.fragment

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.animation.AnimationUtils
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import brivitia.common.activity.XActivity
import java.math.RoundingMode
import java.text.DecimalFormat
import kotlin.math.abs
import brivitia.common.api.ApiAlertFragmentListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.dialog.AlertDialog
import brivitia.common.dialog.AlertDialog2
import brivitia.common.dialog.AlertIntervalDialog
import brivitia.common.fragment.BaseFragmentX
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.dismissLoadingProgress
import brivitia.common.utility.gsonCreate
import brivitia.common.utility.putInt
import brivitia.common.utility.setLinearVertical
import brivitia.common.utility.showLoadingProgress
import brivitia.common.widget.XButton
import brivitia.common.widget.XImageView
import brivitia.common.widget.XStatus
import brivitia.common.widget.XTextView
import brivitia.common.widget.status.Status
import brivitia.commonprinter.PrinterCommon
import brivitia.commonprinter.dialog.SelectReportBottomSheetFragment
import brivitia.consign.R
import brivitia.consign.adapter.ConsignSummaryAdapter
import brivitia.consign.model.ConsignModel
import brivitia.consignapi.Module
import brivitia.consignapi.api.ConsignApi
import brivitia.consignapi.dao.CmdGrp3Dao
import brivitia.consignapi.dao.CommandDao
import brivitia.consignapi.dao.X308101CalConsSaleDao
import brivitia.consignapi.model.RequestApiModel

/**
 * All document data is read through ConsignModel.newInstance() at each use rather than from a held
 * reference; the fields below only carry what must survive between a dialog or API call and its
 * callback.
 */
class ConsignSummaryFragment : BaseFragmentX(){
    /**
     * Product line picked for deletion in the list; it is kept here because the user's answer
     * arrives later in a separate dialog callback, and it is saved to the bundle as JSON.
     */
    var itemDelete: CmdGrp3Dao.Response.TConsSale.TConsSaleProd? = null
    /**
     * Sale id taken from the last command response, in either alertMessage or alertSuccess; it is
     * passed as pointId when getCmdGrp3 reloads the document, and stays null until a command has
     * returned.
     */
    var mConsSaleId: Int? = null
    /**
     * When true, back press pops with XActivity.RESULT_FINISH_ALL instead of the normal back
     * handling; confirm, cancel and save-success set it true, while delete and revise set it
     * false.
     */
    var processOrderComplete: Boolean = false
    /**
     * cfmTyp of the last successful command, passed as status in the getCmdGrp3 request.
     */
    var mStatus: String? = null
    /**
     * Menu held from onCreateOptionsMenu so configOptionsMenu can re-run after a reload; while it
     * is null the safe calls there change nothing.
     */
    var menu: Menu? = null

    companion object{
        /**
         * Cached instance that newInstance hands out; destroyFragment clears it so the next call
         * builds a fresh fragment.
         */
        var fragment: ConsignSummaryFragment? = null

        /**
         * Returns the same object, with the same field values, until destroyFragment runs; the
         * first call creates it.
         */
        fun newInstance() : ConsignSummaryFragment {
            if(fragment==null) fragment = ConsignSummaryFragment()
            return fragment!!
        }
    }

    override fun getInflateLayout(): Int = R.layout.fragment_consign_summary

    override fun getTitleToolbar(): String = getString(R.string.summaryOfConsign)

    override fun destroyFragment() {
        fragment = null
    }

    /**
     * Rewrites every header view, total, footer, toolbar title and the list from ConsignModel each
     * time it runs, so calling it again is how the screen refreshes after reloads, recalculation
     * and view recreation.
     */
    override fun initial() {
        requireView().findViewById<XStatus>(R.id.xStatus).setByNo(ConsignModel.newInstance().cfmType)
        // Each id field falls back to "-" when either the model value or its display text is null.
        requireView().findViewById<XTextView>(R.id.tvSalePerson).text = ConsignModel.newInstance().salePersonId?.personIdXShow ?: "-"
        requireView().findViewById<XTextView>(R.id.tvConsCusId).text = ConsignModel.newInstance().consCusId?.cusIdXShow ?: "-"
        requireView().findViewById<XTextView>(R.id.tvConsDepId).text = ConsignModel.newInstance().consDepId?.depIdXShow ?: "-"
        requireView().findViewById<XTextView>(R.id.tvWhId).text = ConsignModel.newInstance().whId?.whIdXShow ?: "-"
        // Builds label, line count, items label, the sum of absolute quantities, then pcs; lines
        // with quantities 2.0 and -3.5 give "2" and "5.5". When tConsSaleProd is null,
        // DecimalFormat.format(null) throws and the try turns that number into an empty string.
        // With HALF_UP, 1234.567 prints as "1,234.57".
        requireView().findViewById<XTextView>(R.id.tvTotalOrder).text = "${getString(R.string.summary_product)} ${ try { DecimalFormat("#,###.##").apply { roundingMode=RoundingMode.HALF_UP }.format(ConsignModel.newInstance().tConsSaleProd?.size) } catch (e: Exception) { "" } } ${getString(R.string.items)} ${ try { DecimalFormat("#,###.##").apply { roundingMode=RoundingMode.HALF_UP }.format(ConsignModel.newInstance().tConsSaleProd?.sumOf { abs(it?.consSaleQty ?: 0.0) }) } catch (e: Exception) { "" } } ${getString(R.string.pcs)}"
        val tvTotalAmount = requireView().findViewById<XTextView>(R.id.tvTotalAmount)
        // Missing sale data counts as 0.0, which takes the non-negative branch below.
        val totalAmount = ConsignModel.newInstance().cmdGrp3?.tConsSale?.sumAmt ?: 0.0
        // The absolute value is formatted so the minus sign can be placed before the currency sign
        // instead of after it.
        val totalAmountText = try{ DecimalFormat("#,###.##").apply { roundingMode=RoundingMode.HALF_UP }.format(abs(totalAmount)) }catch (e: Exception){ "" }
        // Zero and positive amounts use color2, negative amounts use color3; for example -1500.5
        // shows "-฿1,500.5" in color3.
        if(totalAmount>=0){
            tvTotalAmount.setTextColor(ContextCompat.getColor(mActivity as Context, R.color.color2))
            tvTotalAmount.text = "฿${totalAmountText}"
        }else{
            tvTotalAmount.setTextColor(ContextCompat.getColor(mActivity as Context, R.color.color3))
            tvTotalAmount.text = "-฿${totalAmountText}"
        }

        val tvDiscount = requireView().findViewById<XTextView>(R.id.tvDiscount)
        // Discount follows the same sign, color and fallback rule as the total amount.
        val discount = ConsignModel.newInstance().cmdGrp3?.tConsSale?.sumDiscAmt ?: 0.0
        val discountText = try{ DecimalFormat("#,###.##").apply { roundingMode=RoundingMode.HALF_UP }.format(abs(discount)) }catch (e: Exception){ "" }
        if(discount>=0){
            tvDiscount.setTextColor(ContextCompat.getColor(mActivity as Context, R.color.color2))
            tvDiscount.text = "฿${discountText}"
        }else{
            tvDiscount.setTextColor(ContextCompat.getColor(mActivity as Context, R.color.color3))
            tvDiscount.text = "-฿${discountText}"
        }

        val tvPaidAmount = requireView().findViewById<XTextView>(R.id.tvPaidAmount)
        // Paid amount comes from consSaleAmt and uses the same sign and color rule.
        val paidAmount = ConsignModel.newInstance().cmdGrp3?.tConsSale?.consSaleAmt ?: 0.0
        val paidAmountText = try{ DecimalFormat("#,###.##").apply { roundingMode=RoundingMode.HALF_UP }.format(abs(paidAmount)) }catch (e: Exception){ "" }
        if(paidAmount>=0){
            tvPaidAmount.setTextColor(ContextCompat.getColor(mActivity as Context, R.color.color2))
            tvPaidAmount.text = "฿${paidAmountText}"
        }else{
            tvPaidAmount.setTextColor(ContextCompat.getColor(mActivity as Context, R.color.color3))
            tvPaidAmount.text = "-฿${paidAmountText}"
        }

        // The footer with Save and Confirm is hidden once the status number matches CONFIRM or
        // CANCEL, compared without case, so only menu actions remain for such documents.
        requireView().findViewById<ConstraintLayout>(R.id.clFooter).visibility = if(ConsignModel.newInstance().cfmType.equals(Status.Type.CONFIRM.no, true) || ConsignModel.newInstance().cfmType.equals(Status.Type.CANCEL.no, true)) View.GONE else View.VISIBLE
        // The sale number becomes the toolbar's second text and is empty before the document has
        // one.
        setToolbarTitle(getString(R.string.summaryOfConsign), ConsignModel.newInstance().cmdGrp3?.tConsSale?.consSaleNo ?: "")

        //adapter
        setAdapterOrNotifyDataSetChanged()
    }

    /**
     * Wires the header toggle and the two footer buttons; both buttons check that the list has at
     * least one line first.
     */
    override fun setWidgetEvent() {
        requireView().findViewById<XImageView>(R.id.imageViewDropDown).setOnClickListener {
            val clInformation = requireView().findViewById<ConstraintLayout>(R.id.clInformation)
            // The requested state is the opposite of the panel's current isShown.
            val show = !clInformation.isShown
            expandMoreDetails(show)
        }

        // Save posts right away with the NEW status and no confirmation dialog.
        requireView().findViewById<XButton>(R.id.btnSave).setOnXClickListener {
            if(validateData()) {
                getCommand(Status.Type.NEW.no)
            } else {
                alertError(getString(R.string.please_specify_product))
            }
        }

        // Confirm only opens a question dialog; the real request starts when its right button is
        // handled under TAG_DIALOG_CONFIRM.
        requireView().findViewById<XButton>(R.id.btnConfirm).setOnXClickListener {
            if(validateData()) {
                AlertDialog2.Builder(null, this.getString(R.string.need_to_confirm_the_document), this.getString(R.string.cancel), this.getString(R.string.confirm), false)
                    .show(this.childFragmentManager, ConsignModel.newInstance().TAG_DIALOG_CONFIRM)
            } else {
                alertError(this.getString(R.string.please_specify_product))
            }
        }
    }

    /**
     * Keeps the menu and sets item visibility before calling super, so the first display already
     * matches the document status.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_consign, menu)
        this.menu = menu
        configOptionsMenu()
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * With no cfmType the whole "other" entry is hidden. Otherwise edit, cancel and confirm are
     * first hidden, then shown by status: NEW and REVISE show cancel only; CONFIRM, HOLD and
     * RETURN show edit and cancel; CANCEL shows edit only. This method never shows confirm.
     */
    fun configOptionsMenu(){
        when{
            ConsignModel.newInstance().cfmType != null -> {
                menu?.findItem(R.id.other)?.isVisible = true
                menu?.findItem(R.id.editDocument)?.isVisible = false
                menu?.findItem(R.id.cancel)?.isVisible = false
                menu?.findItem(R.id.confirm)?.isVisible = false

                // A status number that Status.fromNo does not know returns early, leaving "other"
                // visible with the three items hidden.
                when (Status.fromNo(ConsignModel.newInstance().cfmType) ?: return) {
                    Status.Type.NEW -> {
                        menu?.findItem(R.id.editDocument)?.isVisible = false
                        menu?.findItem(R.id.cancel)?.isVisible = true
                        menu?.findItem(R.id.confirm)?.isVisible = false
                    }
                    Status.Type.CONFIRM -> {
                        menu?.findItem(R.id.editDocument)?.isVisible = true
                        menu?.findItem(R.id.cancel)?.isVisible = true
                        menu?.findItem(R.id.confirm)?.isVisible = false
                    }
                    Status.Type.CANCEL -> {
                        menu?.findItem(R.id.editDocument)?.isVisible = true
                        menu?.findItem(R.id.cancel)?.isVisible = false
                        menu?.findItem(R.id.confirm)?.isVisible = false
                    }
                    Status.Type.REVISE -> {
                        menu?.findItem(R.id.editDocument)?.isVisible = false
                        menu?.findItem(R.id.cancel)?.isVisible = true
                        menu?.findItem(R.id.confirm)?.isVisible = false
                    }
                    Status.Type.HOLD -> {
                        menu?.findItem(R.id.editDocument)?.isVisible = true
                        menu?.findItem(R.id.cancel)?.isVisible = true
                        menu?.findItem(R.id.confirm)?.isVisible = false
                    }
                    Status.Type.RETURN -> {
                        menu?.findItem(R.id.editDocument)?.isVisible = true
                        menu?.findItem(R.id.cancel)?.isVisible = true
                        menu?.findItem(R.id.confirm)?.isVisible = false
                    }
                    else -> {}
                }
            }
            else -> {
                menu?.findItem(R.id.other)?.isVisible = false
            }
        }
    }

    /**
     * Edit, cancel and confirm open tagged dialogs whose answers are handled in
     * onAlertDialog2ButtonRightClick; the two print entries talk to PrinterCommon directly.
     * Returning true marks the item as consumed.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when(item.itemId){
            R.id.editDocument -> {
                AlertDialog2.Builder("", this.getString(R.string.need_to_revise_the_document)).show(this.childFragmentManager, ConsignModel.newInstance().TAG_DIALOG_REVISE)
                true
            }
            R.id.cancel -> {
                AlertDialog2.Builder("", this.getString(R.string.need_to_cancel_the_document)).show(this.childFragmentManager, ConsignModel.newInstance().TAG_DIALOG_CANCEL)
                true
            }
            R.id.confirm -> {
                AlertDialog2.Builder("", this.getString(R.string.need_to_confirm_the_document)).show(this.childFragmentManager, ConsignModel.newInstance().TAG_DIALOG_CONFIRM)
                true
            }
            // Runs only when the read-file permission check passes, yet the item is reported as
            // handled either way. The loading indicator stays up until the PDF url or an error
            // returns, and the sale id falls back to -999 when no sale is loaded.
            R.id.quickPrint -> {
                if(PrinterCommon().checkReadFilePermission(mActivity as Activity)) {
                    showLoadingProgress(mActivity as Activity, childFragmentManager)
                    PrinterCommon().loadPdf2(
                        mActivity as Activity,
                        Module.CONSIGN.id,
                        0,
                        ConsignModel.newInstance().cmdGrp3?.tConsSale?.consSaleId ?: -999,
                        { url ->
                            dismissLoadingProgress(mActivity as Activity, childFragmentManager)
                            // The viewer's onNext callback does nothing.
                            PrinterCommon().displayPdf(mActivity as Activity, fileName = url, onNext = {
                            })
                        },
                        { err ->
                            AlertDialog.Builder(requireContext().getString(brivitia.common.R.string.error), err, requireContext().getString(brivitia.common.R.string.close))
                                .show(childFragmentManager, "TAG_DIALOG_LOAD_PDF")
                            // The error dialog is shown before the loading indicator is dismissed.
                            dismissLoadingProgress(mActivity as Activity, childFragmentManager)
                        }
                    )
                }
                true
            }
            R.id.printAs -> {
                // Opens the report picker for this module and sale, with the same -999 fallback id
                // as quick print.
                SelectReportBottomSheetFragment.newInstance(objId = Module.CONSIGN.id, pointId = ConsignModel.newInstance().cmdGrp3?.tConsSale?.consSaleId ?: -999)
                    .show(this.childFragmentManager, ConsignModel.newInstance().TAG_DIALOG_SELECT_REPORT)
                true
            }
            else -> false
        }
    }

    /**
     * Routes the right button of each tagged dialog. The delete tag is compared exactly, while the
     * others are compared without case.
     */
    override fun onAlertDialog2ButtonRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2ButtonRightClick(v, tag, dialog)
        if (tag == ConsignModel.newInstance().TAG_DIALOG_DELETE_ITEM) {
            // Delete passes itemDelete to the model's delete update, then asks the server to
            // recalculate totals and redraws once that call succeeds.
            processOrderComplete = false
            ConsignModel.newInstance().updateTConsSaleProdDelete(itemDelete)
            getX308101CalConsSale {
                this.initial()
            }
        } else if (tag?.equals(ConsignModel.newInstance().TAG_DIALOG_CONFIRM, true) == true) {
            // The list is checked again because it may have changed while the dialog was open.
            if(validateData()){
                // The flag is set before the request is sent, not when the request succeeds.
                processOrderComplete = true
                getCommand(Status.Type.CONFIRM.no)
            }else{
                alertError(getString(R.string.please_specify_product))
            }
        } else if (tag?.equals(ConsignModel.newInstance().TAG_DIALOG_REVISE, true) == true) {
            if (validateData()) {
                processOrderComplete = false
                // Revise keeps the flag false, so back press uses the normal handling afterwards.
                getCommand(Status.Type.REVISE.no)
            } else {
                alertError(getString(R.string.please_specify_product))
            }

        } else if (tag?.equals(ConsignModel.newInstance().TAG_DIALOG_CANCEL, true) == true) {
            if (validateData()) {
                // Cancelling also requires at least one product line.
                processOrderComplete = true
                getCommand(Status.Type.CANCEL.no)
            } else {
                alertError(getString(R.string.please_specify_product))
            }
        }
    }

    /**
     * Both tags belong to success dialogs that getCommand shows; dismissing either reloads the
     * document by mConsSaleId and redraws.
     */
    override fun onAlertIntervalDialogDismissClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertIntervalDialogDismissClick(
            v,
            tag,
            dialog
        )
        if (tag == ConsignModel.newInstance().TAG_DIALOG_CONFIRM_SUCCESS) {
            getCmdGrp3(consSaleId = mConsSaleId, onNext = {
                initial()
            })
        } else if (tag == ConsignModel.newInstance().TAG_DIALOG_SAVE_SUCCESS) {
            // After a save, back press finishes all screens; after a confirm the flag was already
            // set when the dialog was answered.
            processOrderComplete = true
            getCmdGrp3(consSaleId = mConsSaleId, onNext = {
                initial()
            })
        }
    }

    /**
     * Handles the user tapping through a server message from the command call; the document is
     * reloaded so the screen shows the server's current state.
     */
    override fun onApiAlertDialogAlertMessageClick(
        v: View?,
        tag: String?,
        dialog: Dialog?,
        responseAlert: BaseResponseAlert?,
        cmdGrp3: BaseCmdGrp3?
    ) {
        super.onApiAlertDialogAlertMessageClick(
            v,
            tag,
            dialog,
            responseAlert,
            cmdGrp3
        )
        if (tag.equals(RequestApiModel.newInstance().TAG_API_COMMAND, true)) {
            // getCmdGrp3 does not show a loading indicator itself but dismisses one on success, so
            // it is shown here first.
            showLoadingProgress(mActivity as Activity, childFragmentManager)
            getCmdGrp3(consSaleId = mConsSaleId, onNext = {
                initial()
            })
        }
    }

    /**
     * The panel opens with slide_down only when it is asked to open and is currently hidden; any
     * other call hides it with slide_up. The arrow is chosen after the change, showing up while
     * the panel is visible.
     */
    fun expandMoreDetails(visible: Boolean) {
        val slide_up = AnimationUtils.loadAnimation(context, R.anim.slide_up)
        val slide_down = AnimationUtils.loadAnimation(context, R.anim.slide_down)
        val clInformation = requireView().findViewById<ConstraintLayout>(R.id.clInformation)
        if (visible && !clInformation.isShown) {
            requireView().findViewById<ConstraintLayout>(R.id.clInformation).visibility = View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.clInformation).isClickable = true
            requireView().findViewById<ConstraintLayout>(R.id.clInformation).startAnimation(slide_down)
        }else {
            requireView().findViewById<ConstraintLayout>(R.id.clInformation).visibility =
                View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.clInformation).isClickable = false
            requireView().findViewById<ConstraintLayout>(R.id.clInformation).startAnimation(
                slide_up
            )
        }
        requireView().findViewById<XImageView>(R.id.imageViewDropDown).setImageResource(if (clInformation.isShown) R.drawable.arrow_up else R.drawable.arrow_down)
    }

    /**
     * The first call creates the adapter with the model's lines, the status and a delete handler.
     * Later calls replace the adapter's item and cfmTyp and call notifyDataSetChanged, so the list
     * follows the model after each reload.
     */
    fun setAdapterOrNotifyDataSetChanged(){
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        val adapter = recyclerView.adapter
        if(adapter==null){
            requireView().findViewById<RecyclerView>(R.id.recyclerView).setLinearVertical(mActivity as Context)
            addRecyclerViewProperties(requireView().findViewById<RecyclerView>(R.id.recyclerView))
            val adapterApi = ConsignSummaryAdapter(
                item = ConsignModel.newInstance().tConsSaleProd,
                cfmTyp = ConsignModel.newInstance().cfmType
            ).apply {
                // Only delete clicks do anything: the line is stored, then a non-cancelable dialog
                // asks for confirmation under TAG_DIALOG_DELETE_ITEM.
                setOnItemClickListener { _, prod, isDelete ->
                    if(isDelete){
                        itemDelete = prod
                        AlertDialog2.Builder()
                            .setIsCancelable(false)
                            .setMessage(getString(R.string.do_you_want_to_delete_item))
                            .setButtonRightText(getString(R.string.ok))
                            .setButtonLeftText(getString(R.string.cancel))
                            .show(childFragmentManager, ConsignModel.newInstance().TAG_DIALOG_DELETE_ITEM)
                    }
                }
            }
            // Registers the adapter with the base fragment before it is attached to the view.
            addRecyclerViewAdapter(adapterApi)
            requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapterApi
        }else{
            // An adapter of another type is left unchanged.
            if(requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter is ConsignSummaryAdapter) {
                requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter?.also{
                    (requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter as ConsignSummaryAdapter).item =
                        ConsignModel.newInstance().tConsSaleProd
                    (requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter as ConsignSummaryAdapter).cfmTyp =
                        ConsignModel.newInstance().cfmType
                }?.notifyDataSetChanged()
            }
        }
    }

    /**
     * Shows the message in an untagged AlertIntervalDialog, so its dismiss does not match either
     * success tag.
     */
    private fun alertError(msg: String){
        AlertIntervalDialog.Builder().setMessage(msg).show(this.childFragmentManager)
    }

    /**
     * True only when the model has at least one product line; a null list counts as zero.
     */
    fun validateData() : Boolean {
        return (ConsignModel.newInstance().tConsSaleProd?.size ?: 0) > 0
    }

    /**
     * Fetches the document for the given sale id, with mStatus in the request. On success the
     * model is refreshed, the menu is reconfigured, loading is dismissed, and then onNext runs.
     */
    private fun getCmdGrp3(consSaleId: Int?, onNext: () -> Unit){
        ConsignApi(pointId = consSaleId).cmdGrp3(
            context = mActivity as Context,
            request = RequestApiModel.newInstance()
                .getCmdGrp3Request(cmdGrp3 = ConsignModel.newInstance().cmdGrp3, status = mStatus),
            object : ApiAlertFragmentListener<CmdGrp3Dao.Response>(
                this@ConsignSummaryFragment,
                RequestApiModel.newInstance().TAG_API_CMD_GRP_3
            ) {
                // The model is updated first so that configOptionsMenu and onNext see the new
                // status and lines.
                override fun alertSuccess(oResponse: ServiceResponse, data: CmdGrp3Dao.Response?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                    ConsignModel.newInstance().notifyTransferProductCountModelDataSetChange(
                        data
                    )
                    configOptionsMenu()
                    dismissLoadingProgress(
                        mActivity as Activity,
                        childFragmentManager
                    )
                    onNext()
                }
            }
        )
    }

    /**
     * Sends the current header ids, promotions and product lines for recalculation and stores the
     * returned cmdGrp3 in the model; the listener reuses the TAG_API_CMD_GRP_3 tag.
     */
    private fun getX308101CalConsSale(onNext: () -> Unit){
        showLoadingProgress(mActivity as Activity, childFragmentManager)
        ConsignApi().x308101CalConsSale(
            context = mActivity as Context,
            request = RequestApiModel.newInstance().getX308101CalConsSaleRequest(
                cmdGrp3 = ConsignModel.newInstance().cmdGrp3,
                salePersonId = ConsignModel.newInstance().salePersonId,
                consCusId = ConsignModel.newInstance().consCusId,
                consDepId = ConsignModel.newInstance().consDepId,
                whId = ConsignModel.newInstance().whId,
                consPromoId = ConsignModel.newInstance().consPromoId,
                consPromoOnTopId = ConsignModel.newInstance().consPromoOnTopId,
                list = ConsignModel.newInstance().tConsSaleProd,
            ),
            object : ApiAlertFragmentListener<X308101CalConsSaleDao.Response>(
                this@ConsignSummaryFragment,
                RequestApiModel.newInstance().TAG_API_CMD_GRP_3
            ) {
                override fun alertSuccess(oResponse: ServiceResponse, data: X308101CalConsSaleDao.Response?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                    ConsignModel.newInstance().notifyTransferProductCountModelDataSetChange(
                        data?.cmdGrp3
                    )
                    dismissLoadingProgress(
                        mActivity as Activity,
                        childFragmentManager
                    )
                    onNext()
                }
            }
        )
    }

    /**
     * Posts the full document, the deleted lines and the requested status; the response decides
     * which success dialog follows and stores the sale id for reloading.
     */
    private fun getCommand(cfmTyp: String){
        showLoadingProgress(mActivity as Activity, childFragmentManager)
        ConsignApi().command(
            context = mActivity as Context,
            request = RequestApiModel.newInstance().getCommandRequest(
                cmdGrp3 = ConsignModel.newInstance().cmdGrp3,
                salePersonId = ConsignModel.newInstance().salePersonId,
                consCusId = ConsignModel.newInstance().consCusId,
                consDepId = ConsignModel.newInstance().consDepId,
                whId = ConsignModel.newInstance().whId,
                consPromoId = ConsignModel.newInstance().consPromoId,
                consPromoOnTopId = ConsignModel.newInstance().consPromoOnTopId,
                list = ConsignModel.newInstance().tConsSaleProd,
                tConsSaleProdDelete = ConsignModel.newInstance().tConsSaleProdDelete,
                cfmTyp = cfmTyp
            ),
            object : ApiAlertFragmentListener<CommandDao.Response>(
                this@ConsignSummaryFragment,
                RequestApiModel.newInstance().TAG_API_COMMAND
            ) {
                // Also runs when the server answers with a message instead of a plain success, and
                // stores the sale id so that the reload in onApiAlertDialogAlertMessageClick
                // targets the right document.
                override fun alertMessage(
                    oResponse: ServiceResponse,
                    data: CommandDao.Response?,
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
                    mConsSaleId = data?.tConsSale?.firstOrNull()?.consSaleId
                }

                override fun alertSuccess(oResponse: ServiceResponse, data: CommandDao.Response?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                    // Only CONFIRM gets the confirm text and tag; NEW, REVISE and CANCEL all get
                    // the save text and tag, so dismissing after any of them sets
                    // processOrderComplete true.
                    val msg = if(cfmTyp==Status.Type.CONFIRM.no) getString(R.string.confirm_completed) else getString(
                        R.string.save_completed
                    )
                    val tag = if(cfmTyp==Status.Type.CONFIRM.no) ConsignModel.newInstance().TAG_DIALOG_CONFIRM_SUCCESS else ConsignModel.newInstance().TAG_DIALOG_SAVE_SUCCESS

                    mConsSaleId = data?.tConsSale?.firstOrNull()?.consSaleId
                    // Remembered so the next getCmdGrp3 request carries the status just sent.
                    mStatus = cfmTyp
                    // Shows the success icon with the sale number; dismissing it continues in
                    // onAlertIntervalDialogDismissClick under the chosen tag.
                    AlertIntervalDialog.Builder("", msg, data?.tConsSale?.firstOrNull()?.consSaleNo ?: "").setImageTop(
                        R.drawable.success).show(childFragmentManager, tag)
                }
            }
        )
    }

    /**
     * After a finished order, back press closes all screens through popStackFragment; otherwise
     * the base handling applies.
     */
    override fun onBackPressed(): Boolean {
        if(processOrderComplete)return popStackFragment(XActivity.RESULT_FINISH_ALL)
        return super.onBackPressed()
    }

    /**
     * The model is restored first. itemDelete becomes null if its JSON is missing or cannot be
     * parsed, and a missing processOrderComplete reads as false.
     */
    override fun restoreInstanceState(savedInstanceState: Bundle) {
        ConsignModel.newInstance().onRestoreInstanceState(savedInstanceState)
        itemDelete = try {
            gsonCreate().fromJson(savedInstanceState.getString("itemDelete"), CmdGrp3Dao.Response.TConsSale.TConsSaleProd::class.java)
        } catch (e: Exception) {
            null
        }
        // A missing or non-Int value restores mConsSaleId as null rather than 0.
        mConsSaleId = savedInstanceState.get("mConsSaleId") as? Int
        processOrderComplete = savedInstanceState.getBoolean("processOrderComplete")
        mStatus = savedInstanceState.getString("mStatus")
    }

    /**
     * The keys here must match the ones read in restoreInstanceState; mConsSaleId goes through the
     * imported putInt helper, which accepts a nullable Int.
     */
    override fun saveInstanceState(savedInstanceState: Bundle?) {
        ConsignModel.newInstance().onSaveInstanceState(savedInstanceState)
        savedInstanceState?.putString("itemDelete", gsonCreate().toJson(itemDelete))
        savedInstanceState?.putInt("mConsSaleId", mConsSaleId)
        savedInstanceState?.putBoolean("processOrderComplete", processOrderComplete)
        savedInstanceState?.putString("mStatus", mStatus)
    }

    /**
     * A recreated view is refilled from the model, since initial() rewrites every view.
     */
    override fun onViewReCreated() {
        this.initial()
    }
}
