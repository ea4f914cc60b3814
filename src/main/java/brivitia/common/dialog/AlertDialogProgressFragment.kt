package brivitia.common.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import brivitia.common.R

class AlertDialogProgressFragment : BaseDialogProgressFragment() {

    /**
     * This requires the base view to exist already. view!! throws if it is called before that view
     * is created. The progress layout is inflated into frame_RootLayout.
     */
    override fun setDialogView(inflater: LayoutInflater, savedInstanceState: Bundle?): View =
        inflater.inflate(
            R.layout.layout_dialog_progress,
            view!!.findViewById<FrameLayout>(R.id.frame_RootLayout)
        )
}
