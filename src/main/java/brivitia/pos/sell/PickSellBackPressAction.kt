/*
 * Declares a parameterless function value whose body does nothing.
 */
package brivitia.pos.sell

val PickSellBackPressAction: () -> Unit = {
}
