/*
 * Declares file-private string constants naming two intent extras, one saved-state key and one API
 * tag.
 */
package brivitia.receive.lookup

private const val EXT_CMD_GRP_1 = "EXT_CMD_GRP_1"
private const val EXT_OBJ_ID = "EXT_OBJ_ID"
private const val SS_LOOKUP_T_RCV_PROD_MFG_CONTACT_ID = "SS_LOOKUP_T_RCV_PROD_MFG_CONTACT_ID"
private const val TAG_API_LOOKUP_T_RCV_PROD_MFG_CONTACT_ID = "TAG_API_LOOKUP_T_RCV_PROD_MFG_CONTACT_ID"
