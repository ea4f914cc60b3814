package brivitia.common.widget

import android.content.Context
import android.os.Parcelable
import android.util.AttributeSet
import android.util.SparseArray
import androidx.constraintlayout.widget.ConstraintLayout

/**
 * Base of the compound X widgets, which inflate their own layout into this ConstraintLayout.
 *
 * Only this view's own state is saved and restored. Each widget keeps the values of its child
 * views in its own SavedState, so children with the same id in two instances (every input has an
 * editText_Text) don't overwrite each other in the window's shared state container.
 */
open class XBaseView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    ConstraintLayout(context, attrs, defStyleAttr) {

    override fun dispatchSaveInstanceState(container: SparseArray<Parcelable>) {
        dispatchFreezeSelfOnly(container)
    }

    override fun dispatchRestoreInstanceState(container: SparseArray<Parcelable>) {
        dispatchThawSelfOnly(container)
    }
}
