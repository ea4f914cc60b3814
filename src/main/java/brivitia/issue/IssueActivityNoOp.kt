/*
 * A shared no-argument callback that does nothing when invoked.
 */
package brivitia.issue

internal object IssueActivityNoOp : () -> Unit {
    override fun invoke() {}
}
