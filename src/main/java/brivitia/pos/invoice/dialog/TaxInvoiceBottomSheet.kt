package brivitia.pos.invoice.dialog

import android.app.Dialog
import android.view.View

class TaxInvoiceBottomSheet {
    /**
     * Listener used to get events back to implemented component.
     */
    class Listener {
        interface OnDialog {
            /**
             * @param tag       the identification of calling the event.
             * @param dialog    the object of implemented dialog.
             */
            fun onTaxInvoiceBottomSheetSuccess(v: View?, tag : String?, dialog: Dialog?) {
                // The default dismisses the dialog. An override replaces this, so it must dismiss
                // the dialog itself if that is still wanted.
                dialog?.dismiss()
            }
        }
    }
}
