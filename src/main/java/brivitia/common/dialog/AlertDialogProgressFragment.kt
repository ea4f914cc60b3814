package brivitia.common.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import brivitia.common.R

class AlertDialogProgressFragment : BaseDialogProgressFragment() {

    /**
     * The progress layout, inflated without a parent: the dialog's view doesn't exist yet here.
     */
    override fun setDialogView(inflater: LayoutInflater, savedInstanceState: Bundle?): View =
        inflater.inflate(
            R.layout.layout_dialog_progress,
            null
        )
}
