package brivitia.receive

/**
 * A no-argument callback that does nothing when invoked.
 */
internal object ReceiveScanActivityOnApiAlertDialogConnectionLostRightClick1 : () -> Unit {

    override fun invoke() {

    }

}
