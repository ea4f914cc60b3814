package brivitia.pos.salesanalysis.sortingtype

import android.content.Context
import brivitia.pos.R

/**
 * A null type gives "", while a null context gives null.
 */
internal fun SalesAnalysisSorting.SortingId.Type?.getIdText(context: Context?): String? {
    return when (this) {
        SalesAnalysisSorting.SortingId.Type.AMOUNT -> context?.getString(R.string.amount)
        SalesAnalysisSorting.SortingId.Type.QTY -> context?.getString(R.string.qty)
        SalesAnalysisSorting.SortingId.Type.NAME -> context?.getString(R.string.name)
        null -> ""
    }
}
fun SalesAnalysisSorting.SortingId.Type?.getTypeText(
    context: Context?,
    sortType: SalesAnalysisSorting.SortingType.Type?,
): String? {
    return when (this) {
        // ASC picks the ascending text; any other sort type picks the descending one.
        SalesAnalysisSorting.SortingId.Type.NAME -> context?.getString(if (sortType == SalesAnalysisSorting.SortingType.Type.ASC) R.string.from_a_to_h else R.string.from_h_to_a)
        SalesAnalysisSorting.SortingId.Type.AMOUNT, SalesAnalysisSorting.SortingId.Type.QTY -> context?.getString(if (sortType == SalesAnalysisSorting.SortingType.Type.ASC) R.string.from_least_to_most else R.string.from_most_to_least)
        null -> ""
    }
}
/**
 * NAME starts ascending, every other id, including null, descending. Example: QTY gives sortById 3
 * and sortByType 1. index stays null.
 */
fun SalesAnalysisSorting.SortingId.Type?.getInitial(
    context: Context?,
): SalesAnalysisSortingModel {
    return SalesAnalysisSortingModel().apply {
        val sortingType = if (this@getInitial == SalesAnalysisSorting.SortingId.Type.NAME) {
            SalesAnalysisSorting.SortingType.Type.ASC
        } else {
            SalesAnalysisSorting.SortingType.Type.DESC
        }
        this.sortById = this@getInitial?.id
        // For a null receiver the texts stay null rather than "".
        this.sortByIdText = if (this@getInitial != null) getIdText(context) else null
        this.sortByType = sortingType.id
        this.sortByTypeText = if (this@getInitial != null) getTypeText(context, sortingType) else null
    }
}
