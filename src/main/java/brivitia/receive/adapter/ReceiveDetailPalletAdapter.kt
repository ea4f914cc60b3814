/*
 * Shows one row per received product entry, with its total received quantity, its formatted item
 * number and its pallet label, plus a nested vertical list of that entry's lots. The host
 * registers plain lambdas through the set... functions, and each is kept in a private listener
 * field. Clicks on a row, on its delete area and on lots inside it are passed back with the row's
 * entry attached. The stored callbacks are read when the event fires, not when the row is bound,
 * so they can be registered before or after binding.
 */
package brivitia.receive.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import java.math.RoundingMode
import java.text.DecimalFormat
import brivitia.common.listener.OnSingleClickListener
import brivitia.common.utility.setLinearVertical
import brivitia.common.widget.XTextView
import brivitia.receive.R
import brivitia.receive.singleton.ReceiveSingleton.GroupProductUnitLocationPallet
import brivitia.receive.singleton.ReceiveSingleton.ReceiveRcvProd
import brivitia.receiveapi.CmdGrp3Model.Response.TRcvProdLot

/**
 * dataGroup is handed to every nested lot adapter. A null data list shows no rows.
 */
class ReceiveDetailPalletAdapter(var dataGroup: GroupProductUnitLocationPallet? = null, var data: ArrayList<ReceiveRcvProd?>?) :
    RecyclerView.Adapter<ReceiveDetailPalletAdapter.ViewHolder>() {

    /**
     * Each listener field stays null until its setter runs. While it is null, the matching event
     * is dropped by the safe call.
     */
    private var onLotAddListener: OnLotAddListener? = null
    private var onPalletClickListener: OnPalletClickListener? = null
    private var onPalletDeleteClickListener: OnPalletDeleteListener? = null
    private var onLotDeleteListener: OnLotDeleteListener? = null
    private var onLotClickListener: OnLotClickListener? = null

    override fun getItemCount(): Int {
        return data?.count() ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The row's entry is captured by the click closures below, so each callback gets the entry
        // bound at that moment.
        val item = data?.get(position)

        val strSumQtyInPallet = "${holder.context.getString(R.string.total)} : ${item?.tRcvProd?.rcvQty} ${holder.context.getString(R.string.pcs)}"
        holder.textViewSumQtyInPallet.text = strSumQtyInPallet

        var strItemNo = ""
        try {
            // This pattern groups thousands and keeps at most two decimals, rounding half up. For
            // example, 1234.567 gives "1,234.57" and 5.0 gives "5". A null or non-numeric value
            // makes format throw, and the catch turns that into an empty string.
            val df = DecimalFormat("#,###.##")
            df.roundingMode = RoundingMode.HALF_UP
            strItemNo = df.format(item?.tRcvProd?.itemNo)
        } catch (e: java.lang.Exception) {
            strItemNo = ""
        }

        strItemNo = "${strItemNo}"


        // When an order reference item number exists, it is added after a slash. For example, item
        // 12 with reference 3 shows "12/3".
        if (item?.tRcvProd?.rcvOrdRefItemNo != null) {
            var strOrdRefItemNo = ""
            try {
                val df = DecimalFormat("#,###.##")
                df.roundingMode = RoundingMode.HALF_UP
                strOrdRefItemNo = df.format(item.tRcvProd?.rcvOrdRefItemNo)
            } catch (e: java.lang.Exception) {
                strOrdRefItemNo = ""
            }
            strItemNo += "/${strOrdRefItemNo}"
        }

        // Two tabs separate the item number from the pallet label. A null or empty palletIdXShow
        // shows the not_pallet string instead.
        val strPalletDesc = "$strItemNo\t\t${if((item?.tRcvProd?.palletIdXShow.isNullOrEmpty())) holder.context.getString(R.string.not_pallet) else item?.tRcvProd?.palletIdXShow}"
        holder.textViewPallets.text = strPalletDesc

        // Delete taps on the row report the row's entry, not a lot.
        holder.layoutDelete.setOnClickListener(object : OnSingleClickListener(){
            override fun onSingleClick(v: View) {
                onPalletDeleteClickListener?.onPalletDelete(v,item)
            }
        })

        holder.itemView.setOnClickListener(object : OnSingleClickListener(){
            override fun onSingleClick(v: View) {
                onPalletClickListener?.onPalletClick(v, item)
            }
        })

        // A null lot list counts as zero lots, which hides the header line above the nested list.
        val itemCount = item?.tRcvProdLot?.size ?:0

        if (itemCount <=0) {
            holder.lineHeader.visibility = View.GONE
        } else {
            holder.lineHeader.visibility = View.VISIBLE
        }

        // The lot adapter is created only on a holder's first bind. Later binds of a recycled
        // holder reuse that adapter and replace its lot list, dataGroup and callbacks.
        if (holder.recyclerView.adapter == null) {
            holder.recyclerView.setLinearVertical(holder.context)
            // A null lot list becomes an empty list, so the nested adapter never holds null.
            val adapter = ReceiveDetailLotAdapter(dataGroup, item?.tRcvProdLot ?: arrayListOf())
            holder.recyclerView.adapter =  adapter
            // Lot events from the nested list are re-emitted with the owning pallet entry added.
            adapter.setOnLotDeleteListener { view, lot ->
                onLotDeleteListener?.onLotDelete(view, item, lot)
            }
            adapter.setOnLotClickListener { view, lot ->
                onLotClickListener?.onLotClick(view, item, lot)
            }

            adapter.setOnLotAddListener { view ->
                onLotAddListener?.onAddClick(view, item)
            }
        } else {
            val adapter = holder.recyclerView.adapter
            // Only a ReceiveDetailLotAdapter is refreshed; any other adapter type is left as it
            // is.
            when (adapter) {
                is ReceiveDetailLotAdapter -> {
                    adapter.dataLot = item?.tRcvProdLot ?: arrayListOf()
                    adapter.dataGroup = this.dataGroup
                    adapter.setOnLotDeleteListener { view, lot ->
                        onLotDeleteListener?.onLotDelete(view, item, lot)
                    }
                    adapter.setOnLotClickListener { view, lot ->
                        onLotClickListener?.onLotClick(view, item, lot)
                    }
                    adapter.setOnLotAddListener { view ->
                        onLotAddListener?.onAddClick(view, item)
                    }
                    // A full refresh is needed because the whole lot list was replaced.
                    adapter.notifyDataSetChanged()
                }
            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // The row is inflated without attaching to the parent, as RecyclerView expects, and the
        // parent's context is kept for string lookups.
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_receive_detail_pallet, parent, false), parent.context)
    }

    /**
     * Looks up the row's views once, so binds do not repeat findViewById.
     */
    class ViewHolder(v: View, val context: Context) : RecyclerView.ViewHolder(v){
        val recyclerView: RecyclerView = v.findViewById(R.id.recyclerView)
        val textViewPallets: XTextView = v.findViewById(R.id.textView_Pallets)
        val layoutDelete: ConstraintLayout = v.findViewById(R.id.layout_delete)
        val textViewSumQtyInPallet: XTextView = v.findViewById(R.id.textView_SumQtyInPallet)
        val lineHeader: View = v.findViewById(R.id.lineHeader)
    }

    /**
     * The listener interfaces are private, so callers register callbacks only through the lambda
     * setters below.
     */
    private interface OnPalletClickListener{
        fun onPalletClick(view: View, dataPallet: ReceiveRcvProd?)
    }

    private interface OnPalletDeleteListener{
        fun onPalletDelete(view: View, dataPallet: ReceiveRcvProd?)
    }

    private interface OnLotDeleteListener {
        fun onLotDelete(view: View, dataPallet: ReceiveRcvProd?, dataLot: TRcvProdLot?)
    }

    private interface OnLotClickListener {
        fun onLotClick(view: View, dataPallet: ReceiveRcvProd?, dataLot: TRcvProdLot?)
    }

    private interface OnLotAddListener {
        fun onAddClick(view: View, dataPallet: ReceiveRcvProd?)
    }

    /**
     * Each setter replaces any earlier callback, so only one callback per event is active at a
     * time.
     */
    fun setOnLotAddListener(callback: (
        view: View,
        dataPallet: ReceiveRcvProd?
    ) -> Unit) {
        this.onLotAddListener = object : OnLotAddListener {
            override fun onAddClick(view: View, dataPallet: ReceiveRcvProd?) {
                callback.invoke(view, dataPallet)
            }

        }
    }

    /**
     * The row click gives the view and the bound entry.
     */
    fun setOnPalletClickListener(callback: (view: View, dataPallet: ReceiveRcvProd?) -> Unit) {
        this.onPalletClickListener = object : OnPalletClickListener {
            override fun onPalletClick(view: View, dataPallet: ReceiveRcvProd?) {
                callback.invoke(view, dataPallet)
            }
        }
    }

    fun setOnPalletDeleteListener(callback: (view: View, dataPallet: ReceiveRcvProd?) -> Unit) {
        this.onPalletDeleteClickListener = object : OnPalletDeleteListener {
            override fun onPalletDelete(view: View, dataPallet: ReceiveRcvProd?) {
                callback.invoke(view, dataPallet)
            }
        }
    }

    /**
     * The lot delete callback receives both the pallet entry and the lot that was tapped.
     */
    fun setOnLotDeleteListener(callback: (
        view: View,
        dataPallet: ReceiveRcvProd?,
        dataLot: TRcvProdLot?
    ) -> Unit) {
        this.onLotDeleteListener = object : OnLotDeleteListener {
            override fun onLotDelete(view: View, dataPallet: ReceiveRcvProd?, dataLot: TRcvProdLot?) {
                callback.invoke(view, dataPallet, dataLot)
            }
        }
    }


    /**
     * The lot click callback uses the same arguments as the lot delete callback.
     */
    fun setOnLotClickListener(callback: (
        view: View,
        dataPallet: ReceiveRcvProd?,
        dataLot: TRcvProdLot?
    ) -> Unit) {
        this.onLotClickListener = object : OnLotClickListener {
            override fun onLotClick(view: View, dataPallet: ReceiveRcvProd?, dataLot: TRcvProdLot?) {
                callback.invoke(view, dataPallet, dataLot)
            }

        }
    }
}
