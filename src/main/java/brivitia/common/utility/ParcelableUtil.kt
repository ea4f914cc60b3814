/*
 * Reads typed Parcelable lists from an Intent or Bundle, null when the holder or value is absent.
 */
package brivitia.common.utility

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable

/**
 * 获取自定义实体类的List，若包含key，但value为null，返回null
 */
inline fun <reified T : Parcelable> Intent?.getParcelableArrayListOrNull(key: String): ArrayList<T>? {
    // A present value whose typed lookup still yields null becomes an empty list here, unlike the
    // Bundle form.
    return if(this != null && this.extras?.get(key) != null){
        getParcelableArrayListExtra<T>(key) ?: arrayListOf()
    }else{
        null
    }
}

/**
 * 获取自定义实体类的List，若包含key，但value为null，返回null
 */
inline fun <reified T : Parcelable> Bundle?.getParcelableArrayListOrNull(key: String): ArrayList<T>? {
    return if(this != null && this.get(key) != null) getParcelableArrayList<T>(key) else null
}
