/*
 * Defines a left-button click action for a two-button alert whose body does nothing.
 */
package brivitia.pos.sell

val AlertDialog2ButtonLeftClickAction: (() -> Unit) = {

}
