/*
 * Shows a list of issue product entries, one row per pallet, each with its total quantity, its
 * pallet label and a nested IssueDetailLotAdapter listing that pallet's lots. Row taps and delete
 * taps go to the pallet listeners. Lot click, lot delete and lot add events raised by the nested
 * adapter are passed on together with the pallet entry bound to that row. Each listener is set
 * through a setter that wraps a lambda in a fun interface, and an unset listener makes its event
 * do nothing. The ViewHolder's boundItem is the state shared between binding and the nested
 * callbacks.
 */
package brivitia.issue.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import brivitia.common.listener.OnSingleClickListener
import brivitia.common.utility.setLinearVertical
import brivitia.common.widget.XTextView
import brivitia.issue.R
import brivitia.issue.datalayer.IssueSingleton
import brivitia.issueapi.CmdGrp3Model.Response.TIsuProdLot

/**
 * dataGroup is handed to each nested lot adapter and reassigned to it on every rebind. data is
 * read by position, so changes to it must be followed by the usual RecyclerView notify calls.
 */
class IssueDetailPalletAdapter(
    var dataGroup: IssueSingleton.GroupProductUnitLocationPallet? = null,
    var data: ArrayList<IssueSingleton.IssueIsuProd>,
) :
    RecyclerView.Adapter<IssueDetailPalletAdapter.ViewHolder>() {

    private var onPalletDeleteClickListener: OnPalletDeleteListener? = null
    private var onPalletClickListener: OnPalletClickListener? = null
    private var onLotDeleteListener: OnLotDeleteListener? = null
    private var onLotClickListener: OnLotClickListener? = null
    private var onLotAddListener: OnLotAddListener? = null

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = data[position]
        // This is set before the nested adapter is wired because the lot callbacks read boundItem
        // when an event fires rather than capturing item. The nested adapter is built only once
        // per holder, so after the holder is recycled to another position the callbacks report the
        // new entry.
        holder.boundItem = item

        // For an isuQty of 12, the text is the total string, then " : 12 ", then the pcs string.
        holder.textViewSumQtyInPallet.text = buildString {
            append(holder.context.getString(R.string.total))
            append(" : ")
            append(item.tIsuProd?.isuQty)
            append(" ")
            append(holder.context.getString(R.string.pcs))
        }
        //validate pallet exist or not
        holder.textViewPallets.text =
            item.tIsuProd?.palletIdXShow ?: holder.context.getString(R.string.not_pallet)

        // This listener is replaced on every bind, so the captured item always matches the
        // position the row currently shows.
        holder.layoutDelete.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                onPalletDeleteClickListener?.let {
                    it.onPalletDelete(
                        v,
                        item
                    )
                }
            }
        })

        holder.itemView.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                onPalletClickListener?.let {
                    it.onPalletClick(
                        v,
                        item
                    )
                }
            }
        })

        // The elvis operator binds tighter than the comparison, so this reads as (size ?: 0) > 0.
        // A null lot list counts as zero and hides the header, while three lots show it.
        holder.lineHeader.visibility = if (item.tIsuProdLot?.size ?: 0 > 0) {
            View.VISIBLE
        } else {
            View.GONE
        }
        holder.let { viewHolder ->
            viewHolder.recyclerView.apply {
                // The nested adapter is built only the first time a holder is bound; every later
                // bind takes the else branch and reuses it. A null lot list is swapped for a new
                // empty list because the nested adapter needs a non-null list.
                if (adapter == null) {
                    setLinearVertical(viewHolder.context)

                    val issueDetailLotAdapter = IssueDetailLotAdapter(
                        dataGroup,
                        if (item.tIsuProdLot == null) ArrayList() else item.tIsuProdLot!!
                    ).apply {
                        // The this@ qualifier reads the outer adapter's listener when the event
                        // fires, so a listener set after the rows were bound still receives lot
                        // events.
                        setOnLotDeleteListener(
                            { view, dataLot ->
                                this@IssueDetailPalletAdapter.onLotDeleteListener?.let {
                                    it.onLotDelete(
                                        view,
                                        viewHolder.boundItem,
                                        dataLot
                                    )
                                }
                            }
                        )
                        setOnLotClickListener(
                            { view, dataLot ->
                                this@IssueDetailPalletAdapter.onLotClickListener?.let {
                                    it.onLotClick(
                                        view,
                                        viewHolder.boundItem,
                                        dataLot
                                    )
                                }
                            }
                        )
                        // A lot add event carries only the view; the pallet is taken from the
                        // holder's current boundItem.
                        setOnLotAddListener(
                            { view ->
                                this@IssueDetailPalletAdapter.onLotAddListener?.let {
                                    it.onAddClick(
                                        view,
                                        viewHolder.boundItem
                                    )
                                }
                            }

                        )
                    }
                    adapter = issueDetailLotAdapter

                } else {
                    (adapter as? IssueDetailLotAdapter)?.apply {
                        // On reuse, the lot list and group are swapped in and the whole nested
                        // list is redrawn. If the existing adapter is not an
                        // IssueDetailLotAdapter, the as? cast makes this branch do nothing.
                        dataLot = if (item.tIsuProdLot == null) ArrayList() else item.tIsuProdLot!!
                        dataGroup = this@IssueDetailPalletAdapter.dataGroup
                        notifyDataSetChanged()
                    }
                }
            }
        }
    }

    /**
     * Inflating with attachToRoot false lets RecyclerView attach the row itself. The parent's
     * context is kept in the holder for string lookups during binding.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_issue_detail_pallet, parent, false), parent.context
        )

    /**
     * Each setter replaces any earlier listener, so there is at most one listener per event type.
     */
    fun setOnLotAddListener(callback: (View, IssueSingleton.IssueIsuProd) -> Unit) {
        this.onLotAddListener = object : OnLotAddListener {
            override fun onAddClick(view: View, dataPallet: IssueSingleton.IssueIsuProd) {
                callback(view, dataPallet)
            }
        }
    }

    /**
     * The dataPallet passed here is the entry bound to the row whose add control was used.
     */
    fun interface OnLotAddListener {
        fun onAddClick(view: View, dataPallet: IssueSingleton.IssueIsuProd)
    }

    fun setOnLotClickListener(callback: (View, IssueSingleton.IssueIsuProd, TIsuProdLot) -> Unit) {
        this.onLotClickListener = object : OnLotClickListener {
            override fun onLotClick(
                view: View,
                dataPallet: IssueSingleton.IssueIsuProd,
                dataLot: TIsuProdLot
            ) {
                callback(view, dataPallet, dataLot)
            }
        }
    }

    fun interface OnLotClickListener {
        fun onLotClick(
            view: View,
            dataPallet: IssueSingleton.IssueIsuProd,
            dataLot: TIsuProdLot
        )
    }

    fun setOnLotDeleteListener(callback: (View, IssueSingleton.IssueIsuProd, TIsuProdLot) -> Unit) {
        this.onLotDeleteListener = object : OnLotDeleteListener {
            override fun onLotDelete(
                view: View,
                dataPallet: IssueSingleton.IssueIsuProd,
                dataLot: TIsuProdLot
            ) {
                callback(view, dataPallet, dataLot)
            }
        }
    }

    fun interface OnLotDeleteListener {
        fun onLotDelete(
            view: View,
            dataPallet: IssueSingleton.IssueIsuProd,
            dataLot: TIsuProdLot
        )
    }

    fun setOnPalletClickListener(callback: (View, IssueSingleton.IssueIsuProd) -> Unit) {
        this.onPalletClickListener = object : OnPalletClickListener {
            override fun onPalletClick(view: View, dataPallet: IssueSingleton.IssueIsuProd) {
                callback(view, dataPallet)
            }
        }
    }

    fun interface OnPalletClickListener {
        fun onPalletClick(view: View, dataPallet: IssueSingleton.IssueIsuProd)
    }

    fun setOnPalletDeleteListener(callback: (View, IssueSingleton.IssueIsuProd) -> Unit) {
        this.onPalletDeleteClickListener = object : OnPalletDeleteListener {
            override fun onPalletDelete(view: View, dataPallet: IssueSingleton.IssueIsuProd) {
                callback(view, dataPallet)
            }
        }
    }

    fun interface OnPalletDeleteListener {
        fun onPalletDelete(view: View, dataPallet: IssueSingleton.IssueIsuProd)
    }

    /**
     * The child views are looked up once, when the holder is created, and reused on every bind.
     */
    class ViewHolder(v: View, val context: Context) : RecyclerView.ViewHolder(v) {
        val recyclerView = itemView.findViewById<RecyclerView>(R.id.recyclerView)
        val textViewPallets = itemView.findViewById<XTextView>(R.id.textView_Pallets)
        val layoutDelete = itemView.findViewById<ConstraintLayout>(R.id.layout_delete)
        val textViewSumQtyInPallet = itemView.findViewById<XTextView>(R.id.textView_SumQtyInPallet)
        val lineHeader = itemView.findViewById<View>(R.id.lineHeader)
        /**
         * This must be assigned before any nested lot callback reads it; onBindViewHolder assigns
         * it first, before the nested adapter is created.
         */
        lateinit var boundItem: IssueSingleton.IssueIsuProd
    }
}
