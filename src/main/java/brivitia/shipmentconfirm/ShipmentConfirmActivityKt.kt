package brivitia.shipmentconfirm

/**
 * Request codes 1 to 5 must stay distinct so each activity result can be told apart.
 */
private const val REQ_NEXT_PAGE = 1

private const val REQ_SHIP_CFM_SHIP_ID_LOOKUP = 2

private const val REQ_DOCUMENT_LIST = 3

private const val REQ_PROOF_OF_DELIVERY = 4

private const val REQ_SHIP_CFM_SHIP_ID_LOOKUP_SCAN = 5

/**
 * Each tag equals its own name, so every call or dialog keeps a distinct key.
 */
private const val TAG_API_COMMAND = "TAG_API_COMMAND"

private const val TAG_API_CMD_GRP_3 = "TAG_API_CMD_GRP_3"
private const val TAG_API_GET_SHIPMENT_REFERENCE_DETAIL_LOOKUP = "TAG_API_GET_SHIPMENT_REFERENCE_DETAIL_LOOKUP"

private const val TAG_DIALOG_SAVE_SUCCESS = "TAG_DIALOG_SAVE_SUCCESS"

private const val TAG_LOOKUP_T_SHIP_CFM_SHIP_ID = "TAG_LOOKUP_T_SHIP_CFM_SHIP_ID"

private const val TAG_DIALOG_BACK_PRESSED_CONFIRM_SAVE = "TAG_DIALOG_BACK_PRESSED_CONFIRM_SAVE"
