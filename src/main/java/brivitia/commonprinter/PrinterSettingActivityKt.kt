package brivitia.commonprinter

/**
 * Each argument key pairs with an SS_ saved-state key, one pair per command group.
 */
private const val ARG_CMD_GRP1 = "ARG_CMD_GRP1"
private const val SS_CMD_GRP1 = "SS_CMD_GRP1"

private const val ARG_CMD_GRP3 = "ARG_CMD_GRP3"
private const val SS_CMD_GRP3 = "SS_CMD_GRP3"

private const val SS_BLUE_TOOTH = "SS_BLUE_TOOTH"
