/*
 * Displays one card per location group of issue lines, showing the location label, the summed
 * issued quantity and a nested pallet list handled by IssueDetailPalletAdapter. Each bind attaches
 * fresh click handlers for the location row, its delete area and its add-pallet card. Pallet and
 * lot events from the nested list are passed outward with the owning group added. Callers supply
 * plain lambdas through the setter methods, which wrap them in the listener interfaces and store
 * them in nullable fields that are read only when a click happens.
 */
package brivitia.issue.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.card.MaterialCardView
import java.math.RoundingMode
import java.text.DecimalFormat
import brivitia.common.listener.OnSingleClickListener
import brivitia.common.utility.setLinearVertical
import brivitia.common.widget.XTextView
import brivitia.issue.R
import brivitia.issue.datalayer.IssueSingleton
import brivitia.issueapi.CmdGrp3Model

/**
 * The backing list may be null, in which case the adapter shows no rows; callers may replace data,
 * but the adapter does not notify itself of the change.
 */
class IssueDetailAdapter(var data: ArrayList<IssueSingleton.GroupProductUnitLocationPallet>?) :
    RecyclerView.Adapter<IssueDetailAdapter.ViewHolder>() {
    /**
     * Each listener stays null until its setter runs; a click that arrives while its listener is
     * null is silently dropped.
     */
    private var onLocationClickListener: OnLocationClickListener? = null
    private var onLocationDeleteClickListener: OnLocationDeleteListener? = null
    private var onPalletAddClickListener: OnPalletAddListener? = null
    private var onLotAddListener: OnLotAddListener? = null
    private var onLotClickListener: OnLotClickListener? = null
    private var onLotDeleteListener: OnLotDeleteListener? = null
    private var onPalletClickListener: OnPalletClickListener? = null
    private var onPalletDeleteListener: OnPalletDeleteListener? = null


    interface OnLocationClickListener {
        fun onLocationClick(view: View, dataLocation: IssueSingleton.GroupProductUnitLocationPallet)
    }

    interface OnLocationDeleteListener {
        fun onLocationDelete(
            view: View,
            dataLocation: IssueSingleton.GroupProductUnitLocationPallet
        )
    }

    interface OnPalletAddListener {
        fun onPalletAdd(view: View, dataLocation: IssueSingleton.GroupProductUnitLocationPallet)
    }

    /**
     * The callback is named onAddClick, not onLotAdd, so implementers must override that name.
     */
    interface OnLotAddListener {
        fun onAddClick(
            view: View,
            dataLocation: IssueSingleton.GroupProductUnitLocationPallet,
            dataPallet: IssueSingleton.IssueIsuProd
        )
    }

    interface OnLotClickListener {
        fun onLotClick(
            view: View,
            dataLocation: IssueSingleton.GroupProductUnitLocationPallet,
            dataPallet: IssueSingleton.IssueIsuProd,
            dataLot: CmdGrp3Model.Response.TIsuProdLot
        )
    }

    /**
     * Unlike the other pallet callbacks, the pallet here is nullable, matching the nullable pallet
     * accepted by setOnLotDeleteListener.
     */
    interface OnLotDeleteListener {
        fun onLotDelete(
            view: View,
            dataLocation: IssueSingleton.GroupProductUnitLocationPallet,
            dataPallet: IssueSingleton.IssueIsuProd?,
            dataLot: CmdGrp3Model.Response.TIsuProdLot
        )
    }

    interface OnPalletClickListener {
        fun onPalletClick(
            view: View,
            dataLocation: IssueSingleton.GroupProductUnitLocationPallet,
            dataPallet: IssueSingleton.IssueIsuProd
        )
    }

    interface OnPalletDeleteListener {
        fun onPalletDelete(
            view: View,
            dataLocation: IssueSingleton.GroupProductUnitLocationPallet,
            dataPallet: IssueSingleton.IssueIsuProd
        )
    }

    override fun getItemCount(): Int {
        // A null list counts as zero rows, so onBindViewHolder is never asked for a position.
        return data?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Position comes from RecyclerView and is within 0 until getItemCount, so the index is
        // valid while data is not swapped without a notify.
        data?.let { dataItems ->
            val item = dataItems[position]

            // Handlers are reattached on every bind so a recycled holder always reports the item
            // now bound to it, not the one from an earlier bind.
            holder.layoutDeleteLocation.setOnClickListener(object : OnSingleClickListener() {
                override fun onSingleClick(v: View) {
                    onLocationDeleteClickListener?.onLocationDelete(v, item)
                }
            })

            holder.cardViewAddPallet.setOnClickListener(object : OnSingleClickListener() {
                override fun onSingleClick(v: View) {
                    onPalletAddClickListener?.onPalletAdd(v, item)
                }
            })

            // A null location id falls back to the not_location string; an empty but non-null id
            // is shown as is.
            holder.textViewLocations.text =
                if (item.locationIdXShow == null) {
                    holder.context.getString(R.string.not_location)
                } else {
                    item.locationIdXShow
                }

            // Forced visible on every bind so a recycled holder never keeps a hidden state.
            holder.layoutLocation.visibility = View.VISIBLE

            holder.itemView.setOnClickListener(object : OnSingleClickListener() {
                override fun onSingleClick(v: View) {
                    onLocationClickListener?.onLocationClick(v, item)
                }
            })

            // Entries whose tIsuProd is null are skipped and a null isuQty counts as 0.0; for
            // example quantities 1.5, null and 2.25 sum to 3.75, and an empty isuProd list gives
            // 0.0.
            val sumQty = item.isuProd.mapNotNull {
                it.tIsuProd
            }.sumOf { it.isuQty ?: 0.0 }
            // Formatted with grouping and at most two decimals; empty text if formatting fails
            val sumQtyText = try {
                // With half-up rounding and the pattern's grouping, 1234.567 becomes 1,234.57 and
                // 2.0 becomes 2 under a locale using comma and period; separators follow the
                // default locale.
                val df = DecimalFormat("#,###.##")
                df.roundingMode = RoundingMode.HALF_UP
                df.format(sumQty)
            } catch (e: Exception) {
                ""
            }
            // The quantity is followed by one space and the pcs string, so a failed format still
            // leaves a leading space before the unit.
            holder.textViewSumQtyInLocation.text = "" + sumQtyText + " " +
                    holder.context.getString(R.string.pcs)


            // The nested adapter is built only the first time a holder is bound; later binds of
            // the same holder reuse it through the else branch.
            if (holder.recyclerView.adapter == null) {
                holder.recyclerView.setLinearVertical(holder.context)
                // The group and its pallet list start the nested adapter, and the rebind branch
                // later replaces both.
                val adapter = IssueDetailPalletAdapter(item,item.isuProd)
                holder.recyclerView.adapter = adapter

                // Every nested callback names its group as adapter.dataGroup, falling back to the
                // item captured on first bind, so after a rebind it reports the group now shown.
                // The outer listener field is read at click time, so setters called after binding
                // still take effect.
                adapter.setOnLotDeleteListener { view, dataPallet, dataLot ->
                    onLotDeleteListener?.onLotDelete(view, adapter.dataGroup ?: item, dataPallet, dataLot)
                }

                adapter.setOnPalletDeleteListener { view, dataPallet ->
                    onPalletDeleteListener?.onPalletDelete(view, adapter.dataGroup ?: item, dataPallet)
                }

                adapter.setOnPalletClickListener { view, dataPallet ->
                    onPalletClickListener?.onPalletClick(view, adapter.dataGroup ?: item, dataPallet)
                }

                adapter.setOnLotClickListener { view, dataPallet, dataLot ->
                    onLotClickListener?.onLotClick(view, adapter.dataGroup ?: item, dataPallet, dataLot)
                }

                adapter.setOnLotAddListener { view, dataPallet ->
                    onLotAddListener?.onAddClick(view, adapter.dataGroup ?: item, dataPallet)
                }

            } else {
                (holder.recyclerView.adapter as? IssueDetailPalletAdapter)?.apply {
                    // On a reused holder the pallet list and group are swapped in before a full
                    // refresh; if the nested adapter is not an IssueDetailPalletAdapter the safe
                    // cast yields null and nothing is updated.
                    data = item.isuProd
                    dataGroup = item
                    notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * Each row inflates the same layout regardless of viewType, passing false so RecyclerView
     * attaches the view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_issue_detail, parent, false)
        // The parent's context is kept in the holder so binds can read string resources without
        // another lookup.
        return ViewHolder(itemView, parent.context)
    }

    /**
     * All child views are looked up once per inflated row, so onBindViewHolder only assigns
     * content and handlers.
     */
    class ViewHolder(v: View, val context: Context) : RecyclerView.ViewHolder(v) {
        val recyclerView: RecyclerView = v.findViewById(R.id.recyclerView)
        val textViewLocations: XTextView = v.findViewById(R.id.textView_Locations)
        val layoutLocation: ConstraintLayout = v.findViewById(R.id.layout_Location)
        val layoutDeleteLocation: ConstraintLayout = v.findViewById(R.id.layout_delete_location)
        val textViewSumQtyInLocation: XTextView = v.findViewById(R.id.textView_SumQtyInLocation)
        val cardViewAddPallet: MaterialCardView = v.findViewById(R.id.cardViewAddPallet)
    }


    /**
     * Each call replaces any earlier location click listener; rows already on screen use the new
     * one because handlers read the field when clicked.
     */
    fun setOnLocationClickListener(
        listener: (
            view: View,
            dataLocation: IssueSingleton.GroupProductUnitLocationPallet,
        ) -> Unit
    ) {
        val callback = object : OnLocationClickListener {
            override fun onLocationClick(
                view: View,
                dataLocation: IssueSingleton.GroupProductUnitLocationPallet,
            ) {
                listener.invoke(view, dataLocation)
            }
        }

        onLocationClickListener = callback
    }

    /**
     * Stored in onLocationDeleteClickListener, which the delete area of each row invokes with its
     * bound group.
     */
    fun setOnLocationDeleteListener(
        listener: (
            view: View,
            dataLocation: IssueSingleton.GroupProductUnitLocationPallet,
        ) -> Unit
    ) {
        val callback = object : OnLocationDeleteListener {
            override fun onLocationDelete(
                view: View,
                dataLocation: IssueSingleton.GroupProductUnitLocationPallet,
            ) {
                listener.invoke(view, dataLocation)
            }
        }

        onLocationDeleteClickListener = callback
    }

    /**
     * Named without the On prefix, unlike the other setters; the stored callback fires from the
     * add-pallet card of a row.
     */
    fun setPalletAddListener(
        listener: (
            view: View,
            dataLocation: IssueSingleton.GroupProductUnitLocationPallet,
        ) -> Unit
    ) {
        val callback = object : OnPalletAddListener {
            override fun onPalletAdd(
                view: View,
                dataLocation: IssueSingleton.GroupProductUnitLocationPallet,
            ) {
                listener.invoke(view, dataLocation)
            }
        }
        onPalletAddClickListener = callback
    }

    /**
     * Fires when the nested pallet list reports an add-lot click, with the row's current group
     * supplied by onBindViewHolder.
     */
    fun setOnLotAddListener(
        listener: (
            view: View,
            dataLocation: IssueSingleton.GroupProductUnitLocationPallet,
            dataPallet: IssueSingleton.IssueIsuProd,
        ) -> Unit
    ) {
        val callback = object : OnLotAddListener {
            override fun onAddClick(
                view: View,
                dataLocation: IssueSingleton.GroupProductUnitLocationPallet,
                dataPallet: IssueSingleton.IssueIsuProd,
            ) {
                listener.invoke(view, dataLocation, dataPallet)
            }
        }
        onLotAddListener = callback
    }

    /**
     * The lambda receives the group resolved from the nested adapter plus the pallet and lot it
     * reported.
     */
    fun setOnLotClickListener(
        listener: (
            view: View,
            dataLocation: IssueSingleton.GroupProductUnitLocationPallet,
            dataPallet: IssueSingleton.IssueIsuProd,
            dataLot: CmdGrp3Model.Response.TIsuProdLot
        ) -> Unit
    ) {
        val callback = object : OnLotClickListener {
            override fun onLotClick(
                view: View,
                dataLocation: IssueSingleton.GroupProductUnitLocationPallet,
                dataPallet: IssueSingleton.IssueIsuProd,
                dataLot: CmdGrp3Model.Response.TIsuProdLot
            ) {
                listener.invoke(view, dataLocation, dataPallet, dataLot)
            }
        }
        onLotClickListener = callback
    }

    /**
     * The pallet argument is nullable here and is passed through unchanged, so the lambda must
     * handle a lot without a pallet.
     */
    fun setOnLotDeleteListener(
        listener: (
            view: View,
            dataLocation: IssueSingleton.GroupProductUnitLocationPallet,
            dataPallet: IssueSingleton.IssueIsuProd?,
            dataLot: CmdGrp3Model.Response.TIsuProdLot
        ) -> Unit
    ) {
        val callback = object : OnLotDeleteListener {
            override fun onLotDelete(
                view: View,
                dataLocation: IssueSingleton.GroupProductUnitLocationPallet,
                dataPallet: IssueSingleton.IssueIsuProd?,
                dataLot: CmdGrp3Model.Response.TIsuProdLot
            ) {
                listener.invoke(view, dataLocation, dataPallet, dataLot)
            }
        }
        onLotDeleteListener = callback
    }

    /**
     * Replaces any earlier pallet click listener; the nested adapter's callback reads this field
     * at click time.
     */
    fun setOnPalletClickListener(
        listener: (
            view: View,
            dataLocation: IssueSingleton.GroupProductUnitLocationPallet,
            dataPallet: IssueSingleton.IssueIsuProd,
        ) -> Unit
    ) {
        val callback = object : OnPalletClickListener {
            override fun onPalletClick(
                view: View,
                dataLocation: IssueSingleton.GroupProductUnitLocationPallet,
                dataPallet: IssueSingleton.IssueIsuProd,
            ) {
                listener.invoke(view, dataLocation, dataPallet)
            }
        }
        onPalletClickListener = callback
    }

    /**
     * Fires when the nested list reports a pallet delete, with the group taken from the nested
     * adapter's dataGroup when set.
     */
    fun setOnPalletDeleteListener(
        listener: (
            view: View,
            dataLocation: IssueSingleton.GroupProductUnitLocationPallet,
            dataPallet: IssueSingleton.IssueIsuProd,
        ) -> Unit
    ) {
        val callback = object : OnPalletDeleteListener {
            override fun onPalletDelete(
                view: View,
                dataLocation: IssueSingleton.GroupProductUnitLocationPallet,
                dataPallet: IssueSingleton.IssueIsuProd,
            ) {
                listener.invoke(view, dataLocation, dataPallet)
            }
        }
        onPalletDeleteListener = callback
    }
}
