package brivitia.common.widget

import android.os.Parcel
import android.os.Parcelable
import android.view.AbsSavedState
import android.view.View

/**
 * Base of the X widgets' SavedState classes. Subclasses write their fields after this one and
 * read them back in the same order.
 */
open class XBaseSavedState : View.BaseSavedState {

    /**
     * A null super state is kept as EMPTY_STATE, because AbsSavedState refuses null.
     */
    constructor(superState: Parcelable?) : super(superState ?: AbsSavedState.EMPTY_STATE)

    /**
     * The super state is read with this class's loader, so the state of a custom parent view can
     * be rebuilt too.
     */
    constructor(parcel: Parcel) : super(parcel, XBaseSavedState::class.java.classLoader)

    /**
     * The state saved by the parent class, to hand back to its onRestoreInstanceState. Never null:
     * AbsSavedState keeps EMPTY_STATE as null, so it is given back as EMPTY_STATE.
     */
    val superState_: Parcelable
        get() = superState ?: AbsSavedState.EMPTY_STATE
}
