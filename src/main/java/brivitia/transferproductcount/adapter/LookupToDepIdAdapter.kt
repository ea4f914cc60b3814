/*
 * Feeds a paged RecyclerView with ToDepIdDao.Response rows for a lookup list, and shows a check
 * mark on the row whose depId matches the toDepId held by TransferProductCountModel. Row clicks go
 * to a listener set through setOnItemClickListener, which wraps a Kotlin lambda in the
 * OnItemClickListener interface. The paging hooks from BasePagingRecyclerAdapter all work on the
 * same mutable item list. A placeholder row with isLoading set is appended while more data loads
 * and is removed afterwards, so the item count and last index include that placeholder while it is
 * present.
 */
package brivitia.transferproductcount.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import brivitia.common.paging.BasePagingRecyclerAdapter
import brivitia.common.widget.XImageView
import brivitia.common.widget.XTextView
import brivitia.transferproductcount.R
import brivitia.transferproductcount.model.TransferProductCountModel
import brivitia.transferproductcountapi.dao.ToDepIdDao

/**
 * Holds the same list the paging hooks change, so this adapter and its caller see each other's
 * additions and removals.
 */
class LookupToDepIdAdapter(var item: ArrayList<ToDepIdDao.Response>?) : BasePagingRecyclerAdapter<LookupToDepIdAdapter.ViewHolder>() {
    /*---------- Listener ----------*/

    private var onItemClickListener: OnItemClickListener? = null

    interface OnItemClickListener {
        fun onItemClick(view: View, data: ToDepIdDao.Response?)

    }

    /*---------- Adapter Override Function ----------*/

    override fun getCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_lookup_to_dep_id, parent, false), parent.context)

    }

    /**
     * Each bind resets the check mark, the click listener and the two extra text views, because
     * recycled holders keep the state of an earlier row.
     */
    override fun getBindViewHolder(holder: ViewHolder, position: Int) {
        holder.textView_Text.text = this.item?.get(position)?.depIdXShow
        if (TransferProductCountModel.newInstance().toDepId?.depId == this.item?.get(position)?.depId) {
            holder.imageView_Checked.visibility = View.VISIBLE

        } else {
            holder.imageView_Checked.visibility = View.INVISIBLE

        }

        holder.constraint_RootLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                this@LookupToDepIdAdapter.onItemClickListener?.onItemClick(holder.itemView, this@LookupToDepIdAdapter.item?.get(position))

            }

        })

        holder.textView_Text2.visibility = View.GONE
        holder.textView_Text3.visibility = View.GONE

    }

    override fun getItemCount(): Int {
        return this.item?.size ?: 0

    }

    /**
     * Returns true when any placeholder row is present, wherever it sits in the list; a null list
     * also returns true.
     */
    override fun getLastItemLoading(): Boolean {
        this.item?.let {
            val isLoading = it.filter { row -> row?.isLoading == true }.count()
            if (isLoading == 0) {
                return false
            }

        }
        return true

    }

    /**
     * For three rows this returns 2; an empty list gives -1 and a null list 0.
     */
    override fun getLastIndexItems(): Int {
        return this.item?.lastIndex ?: 0

    }

    override fun addItemLoading() {
        this.item?.add(ToDepIdDao.Response().apply {
            this.isLoading = true

        })

    }

    /**
     * Removes every placeholder row and does not use position; returns false only if the removal
     * throws.
     */
    override fun removeItemLoading(position: Int): Boolean {
        try {
            val response = this.item?.filter {
                it?.isLoading == true
            }
            if (response != null) {
                this.item?.removeAll(response)

            }
            return true

        } catch (e: Exception) {

        }
        return false

    }

    /*---------- ViewHolder ----------*/

    class ViewHolder(view: View, val context: Context) : RecyclerView.ViewHolder(view) {
        val textView_Text: XTextView = view.findViewById(R.id.textView_Text)
        val textView_Text2: XTextView = view.findViewById(R.id.textView_Text2)
        val textView_Text3: XTextView = view.findViewById(R.id.textView_Text3)

        val imageView_Checked: XImageView = view.findViewById(R.id.imageView_Checked)

        val constraint_RootLayout: ConstraintLayout = view.findViewById(R.id.constraint_RootLayout)

    }

    /*---------- Event ----------*/

    fun setOnItemClickListener(callback: (view: View, data: ToDepIdDao.Response?) -> Unit) {
        this.onItemClickListener = object : LookupToDepIdAdapter.OnItemClickListener {
            override fun onItemClick(view: View, data: ToDepIdDao.Response?) {
                callback.invoke(view, data)

            }

        }

    }

}
