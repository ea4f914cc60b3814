/*
 * Maps a sorting entry to its sortByIdText, or empty text when that is null.
 */
package brivitia.pos.salesanalysis.filter

import brivitia.pos.salesanalysis.sortingtype.SalesAnalysisSortingModel

internal object SortingSequenceText : (SalesAnalysisSortingModel) -> CharSequence {
  override fun invoke(x: SalesAnalysisSortingModel) = x.sortByIdText.orEmpty()
}
