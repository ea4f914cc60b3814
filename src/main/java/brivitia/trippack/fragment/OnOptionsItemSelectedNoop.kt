/*
 * No-op callback for places that need a () -> Unit but take no action.
 */
package brivitia.trippack.fragment

internal object OnOptionsItemSelectedNoop : () -> Unit {
    override fun invoke() = Unit
}
