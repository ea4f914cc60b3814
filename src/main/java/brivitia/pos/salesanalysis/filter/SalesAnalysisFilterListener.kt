/*
 * Host callbacks for the filter's search, clear and close actions. The empty default bodies let an
 * implementer override only the ones it needs.
 */
package brivitia.pos.salesanalysis.filter

import java.util.ArrayList

import brivitia.common.model.FilterModel
import brivitia.pos.salesanalysis.sortingtype.SalesAnalysisSortingModel

interface SalesAnalysisFilterListener {
  fun onSalesAnalysisFilterSearchClick(filter: FilterModel?, sorting: ArrayList<SalesAnalysisSortingModel>?) {}
  fun onSalesAnalysisFilterClearClick() {}
  fun onSalesAnalysisFilterCloseClick() {}
}
