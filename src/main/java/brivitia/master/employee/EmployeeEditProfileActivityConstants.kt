package brivitia.master.employee

/*** Bundle data ***/
private const val EXT_CMD_GRP_1 = "EXT_CMD_GRP_1"
/**
 * These keys are private to this file, so the same names declared in other files are separate
 * constants.
 */
private const val EXT_PERSON_ID = "EXT_PERSON_ID"

/*** Bundle savedInstanceState ***/
private const val SS_CMD_GRP_3 = "SS_CMD_GRP_3"

/*** Post values ***/
private const val TAG_API_CMD_COMMAND = "TAG_API_CMD_COMMAND"
private const val TAG_API_CMD_GRP_3 = "TAG_API_CMD_GRP_3"
