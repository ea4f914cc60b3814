/*
 * Adapts onNext into a function object; invoking it calls onNext once.
 */
package brivitia.movednote

internal class MovedNoteWarpCmdGrp1Action(
    private val onNext: () -> Unit
) : () -> Unit {
    override fun invoke() {
        onNext()
    }
}
