/*
 * A single shared no-argument callback object, usable wherever a () -> Unit handler is expected.
 */
package brivitia.pos

object SessionConfirmRightClick : ()->Unit {
    override fun invoke() {

    }
}
