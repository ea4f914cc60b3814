/*
 * Backs a suggestion dropdown with a filterable list adapter. The filter only reads the source
 * list, autoCompleteItems, while counts, items and rows come from autoCompleteItemsFilter, which
 * starts as a copy and is replaced whenever AutoCompleteFilter publishes a non-empty result.
 * Removing a row drops the item from both lists, and clicks go to the optional listener fields.
 */
package brivitia.common.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Filter
import android.widget.Filterable
import brivitia.common.R
import brivitia.common.widget.XImageView
import brivitia.common.widget.XTextView

/**
 * A null source list leaves the adapter empty, and the filter then publishes nothing.
 */
class AutoCompleteAdapter(var autoCompleteItems: ArrayList<AutoCompleteItem>? = ArrayList()): BaseAdapter(), Filterable {

    private var onXItemClickListener: OnXItemClickListener? = null
    private var onXItemClickRemovedListener: OnXItemClickRemovedListener? = null

    public interface OnXItemClickListener {
        fun onItemClick(view: View, data: AutoCompleteItem?)
    }

    public interface OnXItemClickRemovedListener {
        /**
         * The default returns true, so an implementation that does not override it lets the row be
         * removed.
         */
        fun onItemRemoveClick(view: View, data: AutoCompleteItem?): Boolean = true
    }

    class ViewHolder(v: View) {

        val textViewText: XTextView? = v.findViewById(R.id.textView_Text)
        val imageViewRemove: XImageView? = v.findViewById(R.id.imageView_Remove)
        val viewFooterLine: View? = v.findViewById(R.id.view_FooterLine)

    }

    private var autoCompleteItemsFilter: ArrayList<AutoCompleteItem>? = null

    init {
        // This is a copy, not the same list, so filtering can clear and refill it without emptying
        // the source.
        this.autoCompleteItemsFilter = ArrayList(this.autoCompleteItems?: ArrayList())
    }

    /**
     * Removal goes by data class equality (id, text and isRemove) in both lists, so the item stays
     * gone after the next filter pass.
     */
    private fun removeItem(item: AutoCompleteItem?){
        item?.let {
            this.autoCompleteItems?.remove(it)
            this.autoCompleteItemsFilter?.remove(it)
        }
        this.notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return this.autoCompleteItemsFilter?.size?: 0
    }

    override fun getFilter(): Filter {
        return AutoCompleteFilter(autoCompleteItems, this)
    }

    /**
     * Returns the row's text, or an empty string when the item or its text is null, not the
     * AutoCompleteItem itself.
     */
    override fun getItem(position: Int): Any {
        return this.autoCompleteItemsFilter?.get(position)?.text?: ""
    }

    override fun getItemId(position: Int): Long {
        return this@AutoCompleteAdapter.autoCompleteItemsFilter?.get(position)?.id?: 0
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view: View
        var holder: ViewHolder
        if (convertView == null) {
            view = LayoutInflater.from(parent?.context).inflate(R.layout.item_auto_complete, parent, false)
            holder = ViewHolder(view)
            view.tag = holder
        } else {
            view = convertView
            holder = view.tag as ViewHolder
        }
        val item = this@AutoCompleteAdapter.autoCompleteItemsFilter?.get(position)
        holder.textViewText?.text = item?.text
        holder.imageViewRemove?.visibility = if (item?.isRemove == true) View.VISIBLE else View.GONE
        // Only the last displayed row hides its divider: with three items lastIndex is 2, so
        // position 2 gets GONE and positions 0 and 1 stay VISIBLE.
        holder.viewFooterLine?.visibility = if ((this@AutoCompleteAdapter.autoCompleteItemsFilter?.lastIndex?: 0) == position) View.GONE else View.VISIBLE

        // Rows are recycled, so the handler is set on every bind and captures the item bound now.
        holder.imageViewRemove?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Without a listener the item is removed; otherwise the listener decides
                if(onXItemClickRemovedListener?.onItemRemoveClick(view, item) != false){
                    removeItem(item)
                }
            }
        })

        // Unlike the remove handler, this looks the item up by position at click time.
        view.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onXItemClickListener?.onItemClick(view, this@AutoCompleteAdapter.autoCompleteItemsFilter?.get(position))
            }
        })
        return view
    }

    fun setOnXItemClickListener(onItemClickListener: OnXItemClickListener){
        this.onXItemClickListener = onItemClickListener
    }

    fun setOnXItemClickListener(callback: (view: View, data: AutoCompleteItem?) -> Unit){
        this.onXItemClickListener = object : OnXItemClickListener{
            override fun onItemClick(view: View, data: AutoCompleteItem?) {
                callback(view, data)
            }
        }
    }

    /**
     * The lambda's Boolean decides removal: true removes the row, false keeps it.
     */
    fun setOnXItemClickRemovedListener(callback: (view: View, data: AutoCompleteItem?) -> Boolean){
        this.onXItemClickRemovedListener = object : OnXItemClickRemovedListener{
            override fun onItemRemoveClick(view: View, data: AutoCompleteItem?): Boolean {
                return callback(view, data)
            }
        }
    }

    /**
     * Only an AutoCompleteAdapter gets its displayed list replaced; any other BaseAdapter is just
     * notified.
     */
    class AutoCompleteFilter(private val autoCompleteItems: ArrayList<AutoCompleteItem>? = null, private val adapter: BaseAdapter): Filter() {
        private var suggestions: ArrayList<AutoCompleteItem> = ArrayList()

        override fun performFiltering(constraint: CharSequence?): FilterResults {
            val results = FilterResults()
            suggestions.clear()
            if(constraint != null && constraint.isNotEmpty()){
                // Both sides are lower-cased and trimmed, so typing " Apple" against "apple" and
                // "apple pie" keeps only "apple pie". Items with null text are never kept.
                val filter = constraint.toString().toLowerCase().trim()
                // Keep items containing the typed text, but not exact matches
                val filteredList = this@AutoCompleteFilter.autoCompleteItems?.filter {
                    it.text?.toLowerCase()?.trim()?.let { itemText ->
                        itemText.contains(filter) && itemText != filter
                    }?: false
                }
                filteredList?.let {
                    this.suggestions.addAll(it)
                }
            }else{
                this.suggestions.addAll(this@AutoCompleteFilter.autoCompleteItems?: ArrayList())
            }

            // A copy is published so the reused suggestions list can be cleared by the next pass
            // without changing results already handed out.
            results.values = ArrayList(this.suggestions)
            results.count = this.suggestions.size
            return results
        }

        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            // With a zero count the displayed list is left as it was and the adapter is only
            // invalidated.
            if((results?.count?: 0) > 0){
                if(adapter is AutoCompleteAdapter) {
                    adapter.autoCompleteItemsFilter?.clear()
                    try {
                        (results?.values as? ArrayList<AutoCompleteItem>)?.let {
                            adapter.autoCompleteItemsFilter?.addAll(it)
                        }
                    } catch (e: Exception) { }
                }
                adapter.notifyDataSetChanged()
            }else{
                adapter.notifyDataSetInvalidated()
            }
        }
    }
}
