/*
 * Shared base for the yearly, monthly, weekly and daily sales analyses. Tapping a row widens that
 * row's date to a begin/end range that covers the whole period of the current reportType. It
 * stores the range in the shared salesAnalysisMainFilterPass and then opens a bottom sheet built
 * from that filter, so onItemClick must finish the filter before getBottomSheetFragment reads it.
 * After a successful post, the footer shows the count quantity of the first sum row, and the
 * filter drawer is created with mode 1.
 */
package brivitia.pos.salesanalysis

import androidx.fragment.app.Fragment

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import brivitia.common.utility.firstDayOfMonth
import brivitia.common.utility.firstDayOfWeek
import brivitia.common.utility.firstDayOfYear
import brivitia.common.utility.firstTimeOfDay
import brivitia.common.utility.lastDayOfMonth
import brivitia.common.utility.lastDayOfWeek
import brivitia.common.utility.lastDayOfYear
import brivitia.common.utility.lastTimeOfDay
import brivitia.common.utility.toDateFormat
import brivitia.common.utility.toStringFormat
import brivitia.pos.salesanalysis.SalesAnalysis.ReportType.Type
import brivitia.pos.salesanalysis.adapter.SalesAnalysisItemsAdapter
import brivitia.pos.salesanalysis.bottomsheet.SalesAnalysisPeriodBottomSheetFragment
import brivitia.pos.salesanalysis.filter.SalesAnalysisFilterFragment
import brivitia.posapi.salesanalysis.SalesAnalysisModel

private const val TAG_SALES_ANALYSIS_BOTTOM_SHEET = "TAG_SALES_ANALYSIS_BOTTOM_SHEET"

abstract class BaseSalesAnalysisPeriodActivity : BaseSalesAnalysisActivity() {

    override val adapterType: SalesAnalysisItemsAdapter.Type get() {
        return SalesAnalysisItemsAdapter.Type.NON_QTY
    }

    override fun getBottomSheetFragment(data: SalesAnalysisModel.Response.AnalysisShopInvDayResponse?): BottomSheetDialogFragment {
        // Only the four period types give true; PROD_TYPE, PROD_GROUP, PROD_BRAND and PROD fall to
        // else and give false.
        val firstLevelIs = when (reportType) {
            Type.YEARLY -> true
            Type.MONTHLY -> true
            Type.WEEKLY -> true
            Type.DAILY -> true
            else -> false
        }

        return SalesAnalysisPeriodBottomSheetFragment.newInstance(data?.name, reportType.id, firstLevelIs, salesAnalysisMainFilterPass, salesAnalysisSorting, toolbarTitle, data?.name, data?.name)
    }

    override fun initialPost() {

    }

    override fun onPostSuccess(request: SalesAnalysisModel.Request?, response: SalesAnalysisModel.Response?) {
        // Uses countQty of the first sum row, or 0 when the response, its sum list or that list's
        // first element is missing; it is converted because setFooterNumber takes a Double.
        val sumQty = response?.analysisShopInvDaySumResponse?.firstOrNull()?.countQty ?: 0
        setFooterNumber(sumQty.toDouble())
    }

    override fun onItemClick(data: SalesAnalysisModel.Response.AnalysisShopInvDayResponse?) {
        // prepareMainFilter runs before the date fields are written, so the values set below are
        // the ones the bottom sheet receives.
        prepareMainFilter(data)
        // Row dates arrive as text in the yyyy-MM-dd'T'HH:mm:ss pattern, the same pattern used to
        // write the bounds back below.
        val date = data?.date.toDateFormat("yyyy-MM-dd'T'HH:mm:ss")
        salesAnalysisMainFilterPass.isPeriodReport = true
        // The product types reach the empty branch, so dateBegin and dateEnd keep whatever they
        // held before this when.
        when (reportType) {
            // Each branch widens the tapped date to its whole period, putting the start day at its
            // first time and the end day at its last time, then formats both back to the shared
            // pattern.
            Type.YEARLY -> {
                salesAnalysisMainFilterPass.dateBegin = date.firstDayOfYear().firstTimeOfDay().toStringFormat("yyyy-MM-dd'T'HH:mm:ss")
                salesAnalysisMainFilterPass.dateEnd = date.lastDayOfYear().lastTimeOfDay().toStringFormat("yyyy-MM-dd'T'HH:mm:ss")
            }
            Type.MONTHLY -> {
                salesAnalysisMainFilterPass.dateBegin = date.firstDayOfMonth().firstTimeOfDay().toStringFormat("yyyy-MM-dd'T'HH:mm:ss")
                salesAnalysisMainFilterPass.dateEnd = date.lastDayOfMonth().lastTimeOfDay().toStringFormat("yyyy-MM-dd'T'HH:mm:ss")
            }
            Type.WEEKLY -> {
                salesAnalysisMainFilterPass.dateBegin = date.firstDayOfWeek().firstTimeOfDay().toStringFormat("yyyy-MM-dd'T'HH:mm:ss")
                salesAnalysisMainFilterPass.dateEnd = date.lastDayOfWeek().lastTimeOfDay().toStringFormat("yyyy-MM-dd'T'HH:mm:ss")
            }
            Type.DAILY -> {
                salesAnalysisMainFilterPass.dateBegin = date.firstTimeOfDay().toStringFormat("yyyy-MM-dd'T'HH:mm:ss")
                salesAnalysisMainFilterPass.dateEnd = date.lastTimeOfDay().toStringFormat("yyyy-MM-dd'T'HH:mm:ss")
            }
            else -> {
            }
        }
        // Copied after the when so the period bounds equal the final range, including the
        // unchanged product cases.
        salesAnalysisMainFilterPass.datePeriodBegin = salesAnalysisMainFilterPass.dateBegin
        salesAnalysisMainFilterPass.datePeriodEnd = salesAnalysisMainFilterPass.dateEnd

        // Shown only after the filter is complete, because getBottomSheetFragment hands
        // salesAnalysisMainFilterPass to the new sheet.
        getBottomSheetFragment(data)?.show(supportFragmentManager, "TAG_SALES_ANALYSIS_BOTTOM_SHEET")
    }

    override val drawerFragment: Fragment get() {
        // A null isMain falls back to true; the product base passes 0 where this passes 1.
        return SalesAnalysisFilterFragment.newInstance(reportType.id, isMain ?: true, 1)
    }

    override val byPassHeaderSubText: String? get() {
        return ""
    }
}
