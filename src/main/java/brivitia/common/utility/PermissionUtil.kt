/*
 * Runtime permission helpers: checkPermissions requests any missing permissions, the activity's
 * result callback passes the outcome to requestPermissionsResult, and that function opens the app
 * settings screen through gotoSetting when a denied permission can no longer show a rationale.
 */
package brivitia.common.utility

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/**
 * 检查当前app是否存在制定权限
 */
fun Activity.checkPermissions(requestCode: Int, vararg permissionIds: String): Boolean {
    // Stops at the first permission not granted and requests the whole permissionIds list under
    // requestCode; false means the answer arrives later in the activity's result callback.
    var isPermissionsPass = true
    for (permissionId in permissionIds) {
        if (ContextCompat.checkSelfPermission(
                applicationContext,
                permissionId
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            isPermissionsPass = false
            ActivityCompat.requestPermissions(
                this,
                permissionIds,
                requestCode
            )
            break
        }
    }
    return isPermissionsPass
}

/**
 * 跳转到系统设置
 */
fun Activity.gotoSetting() {
    // Opens this package's application details settings screen in a new task kept out of history
    // and recents.
    val intent = Intent()
        .setAction("android.settings.APPLICATION_DETAILS_SETTINGS")
        .addCategory(Intent.CATEGORY_DEFAULT)
        .setData(Uri.parse("package:$packageName"))
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        .addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
        .addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
    startActivity(intent)
}

/**
 * 权限申请回调处理
 */
fun AppCompatActivity.requestPermissionsResult(permissions: Array<String>, grantResults: IntArray, msg:String? = null): Boolean{
    var isDenied = false
    var isNeverAsk = false
    fun checkData(index: Int){
        if(grantResults[index] != PackageManager.PERMISSION_GRANTED){
            isDenied = true
        }
        // Denied while shouldShowRequestPermissionRationale is false counts as never-ask, which
        // triggers the settings screen below.
        if(grantResults[index] != PackageManager.PERMISSION_GRANTED && !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[index])){
            isNeverAsk = true
        }
    }

    for (i in grantResults.indices) {
        checkData(i)
    }
    if(isNeverAsk){
        gotoSetting()
    }

    if(!msg.isNullOrEmpty() && isDenied){
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show()
    }
    // True only when every result is granted; an empty grantResults array also yields true.
    return !isDenied
}
