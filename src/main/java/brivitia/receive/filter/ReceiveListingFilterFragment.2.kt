package brivitia.receive.filter

private const val REQ_LIST_CFM_TYP_LOOKUP_MULTI_SELECTED = 0
