/*
 * Callbacks typed to a bottom-sheet dialog subclass, and both accept a null dialog.
 */
package brivitia.common.listener

import brivitia.common.dialog.BaseBottomSheetDialogFragment

interface OnBottomSheetDocumentListingListener<T : BaseBottomSheetDialogFragment> {

    fun onDocumentListingRefresh(dialog: T?)
    fun onDocumentListingRevise(dialog: T?, pointId: Int?)

}
