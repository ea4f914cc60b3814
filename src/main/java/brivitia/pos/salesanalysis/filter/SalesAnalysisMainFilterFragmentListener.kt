/*
 * Lets other code hand the filter fragment the current main filter.
 */
package brivitia.pos.salesanalysis.filter

import brivitia.pos.salesanalysis.SalesAnalysisMainFilter

interface SalesAnalysisMainFilterFragmentListener {
  fun onResumeMainFilter(salesAnalysisMainFilter: SalesAnalysisMainFilter)
}
