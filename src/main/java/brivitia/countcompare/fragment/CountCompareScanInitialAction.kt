package brivitia.countcompare.fragment

// Callback that does nothing.
internal object CountCompareScanInitialAction : () -> Unit {
    /**
     * Being an object, every caller shares this single instance.
     */
    override fun invoke() {}
}
