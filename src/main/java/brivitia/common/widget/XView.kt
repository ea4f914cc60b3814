/*
 * Base for composite layouts that store their children's state inside their own saved state, keyed
 * by child id, rather than letting each child write into the shared hierarchy container. A
 * subclass builds a concrete ChildSavedState and returns it through onSaveChildInstanceState.
 * onRestoreInstanceState restores the base state first, then each child.
 */
package brivitia.common.widget

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.util.SparseArray

import androidx.constraintlayout.widget.ConstraintLayout

abstract class XView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {

    abstract class ChildSavedState : BaseSavedState {
        internal var childrenStates: SparseArray<Any>? = null

        constructor(superState: Parcelable) : super(superState)

        /**
         * The class loader is needed to rebuild the children's nested Parcelables. The array is
         * read at the same point where writeToParcel writes it, after the base fields.
         */
        constructor(parcel: Parcel, classLoader: ClassLoader) : super(parcel) {
            childrenStates = parcel.readSparseArray(classLoader)
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            super.writeToParcel(out, flags)
            out.writeSparseArray(childrenStates)
        }
    }

    private fun onRestoreChildInstanceState(ss: ChildSavedState) {
        run {
            var i = 0
            val size = childCount
            while (i < size) {
                val child = getChildAt(i)
                // Children with id 0 are skipped, matching the save side, and a child with no
                // stored entry is left unchanged.
                if (child.id != 0) {
                    ss.childrenStates?.let{
                        val childParcelable = it.get(child.id) as SparseArray<Parcelable>?
                        if (childParcelable != null)
                            getChildAt(i).restoreHierarchyState(childParcelable)
                    }
                }
                i++
            }
        }
    }

    /**
     * Thawing and freezing only this view keep children out of the shared container. Two instances
     * whose children share ids therefore do not overwrite each other's entries.
     */
    override fun dispatchRestoreInstanceState(container: SparseArray<Parcelable>) {
        dispatchThawSelfOnly(container)
    }

    override fun dispatchSaveInstanceState(container: SparseArray<Parcelable>) {
        dispatchFreezeSelfOnly(container)
    }

    override fun onRestoreInstanceState(state: Parcelable) {
        if (state !is ChildSavedState) {
            super.onRestoreInstanceState(state)
            return
        }

        val ss: ChildSavedState = state
        super.onRestoreInstanceState(ss.superState)
        onRestoreChildInstanceState(ss)
    }

    protected fun onSaveChildInstanceState(ss: ChildSavedState): Parcelable {
        ss.childrenStates = SparseArray()
        run {
            var i = 0
            val size = childCount
            while (i < size) {
                val child = getChildAt(i)
                val id = child.id
                if (id != 0) {
                    val childState = SparseArray<Parcelable>()
                    getChildAt(i).saveHierarchyState(childState)
                    ss.childrenStates?.put(id, childState)
                }
                i++
            }
        }

        return ss
    }
}
