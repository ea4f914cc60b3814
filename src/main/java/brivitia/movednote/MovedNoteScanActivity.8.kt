package brivitia.movednote

import android.view.View
import java.math.RoundingMode
import java.text.DecimalFormat
import brivitia.common.activity.BaseActivity
import brivitia.common.api.dialog.ApiDialog
import brivitia.common.dialog.AlertDialog2
import brivitia.common.dialog.AlertIntervalDialog
import brivitia.common.widget.XConstraintLayout
import brivitia.common.widget.XTextView

// Used here, declared elsewhere in the class:
//   fun getPage(): MovedNoteSingleton.MovedNotePage?
//   class Data : Parcelable
class MovedNoteScanActivity : BaseActivity(), ApiDialog.OnApiAlertListener, AlertDialog2.Listener.OnButtonClick, AlertIntervalDialog.Listener.OnDialogDismiss {

    var mData: Data? = Data()

    // Formats with grouping and up to two decimals; empty text when the value can't be formatted (e.g. null)
    private fun Number?.reputationFormatWithText(): String {
        return try {
            val df = DecimalFormat("#,###.##")
            df.roundingMode = RoundingMode.HALF_UP
            df.format(this)
        } catch (e: Exception) {
            ""
        }
    }

    fun setFooterText() {
        // Shows the product footer and hides the pallet footer; setFooterTextPallet does the
        // reverse. A view missing from the layout is skipped.
        findViewById<XConstraintLayout>(R.id.constraint_Footer_Prod)?.let {
            it.visibility = View.VISIBLE
        }
        findViewById<XConstraintLayout>(R.id.constraint_Footer_Pallet)?.let {
            it.visibility = View.GONE
        }

        val page = getPage()
        val mvList = page?.cmdGrp3Retrieve?.tWhMv
        // Only the first tWhMv row decides multi-UOM for the whole page. When it is "Y",
        // quantities are counted as-is; otherwise each is multiplied by its uomRatio.
        val multiUom = mvList?.firstOrNull()?.multiUomFlag == "Y"

        val strPcs = getString(R.string.pcs)

        // Sums only rows matching the current product, barcode and UOM on the same from/to
        // location and pallet. This is the left side of the "x/y pcs" text.
        val totalQtyPNS = page?.cmdGrp3Retrieve?.tWhMvProd?.filter { eachMv ->
            eachMv.fromLocationId == mData?.fromLocationId &&
                    eachMv.toLocationId == mData?.toLocationId &&
                    eachMv.palletId == mData?.palletId &&
                    eachMv.prodId == mData?.prodId &&
                    eachMv.prodBarcode == mData?.prodBarcode &&
                    eachMv.uomId == mData?.uomId
        }?.sumOf { eachMv ->
            val qty = eachMv.whMvQty ?: 0.0
            // Converts to pieces, e.g. whMvQty 3 with uomRatio 12 gives 36 pcs; a missing ratio
            // counts as 1.
            val ratio = if (!multiUom) {
                eachMv.uomRatio ?: 1.0
            } else {
                1.0
            }
            qty * ratio
        }

        // Same move and pallet across every product and UOM, so this total is never less than
        // totalQtyPNS over the same rows.
        val totalTeamItem = page?.cmdGrp3Retrieve?.tWhMvProd?.filter { eachMv ->
            eachMv.fromLocationId == mData?.fromLocationId &&
                    eachMv.toLocationId == mData?.toLocationId &&
                    eachMv.palletId == mData?.palletId
        }?.sumOf { eachMv ->
            val qty = eachMv.whMvQty ?: 0.0
            val ratio = if (!multiUom) {
                eachMv.uomRatio ?: 1.0
            } else {
                1.0
            }
            qty * ratio
        }

        // A null total, e.g. when there is no page, renders as empty text on either side of the
        // slash.
        val strTotalPcs = "${totalQtyPNS.reputationFormatWithText()}${getString(R.string.slash)}${totalTeamItem.reputationFormatWithText()} $strPcs"

        // Counts the grouped entries, not the rows or pieces inside them.
        val totalItem = page?.groupProdItems?.size
        val totalQty = page?.groupProdItems?.sumOf { eachGroup ->
            val qty = eachGroup.qty ?: 0.0
            val ratio = if (multiUom) {
                1.0
            } else {
                eachGroup.uomRatio ?: 0.0
            }
            qty * ratio
        }

        val strTotalItem =
            "${getString(R.string.all)} ${getString(R.string.colon)} ${totalItem.reputationFormatWithText()} ${getString(R.string.list)} ${totalQty.reputationFormatWithText()} $strPcs"

        findViewById<XTextView>(R.id.textView_TotalPcs)?.let {
            it.text = strTotalPcs
        }
        findViewById<XTextView>(R.id.textView_TotalItem)?.let {
            it.text = strTotalItem
        }
    }

    private fun setFooterTextPallet() {
        findViewById<XConstraintLayout>(R.id.constraint_Footer_Prod)?.let {
            it.visibility = View.GONE
        }
        findViewById<XConstraintLayout>(R.id.constraint_Footer_Pallet)?.let {
            it.visibility = View.VISIBLE
        }

        val tWhMvPallet = getPage()?.cmdGrp3Retrieve?.tWhMvPallet

        // Totals palletProdCount over all pallets; with no pallet list this shows "0".
        val s =
            (tWhMvPallet?.sumOf { it.palletProdCount ?: 0.0 } ?: 0.0)
                .reputationFormatWithText()

        val eachPallet = "${tWhMvPallet?.size} ${getString(R.string.pallet)}"
        val eachPalletItem = "$s ${getString(R.string.list)}"

        findViewById<XTextView>(R.id.textView_TotalPallet)?.let {
            it.text = eachPallet
        }

        findViewById<XTextView>(R.id.textView_TotalPalletItems)?.let {
            it.text = eachPalletItem
        }
    }

    private fun setFooterTextRef() {
        findViewById<XConstraintLayout>(R.id.constraint_Footer_Prod)?.let {
            it.visibility = View.VISIBLE
        }
        findViewById<XConstraintLayout>(R.id.constraint_Footer_Pallet)?.let {
            it.visibility = View.GONE
        }

        val page = getPage()
        val mvList = page?.cmdGrp3Retrieve?.tWhMv
        val multiUom = mvList?.firstOrNull()?.multiUomFlag == "Y"

        val strPcs = getString(R.string.pcs)

        // add in existing
        val exist =
            page?.cmdGrp3Retrieve?.tWhMvProd?.filter { it.prodId == mData?.prodId }
                ?.sumOf { eachMv ->
                    val qty = eachMv.whMvQty ?: 0.0
                    val ratio = if (!multiUom) {
                        eachMv.uomRatio ?: 1.0
                    } else {
                        1.0
                    }
                    qty * ratio
                }
        // On-hand balance for the same product, shown as the right side of "exist/available pcs".
        val available =
            page?.onHand?.vLookupOnhandAllResponse?.filter { it.prodId == mData?.prodId }
                ?.sumOf { eachMv ->
                    val qty = eachMv.balQty ?: 0.0
                    val ratio = if (!multiUom) {
                        eachMv.uomRatio ?: 1.0
                    } else {
                        1.0
                    }
                    qty * ratio
                }

        val strTotalPcs =
            "${exist.reputationFormatWithText()}${getString(R.string.slash)}${available.reputationFormatWithText()} $strPcs"

        val eachLocation = page?.groupProdItems?.size
        val eachLocationTotal =
            page?.groupProdItems?.sumOf { (it.qty ?: 0.0) * (if (multiUom) 1.0 else it.uomRatio ?: 0.0) }
        val pickedTotal =
            "${getString(R.string.all)} ${getString(R.string.colon)} ${eachLocation.reputationFormatWithText()} ${getString(R.string.list)} ${eachLocationTotal.reputationFormatWithText()} $strPcs"

        findViewById<XTextView>(R.id.textView_TotalPcs)?.let {
            it.text = strTotalPcs
        }

        findViewById<XTextView>(R.id.textView_TotalItem)?.let {
            it.text = pickedTotal
        }
    }
}
