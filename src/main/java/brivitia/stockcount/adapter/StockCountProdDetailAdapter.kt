/*
 * Shows one product's stock-count quantities in a RecyclerView, broken down by location, pallet
 * and production lot according to which of three "Y" flags in cmdGrp1 are set. The number of
 * enabled flags picks the row shape: with one flag the rows are flat, with two each row holds a
 * nested list, and with three locations hold pallets that hold lots. Rows take a
 * StockCountCommon.Extra from copy() of the adapter's extra and fill in the ids and codes of the
 * item they show. Click, remove and add events carry that Extra up through lambdas to the
 * outermost adapter's listeners, which are read at click time, so they can be set before or after
 * binding.
 */
package brivitia.stockcount.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import java.math.RoundingMode
import java.text.DecimalFormat
import brivitia.common.utility.setLinearVertical
import brivitia.common.widget.XButton
import brivitia.common.widget.XImageView
import brivitia.common.widget.XTextView
import brivitia.stockcount.R
import brivitia.stockcount.StockCountCommon
import brivitia.stockcount.copy
import brivitia.stockcountapi.CmdGrp1Model
import brivitia.stockcountapi.StockCountModel

/**
 * data is the product whose location, pallet and prodLot lists feed the rows, cmdGrp1 supplies the
 * three flags, and extra is the template each row copies. These are plain vars that RecyclerView
 * does not observe, so reassigning them only shows once rows are bound again, for example after
 * notifyDataSetChanged.
 */
class StockCountProdDetailAdapter(
    var data: StockCountModel.ProdItems?,
    var cmdGrp1: CmdGrp1Model.Response?,
    var extra: StockCountCommon.Extra?
) : RecyclerView.Adapter<StockCountProdDetailAdapter.ViewHolder>() {

    /**
     * The ordinals 0, 1 and 2 are the values getItemViewType returns, one less than the number of
     * enabled flags, and onCreateViewHolder compares against them.
     */
    private enum class ViewType {
        FLAG_1, FLAG_2, FLAG_3
    }

    /**
     * Each lookup is nullable, so a layout without one of these ids leaves the field null and the
     * binders skip that view through ?.
     */
    abstract class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val textViewText: XTextView? = v.findViewById(R.id.textView_Text)
        val textViewQty: XTextView? = v.findViewById(R.id.textView_Qty)
        val imageViewRemove: XImageView? = v.findViewById(R.id.imageView_Remove)
    }

    /**
     * Used for rows with no nested list: one enabled flag, or a view type outside the enum.
     */
    class ViewHolderFlag1(
        v: View,
        val context: Context
    ) : ViewHolder(v)

    /**
     * Flag2 and Flag3 holders have the same fields but are separate classes, because
     * onBindViewHolder picks the binder by holder type.
     */
    class ViewHolderFlag2(
        v: View,
        val context: Context
    ) : ViewHolder(v) {
        val recyclerView: RecyclerView? = v.findViewById(R.id.recyclerView)
        val buttonAdd: XButton? = v.findViewById(R.id.button_Add)
    }

    class ViewHolderFlag3(
        v: View,
        val context: Context
    ) : ViewHolder(v) {
        val recyclerView: RecyclerView? = v.findViewById(R.id.recyclerView)
        val buttonAdd: XButton? = v.findViewById(R.id.button_Add)
    }

    /**
     * Nested list for two-level rows. Subclasses supply the item, its label and its quantity text,
     * while this class does the binding and the event wiring. commandExtra is the parent row's
     * Extra, already holding the location or pallet fields.
     */
    abstract class StockCountProdDetailFlag2Adapter<T>(
        private var commandExtra: StockCountCommon.Extra?
    ) : RecyclerView.Adapter<StockCountProdDetailFlag2Adapter.ViewHolder>() {

        class ViewHolder(
            v: View,
            val context: Context
        ) : RecyclerView.ViewHolder(v) {
            val textViewText: XTextView? = v.findViewById(R.id.textView_Text)
            val textViewQty: XTextView? = v.findViewById(R.id.textView_Qty)
            val imageViewRemove: XImageView? = v.findViewById(R.id.imageView_Remove)
        }

        abstract fun getItem(position: Int): T?
        abstract fun getText(holder: ViewHolder, position: Int): String?
        abstract fun getQtyText(holder: ViewHolder, position: Int): String?
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // Subclasses read both texts from getItem(position), so an out-of-range position
            // yields a null label and a quantity built from a null number.
            val text = getText(holder = holder, position = position)
            val qtyText = getQtyText(holder = holder, position = position)
            holder.textViewText?.text = text
            holder.textViewQty?.text = qtyText
            // A fresh copy per bind keeps one row's pallet or lot fields out of the parent's Extra
            // and out of sibling rows.
            val extra = commandExtra?.copy()
            // Any item that is neither a Pallet nor a ProdLot keeps only the fields inherited from
            // the parent row.
            when (val item = getItem(position = position)) {
                is StockCountModel.ProdItems.Pallet -> {
                    extra?.palletId = item.palletId
                    extra?.palletCode = item.palletCode
                }

                is StockCountModel.ProdItems.ProdLot -> {
                    extra?.prodLotId = item.prodLotId
                    extra?.prodLotCode = item.prodLotCode
                }
            }
            // Both lambdas capture this bind's extra and look up the listener only when tapped.
            holder.itemView.setOnClickListener { view ->
                onItemClickListener?.onItemClick(view, extra)
            }
            holder.imageViewRemove?.setOnClickListener { view ->
                onItemRemoveListener?.onItemRemove(view, extra)
            }
        }

        /**
         * All rows of this nested list share the flag_2_1 layout and ignore viewType.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_stock_count_prod_detail_flag_2_1, parent, false)
            return ViewHolder(
                v = view,
                context = parent.context
            )
        }

        abstract override fun getItemCount(): Int
        internal var onItemClickListener: StockCountProdDetailListener.OnItemClickListener? = null
        internal var onItemRemoveListener: StockCountProdDetailListener.OnItemRemoveListener? = null

        /**
         * Wraps the Kotlin lambda in the listener interface. A later call replaces the previous
         * listener, since only one is held.
         */
        fun setOnItemClickListener(callback: (view: View, extra: StockCountCommon.Extra?) -> Unit) {
            onItemClickListener = object : StockCountProdDetailListener.OnItemClickListener {
                override fun onItemClick(view: View, extra: StockCountCommon.Extra?) {
                    callback(view, extra)
                }
            }
        }

        fun setOnItemRemoveListener(callback: (view: View, extra: StockCountCommon.Extra?) -> Unit) {
            onItemRemoveListener = object : StockCountProdDetailListener.OnItemRemoveListener {
                override fun onItemRemove(view: View, extra: StockCountCommon.Extra?) {
                    callback(view, extra)
                }
            }
        }
    }

    /**
     * Pallet rows nested inside a location row. prodItems is the whole product and is used only
     * for its uomCode.
     */
    class StockCountProdDetailFlag2PalletAdapter(
        var data: ArrayList<StockCountModel.ProdItems.Pallet>?,
        private var prodItems: StockCountModel.ProdItems?,
        var extra: StockCountCommon.Extra?
    ) : StockCountProdDetailFlag2Adapter<StockCountModel.ProdItems.Pallet>(extra) {
        override fun getItemCount(): Int {
            return data?.size ?: 0
        }

        override fun getItem(position: Int): StockCountModel.ProdItems.Pallet? {
            // getOrNull returns null instead of throwing when data is null or the position is out
            // of range.
            return data?.getOrNull(position)
        }

        override fun getText(holder: StockCountProdDetailFlag2Adapter.ViewHolder, position: Int): String? {
            return getItem(position = position)?.palletCode
        }

        /**
         * For a pallet with qty 12.5 and a product uomCode of PCS this gives "12.5 PCS".
         */
        override fun getQtyText(holder: StockCountProdDetailFlag2Adapter.ViewHolder, position: Int): String {
            return "${formatDecimal(getItem(position = position)?.qty)} ${prodItems?.uomCode}"
        }

    }

    /**
     * Same as the pallet adapter but for lots, used under a location when pallets are off or under
     * a pallet when locations are off.
     */
    class StockCountProdDetailFlag2ProdLotAdapter(
        var data: ArrayList<StockCountModel.ProdItems.ProdLot>?,
        private var prodItems: StockCountModel.ProdItems?,
        var extra: StockCountCommon.Extra?
    ) : StockCountProdDetailFlag2Adapter<StockCountModel.ProdItems.ProdLot>(extra) {
        override fun getItemCount(): Int {
            return data?.size ?: 0
        }

        override fun getItem(position: Int): StockCountModel.ProdItems.ProdLot? {
            return data?.getOrNull(position)
        }

        override fun getText(holder: StockCountProdDetailFlag2Adapter.ViewHolder, position: Int): String? {
            return getItem(position = position)?.prodLotCode
        }

        override fun getQtyText(holder: StockCountProdDetailFlag2Adapter.ViewHolder, position: Int): String {
            return "${formatDecimal(getItem(position = position)?.qty)} ${prodItems?.uomCode}"
        }

    }

    /**
     * Pallet rows for the three-level layout. Each row shows a pallet and builds its own nested
     * lot list, and also reports an add event so a lot can be added to that pallet.
     */
    class StockCountProdDetailFlag3Adapter(
        var data: ArrayList<StockCountModel.ProdItems.Pallet>?,
        private var prodItems: StockCountModel.ProdItems?,
        var extra: StockCountCommon.Extra?
    ) : RecyclerView.Adapter<StockCountProdDetailFlag3Adapter.ViewHolder>() {

        class ViewHolder(
            v: View,
            val context: Context
        ) : RecyclerView.ViewHolder(v) {
            val textViewText: XTextView? = v.findViewById(R.id.textView_Text)
            val textViewQty: XTextView? = v.findViewById(R.id.textView_Qty)
            val imageViewRemove: XImageView? = v.findViewById(R.id.imageView_Remove)
            val recyclerView: RecyclerView? = v.findViewById(R.id.recyclerView)
            val textViewAdd: XTextView? = v.findViewById(R.id.textView_Add)
        }

        override fun getItemCount(): Int {
            return data?.size ?: 0
        }

        internal var onItemClickListener: StockCountProdDetailListener.OnItemClickListener? = null
        internal var onItemRemoveListener: StockCountProdDetailListener.OnItemRemoveListener? = null
        internal var onItemAddListener: StockCountProdDetailListener.OnItemAddListener? = null

        /**
         * A null data list or a missing position leaves the recycled row showing whatever it
         * showed before.
         */
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val data = data?.getOrNull(position) ?: return
            val text = data.palletCode
            holder.textViewText?.text = text
            // The pallet's own qty is not shown here. The total is the sum of its lots, each
            // missing lot qty counted as 0, so lots of 2.5 and 1.25 show "3.75". No lots shows 0.
            val qty = data.prodLot?.sumOf { it.qty ?: 0.0 } ?: 0.0
            holder.textViewQty?.text = "${formatDecimal(qty)} ${prodItems?.uomCode}"
            holder.recyclerView?.setLinearVertical(holder.context)
            // palletExtra carries the pallet fields into the nested lot adapter and to the add button.
            // The nested adapter copies it again per lot before adding lot fields.
            val palletExtra = extra?.copy()
            palletExtra?.palletId = data.palletId
            palletExtra?.palletCode = data.palletCode
            // A new nested adapter is built on every bind, so the lot list always reflects
            // data.prodLot at bind time.
            val adapter = StockCountProdDetailFlag3ProdLotAdapter(
                data = data.prodLot,
                prodItems = prodItems,
                extra = palletExtra
            )
            // Lot events from the nested list are forwarded unchanged, so they reach the outer
            // listener with the lot fields added on top of this pallet's fields.
            adapter.setOnItemClickListener { view, lotExtra -> onItemClickListener?.onItemClick(view, lotExtra) }
            adapter.setOnItemRemoveListener { view, lotExtra ->
                onItemRemoveListener?.onItemRemove(
                    view,
                    lotExtra
                )
            }
            holder.recyclerView?.adapter = adapter
            // Same pallet fields as palletExtra, but a distinct copy used only by this row's click and
            // remove.
            val palletRowExtra = extra.copy()
            palletRowExtra?.palletId = data.palletId
            palletRowExtra?.palletCode = data.palletCode
            holder.itemView.setOnClickListener { view ->
                onItemClickListener?.onItemClick(view, palletRowExtra)
            }
            holder.imageViewRemove?.setOnClickListener { view ->
                onItemRemoveListener?.onItemRemove(view, palletRowExtra)
            }
            // Adding goes through textViewAdd, not a button, and passes the pallet fields without
            // any lot.
            holder.textViewAdd?.setOnClickListener { view ->
                onItemAddListener?.onItemAdd(view, palletExtra)
            }
        }

        /**
         * Uses the flag_3_1 layout, which must contain the recyclerView and textView_Add ids for
         * the nested list and add action to work.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_stock_count_prod_detail_flag_3_1, parent, false)
            return ViewHolder(
                v = view,
                context = parent.context
            )
        }

        fun setOnItemClickListener(callback: (view: View, extra: StockCountCommon.Extra?) -> Unit) {
            onItemClickListener = object : StockCountProdDetailListener.OnItemClickListener {
                override fun onItemClick(view: View, extra: StockCountCommon.Extra?) {
                    callback(view, extra)
                }
            }
        }

        fun setOnItemRemoveListener(callback: (view: View, extra: StockCountCommon.Extra?) -> Unit) {
            onItemRemoveListener = object : StockCountProdDetailListener.OnItemRemoveListener {
                override fun onItemRemove(view: View, extra: StockCountCommon.Extra?) {
                    callback(view, extra)
                }
            }
        }

        /**
         * The outer adapter registers this in bindViewHolderFlag3 to pass pallet-level add events
         * upward.
         */
        fun setOnItemAddListener(callback: (view: View, extra: StockCountCommon.Extra?) -> Unit) {
            onItemAddListener = object : StockCountProdDetailListener.OnItemAddListener {
                override fun onItemAdd(view: View, extra: StockCountCommon.Extra?) {
                    callback(view, extra)
                }
            }
        }

        /**
         * Innermost lot rows of the three-level layout. extra arrives with the location and pallet
         * fields set by the two levels above.
         */
        class StockCountProdDetailFlag3ProdLotAdapter(
            var data: ArrayList<StockCountModel.ProdItems.ProdLot>?,
            private var prodItems: StockCountModel.ProdItems?,
            var extra: StockCountCommon.Extra?
        ) : RecyclerView.Adapter<StockCountProdDetailFlag3ProdLotAdapter.ViewHolder>() {

            class ViewHolder(
                v: View,
                val context: Context
            ) : RecyclerView.ViewHolder(v) {
                val textViewText: XTextView? = v.findViewById(R.id.textView_Text)
                val textViewQty: XTextView? = v.findViewById(R.id.textView_Qty)
                val imageViewRemove: XImageView? = v.findViewById(R.id.imageView_Remove)
            }

            override fun getItemCount(): Int {
                return data?.size ?: 0
            }

            internal var onItemClickListener: StockCountProdDetailListener.OnItemClickListener? = null
            internal var onItemRemoveListener: StockCountProdDetailListener.OnItemRemoveListener? = null

            override fun onBindViewHolder(holder: ViewHolder, position: Int) {
                // Skips binding when the list is null or the position is out of range.
                val data = data?.getOrNull(position) ?: return
                holder.textViewText?.text = data.prodLotCode
                holder.textViewQty?.text = "${formatDecimal(data.qty)} ${prodItems?.uomCode}"
                // The lot row's Extra starts from copy() of the pallet-level Extra, so setting lot
                // fields here leaves palletExtra in the parent row as it was.
                val lotExtra = extra.copy()
                lotExtra?.prodLotId = data.prodLotId
                lotExtra?.prodLotCode = data.prodLotCode
                holder.itemView.setOnClickListener { view ->
                    onItemClickListener?.onItemClick(view, lotExtra)
                }
                holder.imageViewRemove?.setOnClickListener { view ->
                    onItemRemoveListener?.onItemRemove(view, lotExtra)
                }
            }

            /**
             * Lot rows use the flag_3_2 layout.
             */
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_stock_count_prod_detail_flag_3_2, parent, false)
                return ViewHolder(
                    v = view,
                    context = parent.context
                )
            }

            fun setOnItemClickListener(callback: (view: View, extra: StockCountCommon.Extra?) -> Unit) {
                onItemClickListener = object : StockCountProdDetailListener.OnItemClickListener {
                    override fun onItemClick(view: View, extra: StockCountCommon.Extra?) {
                        callback(view, extra)
                    }
                }
            }

            fun setOnItemRemoveListener(callback: (view: View, extra: StockCountCommon.Extra?) -> Unit) {
                onItemRemoveListener = object : StockCountProdDetailListener.OnItemRemoveListener {
                    override fun onItemRemove(view: View, extra: StockCountCommon.Extra?) {
                        callback(view, extra)
                    }
                }
            }

        }

    }

    /**
     * Unit shown after every quantity at every level. It always comes from the product, never from
     * a location, pallet or lot.
     */
    private val textUom get() = data?.uomCode

    /**
     * Only the exact string "Y" enables a level. Null, lowercase or any other value counts as off.
     */
    private val locationFlag get() = cmdGrp1?.xMVar?.xUseLocationFlag == "Y"

    private fun getItemLocation(position: Int): StockCountModel.ProdItems.Location? {
        // Returns null for a missing list or an out-of-range position instead of throwing.
        return data?.location?.getOrNull(position)
    }

    private val palletFlag get() = cmdGrp1?.xMVar?.xUsePalletFlag == "Y"

    private fun getItemPallet(position: Int): StockCountModel.ProdItems.Pallet? {
        return data?.pallet?.getOrNull(position)
    }

    private val prodLotFlag get() = cmdGrp1?.xMVar?.xUseProdLotFlag == "Y"

    private fun getItemProdLot(position: Int): StockCountModel.ProdItems.ProdLot? {
        return data?.prodLot?.getOrNull(position)
    }

    /**
     * Rows come from the first enabled list in the order location, pallet, prodLot. For example,
     * with pallet and prodLot on and location off, the count is the pallet list size. With no flag
     * on, the list is empty.
     */
    override fun getItemCount(): Int {
        return when {
            locationFlag -> {
                data?.location?.size ?: 0
            }

            palletFlag -> {
                data?.pallet?.size ?: 0
            }

            prodLotFlag -> {
                data?.prodLot?.size ?: 0
            }

            else -> {
                0
            }
        }
    }

    /**
     * Counts the enabled flags minus one. For example, location and prodLot on gives 0 + 1 = 1,
     * which is FLAG_2. All three gives 2, which is FLAG_3. A single flag gives 0, which is FLAG_1.
     * With no flag it would be -1, but then getItemCount is 0.
     */
    override fun getItemViewType(position: Int): Int {
        // One nesting level per enabled flag (location, pallet, prod lot), starting at -1
        var viewType = if (locationFlag) 0 else -1
        if (palletFlag) {
            viewType++
        }
        return if (prodLotFlag) viewType + 1 else viewType
    }

    /**
     * viewType is only ever 0, 1 or 2 from getItemViewType. The else branch falls back to the flat
     * layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return when (viewType) {
            ViewType.FLAG_1.ordinal -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_stock_count_prod_detail_flag_1, parent, false)
                ViewHolderFlag1(v = view, context = parent.context)
            }

            ViewType.FLAG_2.ordinal -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_stock_count_prod_detail_flag_2_0, parent, false)
                ViewHolderFlag2(v = view, context = parent.context)
            }

            ViewType.FLAG_3.ordinal -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_stock_count_prod_detail_flag_3_0, parent, false)
                ViewHolderFlag3(v = view, context = parent.context)
            }

            else -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_stock_count_prod_detail_flag_1, parent, false)
                ViewHolderFlag1(v = view, context = parent.context)
            }
        }
    }

    /**
     * Binds a flat row from whichever single list is enabled, reading the same flag order as
     * getItemCount so the positions match.
     */
    private fun bindViewHolderFlag1(holder: ViewHolder, position: Int) {
        if (holder !is ViewHolderFlag1) {
            return
        }
        // Returns without binding when no flag is set, leaving the row unchanged.
        val itemFlag1 = if (locationFlag) {
            getItemLocation(position = position)
        } else if (palletFlag) {
            getItemPallet(position = position)
        } else if (prodLotFlag) {
            getItemProdLot(position = position)
        } else {
            return
        }
        // Widening to Any? lets the when below branch on the concrete item type picked above.
        val data: Any? = itemFlag1
        val text: String;
        val qty: Double
        // The copy is taken at bind time, gets the row's own id and is captured by both
        // listeners. Later changes to this adapter's extra only reach rows that are bound again.
        val extra = extra.copy()
        // Each type sets only its own fields on the copy, so a Location row's Extra carries no
        // pallet or lot ids beyond those inherited from the adapter's extra.
        when (data) {
            is StockCountModel.ProdItems.Location -> {
                text = data.locationName ?: ""
                qty = data.qty ?: 0.0
                extra?.locationId = data.locationId
                extra?.locationCode = data.locationCode
                extra?.locationName = data.locationName
            }

            is StockCountModel.ProdItems.Pallet -> {
                text = data.palletCode ?: ""
                qty = data.qty ?: 0.0
                extra?.palletId = data.palletId
                extra?.palletCode = data.palletCode
            }

            is StockCountModel.ProdItems.ProdLot -> {
                text = data.prodLotCode ?: ""
                qty = data.qty ?: 0.0
                extra?.prodLotId = data.prodLotId
                extra?.prodLotCode = data.prodLotCode
            }

            else -> {
                text = ""
                qty = 0.0
            }
        }
        holder.textViewText?.text = text
        // For a location qty of 1234.5 and unit KG this reads "1,234.5 KG".
        holder.textViewQty?.text = "${formatDecimal(qty)} $textUom"
        holder.itemView.setOnClickListener { view ->
            onItemClickListener?.onItemClick(view, extra)
        }
        holder.imageViewRemove?.setOnClickListener { view ->
            onItemRemoveListener?.onItemRemove(view, extra)
        }
    }

    /**
     * Binds a two-level row. The parent is a location when locations are on, otherwise a pallet.
     * The nested list holds pallets or lots, chosen by the second enabled flag.
     */
    private fun bindViewHolderFlag2(holder: ViewHolder, position: Int) {
        if (holder !is ViewHolderFlag2) {
            return
        }
        val itemFlag2 = if (locationFlag) {
            getItemLocation(position = position)
        } else if (palletFlag) {
            getItemPallet(position = position)
        } else if (prodLotFlag) {
            getItemProdLot(position = position)
        } else {
            return
        }
        holder.recyclerView?.setLinearVertical(holder.context)
        // Stays empty for a ProdLot parent, so the add button then shows only the plus text.
        var addText: String? = ""
        // Stays null unless the parent is a Location or a Pallet. In that case the row falls back
        // to copy() of this.extra with no fields added.
        var rowExtra: StockCountCommon.Extra? = null
        val text: String;
        val qty: Double
        when (val data: Any? = itemFlag2) {
            is StockCountModel.ProdItems.Location -> {
                text = data.locationName ?: ""
                // The location total adds pallet and lot quantities and ignores the location's own
                // qty. Pallets of 3 and 4 plus a lot of 1.5 give 8.5. Normally only one of the two
                // lists matters, depending on the enabled flag.
                qty = (data.pallet?.sumOf { it.qty ?: 0.0 } ?: 0.0) + (data.prodLot?.sumOf { it.qty ?: 0.0 } ?: 0.0)
                val extra = extra?.copy()
                extra?.locationId = data.locationId
                extra?.locationCode = data.locationCode
                extra?.locationName = data.locationName
                rowExtra = extra
                // Pallets take priority when both pallet and lot flags are on, but with location
                // also on the view type would be FLAG_3, so here only one of them is set.
                if (palletFlag) {
                    addText = holder.context.getString(R.string.add_pallet)
                    // The nested adapter receives this row's Extra, already holding the location
                    // fields, and copies it again per pallet.
                    val adapter = StockCountProdDetailFlag2PalletAdapter(
                        data = data.pallet,
                        prodItems = this.data,
                        extra = extra
                    )
                    adapter.setOnItemClickListener { view, extra -> onItemClickListener?.onItemClick(view, extra) }
                    adapter.setOnItemRemoveListener { view, extra -> onItemRemoveListener?.onItemRemove(view, extra) }
                    holder.recyclerView?.adapter = adapter
                } else if (prodLotFlag) {
                    addText = holder.context.getString(R.string.add_lot)
                    val adapter = StockCountProdDetailFlag2ProdLotAdapter(
                        data = data.prodLot,
                        prodItems = this.data,
                        extra = extra
                    )
                    adapter.setOnItemClickListener { view, extra -> onItemClickListener?.onItemClick(view, extra) }
                    adapter.setOnItemRemoveListener { view, extra -> onItemRemoveListener?.onItemRemove(view, extra) }
                    holder.recyclerView?.adapter = adapter
                }
            }

            is StockCountModel.ProdItems.Pallet -> {
                text = data.palletCode ?: ""
                // The pallet total is the sum of its lots with missing quantities counted as 0.
                // The pallet's own qty is not used.
                qty = data.prodLot?.sumOf { it.qty ?: 0.0 } ?: 0.0
                addText = holder.context.getString(R.string.add_lot)
                val extra = extra?.copy()
                extra?.palletId = data.palletId
                extra?.palletId = data.palletId
                extra?.palletCode = data.palletCode
                rowExtra = extra
                val adapter = StockCountProdDetailFlag2ProdLotAdapter(
                    data = data.prodLot,
                    prodItems = this.data,
                    extra = extra
                )
                adapter.setOnItemClickListener { view, extra -> onItemClickListener?.onItemClick(view, extra) }
                adapter.setOnItemRemoveListener { view, extra -> onItemRemoveListener?.onItemRemove(view, extra) }
                holder.recyclerView?.adapter = adapter
            }

            is StockCountModel.ProdItems.ProdLot -> {
                text = data.prodLotCode ?: ""
                qty = data.qty ?: 0.0
            }

            else -> {
                text = ""
                qty = 0.0
            }
        }
        holder.textViewText?.text = text
        // Label is the plus string, a space, then add_pallet or add_lot. Both are resources, so
        // the wording follows the device locale.
        holder.buttonAdd?.text = "${holder.context.getString(R.string.plus)} $addText"
        holder.textViewQty?.text = "${formatDecimal(qty)} $textUom"
        // The row's own click, remove and add report the location or pallet fields set above.
        val extra = rowExtra ?: this.extra?.copy()
        holder.itemView.setOnClickListener { view ->
            onItemClickListener?.onItemClick(view, extra)
        }
        holder.imageViewRemove?.setOnClickListener { view ->
            onItemRemoveListener?.onItemRemove(view, extra)
        }
        holder.buttonAdd?.setOnXClickListener { view ->
            onItemAddListener?.onItemAdd(view, extra)
        }
    }

    /**
     * Binds a three-level row. It is reached only when all three flags are on, so the item is
     * always looked up in the location list.
     */
    private fun bindViewHolderFlag3(holder: ViewHolder, position: Int) {
        if (holder !is ViewHolderFlag3) {
            return
        }
        // A missing location leaves itemFlag3 null. The row then shows an empty name, a zero total
        // and an empty nested list instead of being skipped.
        val itemFlag3 = getItemLocation(position = position)
        holder.recyclerView?.setLinearVertical(holder.context)
        val text = itemFlag3?.locationName ?: ""
        // Sums every lot of every pallet at this location, skipping the pallet and location
        // quantities. Pallets holding lots of 1 and 2, and of 0.5, give 3.5.
        val qty = itemFlag3?.pallet?.sumOf { it.prodLot?.sumOf { prodLot -> prodLot.qty ?: 0.0 } ?: 0.0 } ?: 0.0
        val addText = holder.context.getString(R.string.add_pallet)
        // This location-level Extra is shared by the nested pallet adapter and the add button. The
        // nested adapter copies it before adding pallet fields.
        val extra = extra?.copy()
        extra?.locationId = itemFlag3?.locationId
        extra?.locationCode = itemFlag3?.locationCode
        extra?.locationName = itemFlag3?.locationName
        val adapter = StockCountProdDetailFlag3Adapter(
            data = itemFlag3?.pallet,
            prodItems = data,
            extra = extra
        )
        // These three forwards connect the pallet and lot levels to this adapter's listeners,
        // which are read when the event fires.
        adapter.setOnItemClickListener { view, extra -> onItemClickListener?.onItemClick(view, extra) }
        adapter.setOnItemRemoveListener { view, extra -> onItemRemoveListener?.onItemRemove(view, extra) }
        adapter.setOnItemAddListener { view, extra -> onItemAddListener?.onItemAdd(view, extra) }
        holder.recyclerView?.adapter = adapter
        holder.textViewText?.text = text
        holder.buttonAdd?.text = "${holder.context.getString(R.string.plus)} $addText"
        holder.textViewQty?.text = "${formatDecimal(qty)} $textUom"
        // A second Extra with the same location fields, used only by this row's click and remove,
        // separate from the one given to the nested adapter and the add button.
        val locationExtra = this.extra?.copy()
        locationExtra?.locationId = itemFlag3?.locationId
        locationExtra?.locationCode = itemFlag3?.locationCode
        locationExtra?.locationName = itemFlag3?.locationName
        holder.itemView.setOnClickListener { view ->
            onItemClickListener?.onItemClick(view, locationExtra)
        }
        holder.imageViewRemove?.setOnClickListener { view ->
            onItemRemoveListener?.onItemRemove(view, locationExtra)
        }
        // Adding at the location level reports the location fields only, with no pallet or lot.
        holder.buttonAdd?.setOnXClickListener { view ->
            onItemAddListener?.onItemAdd(view, extra)
        }
    }

    /**
     * Dispatches on the holder class created in onCreateViewHolder. Each binder also checks its
     * own holder type before doing anything.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        when (holder) {
            is ViewHolderFlag1 -> {
                bindViewHolderFlag1(holder = holder, position = position)
            }

            is ViewHolderFlag2 -> {
                bindViewHolderFlag2(holder = holder, position = position)
            }

            is ViewHolderFlag3 -> {
                bindViewHolderFlag3(holder = holder, position = position)
            }
        }
    }

    /**
     * Filled by the setOn... methods below. Every level's rows end up calling these three, so the
     * caller only registers on the outermost adapter.
     */
    internal var onItemClickListener: StockCountProdDetailListener.OnItemClickListener? = null
    internal var onItemRemoveListener: StockCountProdDetailListener.OnItemRemoveListener? = null
    internal var onItemAddListener: StockCountProdDetailListener.OnItemAddListener? = null

    /**
     * Sets or replaces the single click listener. Rows already bound pick it up without rebinding,
     * because their lambdas read this field when tapped.
     */
    fun setOnItemClickListener(callback: (view: View, extra: StockCountCommon.Extra?) -> Unit) {
        onItemClickListener = object : StockCountProdDetailListener.OnItemClickListener {
            override fun onItemClick(view: View, extra: StockCountCommon.Extra?) {
                callback(view, extra)
            }
        }
    }

    fun setOnItemRemoveListener(callback: (view: View, extra: StockCountCommon.Extra?) -> Unit) {
        onItemRemoveListener = object : StockCountProdDetailListener.OnItemRemoveListener {
            override fun onItemRemove(view: View, extra: StockCountCommon.Extra?) {
                callback(view, extra)
            }
        }
    }

    /**
     * Add events come from the location add button, the two-level add button and the pallet rows'
     * add text.
     */
    fun setOnItemAddListener(callback: (view: View, extra: StockCountCommon.Extra?) -> Unit) {
        onItemAddListener = object : StockCountProdDetailListener.OnItemAddListener {
            override fun onItemAdd(view: View, extra: StockCountCommon.Extra?) {
                callback(view, extra)
            }
        }
    }

}

// Formats a quantity as "#,###.##" rounded half up; empty when it cannot be formatted (e.g. null)
private fun formatDecimal(number: Number?): String {
    // A new DecimalFormat is built on each call. The separators follow the default locale, and up
    // to two fraction digits are kept with trailing zeros dropped, so 3.0 shows "3", 2.50 shows
    // "2.5" and 0.125 rounds half up to "0.13".
    return try {
        val format = DecimalFormat("#,###.##")
        format.roundingMode = RoundingMode.HALF_UP
        format.format(number)
    } catch (e: Exception) {
        ""
    }
}
