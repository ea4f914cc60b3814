package brivitia.common.utility

import android.graphics.Bitmap
import android.util.LruCache

/**
 * In-memory bitmap cache shared by the image widgets, so a picked image survives a saved state by
 * its id. Size is an eighth of the app's memory, counted in kilobytes.
 */
class ImageCacheUtil private constructor() {

    private var memoryCache: LruCache<String, Bitmap>? = null

    companion object {
        val instance: ImageCacheUtil by lazy { ImageCacheUtil() }

        // Callers use both XApp-style forms, instance and getInstance().
        @JvmName("getInstanceOf")
        fun getInstance(): ImageCacheUtil = instance
    }

    fun initializeCache() {
        if (memoryCache != null) return
        val cacheSize = (Runtime.getRuntime().maxMemory() / 1024 / 8).toInt()
        memoryCache = object : LruCache<String, Bitmap>(cacheSize) {
            override fun sizeOf(key: String, bitmap: Bitmap): Int = bitmap.byteCount / 1024
        }
    }

    fun addImageToCache(key: String, bitmap: Bitmap) {
        initializeCache()
        memoryCache?.put(key, bitmap)
    }

    fun getImageFromCache(key: String?): Bitmap? {
        return key?.let { memoryCache?.get(it) }
    }

    fun removeImageFromCache(key: String) {
        memoryCache?.remove(key)
    }
}
