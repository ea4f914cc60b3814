/*
 * A RecyclerView adapter that shows a list of ItemScanDao entries as two kinds of row: scan rows
 * with a formatted sequence number, a title and a value, and a selector row with two cards for
 * picking the pack type. getItemViewType reads each entry's modeDisplay, onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder sends each holder to its own bind method. The
 * list sits in the mutable item field and is read by position both at bind time and at click time.
 * User actions leave through OnItemClickListener, and two oval drawables built once are shared by
 * every scan row.
 */
package brivitia.trippack.adapter

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import java.math.RoundingMode
import java.text.DecimalFormat

import brivitia.common.listener.OnSingleClickListener
import brivitia.common.theme.ColorsTheme
import brivitia.common.theme.getColor
import brivitia.common.widget.XMaterialCardView
import brivitia.common.widget.XTextView
import brivitia.trippack.R
import brivitia.trippack.dao.ItemScanDao

class TripPackScanAdapter(
    var item: ArrayList<ItemScanDao?>?,
    var onItemClickListener: OnItemClickListener?) : RecyclerView.Adapter<TripPackScanAdapter.ViewHolder>() {
    /**
     * Selected scan rows get this as the sequence background and unselected rows get
     * mGradientButtonNonActive, so the two instances are shared across all rows rather than built
     * per bind.
     */
    private val mGradientButtonActive = GradientDrawable()
    private val mGradientButtonNonActive = GradientDrawable()

    init {
        mGradientButtonActive.setColor(getColor(ColorsTheme.COLOR19))
        mGradientButtonActive.setShape(GradientDrawable.OVAL)
        // GradientDrawable.setSize takes pixels, so the oval is 34 by 34 pixels whatever the
        // screen density.
        mGradientButtonActive.setSize(34, 34)

        mGradientButtonNonActive.setColor(getColor(ColorsTheme.COLOR7))
        mGradientButtonNonActive.setShape(GradientDrawable.OVAL)
        mGradientButtonNonActive.setSize(34, 34)
    }

    /**
     * Scan rows call onItemClick with their data, while selector rows call onChangePackType with 0
     * for the cart card and 1 for the route card.
     */
    interface OnItemClickListener {
        fun onItemClick(view: View, data: ItemScanDao?)
        fun onChangePackType(view: View, packType: Int)
    }

    /**
     * This common base lets the adapter hold either row holder, and onBindViewHolder picks the
     * bind method by the concrete subclass.
     */
    abstract class ViewHolder(v: View) : RecyclerView.ViewHolder(v)

    // Handler Views
    class ScanViewHolder(view: View, val context: Context): ViewHolder(view) {
        /**
         * The views are nullable because findViewById returns null when the layout lacks the id,
         * and every later access goes through a safe call.
         */
        var textViewSeq: XTextView? = null
        var textViewTitle: XTextView? = null
        var textViewText: XTextView? = null
        var constraintSeq: ConstraintLayout? = null

        init {
            textViewSeq = view.findViewById(R.id.textView_Seq)
            textViewTitle = view.findViewById(R.id.textView_Title)
            textViewText = view.findViewById(R.id.textView_Text)
            constraintSeq = view.findViewById(R.id.constraint_Seq)
        }
    }

    // Handler Views
    class PackViewHolder(view: View, val context: Context) : ViewHolder(view) {
        var cvPackProdToCart: XMaterialCardView? = null
        var cvPackProdToRoute: XMaterialCardView? = null
        var tvPackProdToCart: XTextView? = null
        var tvPackProdToRoute: XTextView? = null

        init {
            cvPackProdToCart = view.findViewById(R.id.cvPackProdToCart)
            cvPackProdToRoute = view.findViewById(R.id.cvPackProdToRoute)
            tvPackProdToCart = view.findViewById(R.id.tvPackProdToCart)
            tvPackProdToRoute = view.findViewById(R.id.tvPackProdToRoute)
        }
    }

    private fun onBindPackViewHolder(holder: PackViewHolder, position: Int) {
        // let runs even when the entry is null; selectedMode is then not 0, so the else branch
        // highlights the route card.
        item?.get(position).let { data ->
            // mode 0 = pack to cart, any other mode = pack to route
            if (data?.selectedMode == 0) {
                //card1
                holder.cvPackProdToCart?.setStrokeColor(getColor(ColorsTheme.COLOR1))
                holder.cvPackProdToCart?.setCardBackgroundColor(getColor(ColorsTheme.COLOR1))
                holder.tvPackProdToCart?.setTextColor(getColor(ColorsTheme.COLOR12))
                //card2
                holder.cvPackProdToRoute?.setStrokeColor(getColor(ColorsTheme.COLOR8))
                holder.cvPackProdToRoute?.setCardBackgroundColor(getColor(ColorsTheme.COLOR12))
                holder.tvPackProdToRoute?.setTextColor(getColor(ColorsTheme.COLOR1))
            } else {
                //card1
                holder.cvPackProdToRoute?.setStrokeColor(getColor(ColorsTheme.COLOR1))
                holder.cvPackProdToRoute?.setCardBackgroundColor(getColor(ColorsTheme.COLOR1))
                holder.tvPackProdToRoute?.setTextColor(getColor(ColorsTheme.COLOR12))
                //card2
                holder.cvPackProdToCart?.setStrokeColor(getColor(ColorsTheme.COLOR8))
                holder.cvPackProdToCart?.setCardBackgroundColor(getColor(ColorsTheme.COLOR12))
                holder.tvPackProdToCart?.setTextColor(getColor(ColorsTheme.COLOR1))
            }
            // The listeners are set again on every bind so a recycled holder never keeps an old
            // one. They send a fixed 0 or 1, so the highlight only moves once the caller updates
            // selectedMode and rebinds.
            holder.cvPackProdToCart?.setOnClickListener(object : OnSingleClickListener() {
                override fun onSingleClick(view: View) {
                    onItemClickListener?.onChangePackType(holder.itemView, 0)
                }
            })
            holder.cvPackProdToRoute?.setOnClickListener(object : OnSingleClickListener() {
                override fun onSingleClick(view: View) {
                    onItemClickListener?.onChangePackType(holder.itemView, 1)
                }
            })
        }
    }

    /**
     * Whether position is null chooses between a numbered row with separate title and value and a
     * single combined title line.
     */
    private fun onBindScanViewHolder(holder: ScanViewHolder, position: Int) {
        val dao = item?.get(position)
        if (dao?.position != null) {
            holder.textViewTitle?.text = dao?.title
            // For example, a position of 1234 shows as "1,234" with the default locale's grouping,
            // and any fraction is rounded half-up to two places. If formatting throws, the text is
            // empty.
            holder.textViewSeq?.text = "" + try {
                val format = DecimalFormat("#,###.##")
                format.roundingMode = RoundingMode.HALF_UP
                format.format(dao?.position)
            }catch (e: Exception){""}
            holder.textViewText?.text = dao?.value ?: "-"
            holder.textViewSeq?.visibility = View.VISIBLE
            holder.textViewText?.visibility = View.VISIBLE
        } else {
            // For example, title "Box" with value null gives "Box -", while a null title prints as
            // "null". INVISIBLE keeps the sequence view's space in the layout, but GONE collapses
            // the text view.
            holder.textViewTitle?.text = "${dao?.title}${" " + (dao?.value ?: "-")}"
            holder.textViewSeq?.visibility = View.INVISIBLE
            holder.textViewText?.visibility = View.GONE
        }
        // A null entry is drawn as unselected.
        if (dao != null && dao!!.isSelected) {
            holder.textViewSeq?.background = mGradientButtonActive
            holder.textViewTitle?.setTextColor(getColor(ColorsTheme.COLOR13))
            holder.constraintSeq?.setBackgroundColor(getColor(ColorsTheme.COLOR12))
        } else {
            holder.textViewSeq?.background = mGradientButtonNonActive
            holder.textViewTitle?.setTextColor(getColor(ColorsTheme.COLOR7))
            holder.constraintSeq?.setBackgroundColor(getColor(ColorsTheme.COLOR9))
        }

        // The click reads the list at the position captured when the row was bound, so it reports
        // whatever entry is at that index when tapped.
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                onItemClickListener?.onItemClick(holder.itemView, item?.get(position))
            }
        })
    }

    /**
     * The id comes from the entry's hashCode, with 0 for a null entry.
     */
    override fun getItemId(position: Int): Long {
        return (item?.get(position)?.hashCode() ?: 0).toLong()
    }

    override fun getItemCount(): Int {
        return item?.size ?: 0
    }

    /**
     * A missing entry or a null modeDisplay gives type 0, a scan row.
     */
    override fun getItemViewType(position: Int): Int {
        val value = item?.get(position)
        return value?.modeDisplay ?: 0
    }

    /**
     * Only the two holder types made by onCreateViewHolder reach this method, and any other type
     * throws.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        when (holder) {
            is ScanViewHolder -> {
                onBindScanViewHolder(holder, position)
            }
            is PackViewHolder -> {
                onBindPackViewHolder(holder, position)
            }
            else -> throw IllegalArgumentException()
        }
    }

    /**
     * Every modeDisplay value must be 0, 1 or null, because any other view type throws here.
     */
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int): ViewHolder {
        // view type 0 = scan row, 1 = pack type selector
        when(viewType) {
            0 -> {
                val v: View = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_trip_pack_scan, parent, false)
                return ScanViewHolder(v, parent.context)
            }
            1 -> {
                val v: View = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_trip_pack_select_pack_type, parent, false)
                return PackViewHolder(v, parent.context)
            }
            else -> throw IllegalArgumentException()
        }
    }

}
