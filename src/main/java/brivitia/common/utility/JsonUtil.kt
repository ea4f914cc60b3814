/*
 * Gson-based conversions between objects, JSON strings and org.json objects. Every helper except
 * fromJsonArray uses gsonCreate's setup, which serializes nulls and pretty-prints. Copies and type
 * changes are a round trip through a JSON string, and most helpers turn exceptions into a null
 * result.
 */
package brivitia.common.utility

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import org.json.JSONException
import org.json.JSONObject

fun gsonCreate(): Gson =
        GsonBuilder()
                .serializeNulls()
                .setPrettyPrinting()
                .create()

fun <T> T.toJson(): String {
    return gsonCreate().toJson(this)
}

inline fun <reified T> String?.fromJson(): T? {
    return try {
        gsonCreate().fromJson<T>(this, T::class.java)
    } catch (e: Exception) {
        null
    }
}

inline fun <reified T> JSONObject.fromJsonObject(): T? {
    return try {
        gsonCreate().fromJson<T>(this.toString(), T::class.java)
    } catch (e: JSONException) {
        null
    }
}

fun <T : Any> T.toJsonObject(): JSONObject? {
    return try {
        JSONObject(gsonCreate().toJson(this))
    } catch (e: JSONException) {
        null
    }
}

inline fun <reified T> String?.fromJsonArray(): ArrayList<T>? {
    return try {
        GsonBuilder().create().fromJson<ArrayList<T>>(this, object : TypeToken<ArrayList<T>>() {}.type)
    } catch (e: Exception) {
        null
    }
}

inline fun <F : Any, reified T> F.transform(): T? {
    return try {
        val gson = gsonCreate()
        // The object is serialized and then read back as T, so fields carry over by their JSON
        // names rather than by type.
        gson.fromJson<T>(gson.toJson(this), object : TypeToken<T>() {}.type)
    } catch (e: Exception) {
        null
    }
}

inline fun <F : ArrayList<T>, reified T> F.copy(): ArrayList<T>? {
    return try {
        val gson = gsonCreate()
        gson.fromJson<ArrayList<T>>(gson.toJson(this), object : TypeToken<ArrayList<T>>() {}.type)
    } catch (e: Exception) {
        null
    }
}
