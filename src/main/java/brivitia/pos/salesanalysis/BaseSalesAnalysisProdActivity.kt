/*
 * Shared base for the product-based sales analyses. Rows open a product bottom sheet with the
 * first-level flag always false, and the drawer is created with mode 0. A successful post fills
 * the header with the request's date range and the footer with the summed quantity.
 */
package brivitia.pos.salesanalysis

import androidx.fragment.app.Fragment

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import brivitia.common.utility.toDateFormat
import brivitia.common.utility.toStringFormat
import brivitia.pos.salesanalysis.bottomsheet.SalesAnalysisProdBottomSheetFragment
import brivitia.pos.salesanalysis.filter.SalesAnalysisFilterFragment
import brivitia.posapi.salesanalysis.SalesAnalysisModel

abstract class BaseSalesAnalysisProdActivity : BaseSalesAnalysisActivity() {

    override fun getBottomSheetFragment(data: SalesAnalysisModel.Response.AnalysisShopInvDayResponse?): BottomSheetDialogFragment {
        return SalesAnalysisProdBottomSheetFragment.newInstance(data?.name, reportType.id, false, salesAnalysisMainFilterPass, salesAnalysisSorting,  data?.name)
    }

    override val drawerFragment: Fragment get() {
        return SalesAnalysisFilterFragment.newInstance(reportType.id, isMain ?: true, 0)
    }

    override fun onPostSuccess(request: SalesAnalysisModel.Request?, response: SalesAnalysisModel.Response?) {
        // The header range comes from the request rather than the response and is reformatted from
        // the request pattern to "dd/MM/yyyy - dd/MM/yyyy".
        val dateBegin = request?.analysisShopInvDayRequest?.fromDate.toDateFormat("yyyy-MM-dd'T'HH:mm:ss")
        val dateEnd = request?.analysisShopInvDayRequest?.toDate.toDateFormat("yyyy-MM-dd'T'HH:mm:ss")
        setHeaderSubText("${dateBegin.toStringFormat("dd/MM/yyyy")} - ${dateEnd.toStringFormat("dd/MM/yyyy")}")

        // sumQty is already a Double, unlike the countQty used by the period base; it falls back
        // to 0.0 when any link in the chain is missing.
        val sumQty = response?.analysisShopInvDaySumResponse?.firstOrNull()?.sumQty ?: 0.0
        setFooterNumber(sumQty)
    }

    override val byPassHeaderSubText: String? get() {
        return ""
    }

}
