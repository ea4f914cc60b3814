/*
 * Shows one row per location group in a RecyclerView, with the row's total received quantity and a
 * nested list of that group's pallets. Each row holds a ReceiveDetailPalletAdapter that is built
 * on the holder's first bind and reused after that. Clicks from the row, and from the pallet and
 * lot rows of the nested adapter, all go out through eight private listener fields. Callers fill
 * those fields by passing lambdas to the setter functions. A listener that has not been set makes
 * its click do nothing, and because each field is read at click time, a setter may also be called
 * after binding.
 */
package brivitia.receive.adapter

import android.annotation.SuppressLint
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
import brivitia.receive.singleton.ReceiveSingleton
import brivitia.receiveapi.CmdGrp3Model.Response.TRcvProdLot

/**
 * Adapter over a nullable list of groups. The public data field is read on every count and bind,
 * so replacing or changing it only shows after the caller notifies the adapter.
 */
@SuppressLint("NotifyDataSetChanged")
class ReceiveDetailAdapter(
    var data: ArrayList<ReceiveSingleton.GroupProductUnitLocationPallet>?

) : RecyclerView.Adapter<ReceiveDetailAdapter.ViewHolder>() {
    /**
     * At most one listener of each kind is held, and calling a setter again replaces it. All eight
     * stay null until their setter runs.
     */
    private var onLocationClickListener: OnLocationClickListener? = null
    private var onLocationDeleteClickListener: OnLocationDeleteListener? = null
    private var onPalletAddClickListener: OnPalletAddListener? = null
    private var onPalletClickListener: OnPalletClickListener? = null
    private var onPalletDeleteListener: OnPalletDeleteListener? = null
    private var onLotClickListener: OnLotClickListener? = null
    private var onLotAddListener: OnLotAddListener? = null
    private var onLotDeleteListener: OnLotDeleteListener? = null


    override fun getItemCount(): Int {
        // A null list is shown as an empty list.
        return data?.count() ?: 0
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Because getItemCount is 0 for a null list, this body only runs when data is non-null.
        data?.let {
            val item = it[position]
            // Click handlers are set again on every bind, so a recycled holder reports the item it
            // now shows rather than an earlier one.
            holder.layoutDeleteLocation.setOnClickListener(object :
                OnSingleClickListener() {
                override fun onSingleClick(v: View) {
                    onLocationDeleteClickListener?.onLocationDelete(v, item)
                }
            })
            holder.cardViewAddPallet.setOnClickListener(object :
                OnSingleClickListener() {
                override fun onSingleClick(v: View) {
                    onPalletAddClickListener?.onPalletAdd(v, item)
                }
            })
            // An empty or null location shown in the group falls back to the not_location string.
            holder.textViewLocations.text =
                if (item.locationIdXShow.isNullOrEmpty()) holder.context.getString(brivitia.receive.R.string.not_location)
                else item.locationIdXShow

            // The location layout is made visible on every bind.
            holder.layoutLocation.visibility = View.VISIBLE

            // A tap anywhere on the row counts as a click on the location.
            holder.itemView.setOnClickListener(object :
                OnSingleClickListener() {
                override fun onSingleClick(v: View) {
                    onLocationClickListener?.onLocationClick(v, item)
                }
            })

            val sumQtyInLocation = StringBuilder()

            // Total received quantity of all pallets in this location
            val sumQtyInLocationValue = item.rcvProd?.mapNotNull { it?.tRcvProd }?.sumOf { prod ->
                prod.rcvQty ?: 0.0
            }
            // Worked example: rcvQty values 1234.5 and 10.125 sum to 1244.625, which formats as
            // "1,244.63" with HALF_UP. A null rcvQty adds 0.0, and an empty list gives "0". A null
            // rcvProd list leaves the sum null, which DecimalFormat rejects, so the catch shows an
            // empty number.
            val sumQtyInLocationText = try {
                val df = DecimalFormat("#,###.##")
                df.roundingMode = RoundingMode.HALF_UP
                df.format(sumQtyInLocationValue)
            } catch (e: Exception) {
                ""
            }
            // This produces the number, a space, then the pcs string, for example "1,244.63 pcs".
            sumQtyInLocation.append("" + sumQtyInLocationText)
                .append(' ')
                .append(holder.context.getString(brivitia.receive.R.string.pcs))

            holder.textViewSumQtyInLocation.text = sumQtyInLocation.toString()

            // A holder keeps its nested adapter across recycling, so the adapter's presence tells
            // a first bind apart from a rebind.
            val mAdapter = holder.recyclerView.adapter

            if (mAdapter == null) {
                holder.recyclerView.setLinearVertical(holder.context)
                // The group's own rcvProd list is passed through the cast, not copied. The pallet
                // adapter therefore reads the same rows as the group.
                val adapter = ReceiveDetailPalletAdapter(item, item.rcvProd.asNullableItems())
                holder.recyclerView.adapter = adapter

                // adapter.dataGroup is read when the click happens, not when the lambda is made.
                // After a rebind, these callbacks therefore report the group the holder shows now.
                adapter.setOnLotDeleteListener { view, dataPallet, dataLot ->
                    onLotDeleteListener?.onLotDelete(view, adapter.dataGroup, dataPallet, dataLot)
                }

                adapter.setOnPalletDeleteListener { view, dataPallet ->
                    onPalletDeleteListener?.onPalletDelete(view, adapter.dataGroup, dataPallet)
                }

                adapter.setOnPalletClickListener { view, dataPallet ->
                    onPalletClickListener?.onPalletClick(view, adapter.dataGroup, dataPallet)
                }

                adapter.setOnLotClickListener { view, dataPallet, dataLot ->
                    onLotClickListener?.onLotClick(view, adapter.dataGroup, dataPallet, dataLot)
                }

                // The nested adds-lot event is forwarded to onAddClick of the lot-add listener.
                adapter.setOnLotAddListener { view, dataPallet ->
                    onLotAddListener?.onAddClick(view, adapter.dataGroup, dataPallet)
                }
            } else {
                // Only a ReceiveDetailPalletAdapter is refreshed. Any other adapter type is left
                // as it is.
                when (mAdapter) {
                    is ReceiveDetailPalletAdapter -> {
                        val mPalletAdapter: ReceiveDetailPalletAdapter = mAdapter
                        // Swapping the data and the group, instead of building a new adapter,
                        // keeps the forwarding listeners that were set up on the first bind.
                        mPalletAdapter.data = item.rcvProd.asNullableItems()
                        mPalletAdapter.dataGroup = item
                        // A full refresh is used because the old and new pallet lists are not
                        // compared.
                        mAdapter.notifyDataSetChanged()
                    }
                }
            }

        }
    }

    /**
     * The row is inflated with attachToRoot false, since RecyclerView attaches it itself. The
     * parent's context is kept in the holder for string lookups and layout setup.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                brivitia.receive.R.layout.item_receive_detail,
                parent, false
            ), parent.context
        )
    }

    /**
     * Looks up the row's views once per holder, so binds do not search the view tree again.
     */
    class ViewHolder(v: View, val context: Context) : RecyclerView.ViewHolder(v) {
        val recyclerView: RecyclerView = v.findViewById(brivitia.receive.R.id.recyclerView)

        val textViewLocations: XTextView = v.findViewById(brivitia.receive.R.id.textView_Locations)

        val layoutLocation: ConstraintLayout = v.findViewById(brivitia.receive.R.id.layout_Location)

        val layoutDeleteLocation: ConstraintLayout = v.findViewById(brivitia.receive.R.id.layout_delete_location)

        val textViewSumQtyInLocation: XTextView = v.findViewById(brivitia.receive.R.id.textView_SumQtyInLocation)

        val cardViewAddPallet: MaterialCardView = v.findViewById(brivitia.receive.R.id.cardViewAddPallet)
    }

    /**
     * Delete and add-pallet callbacks get a nullable group type, but this adapter always passes
     * the bound non-null item.
     */
    interface OnLocationDeleteListener {
        fun onLocationDelete(view: View, dataLocation: ReceiveSingleton.GroupProductUnitLocationPallet?)
    }

    interface OnPalletAddListener {
        fun onPalletAdd(view: View, dataLocation: ReceiveSingleton.GroupProductUnitLocationPallet?)
    }

    /**
     * The location click passes the bound item as a non-null group.
     */
    interface OnLocationClickListener {
        fun onLocationClick(view: View, dataLocation: ReceiveSingleton.GroupProductUnitLocationPallet)
    }

    /**
     * Callbacks from the nested adapter pass its current dataGroup together with the pallet, and
     * for lot events also the lot.
     */
    interface OnPalletClickListener {
        fun onPalletClick(
            view: View,
            dataLocation: ReceiveSingleton.GroupProductUnitLocationPallet?,
            dataPallet: ReceiveSingleton.ReceiveRcvProd?
        )
    }

    interface OnPalletDeleteListener {
        fun onPalletDelete(
            view: View,
            dataLocation: ReceiveSingleton.GroupProductUnitLocationPallet?,
            dataPallet: ReceiveSingleton.ReceiveRcvProd?
        )
    }

    interface OnLotClickListener {
        fun onLotClick(
            view: View,
            dataLocation: ReceiveSingleton.GroupProductUnitLocationPallet?,
            dataPallet: ReceiveSingleton.ReceiveRcvProd?,
            dataLot: TRcvProdLot?
        )
    }

    interface OnLotAddListener {
        fun onAddClick(
            view: View,
            dataLocation: ReceiveSingleton.GroupProductUnitLocationPallet?,
            dataPallet: ReceiveSingleton.ReceiveRcvProd?
        )
    }

    interface OnLotDeleteListener {
        fun onLotDelete(
            view: View,
            dataLocation: ReceiveSingleton.GroupProductUnitLocationPallet?,
            dataPallet: ReceiveSingleton.ReceiveRcvProd?,
            dataLot: TRcvProdLot?
        )
    }

    /**
     * Each setter wraps its lambda in an anonymous implementation of the matching interface and
     * stores it, replacing any earlier one.
     */
    fun setOnLocationClickListener(m: (view: View, dataLocation: ReceiveSingleton.GroupProductUnitLocationPallet) -> Unit) {
        onLocationClickListener = object : OnLocationClickListener {
            override fun onLocationClick(
                view: View,
                dataLocation: ReceiveSingleton.GroupProductUnitLocationPallet
            ) {
                m(view, dataLocation)
            }
        }
    }

    fun setOnLocationDeleteListener(m: (view: View, dataLocation: ReceiveSingleton.GroupProductUnitLocationPallet?) -> Unit) {
        onLocationDeleteClickListener = object : OnLocationDeleteListener {
            override fun onLocationDelete(
                view: View,
                dataLocation: ReceiveSingleton.GroupProductUnitLocationPallet?
            ) {
                m(view, dataLocation)
            }
        }
    }

    fun setPalletAddListener(m: (view: View, dataLocation: ReceiveSingleton.GroupProductUnitLocationPallet?) -> Unit) {
        onPalletAddClickListener = object : OnPalletAddListener {
            override fun onPalletAdd(
                view: View,
                dataLocation: ReceiveSingleton.GroupProductUnitLocationPallet?
            ) {
                m(view, dataLocation)
            }
        }
    }

    /**
     * Whatever the lambda's parameters are named, the first argument after the view is the
     * location group and the second is the pallet.
     */
    fun setOnPalletClickListener(m: (view: View, dataPallet: ReceiveSingleton.GroupProductUnitLocationPallet?, dataProdModel: ReceiveSingleton.ReceiveRcvProd?) -> Unit) {
        onPalletClickListener = object : OnPalletClickListener {
            override fun onPalletClick(
                view: View,
                dataLocation: ReceiveSingleton.GroupProductUnitLocationPallet?,
                dataPallet: ReceiveSingleton.ReceiveRcvProd?
            ) {
                m(view, dataLocation, dataPallet)
            }
        }
    }

    /**
     * Here too the first argument after the view is the group and the second is the pallet.
     */
    fun setOnPalletDeleteListener(m: (view: View, dataPallet: ReceiveSingleton.GroupProductUnitLocationPallet?, dataProdModel: ReceiveSingleton.ReceiveRcvProd?) -> Unit) {
        onPalletDeleteListener = object : OnPalletDeleteListener {
            override fun onPalletDelete(
                view: View,
                dataLocation: ReceiveSingleton.GroupProductUnitLocationPallet?,
                dataPallet: ReceiveSingleton.ReceiveRcvProd?
            ) {
                m(view, dataLocation, dataPallet)
            }
        }
    }

    /**
     * The lambda receives the group, the pallet and the lot, in the order the nested adapter
     * reports them.
     */
    fun setOnLotClickListener(m: (view: View, dataLocation: ReceiveSingleton.GroupProductUnitLocationPallet?, dataPallet: ReceiveSingleton.ReceiveRcvProd?, dataLot: TRcvProdLot?) -> Unit) {
        onLotClickListener = object : OnLotClickListener {
            override fun onLotClick(
                view: View,
                dataLocation: ReceiveSingleton.GroupProductUnitLocationPallet?,
                dataPallet: ReceiveSingleton.ReceiveRcvProd?,
                dataLot: TRcvProdLot?
            ) {
                m(view, dataLocation, dataPallet, dataLot)
            }
        }
    }

    /**
     * A lot delete reaches this lambda only through the nested adapter's forwarding set up on the
     * first bind.
     */
    fun setOnLotDeleteListener(m: (view: View, dataLocation: ReceiveSingleton.GroupProductUnitLocationPallet?, dataPallet: ReceiveSingleton.ReceiveRcvProd?, dataLot: TRcvProdLot?) -> Unit) {
        onLotDeleteListener = object : OnLotDeleteListener {
            override fun onLotDelete(
                view: View,
                dataLocation: ReceiveSingleton.GroupProductUnitLocationPallet?,
                dataPallet: ReceiveSingleton.ReceiveRcvProd?,
                dataLot: TRcvProdLot?
            ) {
                m(view, dataLocation, dataPallet, dataLot)
            }
        }
    }

    /**
     * This fills the field called by onAddClick, which the nested adapter's add-lot event
     * triggers.
     */
    fun setOnLotAddListener(m: (view: View, dataLocation: ReceiveSingleton.GroupProductUnitLocationPallet?, dataPallet: ReceiveSingleton.ReceiveRcvProd?) -> Unit) {
        onLotAddListener = object : OnLotAddListener {
            override fun onAddClick(
                view: View,
                dataLocation: ReceiveSingleton.GroupProductUnitLocationPallet?,
                dataPallet: ReceiveSingleton.ReceiveRcvProd?
            ) {
                m(view, dataLocation, dataPallet)
            }
        }
    }
}

/**
 * The pallet adapter takes a list that may hold nulls; the group's own list is handed over as is,
 * so both see the same rows.
 */
@Suppress("UNCHECKED_CAST")
private fun ArrayList<ReceiveSingleton.ReceiveRcvProd>?.asNullableItems() = this as ArrayList<ReceiveSingleton.ReceiveRcvProd?>?
