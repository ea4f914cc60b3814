/*
 * Lets other code push a sort order into the filter fragment for display.
 */
package brivitia.pos.salesanalysis.filter

import java.util.ArrayList

import brivitia.pos.salesanalysis.sortingtype.SalesAnalysisSortingModel

interface SalesAnalysisSortingFragmentListener {
  fun onResumeSorting(sorting: ArrayList<SalesAnalysisSortingModel>?)
}
