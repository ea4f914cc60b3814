package brivitia.setting.activity

private const val TAG_API_GET_COMPANY = "TAG_API_GET_COMPANY"
private const val TAG_API_REGISTER_DEVICE = "TAG_API_REGISTER_DEVICE"
private const val SS_COMPANY = "SS_COMPANY"
private const val SS_DEPARTMENT = "SS_DEPARTMENT"
private const val SS_LEVEL = "SS_LEVEL"
/**
 * Request codes must stay distinct so that each returned result can be told apart.
 */
private const val REQ_DEPARTMENT_LOOKUP = 0x01
private const val REQ_LEVEL_LOOKUP = 0x02
private const val REQ_COMPANY_LOOKUP = 0x03
private const val REQ_REGISTER_OPERATOR = 0x04
private const val REQ_SETTING_SHOP_TYPE = 0x05
