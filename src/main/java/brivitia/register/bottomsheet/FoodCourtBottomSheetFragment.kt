/*
 * Provides a document-listing bottom sheet by extending the generic base with itself as the type
 * argument, so its overridden bottomDialog property is typed as this fragment.
 */
package brivitia.register.bottomsheet

import brivitia.common.bottomsheet.BaseBottomSheetDocumentListing

class FoodCourtBottomSheetFragment : BaseBottomSheetDocumentListing<FoodCourtBottomSheetFragment>() {
    override val bottomDialog: FoodCourtBottomSheetFragment
        get() = TODO("not implemented")

    override fun cmdGrp3(onNext: () -> Unit) {
        TODO("not implemented")
    }

    override fun command(onNext: () -> Unit) {
        TODO("not implemented")
    }

    override fun clearSession(onNext: () -> Unit) {
        TODO("not implemented")
    }
}
