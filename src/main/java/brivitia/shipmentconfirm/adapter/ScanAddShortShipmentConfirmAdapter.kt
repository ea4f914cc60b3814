/*
 * Shows short-shipped scanned items as RecyclerView rows with sequence, product name, optional
 * lot, unit price, quantity, reason and a computed amount. Rows are read from the mutable data
 * list by position. Callers register lambdas through the two setters; each lambda is wrapped in a
 * listener object and called from single-click handlers on the row and its remove icon. The
 * handlers read the listener fields at click time, so a listener set after binding still takes
 * effect.
 */
package brivitia.shipmentconfirm.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import java.math.RoundingMode
import java.text.DecimalFormat
import brivitia.common.listener.OnSingleClickListener
import brivitia.common.widget.XImageView
import brivitia.common.widget.XTextView
import brivitia.shipmentconfirm.R
import brivitia.shipmentconfirm.datalayer.ShipmentConfirmSingleton

// Formats with thousands separators and up to two decimals; yields "" when formatting fails (e.g. null).
private fun Number?.thousandsDecimalString(): String {
	return try {
		// With optional digits, trailing zeros are dropped, so 1234.5 gives "1,234.5" and 1234.567
		// rounds HALF_UP to "1,234.57".
		val df = DecimalFormat("#,###.##")
		df.roundingMode = RoundingMode.HALF_UP
		df.format(this)
	} catch (e: Exception) {
		""
	}
}

class ScanAddShortShipmentConfirmAdapter(
	var data: ArrayList<ShipmentConfirmSingleton.ItemScanModel>,
) :
	RecyclerView.Adapter<ScanAddShortShipmentConfirmAdapter.ViewHolder>() {
	class ViewHolder(view: View, val context: Context) : RecyclerView.ViewHolder(view) {
		var textViewItemNo: XTextView? = view.findViewById(R.id.textViewItemNo)
		var textViewProductName: XTextView? = view.findViewById(R.id.textViewProductName)
		var textViewLot: XTextView? = view.findViewById(R.id.textView_Lot)
		var textViewUnitPrice: XTextView? = view.findViewById(R.id.textView_Unit_Price)
		var textViewReason: XTextView? = view.findViewById(R.id.textView_Reason)
		var textViewAmount: XTextView? = view.findViewById(R.id.textView_Amount)
		var textViewQuantity: XTextView? = view.findViewById(R.id.textView_Quantity)
		var imageViewRemoveItem: XImageView? = view.findViewById(R.id.imageViewRemoveItem)
	}

	override fun getItemCount(): Int {
		return data.size
	}

	override fun onBindViewHolder(holder: ViewHolder, position: Int) {
		// An out-of-range position returns without binding, so a recycled holder keeps the
		// previous row's text.
		val itemData = data.getOrNull(position) ?: return

		// A null seq sets the text to null, which leaves the field blank.
		holder.textViewItemNo?.text = itemData.seq?.let {
			it.thousandsDecimalString()
		}
		holder.textViewProductName?.text = itemData.prodName
		// Visibility depends on prodLotId, but the shown text comes from prodLotIdXShow.
		holder.textViewLot?.visibility =
			if (itemData.prodLotId == null) View.GONE else View.VISIBLE
		holder.textViewLot?.text = itemData.prodLotIdXShow

		// A null price fails formatting, so only the label is shown.
		val unitPriceText = "${holder.context.getString(R.string.unit_price1)}" +
			"${itemData.shipNetSalePrice.thousandsDecimalString()}"

		holder.textViewUnitPrice?.text = unitPriceText
		val quantityText =
			"${holder.context.getString(R.string.x)} ${itemData.shortShipQty.thousandsDecimalString()}"
		holder.textViewQuantity?.text = quantityText
		holder.textViewReason?.text = itemData.rtnRemarkTypIdXShow

		// Null quantity or price counts as 0, so the amount shows the currency code and "0" rather
		// than a blank; quantity 3 at price 1500.5 gives "4,501.5".
		val amountText = "${holder.context.getString(R.string.currency_code)}" +
			"${((itemData.shortShipQty?.toDouble()?:0.0)*(itemData.shipNetSalePrice?.toDouble()?:0.0)).thousandsDecimalString()}"

		holder.textViewAmount?.text = amountText
		// Each bind replaces the click handlers and captures this row's itemData object, so a
		// click reports the item from the last bind even if data changed later without a rebind.
		holder.imageViewRemoveItem?.setOnClickListener(object : OnSingleClickListener() {
			override fun onSingleClick(v: View) {
				if (onItemDeleteClickListener != null) {
					onItemDeleteClickListener?.onItemDeleteClick(itemData)
				}
			}
		})
		holder.itemView.setOnClickListener(object : OnSingleClickListener() {
			override fun onSingleClick(v: View) {
				if (onItemClickListener != null) {
					onItemClickListener?.onItemClick(itemData)
				}
			}
		})
	}

	override fun onCreateViewHolder(
		parent: ViewGroup, viewType: Int,
	): ViewHolder {
		// attachToRoot is false because RecyclerView adds the row to the parent itself.
		return ViewHolder(
			LayoutInflater.from(parent.context)
				.inflate(R.layout.item_scan_add_shot_shipment_confirm, parent, false),
			parent.context
		)
	}

	private var onItemClickListener: OnItemClickListener? = null

	private var onItemDeleteClickListener: OnItemDeleteClickListener? = null
	interface OnItemClickListener {
		fun onItemClick(data: ShipmentConfirmSingleton.ItemScanModel)
	}

	interface OnItemDeleteClickListener {
		fun onItemDeleteClick(data: ShipmentConfirmSingleton.ItemScanModel)
	}

	/**
	 * Only one callback is kept at a time; calling this again replaces the earlier one.
	 */
	fun setOnItemClickListener(callback: (data: ShipmentConfirmSingleton.ItemScanModel) -> Unit) {
		this.onItemClickListener = object : OnItemClickListener {
			override fun onItemClick(data: ShipmentConfirmSingleton.ItemScanModel) {
				callback(data)
			}
		}
	}

	fun setOnItemDeleteClickListener(callback: (data: ShipmentConfirmSingleton.ItemScanModel) -> Unit) {
		this.onItemDeleteClickListener = object : OnItemDeleteClickListener {
			override fun onItemDeleteClick(data: ShipmentConfirmSingleton.ItemScanModel) {
				callback(data)
			}
		}
	}
}
