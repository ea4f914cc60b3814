/*
 * Binds pallet product responses into rows that each show the product name and a formatted
 * quantity with its unit. When a row's lotTypIdx is set, the code sums stkQty over prodLot and
 * fills a nested vertical list, built by the inner adapter, with one line per lot. Otherwise the
 * row shows the product's own stkQty and its barcode instead. Both adapters count a null list as
 * empty and skip positions with no element. Since rows are recycled, each branch sets the
 * visibility of both the nested list and the barcode.
 */
package brivitia.movednote.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import java.math.RoundingMode
import java.text.DecimalFormat
import brivitia.common.utility.setLinearVertical
import brivitia.common.widget.XTextView
import brivitia.movednote.R
import brivitia.movednoteapi.ProdPalletModel

class MovedNotePalletDetailAdapter(var data: ArrayList<ProdPalletModel.Response.ProdPalletProdResponse>?): RecyclerView.Adapter<MovedNotePalletDetailAdapter.ViewHolder>() {

    override fun getItemCount(): Int = data?.size ?: 0

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        data?.getOrNull(position)?.let { data ->
            holder.textViewProductName?.text = data.prodName

            // The pattern groups thousands and keeps at most two decimals, rounding half up:
            // 1234.5 prints as "1,234.5", 3.0 as "3" and 0.125 as "0.13".
            val decimalFormat = DecimalFormat("#,###.##").apply { roundingMode = RoundingMode.HALF_UP }
            if (data.lotTypIdx != null){
                // Lot-tracked product: show the summed quantity of all lots and list each lot
                val totalStock = data.prodLot?.sumOf { it.stkQty ?: 0.0 } ?: 0.0
                var qty = "${holder.context.getString(R.string.qty)} ${holder.context.getString(R.string.colon)}"
                // A formatting failure leaves the number blank, but the label and unit are still
                // shown.
                qty += " ${try { decimalFormat.format(totalStock) } catch (ex: Exception) { "" }}"
                qty += " ${data.uomName}"
                holder.textViewQty?.text = qty
                // The layout manager and a new inner adapter are set on every bind, so a recycled
                // row's nested list always reflects the current item's lots.
                holder.recyclerView?.setLinearVertical(holder.context)
                holder.recyclerView?.adapter = MovedNotePalletDetailProdLotAdapter(data.prodLot, data.uomName)
                holder.recyclerView?.visibility = View.VISIBLE
                holder.textViewBarcode?.visibility = View.GONE
            }
            else{
                var qty = "${holder.context.getString(R.string.qty)} ${holder.context.getString(R.string.colon)}"
                // Here the product's own stkQty is formatted, not a lot sum.
                qty += " ${try { decimalFormat.format(data.stkQty) } catch (ex: Exception) { "" }}"
                qty += " ${data.uomName}"
                holder.textViewQty?.text = qty

                val barcode = "${holder.context.getString(R.string.barcode)} ${holder.context.getString(R.string.colon)} ${data.prodBarcode}"
                holder.textViewBarcode?.text = barcode
                holder.textViewBarcode?.visibility = View.VISIBLE

                holder.recyclerView?.visibility = View.GONE
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_moved_note_pallet_detail, parent, false)
        return ViewHolder(itemView, parent.context)
    }

    /**
     * The parent's context is kept so bind can resolve string resources.
     */
    class ViewHolder(v: View, val context: Context): RecyclerView.ViewHolder(v) {
        /**
         * Views are looked up once per holder; if an id is absent the field is null and the
         * binding steps that use it are skipped through ?.
         */
        val textViewProductName: XTextView? = v.findViewById(R.id.textView_ProductName)
        val textViewBarcode: XTextView? = v.findViewById(R.id.textView_Barcode)
        val textViewQty: XTextView? = v.findViewById(R.id.textView_Qty)
        val recyclerView: RecyclerView? = v.findViewById(R.id.recyclerView)
    }

    /**
     * Lists one line per lot with its code and quantity, followed by the unit passed in from the
     * parent row.
     */
    class MovedNotePalletDetailProdLotAdapter(var data: ArrayList<ProdPalletModel.Response.ProdPalletProdResponse.ProdLot>?, var uomName: String?): RecyclerView.Adapter<MovedNotePalletDetailProdLotAdapter.ViewHolder>() {

        override fun getItemCount(): Int = data?.size ?: 0

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            data?.getOrNull(position)?.let { data ->
                val decimalFormat = DecimalFormat("#,###.##").apply { roundingMode = RoundingMode.HALF_UP }
                holder.textViewText?.text = data.prodLotCode
                // Unlike the parent row, this text has no quantity label, only the number and
                // unit.
                val qty = "${try { decimalFormat.format(data.stkQty) } catch (ex: Exception) { "" }} $uomName"
                holder.textViewQty?.text = qty
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_moved_note_pallet_detail_prod_lot, parent, false)
            return ViewHolder(itemView, parent.context)
        }

        class ViewHolder(v: View, val context: Context): RecyclerView.ViewHolder(v) {

            val textViewText: XTextView? = v.findViewById(R.id.textView_Text)
            val textViewQty: XTextView? = v.findViewById(R.id.textView_Qty)
        }
    }
}
