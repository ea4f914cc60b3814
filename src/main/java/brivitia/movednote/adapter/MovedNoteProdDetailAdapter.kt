/*
 * Renders the product detail list of a moved note as nested RecyclerView lists: one top-level row
 * per product, and under it the product's lots, its pallets, or the lots inside each pallet. The
 * layout and the visible parts are chosen from the note type index and the "Y"/"N" flags. The
 * top-level adapter picks a view type per row, binds the location and quantity texts, and attaches
 * one of the nested adapters to the row's inner list. Every level formats the quantity with its
 * unit and reports clicks and removals as a WhMvProdDetailItem built by toDetailItem. On the way
 * up, each enclosing level stamps its own keys onto that item: first the pallet id, then the
 * product, unit and locations. So the listeners set on the top-level adapter get a fully keyed
 * item from any depth.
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
import brivitia.common.widget.XButton
import brivitia.common.widget.XConstraintLayout
import brivitia.common.widget.XImageView
import brivitia.common.widget.XTextView
import brivitia.movednote.MovedNoteCommon
import brivitia.movednote.MovedNoteCommon.MovedNoteType
import brivitia.movednote.R
import brivitia.movednote.model.MovedNoteModel.ItemDetailProdItem
import brivitia.movednote.model.MovedNoteModel.ItemDetailQty

/**
 * Top-level adapter over the product rows of a note. palletTypIdx is mapped to a MovedNoteType on
 * each bind, and the string flags are only compared with "Y" or "N". A null flag counts as "not N"
 * in getItemViewType but as "not Y" in the binding code, so the same null takes the "on" side in
 * one place and the "off" side in the other. The fields are read while binding, so a change shows
 * only after the rows are bound again.
 */
class MovedNoteProdDetailAdapter(
    var data : ArrayList<ItemDetailProdItem>?,
    var palletTypIdx : Int?,
    var multiToLocationFlag : String?,
    var multiFromLocationFlag : String?,
    var multiPalletFlag : String?,
    var xUseLocationFlag : String?,
    var lotTypIdx : Int?,
) : BaseMoveNoteProdDetailAdapter<MovedNoteProdDetailAdapter.ViewHolder>() {
//holder元件選項
    enum class ViewType {
        /**
         * Only the ordinal is used as the RecyclerView view type, in both getItemViewType and
         * onCreateViewHolder, so FLAG_0 is 0 and FLAG_0_NO_LOCATION_FLAG is 1; reordering the
         * constants keeps the two in step.
         */
        FLAG_0,
        FLAG_0_NO_LOCATION_FLAG
    }
//二階選項
    //  Flag 1 Adapter
    private fun setAdapterFlag1(recyclerView: RecyclerView?, item: ItemDetailProdItem) {
        // Lists the product's own lots. The child reports detail items that hold only the lot keys
        // and the lot's uomId, and the two handlers below complete them before forwarding.
        val adapter = MovedNoteProdDetailFlag1Adapter(item.prodLot)
        // Stamps the parent product's reference item, product, barcode, unit and both locations
        // onto the lot's item, replacing the lot's uomId with the product's, then forwards to this
        // adapter's click listener; if data is null, the safe calls skip the stamping and null is
        // forwarded.
        adapter.setOnItemClickListener { view, data ->
            data?.trackRefItem = item.whMvOrdRefItem
            data?.prodId = item.prodId
            data?.prodBarcode = item.prodBarcode
            data?.uomId = item.uomId
            data?.fromLocationId = item.fromLocationId
            data?.fromLocationIdXShow = item.fromLocationIdXShow
            data?.toLocationId = item.toLocationId
            data?.toLocationIdXShow = item.toLocationIdXShow
            onItemClickListener?.onItemClick(view, data)
        }
        // Stamps the same fields as the click handler above and forwards to the remove listener
        // instead, so a click and a removal of one lot carry the same keys.
        adapter.setOnItemRemoveListener { view, data ->
            data?.trackRefItem = item.whMvOrdRefItem
            data?.prodId = item.prodId
            data?.prodBarcode = item.prodBarcode
            data?.uomId = item.uomId
            data?.fromLocationId = item.fromLocationId
            data?.fromLocationIdXShow = item.fromLocationIdXShow
            data?.toLocationId = item.toLocationId
            data?.toLocationIdXShow = item.toLocationIdXShow
            onItemRemoveListener?.onItemRemove(view, data)
        }
        // Assigning a new adapter replaces whatever adapter a recycled holder still carried from
        // an earlier row.
        recyclerView?.adapter = adapter
    }

    //  Flag 2 Adapter
    private fun setAdapterFlag2(recyclerView: RecyclerView?, item: ItemDetailProdItem, palletTypIdx_:Int?) {
        // Lists the product's pallets. The palletTypIdx_ argument picks the child layouts, while
        // the multi-pallet and multi-from-location flags come from this adapter's fields.
        val adapter = MovedNoteProdDetailFlag2Adapter(item.pallet, palletTypIdx_, multiPalletFlag, multiFromLocationFlag)
        // Items reach here already carrying the pallet keys, and for a lot inside a pallet the lot
        // keys as well. This layer adds the product, unit and location fields on top, so a lot
        // tapped two levels down arrives with lot, pallet and product keys.
        adapter.setOnItemClickListener { view, data ->
            data?.trackRefItem = item.whMvOrdRefItem
            data?.prodId = item.prodId
            data?.prodBarcode = item.prodBarcode
            data?.uomId = item.uomId
            data?.fromLocationId = item.fromLocationId
            data?.fromLocationIdXShow = item.fromLocationIdXShow
            data?.toLocationId = item.toLocationId
            data?.toLocationIdXShow = item.toLocationIdXShow
            onItemClickListener?.onItemClick(view, data)
        }
        // Same product stamping as the click handler, forwarded to the remove listener.
        adapter.setOnItemRemoveListener { view, data ->
            data?.trackRefItem = item.whMvOrdRefItem
            data?.prodId = item.prodId
            data?.prodBarcode = item.prodBarcode
            data?.uomId = item.uomId
            data?.fromLocationId = item.fromLocationId
            data?.fromLocationIdXShow = item.fromLocationIdXShow
            data?.toLocationId = item.toLocationId
            data?.toLocationIdXShow = item.toLocationIdXShow
            onItemRemoveListener?.onItemRemove(view, data)
        }
        recyclerView?.adapter = adapter
    }

    //  Sub list and add button of a product row
    private fun setRecyclerView(holder: ViewHolderNormal, item: ItemDetailProdItem) {
        // The inner list gets a vertical linear layout on every bind, before the branches below
        // decide what, if anything, to attach to it.
        holder.recyclerView?.setLinearVertical(holder.context)
        when (MovedNoteCommon.movedNoteTypeFromId(palletTypIdx)) {
            MovedNoteType.PROD -> {
                // A product with no lot type has no lots to list, so the list and the button are
                // hidden and no adapter is attached; a recycled holder keeps its old adapter, only
                // hidden.
                if (item.lotTypIdx == null) {
                    holder.recyclerView?.visibility = View.GONE
                    holder.buttonAddProduct?.visibility = View.GONE
                    return
                }
                holder.buttonAddProduct?.text = holder.context.getString(R.string.plus_add_lot)
                holder.buttonAddProduct?.visibility = View.VISIBLE
                holder.recyclerView?.visibility = View.VISIBLE
                setAdapterFlag1(holder.recyclerView, item)
            }
            MovedNoteType.IN_PALLET -> {
                // Only an exact "Y" turns these on; null or any other value counts as off.
                val multiFromLocationFlag_ = multiFromLocationFlag == "Y"
                val multiPalletFlag_ = multiPalletFlag == "Y"
                // With L meaning the lot type is present: no L and both flags off hides the list
                // and the button. Multi-from off, or multi-pallet on, shows both with the
                // add-pallet text. The remaining case, multi-from on and multi-pallet off, shows
                // the add-lot text and shows both only when L is present. Example: L null,
                // multi-from "Y", multi-pallet "N" fails the first two tests and hides both.
                if (item.lotTypIdx == null && !multiFromLocationFlag_ && !multiPalletFlag_) {
                    holder.recyclerView?.visibility = View.GONE
                    holder.buttonAddProduct?.visibility = View.GONE
                }
                else if (!multiFromLocationFlag_ || multiPalletFlag_) {
                    holder.buttonAddProduct?.text = holder.context.getString(R.string.plus_add_pallet)
                    holder.recyclerView?.visibility = View.VISIBLE
                    holder.buttonAddProduct?.visibility = View.VISIBLE
                }
                else {
                    holder.buttonAddProduct?.text = holder.context.getString(R.string.plus_add_lot)
                    holder.recyclerView?.visibility = if (item.lotTypIdx != null) View.VISIBLE else View.GONE
                    holder.buttonAddProduct?.visibility = if (item.lotTypIdx != null) View.VISIBLE else View.GONE
                }
                // The pallet adapter is attached in all three cases, even when the list was just
                // hidden.
                setAdapterFlag2(holder.recyclerView, item, palletTypIdx)
            }
            MovedNoteType.OUT_PALLET -> {
                // Without a lot type the pallet list is shown and the add button is hidden. With
                // one, the button shows the add-lot text and this branch leaves the list's
                // visibility as it was.
                if (item.lotTypIdx == null) {
                    holder.recyclerView?.visibility = View.VISIBLE
                    holder.buttonAddProduct?.visibility = View.GONE
                }
                else {
                    holder.buttonAddProduct?.text = holder.context.getString(R.string.plus_add_lot)
                    holder.buttonAddProduct?.visibility = View.VISIBLE
                }
                setAdapterFlag2(holder.recyclerView, item, palletTypIdx)
            }
            else -> {
                // Any other type only hides the add button; the inner list's visibility and
                // adapter are not touched.
                holder.buttonAddProduct?.visibility = View.GONE
            }
        }
    }
//二階選項
//多階選項
    class MovedNoteProdDetailFlag1Adapter(
        var data : ArrayList<ItemDetailProdItem.ProdLot>?
    ) : BaseMoveNoteProdDetailAdapter<MovedNoteProdDetailFlag1Adapter.ViewHolder>() {


        /**
         * Keeps the context of the parent that inflated the row, so the bind code can resolve the
         * quantity label string.
         */
        class ViewHolder(v: View, val context: Context): RecyclerView.ViewHolder(v) {
            val textViewText : XTextView? = v.findViewById(R.id.textView_Text)
            val textViewQty: XTextView? = v.findViewById(R.id.textView_Qty)
            val imageViewRemove: XImageView? = v.findViewById(R.id.imageView_Remove)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            // Every lot row uses the same flag 1 layout, whatever viewType is.
            val v = LayoutInflater.from(parent.context).inflate(R.layout.item_moved_note_prod_detail_flag_1, parent, false)
            return ViewHolder(v, parent.context)
        }

        override fun getItemCount(): Int {
            // A null list shows as empty.
            return data?.size ?: 0
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // getOrNull binds nothing for a position outside the current list. qtyAndUom is the
            // quantity with digit grouping and at most two decimals, rounded half up, then a space
            // and the unit code. For example 1234.567 with unit KG gives "1,234.57 KG", and 3.0
            // gives "3 KG". A null unit leaves a trailing space, and if formatting throws, the
            // number part is blank.
            data?.getOrNull(position)?.let { data ->
                val qtyAndUom = "${
                    try {
                        val df = DecimalFormat("#,###.##")
                        df.roundingMode = RoundingMode.HALF_UP
                        df.format(data.qty)
                    } catch (e: Exception) {
                        ""
                    }
                } ${data.uomCode ?: ""}"
                holder.textViewText?.text = data.prodLotCode
                holder.textViewQty?.text = qtyAndUom

                //Remove onClick
                holder.imageViewRemove?.setOnClickListener {
                    // Removal clears trackQty on the row model itself and sets trackLabelQty to
                    // the qty string, a space and qtyAndUom. Both changes stay on the model after
                    // the callback.
                    data.trackQty = null
                    onItemRemoveListener?.onItemRemove(holder.imageViewRemove, data.apply {
                        this.trackQty = null
                        this.trackLabelQty = holder.context.getString(R.string.qty).plus(" ").plus(qtyAndUom)
                    }.toDetailItem())
                }

                //Item onClck
                holder.itemView?.setOnClickListener {
                    // A click only refreshes trackLabelQty and leaves trackQty as it was. The
                    // lot's detail item is then completed by the wrapper in setAdapterFlag1.
                    onItemClickListener?.onItemClick(holder.itemView, data.apply { this.trackLabelQty = holder.context.getString(R.string.qty).plus(" ").plus(qtyAndUom) }.toDetailItem())
                }
            }
        }

    }

    class MovedNoteProdDetailFlag2Adapter(
        var data : ArrayList<ItemDetailProdItem.Pallet>?,
        var palletTypIdx : Int?,
        var multiPalletFlag : String?,
        var multiFromLocationFlag : String?
    ) : BaseMoveNoteProdDetailAdapter<MovedNoteProdDetailFlag2Adapter.ViewHolder>() {
        /**
         * Views shared by pallet rows: label, quantity, remove icon, the nested lot list and the
         * lot area around it. Subclasses add the control for adding a lot; a view missing from the
         * inflated layout is null and skipped by the safe calls.
         */
        abstract class ViewHolder(v:View, val context: Context): RecyclerView.ViewHolder(v) {
            val textViewText : XTextView? = v.findViewById(R.id.textView_Text)
            val textViewQty: XTextView? = v.findViewById(R.id.textView_Qty)
            val imageViewRemove: XImageView? = v.findViewById(R.id.imageView_Remove)
            val recyclerView : RecyclerView? = v.findViewById(R.id.recyclerView)
            val constraintLot : XConstraintLayout? = v.findViewById(R.id.constraint_Lot)
        }

        /**
         * The only holder type this adapter's onCreateViewHolder creates, whichever layout it
         * inflates; its add text is wired in onBindViewHolder.
         */
        class ViewHolderLocation(v: View, context: Context): ViewHolder(v, context) {
            val textViewAdd : XTextView? = v.findViewById(R.id.textView_Add)
        }

        class ViewHolderNoLocation(v: View, context: Context): ViewHolder(v, context) {
            val buttonAddLot : XButton? = v.findViewById(R.id.button_Add_Lot)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            // OUT_PALLET, and IN_PALLET without multi-pallet exactly "Y", use the non-pallet
            // layout. IN_PALLET with multi-pallet "Y" and every other type use flag_2_1. viewType
            // is ignored.
            return when (MovedNoteCommon.movedNoteTypeFromId(palletTypIdx)) {
                MovedNoteType.OUT_PALLET -> {
                    val v = LayoutInflater.from(parent.context).inflate(R.layout.item_moved_note_prod_detail_flag_2_1_non_pallet, parent, false)
                    ViewHolderLocation(v, parent.context)
                }
                MovedNoteType.IN_PALLET -> {
                    if (multiPalletFlag == "Y") {
                        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_moved_note_prod_detail_flag_2_1, parent, false)
                        ViewHolderLocation(v, parent.context)
                    }
                    else {
                        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_moved_note_prod_detail_flag_2_1_non_pallet, parent, false)
                        ViewHolderLocation(v, parent.context)
                    }
                }
                else -> {
                    val v = LayoutInflater.from(parent.context).inflate(R.layout.item_moved_note_prod_detail_flag_2_1, parent, false)
                    ViewHolderLocation(v, parent.context)
                }
            }
        }

        override fun getItemCount(): Int {
            return data?.size ?: 0
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // qtyAndUom uses the same format as the lot adapters. The pallet's own row is bound
            // first, then its nested lots.
            data?.getOrNull(position)?.let { data ->
                //Pallet Data
                val qtyAndUom = "${
                    try {
                        val df = DecimalFormat("#,###.##")
                        df.roundingMode = RoundingMode.HALF_UP
                        df.format(data.qty)
                    } catch (e: Exception) {
                        ""
                    }
                } ${data.uomCode ?: ""}"

                // For OUT_PALLET the pallet's label, quantity and listeners are not bound, so the
                // row serves only as a container for its lots. Every other type shows the pallet
                // label and quantity and wires remove and click for the pallet itself.
                when (MovedNoteCommon.movedNoteTypeFromId(palletTypIdx)) {
                    MovedNoteType.OUT_PALLET -> {}
                    else -> {
                        holder.textViewText?.text = data.palletIdXShow

                        holder.textViewQty?.text = qtyAndUom

                        //Remove onClick
                        holder.imageViewRemove?.setOnClickListener {
                            // As with lots, removal clears trackQty and sets trackLabelQty on the
                            // pallet model before reporting it. The reported item has uomId and
                            // the pallet keys, and setAdapterFlag2 then adds the product fields.
                            data.trackQty = null
                            onItemRemoveListener?.onItemRemove(holder.imageViewRemove, data.apply {
                                this.trackQty = null
                                this.trackLabelQty = holder.context.getString(R.string.qty).plus(" ").plus(qtyAndUom)
                            }.toDetailItem())
                        }

                        //Item onClick
                        holder.itemView?.setOnClickListener {
                            onItemClickListener?.onItemClick(holder.itemView, data.apply { this.trackLabelQty = holder.context.getString(R.string.qty).plus(" ").plus(qtyAndUom) }.toDetailItem())
                        }
                    }
                }

                //ProdLot Data
                holder.recyclerView?.let { it.setLinearVertical(holder.context) }
                //Get Items
                if (!data.prodLot.isNullOrEmpty()) {
                    // Only a non-empty lot list gets a nested adapter. Its items arrive with the
                    // lot keys, and this layer adds the pallet id and label before calling this
                    // adapter's own listeners.
                    val adapter = MovedNoteProdDetailFlag2ProdLotAdapter(data.prodLot, palletTypIdx, multiPalletFlag, multiFromLocationFlag)
                    // The lambda parameter is named data_ so that data still means the enclosing
                    // pallet whose keys are stamped.
                    adapter.setOnItemClickListener { view, data_ ->
                        data_?.palletIdXShow = data.palletIdXShow
                        data_?.palletId = data.palletId
                        onItemClickListener?.onItemClick(view, data_)
                    }
                    adapter.setOnItemRemoveListener { view, data_ ->
                        data_?.palletIdXShow = data.palletIdXShow
                        data_?.palletId = data.palletId
                        onItemRemoveListener?.onItemRemove(view, data_)
                    }
                    holder.recyclerView?.adapter = adapter
                    // The lot area is shown only in this branch and hidden in the else branch, so
                    // a recycled row does not show another pallet's lots.
                    holder.constraintLot?.visibility = View.VISIBLE

                    //Add Product onClick
                    if (holder is ViewHolderLocation) {
                        // The add text is wired only when the pallet has lots. Tapping it reports
                        // the pallet itself as a click, with its quantity label set, so the
                        // listener gets pallet keys rather than a lot's.
                        holder.textViewAdd?.setOnClickListener {
                            onItemClickListener?.onItemClick(holder.textViewAdd, data.apply { this.trackLabelQty = holder.context.getString(R.string.qty).plus(" ").plus(qtyAndUom) }.toDetailItem())
                        }
                    }
                    else if (holder is ViewHolderNoLocation) {
                        holder.buttonAddLot?.setOnXClickListener {
                            onItemClickListener?.onItemClick(holder.buttonAddLot, data.apply { this.trackLabelQty = holder.context.getString(R.string.qty).plus(" ").plus(qtyAndUom) }.toDetailItem())
                        }
                    }
                    else {}
                }
                else {
                    holder.constraintLot?.visibility = View.GONE
                }
            }
        }

        /**
         * Lists the lots of one pallet. The note type and flags are used only to pick a layout;
         * binding and events work as in MovedNoteProdDetailFlag1Adapter.
         */
        class MovedNoteProdDetailFlag2ProdLotAdapter(
            var data: ArrayList<ItemDetailProdItem.ProdLot>?,
            var palletTypIdx: Int?,
            var multiPalletFlag: String?,
            var multiFromLocationFlag: String?,
        ) : BaseMoveNoteProdDetailAdapter<MovedNoteProdDetailFlag2ProdLotAdapter.ViewHolder>() {
            class ViewHolder(v: View, val context: Context) : RecyclerView.ViewHolder(v) {
                val textViewText: XTextView? = v.findViewById(R.id.textView_Text)
                val textViewQty: XTextView? = v.findViewById(R.id.textView_Qty)
                val imageViewRemove: XImageView? = v.findViewById(R.id.imageView_Remove)
            }

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
                // OUT_PALLET, and IN_PALLET with multi-from-location exactly "Y" and multi-pallet
                // exactly "N", use the plain flag 1 lot layout. Every other case, including null
                // flags, uses flag_2_2.
                return when (MovedNoteCommon.movedNoteTypeFromId(palletTypIdx)) {
                    MovedNoteType.OUT_PALLET -> {
                        //Out Pallet
                        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_moved_note_prod_detail_flag_1, parent, false)
                        ViewHolder(v, parent.context)
                    }
                    MovedNoteType.IN_PALLET -> {
                        if (multiFromLocationFlag == "Y" && multiPalletFlag == "N") {
                            val v = LayoutInflater.from(parent.context).inflate(R.layout.item_moved_note_prod_detail_flag_1, parent, false)
                            ViewHolder(v, parent.context)
                        }
                        else {
                            val v = LayoutInflater.from(parent.context).inflate(R.layout.item_moved_note_prod_detail_flag_2_2, parent, false)
                            ViewHolder(v, parent.context)
                        }
                    }
                    else -> {
                        //Other
                        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_moved_note_prod_detail_flag_2_2, parent, false)
                        ViewHolder(v, parent.context)
                    }
                }
            }

            override fun getItemCount(): Int {
                return data?.size ?: 0
            }

            override fun onBindViewHolder(holder: ViewHolder, position: Int) {
                data?.getOrNull(position)?.let { data ->
                    val qtyAndUom = "${
                        try {
                            val df = DecimalFormat("#,###.##")
                            df.roundingMode = RoundingMode.HALF_UP
                            df.format(data.qty)
                        } catch (e: Exception) {
                            ""
                        }
                    } ${data.uomCode ?: ""}"
                    holder.textViewText?.text = data.prodLotCode
                    holder.textViewQty?.text = qtyAndUom

                    //Remove onClick
                    holder.imageViewRemove?.setOnClickListener {
                        // Same mutation as the other lot adapters: trackQty is cleared and
                        // trackLabelQty is set on the lot model; the pallet adapter then adds the
                        // pallet keys and setAdapterFlag2 the product keys.
                        data.trackQty = null
                        onItemRemoveListener?.onItemRemove(holder.imageViewRemove, data.apply {
                            this.trackQty = null
                            this.trackLabelQty = holder.context.getString(R.string.qty).plus(" ").plus(qtyAndUom)
                        }.toDetailItem())
                    }

                    //Item onClck
                    holder.itemView?.setOnClickListener {
                        onItemClickListener?.onItemClick(holder.itemView, data.apply { this.trackLabelQty = holder.context.getString(R.string.qty).plus(" ").plus(qtyAndUom) }.toDetailItem())
                    }
                }
            }

        }
    }

    //多階選項
    class MovedNoteProdDetailFlag1NoLocationAdapter(
        var data : ArrayList<ItemDetailProdItem.ProdLot>?,
    ) : BaseMoveNoteProdDetailAdapter<MovedNoteProdDetailFlag1NoLocationAdapter.ViewHolder>() {
        /**
         * Same row views and behaviour as MovedNoteProdDetailFlag1Adapter, but inflated from the
         * no-location layout; the top-level adapter uses it for rows that have no location header.
         */
        class ViewHolder(v: View, val context: Context): RecyclerView.ViewHolder(v) {
            val textViewText: XTextView? = v.findViewById(R.id.textView_Text)
            val textViewQty: XTextView? = v.findViewById(R.id.textView_Qty)
            val imageViewRemove: XImageView? = v.findViewById(R.id.imageView_Remove)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.item_moved_note_prod_detail_flag_1_no_location_flag, parent, false)
            return ViewHolder(v, parent.context)
        }

        override fun getItemCount(): Int {
            return data?.size ?: 0
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            data?.getOrNull(position)?.let { data ->
                val qtyAndUom = "${
                    try {
                        val df = DecimalFormat("#,###.##")
                        df.roundingMode = RoundingMode.HALF_UP
                        df.format(data.qty)
                    } catch (e: Exception) {
                        ""
                    }
                } ${data.uomCode ?: ""}"
                holder.textViewText?.text = data.prodLotCode
                holder.textViewQty?.text = qtyAndUom

                //Remove onClick
                holder.imageViewRemove?.setOnClickListener {
                    data.trackQty = null
                    onItemRemoveListener?.onItemRemove(holder.imageViewRemove, data.apply {
                        this.trackQty = null
                        this.trackLabelQty = holder.context.getString(R.string.qty).plus(" ").plus(qtyAndUom)
                    }.toDetailItem())
                }

                //Item onClck
                holder.itemView?.setOnClickListener {
                    onItemClickListener?.onItemClick(holder.itemView, data.apply { this.trackLabelQty = holder.context.getString(R.string.qty).plus(" ").plus(qtyAndUom) }.toDetailItem())
                }
            }
        }
    }
//多階選項
//一階選項
    abstract class ViewHolder(v: View) : RecyclerView.ViewHolder(v)

    /**
     * Holder for rows with locations. When only the to-location is shown, it is written into
     * textViewFromLocation, and textViewToLocation is hidden.
     */
    class ViewHolderNormal(v: View, val context: Context) : ViewHolder(v) {
        val textViewFromLocation : XTextView? = v.findViewById(R.id.textView_FromLocation)
        val textViewToLocation : XTextView? = v.findViewById(R.id.textView_ToLocation)
        val textViewQty: XTextView? = v.findViewById(R.id.textView_Qty)
        val imageViewRemove: XImageView? = v.findViewById(R.id.imageView_Remove)
        val recyclerView : RecyclerView? = v.findViewById(R.id.recyclerView)
        val buttonAddProduct : XButton? = v.findViewById(R.id.button_Add_Product)
    }

    /**
     * Holder for rows without the location header: only the inner list, which onBindViewHolder
     * fills with lots or pallets.
     */
    class ViewHolderNoLocation(v: View, val context: Context) : ViewHolder(v) {
        val recyclerView : RecyclerView? = v.findViewById(R.id.recyclerView)
    }
//一階選項

//RecyclerView function
    override fun getItemCount(): Int {
        return data?.size ?: 0
    }

    /**
     * Returns a ViewType ordinal. In effect, IN_PALLET gives FLAG_0 when xUseLocationFlag is
     * exactly "Y" and multi-from-location or multi-pallet is anything but "N", null included.
     * Other types use multi-to-location in place of multi-pallet. Every other case gives
     * FLAG_0_NO_LOCATION_FLAG.
     */
    override fun getItemViewType(position: Int): Int {
        return when (MovedNoteCommon.movedNoteTypeFromId(palletTypIdx)) {
            MovedNoteType.IN_PALLET -> {
                // Example: xUseLocationFlag "Y" with multi-from "N" and multi-pallet "N" gives no
                // location; with multi-from null it gives FLAG_0; with xUseLocationFlag null it
                // never gives FLAG_0.
                if (xUseLocationFlag == "Y" && (xUseLocationFlag != "Y" || multiFromLocationFlag != "N" || multiPalletFlag != "N")) {
                    ViewType.FLAG_0.ordinal
                } else {
                    ViewType.FLAG_0_NO_LOCATION_FLAG.ordinal
                }
            }
            else -> {
                if (xUseLocationFlag == "Y" && (xUseLocationFlag == "N" || multiFromLocationFlag != "N" || multiToLocationFlag != "N")) {
                    ViewType.FLAG_0.ordinal
                } else {
                    ViewType.FLAG_0_NO_LOCATION_FLAG.ordinal
                }
            }
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Positions outside the list bind nothing. let is inline, so a bare return inside it
        // leaves onBindViewHolder entirely.
        data?.getOrNull(position)?.let {data->
            //ProdItem Data
            when (holder) {
                is ViewHolderNormal -> {
                    val qtyAndUom = "${
                        try {
                            val df = DecimalFormat("#,###.##")
                            df.roundingMode = RoundingMode.HALF_UP
                            df.format(data.qty)
                        } catch (e: Exception) {
                            ""
                        }
                    } ${data.uomCode ?: ""}"
                    // A missing location falls back to the no-location string. go is the go label,
                    // a space, the colon string, a space and the to-location.
                    val fromLocation = data.fromLocationIdXShow ?: holder.context.getString(R.string.no_location_specified)
                    val go = "${holder.context.getString(R.string.go)} ${holder.context.getString(R.string.colon)} ${data.toLocationIdXShow ?: holder.context.getString(R.string.no_location_specified)}"
                    val toLocation = data.toLocationIdXShow ?: holder.context.getString(R.string.no_location_specified)
                    val multiToLocationFlag_ = multiToLocationFlag == "Y"
                    val multiFromLocationFlag_ = multiFromLocationFlag == "Y"
                    val multiPalletFlag_ = multiPalletFlag == "Y"
                    val movedNoteType = MovedNoteCommon.movedNoteTypeFromId(palletTypIdx)
                    // The first matching branch wins. For PROD, both multi flags show the from
                    // line and the go line; multi-from alone shows from; multi-to alone shows the
                    // to-location in the from text; neither reaches the empty branch. For
                    // OUT_PALLET, multi-to shows from and go, and otherwise only from.
                    when {
                        when (movedNoteType) {
                            MovedNoteType.PROD -> multiFromLocationFlag_ && multiToLocationFlag_
                            MovedNoteType.OUT_PALLET -> multiToLocationFlag_
                            else -> false
                        } -> {
                            holder.textViewFromLocation?.text = fromLocation
                            holder.textViewToLocation?.text = go
                            holder.textViewFromLocation?.visibility = View.VISIBLE
                            holder.textViewToLocation?.visibility = View.VISIBLE
                        }
                        when (movedNoteType) {
                            MovedNoteType.PROD -> multiFromLocationFlag_
                            MovedNoteType.OUT_PALLET -> true
                            else -> false
                        } -> {
                            holder.textViewFromLocation?.text = fromLocation
                            holder.textViewFromLocation?.visibility = View.VISIBLE
                            holder.textViewToLocation?.visibility = View.GONE
                        }
                        when (movedNoteType) {
                            MovedNoteType.PROD -> multiToLocationFlag_
                            else -> false
                        } -> {
                            // The to-location goes into the from text view, which is the one made
                            // visible, while the to view is hidden.
                            holder.textViewFromLocation?.text = toLocation
                            holder.textViewFromLocation?.visibility = View.VISIBLE
                            holder.textViewToLocation?.visibility = View.GONE
                        }
                        // PROD without location flags leaves the location texts untouched
                        movedNoteType == MovedNoteType.PROD -> {}
                        // Only types other than PROD and OUT_PALLET get this far, because
                        // OUT_PALLET always matches the second branch. The three cases left cover
                        // every flag value. Example: IN_PALLET with multi-from "Y" and
                        // multi-pallet null shows only the from-location.
                        multiFromLocationFlag_ && multiPalletFlag_ -> {
                            holder.textViewFromLocation?.text = fromLocation
                            holder.textViewToLocation?.text = go
                            holder.textViewFromLocation?.visibility = View.VISIBLE
                            holder.textViewToLocation?.visibility = View.VISIBLE
                        }
                        multiFromLocationFlag_ && !multiPalletFlag_ -> {
                            holder.textViewFromLocation?.text = fromLocation
                            holder.textViewFromLocation?.visibility = View.VISIBLE
                            holder.textViewToLocation?.visibility = View.GONE
                        }
                        !multiFromLocationFlag_ -> {
                            holder.textViewFromLocation?.text = toLocation
                            holder.textViewFromLocation?.visibility = View.VISIBLE
                            holder.textViewToLocation?.visibility = View.GONE
                        }
                    }

                    holder.textViewQty?.text = qtyAndUom

                    //Remove onClick
                    holder.imageViewRemove?.setOnClickListener {
                        // Removal passes the row view rather than the remove icon, with the
                        // product item from toDetailItem: uomId, reference item, product, barcode
                        // and both locations.
                        onItemRemoveListener?.onItemRemove(holder.itemView, data.toDetailItem())
                    }

                    //Item onClick
                    holder.itemView?.setOnClickListener {
                        onItemClickListener?.onItemClick(holder.itemView, data.toDetailItem())

                    }

                    //Add Product onClick
                    holder.buttonAddProduct?.setOnXClickListener {
                        // Sends the same product item as a row click; the only difference is the
                        // view passed, which is the add button.
                        onItemClickListener?.onItemClick(holder.buttonAddProduct, data.toDetailItem())

                    }

                    //ProdLot Data
                    setRecyclerView(holder, data)
                }
                is ViewHolderNoLocation -> {
                    holder.recyclerView?.let { it.setLinearVertical(holder.context) }
                    // IN_PALLET with multi-from or multi-pallet not "N" attaches the pallet list
                    // through setAdapterFlag2 and returns. IN_PALLET with both "N", and any type
                    // other than PROD, lists the lots of the first pallet only. PROD lists the
                    // product's own lots. No pallet gives null, which the lot adapter shows as
                    // empty.
                    val dataItem: ArrayList<ItemDetailProdItem.ProdLot>? = when (MovedNoteCommon.movedNoteTypeFromId(palletTypIdx)) {
                        MovedNoteType.IN_PALLET -> {
                            // This holder can still get here with flags not "N", for example
                            // IN_PALLET with xUseLocationFlag "N" and multi-pallet "Y", and then
                            // it lists pallets.
                            if (multiFromLocationFlag != "N" || multiPalletFlag != "N") {
                                setAdapterFlag2(holder.recyclerView, data, palletTypIdx)
                                return
                            } else {
                                data?.pallet?.firstOrNull()?.prodLot
                            }
                        }
                        MovedNoteType.PROD -> data?.prodLot
                        else -> data?.pallet?.firstOrNull()?.prodLot
                    }



                    // The lot adapter's listeners stamp the product fields onto each lot item,
                    // plus the id and label of the first pallet, which are null when there is no
                    // pallet.
                    MovedNoteProdDetailFlag1NoLocationAdapter(dataItem).apply {
                            this.setOnItemClickListener { view, data_ ->
                                data_?.trackRefItem = data.whMvOrdRefItem
                                data_?.prodId = data.prodId
                                data_?.prodBarcode = data.prodBarcode
                                data_?.uomId = data.uomId
                                data_?.fromLocationId = data.fromLocationId
                                data_?.fromLocationIdXShow = data.fromLocationIdXShow
                                data_?.toLocationId = data.toLocationId
                                data_?.toLocationIdXShow = data.toLocationIdXShow
                                data_?.palletIdXShow = data.pallet?.firstOrNull()?.palletIdXShow
                                data_?.palletId = data.pallet?.firstOrNull()?.palletId
                                // The qualified this is needed because inside apply an unqualified
                                // onItemClickListener is the lot adapter's own listener, the one
                                // being set, not this adapter's.
                                this@MovedNoteProdDetailAdapter.onItemClickListener?.onItemClick(view, data_)
                            }
                        this.setOnItemRemoveListener { view, data_ ->
                            data_?.trackRefItem = data.whMvOrdRefItem
                            data_?.prodId = data.prodId
                            data_?.prodBarcode = data.prodBarcode
                            data_?.uomId = data.uomId
                            data_?.fromLocationId = data.fromLocationId
                            data_?.fromLocationIdXShow = data.fromLocationIdXShow
                            data_?.toLocationId = data.toLocationId
                            data_?.toLocationIdXShow = data.toLocationIdXShow
                            data_?.palletIdXShow = data.pallet?.firstOrNull()?.palletIdXShow
                            data_?.palletId = data.pallet?.firstOrNull()?.palletId
                            // Qualified for the same reason as the click path, so the removal
                            // reaches this adapter's remove listener.
                            this@MovedNoteProdDetailAdapter.onItemRemoveListener?.onItemRemove(view, data_)
                            }
                        }.let {adapter ->
                            holder.recyclerView?.adapter = adapter
                        }
                }
            }

        }
    }

    /**
     * Any view type other than the FLAG_0_NO_LOCATION_FLAG ordinal gets the full location row and
     * ViewHolderNormal.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return when (viewType) {
            ViewType.FLAG_0_NO_LOCATION_FLAG.ordinal -> {
                val v = LayoutInflater.from(parent.context).inflate(R.layout.item_moved_note_prod_detail_flag_0_no_location_flag, parent, false)
                ViewHolderNoLocation(v, parent.context)
            }
            else -> {
                val v = LayoutInflater.from(parent.context).inflate(R.layout.item_moved_note_prod_detail_flag_0, parent, false)
                ViewHolderNormal(v, parent.context)
            }
        }
    }
//RecyclerView function
}

// The row models of this screen are handed to the listeners as WhMvProdDetailItem, carrying the
// row's own keys; the enclosing adapters stamp the product, unit and location fields on top.
private fun ItemDetailQty.toDetailItem(): MovedNoteCommon.WhMvProdDetailItem {
    val row = this
    return MovedNoteCommon.WhMvProdDetailItem().apply {
        uomId = row.uomId
        // Rows of any other ItemDetailQty type come out with only uomId set. The product branch
        // copies the same product fields that setAdapterFlag1 and setAdapterFlag2 stamp onto child
        // items.
        when (row) {
            is ItemDetailProdItem -> {
                trackRefItem = row.whMvOrdRefItem
                prodId = row.prodId
                prodBarcode = row.prodBarcode
                fromLocationId = row.fromLocationId
                fromLocationIdXShow = row.fromLocationIdXShow
                toLocationId = row.toLocationId
                toLocationIdXShow = row.toLocationIdXShow
            }
            is ItemDetailProdItem.Pallet -> {
                palletId = row.palletId
                palletIdXShow = row.palletIdXShow
            }
            is ItemDetailProdItem.ProdLot -> {
                // Only the lot keys are added, so a lot item reported by itself has no product,
                // pallet or location fields until an enclosing adapter stamps them.
                prodLotId = row.prodLotId
                prodLotCode = row.prodLotCode
            }
        }
    }
}

