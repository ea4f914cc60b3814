/*
 * Holds the signed-in person's object permissions fetched from the server and turns them into an
 * array of object ids. getAuthentication builds a request from the person, level and user ids on
 * XApp's userInfo, calls EmployeeApi.personObj and stores the response before running the
 * callback. isGone then reads that stored response, so it returns null until a successful fetch
 * has filled authenticationModel.
 */
package brivitia.master.authentication

import android.app.Activity
import androidx.appcompat.app.AppCompatActivity
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.app.XApp
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.dismissLoadingProgress
import brivitia.common.utility.showLoadingProgress
import brivitia.masterapi.employee.AuthenticationModel.RequestPersonObj
import brivitia.masterapi.employee.AuthenticationModel.ResponsePersonObj
import brivitia.masterapi.employee.EmployeeApi

class  AuthenticationSingleton  private constructor() {
    /**
     * Holder builds the single instance eagerly, and the lazy companion property only hands back
     * that same object.
     */
    object Holder { var INSTANCE: AuthenticationSingleton = AuthenticationSingleton() }

    /**
     * Stays null until alertSuccess runs, and can become null again if the server sends no data.
     */
    var authenticationModel:ResponsePersonObj?=null
    var currentPersonId:Int?=null

    companion object{
        val instance: AuthenticationSingleton by lazy {  Holder.INSTANCE  }
    }

    fun getAuthentication(activity: Activity,TAG: String,onNext:()->Unit) {
        val model = RequestPersonObj()
        val request = RequestPersonObj.PersonObjRequest()
        request.personId =  XApp.instance?.userInfo?.personId
        request.levelId =  XApp.instance?.userInfo?.levelId
        request.usrId =  XApp.instance?.userInfo?.usrId
        model.personObjRequest = request

        // The loading dialog needs supportFragmentManager, so only an AppCompatActivity triggers
        // the request; any other Activity goes straight to onNext and leaves authenticationModel
        // unchanged.
        if (activity is AppCompatActivity) {
            activity.showLoadingProgress(activity.supportFragmentManager)
            EmployeeApi().personObj(activity,model,object: ApiAlertActivityListener< ResponsePersonObj>(activity, TAG) {
                // The progress dialog is dismissed and the model stored before onNext runs, so the
                // callback already sees the new data.
                override fun alertSuccess(oResponse: ServiceResponse, data: ResponsePersonObj?, oAlert: BaseResponseAlert?, oCmdGrp: BaseCmdGrp3?) {
                    activity.dismissLoadingProgress(activity.supportFragmentManager)
                    authenticationModel = data
                    onNext()
                }
            })
        }else{
            onNext()
        }


    }

    /** - Parameters: return  Array of int  */
    fun isGone():Array<Int>? {
        var  lits = ArrayList <Int> ()
        val response = authenticationModel?.personObjResponse
        if(response != null ){
            // Null items and items with a null objId are skipped, so objIds 3, null, 5 give [3,
            // 5]; an empty response gives an empty array rather than null.
            for ( item  in response){
                if(item?.objId != null){
                    lits.add(item.objId!!)
                }
            }
            return lits.toTypedArray()
        }
        return null
    }
}
