package brivitia.common.utility

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.provider.Settings

/************ BLUETOOTH权限 ************
<uses-permission android:name="android.permission.BLUETOOTH"></uses-permission>
<uses-permission android:name="android.permission.BLUETOOTH_ADMIN"></uses-permission>
 ************ BLUETOOTH权限 ************/
/**
 * 获取手机唯一标识符（ANDROID_ID）
 */
fun Context?.getMobileId(): String {
    if (this == null) {
        return ""
    }
    return try {
        Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
    } catch (e: Exception) {
        e.printStackTrace()
        ""
    }
}

/**
 * 获取手机名称【BLUETOOTH权限】
 */
fun Context?.getPhoneName(): String {
    return try {
        val myDevice = BluetoothAdapter.getDefaultAdapter()
        myDevice.name
    } catch (e: Exception) {
        ""
    }
}
