/*
 * Runs a two-list picker. Tapping an item in the grid moves it to the end of a vertical sequence,
 * and removing an item from the sequence moves it back to the grid. The sequence can be reordered
 * by long-press drag. The starting sequence comes from the launching intent, while the grid list
 * starts empty and fills only from sequence removals or saved state. Confirm returns the sequence
 * as the activity result and finishes. On recreation, both lists are saved to the bundle and
 * rebuilt in onRestoreInstanceState instead of onCreate.
 */
package brivitia.common.sorting

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import java.io.Serializable
import brivitia.common.R
import brivitia.common.activity.BaseActivity
import brivitia.common.listener.LongPressDragItemTouchCallback
import brivitia.common.listener.OnLongPressDragItemListener
import brivitia.common.utility.setDefaultToolbar
import brivitia.common.utility.setLinearVertical
import brivitia.common.utility.setStaggeredGridVertical
import brivitia.common.widget.XButton

abstract class BaseSortingActivity : BaseActivity() {
    /**
     * Backs the grid (recyclerView_Data). The adapter holds this same list reference, so changes
     * made here are what the grid displays.
     */
    private var mSortingData: ArrayList<SortingModel>? = ArrayList()
    /**
     * Backs the sequence (recyclerView_SequenceDisplay). It is the list returned on confirm and
     * saved across recreation.
     */
    private var mSortingSequenceDisplays: ArrayList<SortingModel>? = ArrayList()

    /**
     * Appends an item and notifies only its position. It does nothing unless the grid already has
     * a SortingDataAdapter, so setAdapterData must run first.
     */
    private fun addItemData(data: SortingModel?) {
        val recyclerView: RecyclerView = findViewById(R.id.recyclerView_Data)
        val adapter = recyclerView.adapter

        if (adapter is SortingDataAdapter && data != null) {
            mSortingData?.add(data)
            // After the add, lastIndex is the new item's position; for example, size 3 gives index
            // 2.
            adapter.notifyItemInserted(mSortingData?.lastIndex ?: 0)
        }
    }

    private fun addItemSequenceDisplay(data: SortingModel?) {
        val recyclerView: RecyclerView = findViewById(R.id.recyclerView_SequenceDisplay)
        val adapter = recyclerView.adapter

        if (adapter is SortingSequenceDisplayAdapter && data != null) {
            mSortingSequenceDisplays?.add(data)
            adapter.notifyItemInserted(mSortingSequenceDisplays?.lastIndex ?: 0)
        }
    }

    private fun getSortingSequenceDisplays() : ArrayList<SortingModel>? {
        // Returns null when the intent has no such extra at all. If the extra exists but cannot be
        // read as a parcelable list, the method returns an empty list instead; initialData treats
        // both cases as empty.
        intent?.extras?.get(EXT_SORTING_SEQUENCE_DISPLAYS) ?: return null

        val sortingSequenceDisplays: ArrayList<SortingModel>? = intent?.getParcelableArrayListExtra(EXT_SORTING_SEQUENCE_DISPLAYS)
        return sortingSequenceDisplays ?: ArrayList()
    }

    /**
     * Data must be loaded before the adapters are built, because each adapter captures the list
     * reference when it is created.
     */
    private fun initial() {
        initialData()
        setAdapterSequenceDisplay()
        setAdapterData()
    }

    private fun initialData() {
        val sortingSequenceDisplaysNonNull = getSortingSequenceDisplays()
        mSortingSequenceDisplays =
            if (sortingSequenceDisplaysNonNull != null) sortingSequenceDisplaysNonNull
            else ArrayList()
    }

    private fun setAdapterData() {
        val recyclerView: RecyclerView = findViewById(R.id.recyclerView_Data)
        // An adapter is created only once per RecyclerView. Later calls give the existing adapter
        // the current list reference, which is needed because restore assigns new list objects.
        if (recyclerView.adapter == null) {
            val recyclerView: RecyclerView = findViewById(R.id.recyclerView_Data)
            recyclerView.setStaggeredGridVertical(resources.getInteger(R.integer.item_column_count))

            val adapter = SortingDataAdapter(data = mSortingData)
            // A tap removes the first grid item with a matching sortById. Only if that removal
            // succeeds is the item appended to the sequence, so duplicate sortById values move one
            // at a time.
            adapter.setOnItemClickListener { _, _, data ->
                var isRemoved = false

                mSortingData?.run {
                    val dataContain = firstOrNull { item -> item.sortById == data.sortById }
                    dataContain?.also { isRemoved = remove(dataContain) }
                }

                // The removed index is not tracked, so the whole grid is refreshed.
                adapter.notifyDataSetChanged()

                if (isRemoved) {
                    addItemSequenceDisplay(data = data)
                }
            }

            findViewById<RecyclerView>(R.id.recyclerView_Data).adapter = adapter
        }
        else {
            val adapter = findViewById<RecyclerView>(R.id.recyclerView_Data).adapter
            if (adapter is SortingDataAdapter) {
                adapter.data = mSortingData
                adapter.notifyDataSetChanged()
            }
        }
    }

    private fun setAdapterSequenceDisplay() {
        if (findViewById<RecyclerView>(R.id.recyclerView_SequenceDisplay).adapter == null) {

            findViewById<RecyclerView>(R.id.recyclerView_SequenceDisplay).setLinearVertical(this)

            val adapter = SortingSequenceDisplayAdapter(data = mSortingSequenceDisplays)
            adapter.setOnItemClickListener { _, _, _ ->
                adapter.notifyDataSetChanged()
            }

            // This mirrors the grid tap: an item removed from the sequence returns to the end of
            // the grid.
            adapter.setOnItemRemoveListener { _, _, data ->
                var isRemoved = false

                mSortingSequenceDisplays?.run {
                    val dataContain = firstOrNull { item -> item.sortById == data.sortById }
                    dataContain?.also { isRemoved = remove(dataContain) }
                }

                adapter.notifyDataSetChanged()

                if (isRemoved) {
                    addItemData(data = data)
                }
            }

            findViewById<RecyclerView>(R.id.recyclerView_SequenceDisplay).adapter = adapter

            // Enables long-press drag reordering on the sequence. The cast requires
            // SortingSequenceDisplayAdapter to implement OnLongPressDragItemListener, or it throws
            // at runtime.
            val animatedItemTouchHelper =
                ItemTouchHelper(LongPressDragItemTouchCallback(adapter as OnLongPressDragItemListener))
            animatedItemTouchHelper.attachToRecyclerView(findViewById<RecyclerView>(R.id.recyclerView_SequenceDisplay))
        }
        else {
            val adapter = findViewById<RecyclerView>(R.id.recyclerView_SequenceDisplay).adapter
            if (adapter is SortingSequenceDisplayAdapter) {
                adapter.data = mSortingSequenceDisplays
                adapter.notifyDataSetChanged()
            }
        }
    }

    private fun setWidgetEvent() {
        findViewById<XButton>(R.id.button_Confirm)?.setOnXClickListener({
            val intent = Intent()
            // The result uses the same key as the input extra, so callers read the final sequence
            // through EXT_SORTING_SEQUENCE_DISPLAYS.
            intent.putExtra(EXT_SORTING_SEQUENCE_DISPLAYS, mSortingSequenceDisplays as Serializable)
            setResult(Activity.RESULT_OK, intent)
            finish()
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sorting)
        setDefaultToolbar(getString(R.string.arranged_from))
        setWidgetEvent()

        // When a saved state exists, initial() is skipped; onRestoreInstanceState rebuilds the
        // lists and adapters instead.
        if (savedInstanceState == null) {
            initial()
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)

        // A null bundle or a missing key falls back to an empty sequence.
        mSortingSequenceDisplays = savedInstanceState?.let {
            val sortingSequenceDisplays: ArrayList<SortingModel>? =
                if (savedInstanceState.get(SS_SORTING_SEQUENCE_DISPLAYS) != null) savedInstanceState.getParcelableArrayList(SS_SORTING_SEQUENCE_DISPLAYS)
                else null
            sortingSequenceDisplays
        } ?: ArrayList()

        // Both branches rebuild both adapters, sequence first. The grid list is restored if it was
        // saved and is otherwise reset to empty.
        savedInstanceState?.let {
            val sortingDat: ArrayList<SortingModel>? =
                if (savedInstanceState.get(SS_SORTING_DATA) != null) savedInstanceState.getParcelableArrayList(SS_SORTING_DATA)
                else null
            sortingDat
        }?.also {
            mSortingData = it
            setAdapterSequenceDisplay()
            setAdapterData()
        } ?: run {
            mSortingData = ArrayList()
            setAdapterSequenceDisplay()
            setAdapterData()
        }

    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Both lists are saved under the keys declared in SortingActivity.kt so restore can
        // rebuild them.
        outState.putParcelableArrayList(SS_SORTING_SEQUENCE_DISPLAYS, mSortingSequenceDisplays)
        outState.putParcelableArrayList(SS_SORTING_DATA, mSortingData)
    }

    companion object {
        /**
         * Intent extra key that carries the starting sequence in and the final sequence out.
         */
        const val EXT_SORTING_SEQUENCE_DISPLAYS = "EXT_SORTING_SEQUENCE_DISPLAYS"
    }
}
