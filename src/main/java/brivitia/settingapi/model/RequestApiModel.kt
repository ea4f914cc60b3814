/*
 * Builds request objects for the setting API from one shared RequestApiModel instance.
 * getCommandRequest turns a CmdGrp3Dao.Response into a CommandDao.Request by serializing each
 * section with Gson and parsing it back as the request type, so fields with matching JSON names
 * carry over. The other builders create fresh requests and set at most a view mode, session
 * request or search text. newInstance keeps returning the same object until clearModel drops it.
 */
package brivitia.settingapi.model

import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import brivitia.authenticationapi.BaseRequestApi
import brivitia.common.model.BaseCmdGrp1
import brivitia.common.utility.gsonCreate
import brivitia.settingapi.dao.CmdGrp3Dao
import brivitia.settingapi.dao.CommandDao
import brivitia.settingapi.dao.PlatformShopTypIdDao
import brivitia.settingapi.dao.X29101GetCouponDao

/**
 * Needed for the casts of the TypeToken-parsed lists to ArrayList types inside getCommandRequest.
 */
@Suppress("UNCHECKED_CAST")
class RequestApiModel : BaseRequestApi() {

    companion object {
        private var model: RequestApiModel? = null
        fun newInstance(): RequestApiModel {
            // Created lazily on the first call; later calls return the same instance.
            if (model == null) {
                model = RequestApiModel()
            }
            return model as RequestApiModel
        }
    }

    var TAG_API_GET_X29101_GET_COUPON = "TAG_API_GET_X29101_GET_COUPON"

    fun clearModel() {
        // The next newInstance call then builds a new object.
        model = null
    }

    fun getCmdGrp3Request(mCmdGrp3: CmdGrp3Dao.Response? = null, viewMode: String? = null): CmdGrp3Dao.Request =
        CmdGrp3Dao.Request().apply {
            this.viewMode = getViewMode(viewMode)
            // Null when no response is given.
            this.controlSessionRequest = mCmdGrp3?.controlSessionRequest
        }

    fun getCommandRequest(
        mCmdGrp3: CmdGrp3Dao.Response?,
        xMCmdOData: ArrayList<CommandDao.Request.MShopPlatformShopTypDelete>?
    ): CommandDao.Request {
        // Only parsing failures fall back; serialization errors propagate
        val mCommandRequest =
            gsonCreate().toJson(mCmdGrp3).let { json ->
                try {
                    // When mCmdGrp3 is null the JSON text is "null", which Gson parses to null, so
                    // the blank request below is used.
                    gsonCreate().fromJson(json, CommandDao.Request::class.java)
                } catch (ex: Exception) {
                    null
                }
            }
                ?: CommandDao.Request()

        // Each nested section is copied on its own into its request type; a section that fails to
        // parse becomes null instead of aborting the whole request.
        mCommandRequest.xMDepObj =
            gsonCreate().toJson(mCmdGrp3?.xMDepObj).let { json ->
                try {
                    gsonCreate().fromJson(
                        json,
                        BaseCmdGrp1.XMDepObj::class.java
                    )
                } catch (ex: Exception) {
                    null
                }
            }

        mCommandRequest.xMLevelObj =
            gsonCreate().toJson(
                mCmdGrp3?.xMLevelObj
            ).let { json ->
                try {
                    gsonCreate().fromJson(
                        json, BaseCmdGrp1.XMLevelObj::class.java
                    )
                } catch (ex: Exception) {
                    null
                }
            }

        mCommandRequest.xMVar =
            gsonCreate().toJson(
                mCmdGrp3?.xMVar
            ).let { json ->
                try {
                    gsonCreate().fromJson(
                        json, BaseCmdGrp1.XMVar::class.java
                    )
                } catch (ex: Exception) {
                    null
                }
            }

        // The request always holds a list with exactly one entry, which is null when the shop
        // section is missing or cannot be parsed.
        mCommandRequest.mShop = arrayListOf<CommandDao.Request.MShop?>().apply {
            add(
                gsonCreate().toJson(
                    mCmdGrp3?.mShop
                ).let { json ->
                    try {
                        gsonCreate().fromJson(
                            json, CommandDao.Request.MShop::class.java
                        )
                    } catch (ex: Exception) {
                        null
                    }
                }

            )
        }
        // Skipped when that single entry is null, so branches and platform types are only set on a
        // parsed shop.
        mCommandRequest.mShop?.firstOrNull()?.mBranch = gsonCreate().toJson(
            mCmdGrp3?.mShop?.mBranch
        ).let { json ->
            try {
                GsonBuilder().create().fromJson(
                    json,
                    object : TypeToken<ArrayList<CommandDao.Request.MShop.MBranch>>() {}.type
                ) as ArrayList<CommandDao.Request.MShop.MBranch>
            } catch (ex: Exception) {
                null
            }
        }
        mCommandRequest.mShop?.firstOrNull()?.mShopPlatformShopTyp =
            gsonCreate().toJson(mCmdGrp3?.mShop?.mShopPlatformShopTyp).let { json ->
                try {
                    GsonBuilder().create().fromJson(
                        json,
                        object : TypeToken<ArrayList<CommandDao.Request.MShop.MShopPlatformShopTyp>>() {}.type
                    ) as ArrayList<CommandDao.Request.MShop.MShopPlatformShopTyp>
                } catch (ex: Exception) {
                    null
                }
            }
        // Entries without an item number get the next number after the current maximum
        mCommandRequest.mShop?.firstOrNull()?.mShopPlatformShopTyp?.forEach {
            // The maximum is recomputed on every pass and includes numbers just assigned, so
            // several missing numbers get increasing values; for example 1, null, 3, null become
            // 1, 4, 3, 5.
            if (it?.itemNo == null) {
                it?.itemNo = (mCommandRequest.mShop?.firstOrNull()?.mShopPlatformShopTyp?.maxBy { it?.itemNo ?: 0.0 }?.itemNo
                    ?: 0.0) + 1.0
            }
        }
        // Stored as given, so the caller's list object is the one the request holds.
        mCommandRequest.mShopPlatformShopTypDelete = xMCmdOData

        return mCommandRequest
    }

    fun getPlatformShopTypIdRequest(search: String? = null): PlatformShopTypIdDao.Request =
        PlatformShopTypIdDao.Request().apply { filter?.search = search }

    /**
     * A blank request; no fields are set here.
     */
    fun getX29101GetCouponRequest(): X29101GetCouponDao.Request = X29101GetCouponDao.Request()

}
