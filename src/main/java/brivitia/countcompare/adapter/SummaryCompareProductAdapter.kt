/*
 * Binds count-detail rows into a RecyclerView list that shows, for each product, its name, product
 * code, barcode and the gap between counted and expected quantity. onCreateViewHolder inflates the
 * row layout and caches its text views in ViewHolder, and onBindViewHolder fills them from the
 * list passed to the constructor. A null list shows no rows.
 */
package brivitia.countcompare.adapter

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import java.math.RoundingMode
import java.text.DecimalFormat

import brivitia.common.theme.ColorsTheme
import brivitia.common.theme.getColor
import brivitia.common.widget.XTextView
import brivitia.countcompare.R
import brivitia.countcompareapi.dao.CmdGrp3Dao

class SummaryCompareProductAdapter(var item: ArrayList<CmdGrp3Dao.Response.TCount.TCountDet?>?) : RecyclerView.Adapter<RecyclerView.ViewHolder>()  {

    private val mGradientButtonActive = GradientDrawable()
    private val mGradientButtonNonActive = GradientDrawable()

    init {
        mGradientButtonActive.setColor(getColor(ColorsTheme.COLOR2))
        mGradientButtonActive.shape = GradientDrawable.OVAL
        mGradientButtonActive.setSize(34,34)
        mGradientButtonNonActive.setColor(getColor(ColorsTheme.COLOR7))
        mGradientButtonNonActive.shape = GradientDrawable.OVAL
        mGradientButtonNonActive.setSize(34,34)
    }

    override fun getItemCount(): Int {
        return item?.size ?: 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if(holder is ViewHolder){

            val data = item?.get(position)
            with(holder){
                textView_ProductName?.text = data?.prodName
                tvProdId?.text = "${context.getString(R.string.prodId)} : ${data?.prodCode}"
                // An empty or null barcode is shown as a dash, so the label never ends with a
                // blank value.
                textView_Barcode?.text = "${context.getString(R.string.barcode)} : ${(if(data?.itemBarcode.isNullOrEmpty()) "-" else data?.itemBarcode)}"
                // Missing quantity is the counted quantity minus the expected quantity
                val missingQty: Number = (data?.countQty ?: 0.0) - (data?.itemQty ?: 0.0)
                // The pattern uses grouping and at most two decimals, rounding half up. A count of
                // 7 against 10 expected gives -3, and 1234.567 gives 1,234.57. If formatting
                // throws, the quantity part is left blank instead of failing the bind.
                val missingQtyText = try {
                    val df = DecimalFormat("#,###.##")
                    df.roundingMode = RoundingMode.HALF_UP
                    df.format(missingQty)
                } catch (e: Exception) {
                    ""
                }
                textView_Qty?.text = "${context.getString(R.string.missing_qty)} : $missingQtyText ${data?.uomName}"
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View =
            LayoutInflater.from(parent.context).inflate(R.layout.item_summary_compare_product, parent, false)
        // The parent's context is kept in the holder so binding can read localized label strings.
        return ViewHolder(view, parent.context)
    }

    /**
     * Looks up the four row views once for each inflated row. Each view is nullable, so binding
     * skips any view the layout lacks.
     */
    class ViewHolder(v: View, val context: Context) : RecyclerView.ViewHolder(v) {
        var textView_ProductName: XTextView? = v.findViewById(R.id.textView_ProductName)
        var tvProdId: XTextView? = v.findViewById(R.id.tvProdId)
        var textView_Barcode: XTextView? = v.findViewById(R.id.textView_Barcode)
        var textView_Qty: XTextView? = v.findViewById(R.id.textView_Qty)
    }
}
