package brivitia.issue

/**
 * The left button on the connection-lost alert runs no action.
 */
internal object IssueActivityOnApiAlertDialogConnectionLostLeftClickLambda : () -> Unit {
    override fun invoke() {}
}
