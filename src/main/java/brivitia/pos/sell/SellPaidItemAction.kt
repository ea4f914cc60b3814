/*
 * Serves as a paid-item click handler that accepts a view and its model and ignores both.
 */
package brivitia.pos.sell

import android.view.View
import brivitia.posapi.sell.SellPaidModel

internal object SellPaidItemAction : (View, SellPaidModel) -> Unit {
    override fun invoke(view: View, model: SellPaidModel) {
        // Intentionally does nothing
    }
}
