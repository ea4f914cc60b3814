package brivitia.salesordersetcompare

/**
 * Runs onNext once the retrieve step has finished.
 */
internal class ForwardOnNextAfterCmd3(private val onNext: () -> Unit) : () -> Unit {

    override fun invoke() {
        onNext()
    }
}
