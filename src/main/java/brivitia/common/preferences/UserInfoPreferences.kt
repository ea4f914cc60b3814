package brivitia.common.preferences

/**
 * The signed-in user's session choices (company, department, level, device). Filled at login and
 * in the global-session screen; its JSON, encrypted, is sent as the Global header.
 */
class UserInfoPreferences {
    var usrId: Int? = null
    var usrName: String? = null
    var usrRoleIdx: Int? = null
    var personId: Int? = null
    var comId: Int? = null
    var comName: String? = null
    var depId: Int? = null
    var depName: String? = null
    var levelId: Int? = null
    var levelName: String? = null
    var shopId: Int? = null
    var sessionId: Int? = null
    var deviceId: Int? = null
    var macAddress: String? = null
    var apvFlag: String? = null
    var langFlag: String? = null
}
