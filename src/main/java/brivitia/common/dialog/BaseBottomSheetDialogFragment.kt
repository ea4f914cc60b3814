/*
 * Base for bottom-sheet dialogs that keeps a ControlSessionModel list across recreation and holds
 * the sheet expanded. onCreateView delegates to the subclass's setDialogView. onViewCreated then
 * restores saved state, wires widgets through setWidgetEvent, and calls initial only on a fresh
 * start. progress and dismissProgress show and hide a loading indicator on the child fragment
 * manager.
 */
package brivitia.common.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.Window
import android.widget.FrameLayout

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import brivitia.common.R
import brivitia.common.model.ControlSessionModel
import brivitia.common.utility.dismissLoadingProgress
import brivitia.common.utility.showLoadingProgress

/**
 * Bundle key shared by onSaveInstanceState and onRestoreState for controlSession.
 */
private const val SS_CONTROL_SESSION = "SS_CONTROL_SESSION"

abstract class BaseBottomSheetDialogFragment: BottomSheetDialogFragment() {
    /**
     * Written to the saved state and restored in onViewCreated; it is null when nothing was saved.
     */
    var controlSession: ArrayList<ControlSessionModel>? = null

    override fun getTheme(): Int {
        return R.style.BottomSheetDialogTheme
    }

    abstract fun initial()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The no-title feature must be requested before the dialog receives its content, which is
        // why it is done here before the dialog is returned.
        val bottomSheetDialog = BottomSheetDialog(requireContext(), theme)
        bottomSheetDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return bottomSheetDialog
    }
    
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return setDialogView(inflater, savedInstanceState)
    }

    open fun onRestoreState(ss: Bundle?) {
        ss?.let {
            // A bundle without the key resets controlSession to null instead of keeping the
            // current value.
            controlSession = if (ss.get(SS_CONTROL_SESSION) != null) ss.getParcelableArrayList(SS_CONTROL_SESSION)
            else null
        }
    }
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // A null list is stored as null, and onRestoreState maps it back to null.
        outState.putParcelableArrayList(SS_CONTROL_SESSION, controlSession)
    }
    
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Keep the bottom sheet fully expanded after each layout pass
        view.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val dialog = dialog as BottomSheetDialog
                val bottomSheet = dialog.findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet)
                // The listener is never removed, so every later layout pass forces STATE_EXPANDED
                // again. The !! throws if the design_bottom_sheet container is not found.
                val behavior = BottomSheetBehavior.from(bottomSheet!!)
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
            }
        })
        // Restoring happens before setWidgetEvent and initial, so both see the restored
        // controlSession. initial is skipped on recreation so that first-time setup does not run
        // twice.
        savedInstanceState?.let {
            onRestoreState(savedInstanceState)
        }
        setWidgetEvent()
        if(savedInstanceState == null)  initial()
    }
    
    
    
    /**
     * Shows the loading indicator and then calls onNext immediately on the same thread. onNext
     * runs even when there is no activity, and the caller has to call dismissProgress afterwards.
     */
    fun progress(onNext : () -> Unit) {
        activity?.let { showLoadingProgress(it,childFragmentManager) }
        onNext()
    }
    
    /**
     * Hides the indicator shown by progress, using the same child fragment manager; it does
     * nothing without an activity.
     */
    fun dismissProgress() {
        activity?.let { dismissLoadingProgress(it,childFragmentManager) }
    }
    
    abstract fun setDialogView(inflater: LayoutInflater, savedInstanceState: Bundle?): View?
    abstract fun setWidgetEvent()
}
