/*
 * Lets the user build an ordered list of sales-analysis sort fields by moving entries between two
 * lists: the available fields (mSortingData) and the chosen sequence (mSortingSequenceDisplays).
 * Tapping an available field moves it to the end of the sequence, removing a sequence entry moves
 * it back, and tapping a sequence entry flips its direction between ascending and descending. The
 * sequence can be reordered by dragging. Both lists survive recreation through the saved-state
 * bundle, and Confirm returns the sequence as the activity result.
 */
package brivitia.pos.salesanalysis

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.ItemTouchHelper
import java.io.Serializable
import kotlinx.android.synthetic.main.activity_sales_analysis_sorting.*
import brivitia.common.activity.BaseActivity
import brivitia.common.listener.LongPressDragItemTouchCallback
import brivitia.common.utility.setDefaultToolbar
import brivitia.common.utility.setLinearVertical
import brivitia.common.utility.setStaggeredGridVertical
import brivitia.pos.R
import brivitia.pos.salesanalysis.adapter.SortingDataAdapter
import brivitia.pos.salesanalysis.adapter.SortingSequenceDisplayAdapter
import brivitia.pos.salesanalysis.sortingtype.SalesAnalysisSorting.SortingId
import brivitia.pos.salesanalysis.sortingtype.SalesAnalysisSorting.SortingType
import brivitia.pos.salesanalysis.sortingtype.SalesAnalysisSorting.SortingType.Type
import brivitia.pos.salesanalysis.sortingtype.SalesAnalysisSortingModel
import brivitia.pos.salesanalysis.sortingtype.getInitial
import brivitia.pos.salesanalysis.sortingtype.getTypeText

/**
 * Bundle keys used only by onSaveInstanceState and onRestoreInstanceState.
 */
private const val SS_SORTING_DATA = "SS_SORTING_DATA"
private const val SS_SORTING_SEQUENCE_DISPLAYS = "SS_SORTING_SEQUENCE_DISPLAYS"

class SalesAnalysisSortingActivity : BaseActivity() {

    /**
     * Fields the user has not yet picked. Each sortById appears in at most one of the two lists at
     * a time.
     */
    private var mSortingData = ArrayList<SalesAnalysisSortingModel>()
    private var mSortingSequenceDisplays = ArrayList<SalesAnalysisSortingModel>()

    companion object {

        // The same key carries the starting sequence in and the confirmed sequence back out in the
        // result intent.
        const val EXT_SORTING_SEQUENCE_DISPLAYS = "EXT_SORTING_SEQUENCE_DISPLAYS"

        fun newInstance(context: Context, sortingSequenceDisplays: ArrayList<SalesAnalysisSortingModel>?): Intent {
            return Intent().apply {
                setClass(context, SalesAnalysisSortingActivity::class.java)
                putExtra(EXT_SORTING_SEQUENCE_DISPLAYS, sortingSequenceDisplays as Serializable?)
            }
        }
    }

    /**
     * Appends to the end of the available list, so a field returned from the sequence does not
     * regain its original NAME/AMOUNT/QTY position. Nothing happens for a null item or before the
     * adapter is bound.
     */
    private fun addItemData(data: SalesAnalysisSortingModel?) {
        val adapterData = recyclerView_Data.adapter
        if (adapterData is SortingDataAdapter && data != null) {
            mSortingData.add(data)
            adapterData.notifyItemInserted(mSortingData.lastIndex)
        }
    }

    private fun addItemSequenceDisplay(data: SalesAnalysisSortingModel?) {
        val adapterSequence = recyclerView_SequenceDisplay.adapter
        if (adapterSequence is SortingSequenceDisplayAdapter && data != null) {
            // Stores a fresh model built from the id rather than the tapped item, so the entry
            // starts with whatever getInitial sets.
            mSortingSequenceDisplays.add(
                    SortingId.fromId(data.sortById).getInitial(this)
            )
            adapterSequence.notifyItemInserted(mSortingSequenceDisplays.lastIndex)
        }
    }

    /**
     * Returns null when the extra is absent, and an empty list when the key is present but yields
     * no list, so callers can tell "no input" from "empty input".
     */
    private fun getSortingSequenceDisplays(): ArrayList<SalesAnalysisSortingModel>? {
        return intent?.run {
            if (extras?.get(EXT_SORTING_SEQUENCE_DISPLAYS) != null) {
                getParcelableArrayListExtra(EXT_SORTING_SEQUENCE_DISPLAYS) ?: arrayListOf()
            } else null
        }
    }

    /**
     * Lists are filled before either adapter binds to them. The sequence adapter is bound first.
     */
    private fun initial() {
        initialData()
        setAdapterSequenceDisplay()
        setAdapterData()
    }

    /**
     * Each of NAME, AMOUNT and QTY becomes available only if the incoming sequence lacks it. For
     * example, a sequence holding only AMOUNT leaves NAME and QTY, in that order, in the available
     * list.
     */
    private fun initialData() {
        mSortingSequenceDisplays = getSortingSequenceDisplays() ?: arrayListOf()


        val sortingIdName = SortingId.Type.NAME
        val sortingIdAmount = SortingId.Type.AMOUNT
        val sortingIdQuantity = SortingId.Type.QTY

        if(mSortingSequenceDisplays.firstOrNull { it.sortById == sortingIdName.id } == null) {
            mSortingData.add(
                sortingIdName.getInitial(applicationContext)
            )
        }

        if(mSortingSequenceDisplays.firstOrNull { it.sortById ==  sortingIdAmount.id } == null) {
            mSortingData.add(
                sortingIdAmount.getInitial(applicationContext)
            )
        }

        if(mSortingSequenceDisplays.firstOrNull { it.sortById ==  sortingIdQuantity.id } == null) {
            mSortingData.add(
                sortingIdQuantity.getInitial(applicationContext)
            )
        }
    }

    private fun setAdapterData() {
        // A new adapter is created only on the first bind. Later calls point the existing adapter
        // at the current list object, because the field may have been replaced, as on restore.
        if (recyclerView_Data.adapter == null) {
            recyclerView_Data.setStaggeredGridVertical(resources.getInteger(brivitia.purchaseblueflag.R.integer.item_column_count))
            val adapterData =
                SortingDataAdapter(mSortingData)
            adapterData.setOnItemClickListener { _, _, item ->
                var isRemoved = false
                // isRemoved keeps an item that is no longer in the list from being added to the
                // sequence a second time.
                mSortingData.firstOrNull { data-> data.sortById == item?.sortById}?.let {
                    mSortingData.remove(it)
                    isRemoved = true
                }
                adapterData.notifyDataSetChanged()
                if (isRemoved) {
                    addItemSequenceDisplay(item)
                }
            }
            recyclerView_Data.adapter = adapterData
        } else {
            val adapterData = recyclerView_Data.adapter
            if (adapterData is SortingDataAdapter) {
                adapterData.data = mSortingData
                adapterData.notifyDataSetChanged()
            }
        }
    }

    private fun setAdapterSequenceDisplay() {
        if (recyclerView_SequenceDisplay.adapter == null) {
            recyclerView_SequenceDisplay.setLinearVertical(this)

            val adapterSequence =
                SortingSequenceDisplayAdapter(
                    mSortingSequenceDisplays
                )
            adapterSequence.setOnItemClickListener { _, _, item ->
                val sequenceItem =
                    mSortingSequenceDisplays.firstOrNull { data -> data.sortById == item?.sortById }
                // Toggle the sort direction between ascending and descending
                if (sequenceItem != null) {
                    // Any direction other than ASC becomes ASC, so an unset value turns into
                    // ascending on the first tap.
                    sequenceItem.sortByType =
                        if (sequenceItem.sortByType == Type.ASC.id) Type.DESC.id else Type.ASC.id
                }
                // The label is rebuilt after the toggle so it matches the new direction.
                sequenceItem?.sortByTypeText =
                    SortingId.fromId(item?.sortById).getTypeText(this, SortingType.fromId(sequenceItem?.sortByType))
                adapterSequence.notifyDataSetChanged()
            }
            adapterSequence.setOnItemRemoveListener { _, _, item ->
                var isRemoved = false
                // Mirrors the data-list click handler: the item goes back to the available list
                // only if it was actually found here.
                mSortingSequenceDisplays.firstOrNull { data -> data.sortById == item?.sortById }?.let {
                    mSortingSequenceDisplays.remove(it)
                    isRemoved = true
                }
                adapterSequence.notifyDataSetChanged()
                if (isRemoved) {
                    addItemData(item)
                }
            }
            recyclerView_SequenceDisplay.adapter = adapterSequence
            // ItemTouchHelper is attached to the sequence list only, so only the chosen order can
            // be rearranged by gesture.
            val callback = LongPressDragItemTouchCallback(adapterSequence)
            val touchHelper = ItemTouchHelper(callback)
            touchHelper.attachToRecyclerView(recyclerView_SequenceDisplay)
        } else {
            val adapterSequence = recyclerView_SequenceDisplay.adapter
            if (adapterSequence is SortingSequenceDisplayAdapter) {
                adapterSequence.data = mSortingSequenceDisplays
                adapterSequence.notifyDataSetChanged()
            }
        }
    }

    private fun setWidgetEvent() {
        button_Confirm?.setOnXClickListener {
            val intent = Intent()
            // The list is passed as it is at the moment of the tap, including any direction
            // toggles and drag reordering.
            intent.putExtra(EXT_SORTING_SEQUENCE_DISPLAYS, mSortingSequenceDisplays as Serializable)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sales_analysis_sorting)
        setDefaultToolbar(getString(R.string.arranged_from))
        setWidgetEvent()
        // On recreation, initial() is skipped because onRestoreInstanceState rebuilds both lists
        // and binds the adapters instead. The Confirm handler is set in both cases.
        if (savedInstanceState == null) {
            initial()
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        // A missing or unreadable entry gives an empty sequence instead of null.
        mSortingSequenceDisplays =
                if (savedInstanceState != null && savedInstanceState[SS_SORTING_SEQUENCE_DISPLAYS] != null)
                    savedInstanceState.getParcelableArrayList(SS_SORTING_SEQUENCE_DISPLAYS)
                        ?: arrayListOf()
                else
                    arrayListOf()

        val parcelable =
                if (savedInstanceState != null && savedInstanceState[SS_SORTING_DATA] != null)
                    savedInstanceState.getParcelableArrayList<SalesAnalysisSortingModel>(SS_SORTING_DATA)
                else
                    null
        // Both branches bind the adapters in the same order. They differ only in whether the
        // available list comes from the bundle or starts empty.
        when {
            parcelable != null -> {
                mSortingData = parcelable
                setAdapterSequenceDisplay()
                setAdapterData()
            }
            else -> {
                mSortingData = arrayListOf()
                setAdapterSequenceDisplay()
                setAdapterData()
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Both lists are written on every save so that the split between available and chosen
        // fields is restored exactly.
        outState.putParcelableArrayList(SS_SORTING_SEQUENCE_DISPLAYS, mSortingSequenceDisplays)
        outState.putParcelableArrayList(SS_SORTING_DATA, mSortingData)
    }
}
