/*
 * Shows a stock-check detail list: one row per cell with its display id, its formatted quantity
 * and a remove button, and under it a nested list whose depth matches how many stock levels are in
 * use. setRecyclerView counts the levels in use: location and pallet come from the cmdGrp1
 * switches, and prod lots from the cell's own data. A count of 1 gives a flat list (Flag1), 2 a
 * two-level list (Flag21 holding Flag22), 3 a three-level list (Flag31 → Flag32 → Flag33), and 0
 * hides the nested list. Flag1, Flag21 and Flag22 receive the whole cell and reach sublists by
 * index, while the Flag3 chain hands each level its own sublist. Removal is only reported to the
 * listener registered through setOnItemRemoveListener; the adapter never edits data itself.
 */
package brivitia.checkstockcell.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import java.math.RoundingMode
import java.text.DecimalFormat
import brivitia.checkstockcell.R
import brivitia.checkstockcell.model.CheckStockCellModel
import brivitia.checkstockcellapi.CmdGrp1Model
import brivitia.common.listener.OnSingleClickListener
import brivitia.common.theme.ColorsTheme
import brivitia.common.theme.getColor
import brivitia.common.utility.setLinearVertical
import brivitia.common.widget.XImageView
import brivitia.common.widget.XTextView

/**
 * Outer adapter over the cell list. Both data and cmdGrp1 are read again on every bind, so
 * replacing them only affects rows bound afterwards.
 */
class CheckStockCellItemDetailAdapter(var data: ArrayList<CheckStockCellModel.ItemDetailProdItem.Cell>?, var cmdGrp1: CmdGrp1Model.Response?):
    RecyclerView.Adapter<CheckStockCellItemDetailAdapter.ViewHolder>() {

    /**
     * Callback for the remove icon. It gets the tapped row's itemView and the cell bound to that
     * row.
     */
    interface OnItemRemoveListener
    {
        fun onItemRemove(view: View, data: CheckStockCellModel.ItemDetailProdItem.Cell?)
    }

    /**
     * Stays null until setOnItemRemoveListener is called; while null, tapping remove does nothing.
     */
    private var onItemRemoveListener: OnItemRemoveListener? = null
    /**
     * Any of these views may be null if the inflated layout lacks that id; every use goes through
     * ?. so a missing view is skipped.
     */
    class ViewHolder(v: View, val context: Context): RecyclerView.ViewHolder(v) {
        val textViewText: XTextView? = v.findViewById(R.id.textView_Text)
        val textViewQty: XTextView? = v.findViewById(R.id.textView_Qty)
        val imageViewRemove: XImageView? = v.findViewById(R.id.imageView_Remove)
        val recyclerView: RecyclerView? = v.findViewById(R.id.recyclerView)
        val constraintbody: ConstraintLayout? = v.findViewById(R.id.constraint_body)

    }

    /**
     * Flat nested list used when exactly one level is in use. The first true flag picks the level.
     * Pallets are read only under location 0, and prod lots only under location 0, pallet 0.
     */
    class CheckStockCellItemDetailFlag1Adapter(var data: CheckStockCellModel.ItemDetailProdItem.Cell?, val locationFlag: Boolean, val palletFlag: Boolean, val prodLotFlag: Boolean):
        RecyclerView.Adapter<CheckStockCellItemDetailFlag1Adapter.ViewHolder>() {

        class ViewHolder(v: View, val context: Context): RecyclerView.ViewHolder(v) {
            val textViewText: XTextView? = v.findViewById(R.id.textView_Text)
            val textViewQty: XTextView? = v.findViewById(R.id.textView_Qty)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_check_stock_cell_item_detail_flag_1, parent, false)
            return ViewHolder(view, parent.context)
        }

        /**
         * Builds the label and the quantity text for the chosen level. If no flag is set, both
         * stay empty.
         */
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            var strText = ""
            var strQty = ""
            if (locationFlag)
            {
                val location = data?.locations?.getOrNull(position)
                strText = location?.locationIdXShow ?: ""
                // The quantity uses grouping and at most two decimals, rounded half up: 1234.567
                // gives "1,234.57" and 12.0 gives "12". A null qty makes DecimalFormat.format
                // throw, which is caught here and leaves an empty number before the unit.
                strQty = "" +
                        try {
                                    val decimalFormat = DecimalFormat("#,###.##")
                                    decimalFormat.roundingMode = RoundingMode.HALF_UP
                                    decimalFormat.format(location?.qty)
                            }
                                 catch (ex: Exception) {
                                    ""
                            } +
                        " " +
                        location?.uomCode
            }
            else if (palletFlag)
            {
                // Pallet mode has no location level, so only the first location's pallets are
                // listed.
                val pallet = data?.locations?.getOrNull(0)?.pallets?.getOrNull(position)
                strText = pallet?.palletIdXShow ?: ""
                strQty = "" +
                        try {
                                    val decimalFormat = DecimalFormat("#,###.##")
                                    decimalFormat.roundingMode = RoundingMode.HALF_UP
                                    decimalFormat.format(pallet?.qty)
                            }
                                 catch (ex: Exception) {
                                    ""
                            } +
                        " " +
                        pallet?.uomCode
            }
            else if (prodLotFlag)
            {
                // Prod-lot-only mode lists the prod lots of the first pallet of the first
                // location.
                val prodLot = data?.locations?.getOrNull(0)?.pallets?.getOrNull(0)?.prodlots?.getOrNull(position)
                strText = prodLot?.prodLotIdXShow ?: ""
                strQty = "" +
                        try {
                                    val decimalFormat = DecimalFormat("#,###.##")
                                    decimalFormat.roundingMode = RoundingMode.HALF_UP
                                    decimalFormat.format(prodLot?.qty)
                            }
                                 catch (ex: Exception) {
                                    ""
                            } +
                        " " +
                        prodLot?.uomCode
            }
            holder.textViewText?.setText(strText)
            holder.textViewQty?.setText(strQty)
        }

        /**
         * The count must follow the same flag precedence and index path as onBindViewHolder;
         * otherwise rows would bind past the end and show empty text.
         */
        override fun getItemCount()=
            if (locationFlag)
            {
                data?.locations?.size ?: 0
            }
            else if (palletFlag)
            {
                data?.locations?.getOrNull(0)?.pallets?.size ?: 0
            }
            else if (prodLotFlag)
            {
                data?.locations?.getOrNull(0)?.pallets?.getOrNull(0)?.prodlots?.size ?: 0
            }
            else
                0
    }

    /**
     * Two-level nested list, used when two levels are in use. Each row shows the upper level and
     * holds a Flag22 list for the level below it.
     */
    class CheckStockCellItemDetailFlag21Adapter(var data: CheckStockCellModel.ItemDetailProdItem.Cell?, val locationFlag: Boolean, val palletFlag: Boolean, val prodLotFlag: Boolean):
        RecyclerView.Adapter<CheckStockCellItemDetailFlag21Adapter.ViewHolder>() {

        class ViewHolder(v: View, val context: Context): RecyclerView.ViewHolder(v) {
            val textViewText: XTextView? = v.findViewById(R.id.textView_Text)
            val textViewQty: XTextView? = v.findViewById(R.id.textView_Qty)
            val recyclerView: RecyclerView? = v.findViewById(R.id.recyclerView)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_check_stock_cell_item_detail_flag_2_1, parent, false)
            return ViewHolder(view, parent.context)
        }

        /**
         * Each bind puts a new Flag22 adapter on the row's inner RecyclerView, so a recycled
         * holder never keeps the previous row's inner data.
         */
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {

            //RecyclerView Setting
            holder.recyclerView?.setLinearVertical(holder.context)

            var strText = ""
            var strQty = ""
            // Example: location and prod lot in use, pallet not. Each location becomes a row, and
            // its inner list shows the prod lots of that location's first pallet, because
            // palletIndex stays 0.
            if (locationFlag)
            {
                val location = data?.locations?.getOrNull(position)
                strText = location?.locationIdXShow ?: ""
                strQty = "" +
                                try {
                                    val decimalFormat = DecimalFormat("#,###.##")
                                    decimalFormat.roundingMode = RoundingMode.HALF_UP
                                    decimalFormat.format(location?.qty)
                                }
                                catch (ex: Exception) {
                                    ""
                                } +
                                " " +
                                location?.uomCode

                // The whole cell is passed down, and the inner adapter is pointed at the location
                // bound to this row.
                setAdapterFlag2(holder.recyclerView, data, palletFlag, prodLotFlag)
                (holder.recyclerView?.adapter as? CheckStockCellItemDetailFlag22Adapter)?.locationIndex = position
            }
            else if (palletFlag)
            {
                // Pallet plus prod lot, with no location level: rows are the pallets of location
                // 0.
                val pallet = data?.locations?.getOrNull(0)?.pallets?.getOrNull(position)
                strText = pallet?.palletIdXShow ?: ""
                strQty = "" +
                                try {
                                    val decimalFormat = DecimalFormat("#,###.##")
                                    decimalFormat.roundingMode = RoundingMode.HALF_UP
                                    decimalFormat.format(pallet?.qty)
                                }
                                catch (ex: Exception) {
                                    ""
                                } +
                                " " +
                                pallet?.uomCode

                // The inner list is forced to prod-lot mode. Its locationIndex stays 0, matching
                // the location these pallet rows were read from.
                setAdapterFlag2(holder.recyclerView, data, palletFlag = false, prodLotFlag = true)
                (holder.recyclerView?.adapter as? CheckStockCellItemDetailFlag22Adapter)?.palletIndex = position
            }
            holder.textViewText?.setText(strText)
            holder.textViewQty?.setText(strQty)
        }

        /**
         * Kept in step with the branches in onBindViewHolder. When two flags are true, the first
         * true one decides the row level.
         */
        override fun getItemCount()=
            if (locationFlag)
            {
                data?.locations?.size ?: 0
            }
            else if (palletFlag)
            {
                data?.locations?.getOrNull(0)?.pallets?.size ?: 0
            }
            else if (prodLotFlag)
            {
                data?.locations?.getOrNull(0)?.pallets?.getOrNull(0)?.prodlots?.size ?: 0
            }
            else
                0

        /**
         * Local helper that builds the inner adapter. It differs from the outer setAdapterFlag2:
         * it takes no location flag and creates Flag22 instead of Flag21.
         */
        private fun setAdapterFlag2(recyclerView: RecyclerView?, cell: CheckStockCellModel.ItemDetailProdItem.Cell?, palletFlag: Boolean, prodLotFlag: Boolean)
        {
            recyclerView?.adapter = CheckStockCellItemDetailFlag22Adapter(cell, palletFlag, prodLotFlag)
        }

        /**
         * Inner level for the two-level list. palletFlag takes precedence, and pallets and prod
         * lots are read through the location at locationIndex and the pallet at palletIndex.
         */
        class CheckStockCellItemDetailFlag22Adapter(var data: CheckStockCellModel.ItemDetailProdItem.Cell?, val palletFlag: Boolean, val prodLotFlag: Boolean):
            RecyclerView.Adapter<CheckStockCellItemDetailFlag22Adapter.ViewHolder>() {

            /**
             * Location whose pallets or prod lots this inner list shows. The parent row sets it
             * right after creating the adapter; both binding and the item count read it.
             */
            var locationIndex = 0
            /**
             * Pallet, inside locationIndex, whose prod lots are shown. Only pallet rows set it;
             * location rows leave it at 0.
             */
            var palletIndex = 0

            class ViewHolder(v: View, val context: Context): RecyclerView.ViewHolder(v) {
                val textViewText: XTextView? = v.findViewById(R.id.textView_Text)
                val textViewQty: XTextView? = v.findViewById(R.id.textView_Qty)
            }

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_check_stock_cell_item_detail_flag_2_2, parent, false)
                return ViewHolder(view, parent.context)
            }

            /**
             * Reads through data.locations[locationIndex], so it depends on the indices set by
             * Flag21. Any step that is missing yields empty label text.
             */
            override fun onBindViewHolder(holder: ViewHolder, position: Int) {

                var strText = ""
                var strQty = ""
                if (palletFlag)
                {
                    // Same quantity format and null handling as the other levels.
                    val pallet = data?.locations?.getOrNull(locationIndex)?.pallets?.getOrNull(position)
                    strText = pallet?.palletIdXShow ?: ""
                    strQty = "" +
                                    try {
                                        val decimalFormat = DecimalFormat("#,###.##")
                                        decimalFormat.roundingMode = RoundingMode.HALF_UP
                                        decimalFormat.format(pallet?.qty)
                                    }
                                    catch (ex: Exception) {
                                        ""
                                    } +
                                    " " +
                                    pallet?.uomCode
                }
                else if (prodLotFlag)
                {
                    val prodLot = data?.locations?.getOrNull(locationIndex)?.pallets?.getOrNull(palletIndex)?.prodlots?.getOrNull(position)
                    strText = prodLot?.prodLotIdXShow ?: ""
                    strQty = "" +
                                    try {
                                        val decimalFormat = DecimalFormat("#,###.##")
                                        decimalFormat.roundingMode = RoundingMode.HALF_UP
                                        decimalFormat.format(prodLot?.qty)
                                    }
                                    catch (ex: Exception) {
                                        ""
                                    } +
                                    " " +
                                    prodLot?.uomCode
                }
                holder.textViewText?.setText(strText)
                holder.textViewQty?.setText(strQty)
            }

            /**
             * Uses the same index path and precedence as binding. An index past a list's end
             * counts as 0 items, not an exception.
             */
            override fun getItemCount()=
                if (palletFlag)
                {
                    data?.locations?.getOrNull(locationIndex)?.pallets?.size ?: 0
                }
                else if (prodLotFlag)
                {
                    data?.locations?.getOrNull(locationIndex)?.pallets?.getOrNull(palletIndex)?.prodlots?.size ?: 0
                }
                else
                0
        }
    }

    /**
     * Three-level nested list, used when location, pallet and prod lots are all in use. Each
     * location row holds a pallet list, and each pallet row holds a prod-lot list.
     */
    class CheckStockCellItemDetailFlag31Adapter(var data: CheckStockCellModel.ItemDetailProdItem.Cell?):
        RecyclerView.Adapter<CheckStockCellItemDetailFlag31Adapter.ViewHolder>() {

        class ViewHolder(v: View, val context: Context): RecyclerView.ViewHolder(v) {
            val textViewText: XTextView? = v.findViewById(R.id.textView_Text)
            val textViewQty: XTextView? = v.findViewById(R.id.textView_Qty)
            val recyclerView: RecyclerView? = v.findViewById(R.id.recyclerView)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_check_stock_cell_item_detail_flag_3_1, parent, false)
            return ViewHolder(view, parent.context)
        }

        /**
         * Unlike Flag21, the next level gets the location's own pallet list, so no shared indices
         * are needed.
         */
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {

            //Data
            val location = data?.locations?.getOrNull(position)
            val strText = location?.locationIdXShow ?: ""
            val strQty = "" +
                            try {
                                val decimalFormat = DecimalFormat("#,###.##")
                                decimalFormat.roundingMode = RoundingMode.HALF_UP
                                decimalFormat.format(location?.qty)
                            }
                            catch (ex: Exception) {
                                ""
                            } +
                            " " +
                            location?.uomCode

            //Display
            holder.textViewText?.setText(strText)
            holder.textViewQty?.setText(strQty)

            //RecyclerView Setting
            holder.recyclerView?.setLinearVertical(holder.context)

            // A new adapter is built on each bind. A null pallet list gives an empty inner list
            // through getItemCount.
            holder.recyclerView?.adapter = CheckStockCellItemDetailFlag32Adapter(location?.pallets)
        }

        /**
         * One row per location of the cell, and 0 when the cell or its locations are null.
         */
        override fun getItemCount()= data?.locations?.size ?: 0

        /**
         * Middle level of the three-level list. It works on one location's pallets, handed over
         * directly.
         */
        class CheckStockCellItemDetailFlag32Adapter(var data: ArrayList<CheckStockCellModel.ItemDetailProdItem.Pallet>?):
            RecyclerView.Adapter<CheckStockCellItemDetailFlag32Adapter.ViewHolder>() {

            class ViewHolder(v: View, val context: Context): RecyclerView.ViewHolder(v) {
                val textViewText: XTextView? = v.findViewById(R.id.textView_Text)
                val textViewQty: XTextView? = v.findViewById(R.id.textView_Qty)
                val recyclerView: RecyclerView? = v.findViewById(R.id.recyclerView)
            }

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_check_stock_cell_item_detail_flag_3_2, parent, false)
                return ViewHolder(view, parent.context)
            }

            /**
             * Same pattern as the location level: the label and formatted quantity first, then a
             * fresh prod-lot adapter for this pallet.
             */
            override fun onBindViewHolder(holder: ViewHolder, position: Int) {

                //Data
                val pallet = data?.getOrNull(position)
                val strText = pallet?.palletIdXShow ?: ""
                val strQty = "" +
                                try {
                                    val decimalFormat = DecimalFormat("#,###.##")
                                    decimalFormat.roundingMode = RoundingMode.HALF_UP
                                    decimalFormat.format(pallet?.qty)
                                }
                                catch (ex: Exception) {
                                    ""
                                } +
                                " " +
                                pallet?.uomCode

                //Display
                holder.textViewText?.setText(strText)
                holder.textViewQty?.setText(strQty)

                //RecyclerView Setting
                holder.recyclerView?.setLinearVertical(holder.context)

                // Only this pallet's prod lots are passed down, so the innermost adapter needs no
                // indices.
                holder.recyclerView?.adapter = CheckStockCellItemDetailFlag33Adapter(pallet?.prodlots)
            }

            override fun getItemCount()= data?.size ?: 0

            /**
             * Innermost level: one row per prod lot of a single pallet, with no further nesting.
             */
            class CheckStockCellItemDetailFlag33Adapter(var data: ArrayList<CheckStockCellModel.ItemDetailProdItem.ProdLot>?):
                RecyclerView.Adapter<CheckStockCellItemDetailFlag33Adapter.ViewHolder>() {

                class ViewHolder(v: View, val context: Context): RecyclerView.ViewHolder(v) {
                    val textViewText: XTextView? = v.findViewById(R.id.textView_Text)
                    val textViewQty: XTextView? = v.findViewById(R.id.textView_Qty)
                }

                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
                    val view = LayoutInflater.from(parent.context).inflate(R.layout.item_check_stock_cell_item_detail_flag_3_3, parent, false)
                    return ViewHolder(view, parent.context)
                }

                /**
                 * Formats the prod lot exactly like the other levels: qty rounded half up to two
                 * decimals with grouping, followed by a space and uomCode.
                 */
                override fun onBindViewHolder(holder: ViewHolder, position: Int) {

                    //Data
                    val prodLot = data?.getOrNull(position)
                    val strText = prodLot?.prodLotIdXShow ?: ""
                    val strQty = "" +
                            try {
                                val decimalFormat = DecimalFormat("#,###.##")
                                decimalFormat.roundingMode = RoundingMode.HALF_UP
                                decimalFormat.format(prodLot?.qty)
                            }
                            catch (ex: Exception) {
                                ""
                            } +
                            " " +
                            prodLot?.uomCode

                    //Display
                    holder.textViewText?.setText(strText)
                    holder.textViewQty?.setText(strQty)
                }

                /**
                 * Zero when the pallet had no prod-lot list.
                 */
                override fun getItemCount()= data?.size ?: 0
            }
        }
    }

    /**
     * Every outer row inflates the same layout; viewType is not used.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_check_stock_cell_item_detail_flag_0, parent, false)
        return ViewHolder(view, parent.context)
    }

    /**
     * If position has no cell, nothing is set, so the holder keeps whatever it showed before.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        data?.getOrNull(position)?.let { cell ->

            //Display
            holder.textViewText?.setText(cell.cellIdXShow)
            // The outer row replaces a null uomCode with an empty string; the nested levels append
            // uomCode without that substitution.
            holder.textViewQty?.setText(
                        "" +
                        try {
                                val decimalFormat = DecimalFormat("#,###.##")
                                decimalFormat.roundingMode = RoundingMode.HALF_UP
                                decimalFormat.format(cell.qty)
                        }
                        catch (ex: Exception) {
                            ""
                        } +
                        " " + (cell.uomCode ?: ""))

            // A new click handler is attached on each bind. It captures this bind's cell, so a
            // recycled holder reports the cell it currently shows.
            holder.imageViewRemove?.setOnClickListener(object: OnSingleClickListener()
            {
                override fun onSingleClick(v: View) {
                    onItemRemoveListener?.onItemRemove(holder.itemView,cell)
                }
            })

            // The background is set on every bind, so a recycled row always gets this theme color.
            holder.constraintbody?.setBackgroundColor(ColorsTheme.COLOR2.getColor())

            // Always called last, after the cell's own text, so the nested list reflects the
            // current cmdGrp1 and cell data.
            setRecyclerView(holder, position, cell)
        }
    }

    /**
     * The count is 0 when data is null, so binding never runs on a null list.
     */
    override fun getItemCount()= data?.size ?: 0

    /**
     * Wraps the lambda in an OnItemRemoveListener and replaces any listener set before. Rows
     * already bound pick up the new one, because their click handler reads the field when tapped.
     */
    fun setOnItemRemoveListener(listener: (view: View?, cell: CheckStockCellModel.ItemDetailProdItem.Cell?) -> Unit)
    {
        onItemRemoveListener = object: OnItemRemoveListener
        {
            override fun onItemRemove(view: View, data: CheckStockCellModel.ItemDetailProdItem.Cell?) {
                listener(view, data)
            }
        }
    }

    /**
     * Chooses the nested list's depth for one cell and puts a fresh adapter on the row's
     * RecyclerView.
     */
    private fun setRecyclerView(holder: ViewHolder, position: Int, cell: CheckStockCellModel.ItemDetailProdItem.Cell)
    {
        // Only the exact string "Y" turns a level on; any other value, or a missing cmdGrp1,
        // counts as off.
        val use_location_flag = cmdGrp1?.xMVar?.xUseLocationFlag == "Y"
        val use_pallet_flag = cmdGrp1?.xMVar?.xUsePalletFlag == "Y"
        // True when at least one location has at least one pallet with at least one prod lot whose
        // prodLotId is not null. Null lists at any depth count as empty, so this decision is made
        // per cell, not from settings.
        val exist_prod_lot_id_flag = cell.locations?.filter {
                                        it.pallets?.filter {
                                            it.prodlots?.filter {
                                                it.prodLotId != null
                                            }?.isNotEmpty() == true
                                        }?.isNotEmpty() == true
                                    }?.isNotEmpty() == true

        // The number of levels in use, from 0 to 3. Example: location "Y", pallet "N" and a prod
        // lot with an id gives 1 + 0 + 1 = 2, so Flag21 is used with locationFlag true and
        // prodLotFlag true.
        val flag =  (if (use_location_flag) 1 else 0) +
                    (if (use_pallet_flag) 1 else 0) +
                    (if (exist_prod_lot_id_flag) 1 else 0)

        //RecyclerView Setting
        holder.recyclerView?.visibility = View.VISIBLE
        // Visibility is reset to VISIBLE first because a recycled holder may have been set to GONE
        // by an earlier cell with no levels.
        holder.recyclerView?.setLinearVertical(holder.context)

        // Only the count picks the adapter; the individual flags are passed on so Flag1 and Flag21
        // know which levels they cover.
        when (flag)
        {
            1 -> setAdapterFlag1(holder.recyclerView, cell, use_location_flag, use_pallet_flag, exist_prod_lot_id_flag)
            2 -> setAdapterFlag2(holder.recyclerView, cell, use_location_flag, use_pallet_flag, exist_prod_lot_id_flag)
            3 -> setAdapterFlag3(holder.recyclerView, cell)
            else -> holder.recyclerView?.visibility = View.GONE
        }
    }

    /**
     * Flat list; exactly one of the three flags is true here.
     */
    private fun setAdapterFlag1(recyclerView: RecyclerView?, cell: CheckStockCellModel.ItemDetailProdItem.Cell, locationFlag: Boolean, palletFlag: Boolean, prodLotFlag: Boolean)
    {
        recyclerView?.adapter = CheckStockCellItemDetailFlag1Adapter(cell, locationFlag, palletFlag, prodLotFlag)
    }

    /**
     * Two-level list; exactly two of the three flags are true here.
     */
    private fun setAdapterFlag2(recyclerView: RecyclerView?, cell: CheckStockCellModel.ItemDetailProdItem.Cell, locationFlag: Boolean, palletFlag: Boolean, prodLotFlag: Boolean)
    {
        recyclerView?.adapter = CheckStockCellItemDetailFlag21Adapter(cell, locationFlag, palletFlag, prodLotFlag)
    }

    /**
     * All three levels are in use, so no flags are needed and the Flag31 chain walks every
     * location, pallet and prod lot.
     */
    private fun setAdapterFlag3(recyclerView: RecyclerView?, cell: CheckStockCellModel.ItemDetailProdItem.Cell)
    {
        recyclerView?.adapter = CheckStockCellItemDetailFlag31Adapter(cell)
    }
}
