/*
 * Shared callback that does nothing, for calls that require an onNext.
 */
package brivitia.salesordersetcompare

internal object NoOpAction : () -> Unit {
	override fun invoke() {}
}
