package brivitia.commonprinter

private const val REQ_ADD_PRINTER = 1
private const val SS_DATA_PRINTER = "SS_DATA_PRINTER"

private const val TAG_API_LISTING = "TAG_API_LISTING"
private const val TAG_API_CMD_GRP_1 = "TAG_API_CMD_GRP_1"
/**
 * Group 3 has two tags, so edit and test-print responses stay apart.
 */
private const val TAG_API_CMD_GRP_3_FOR_EDIT = "TAG_API_CMD_GRP_3_FOR_EDIT"
private const val TAG_API_CMD_GRP_3_FOR_PRINT_TEST = "TAG_API_CMD_GRP_3_FOR_PRINT_TEST"
