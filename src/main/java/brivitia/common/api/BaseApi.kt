/*
 * Base for module APIs that fills the shared XApp info used by ApiHandler's headers and builds the
 * endpoint URLs from its base URL and moduleId.
 */
package brivitia.common.api

import brivitia.common.app.XApp

abstract class BaseApi(
    val moduleId: Int? = null,
    objId: Int? = null, pointId: Int? = null,
    mobileObj: String? = null
) {

    var baseUrlAPI: String = ""
    protected val listingUrl: String
    protected val commandUrl: String
    protected val cmdGrp1Url: String
    protected val cmdGrp3Url: String

    protected val getDateUrl: String
    protected val getPPTOSAdsUrl: String

    // Callers written in getter form; the properties keep their own JVM getters.
    @JvmName("baseUrlAPIOf") fun getBaseUrlAPI(): String = baseUrlAPI
    @JvmName("moduleIdOf") fun getModuleId(): Int? = moduleId

    init {
        XApp.getInstance()?.info?.let {
            baseUrlAPI = (it.baseUrlAPI) ?: ""
            // With moduleId 12 and no objId, objId becomes 12 and mobileObj defaults to "12-1".
            it.objId = objId ?: moduleId ?: 0
            it.mobileObj = mobileObj ?: "${it.objId}-1"
            it.pointId = pointId
        }

        // These URLs are computed after the info block, so they use the base URL it read; with
        // base "api/" and moduleId 12 this gives "api/12/Listing".
        listingUrl = "$baseUrlAPI$moduleId/Listing"
        commandUrl = "$baseUrlAPI$moduleId/Command"
        cmdGrp1Url = "$baseUrlAPI$moduleId/CmdGrp1"
        cmdGrp3Url = "$baseUrlAPI$moduleId/CmdGrp3"
        getDateUrl = "${baseUrlAPI}Authen/GetDate"
        getPPTOSAdsUrl = "${baseUrlAPI}System/PP_TOS_Ads"
    }
}
