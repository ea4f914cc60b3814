/*
 * Plays a short raw sound resource after a barcode scan, chosen by outcome, and only when the
 * caller's flag is true. Playback goes through enableSound, which unmutes the system stream,
 * prepares and starts a MediaPlayer, and after SCAN_DELAY ms stops and releases the player and
 * mutes the system stream again. The unmute and mute steps run only when permissionIsEnable
 * reports notification policy access; below Android M it returns true.
 */
package brivitia.common.utility

import android.annotation.SuppressLint
import android.app.NotificationManager
import android.content.ContentResolver
import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Handler

import java.io.IOException

import brivitia.common.app.XApp

object AlertSoundScanBarcodeUtil {

    /**
     * A null or false flag plays nothing. Any exception raised here while building, preparing or
     * starting the sound is printed and swallowed, so audio errors do not break the scan flow.
     */
    fun onAlertSoundScanBarcodeSuccess(mContext: Context?, isEnable: Boolean?) {
        try {
            if (isEnable == true) {
                enableSound(mContext, Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + mContext?.packageName + "/raw/" + "scan_success"))
            }
        }catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun onAlertSoundScanBarcodeError(mContext: Context?, isEnable: Boolean?) {
        try {
            if (isEnable == true) {
                enableSound(mContext, Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + mContext?.packageName + "/raw/" + "scan_error"))
            }
        }catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @Throws(IOException::class)
    fun enableSound(context: Context?, mediaPath: Uri) {
        enableSoundOfScanQrCode(context

        )
        // prepare() is synchronous and needs a data source first; with a null context none is set,
        // so prepare throws, and the onAlert callers catch that.
        val mp = MediaPlayer()
        if (context != null) {
            mp.setDataSource(context, mediaPath)
        }
        mp.prepare()
        mp.start()
        // Handler() binds to the calling thread's Looper, so this must run on a thread that has
        // one, such as the main thread; the stop, release and re-mute run there after SCAN_DELAY.
        Handler().postDelayed(object : Runnable {
            override fun run() {
                mp.stop()
                mp.release()
                disableSoundOfScanQrCode(context)
            }
        }, SCAN_DELAY)
    }

    fun permissionIsEnable(mContext: Context?): Boolean {
        val notificationManager = mContext?.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            notificationManager.isNotificationPolicyAccessGranted
        } else {
            true
        }
    }

    @SuppressLint("WrongConstant")
    fun enableSoundOfScanQrCode(mContext: Context?) {
        if (permissionIsEnable(mContext)) {
            val audio = mContext?.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            audio.setStreamMute(AudioManager.STREAM_SYSTEM, false)
        }
    }

    @SuppressLint("WrongConstant")
    fun disableSoundOfScanQrCode(mContext: Context?) {
        if (permissionIsEnable(mContext)) {
            val audio = mContext?.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            audio.setStreamMute(AudioManager.STREAM_SYSTEM, true)
        }
    }

    /**
     * Read once, when the object is first used: the app's cameraDelay setting, or 1500 ms when the
     * app instance, its settings or the value is null.
     */
    val SCAN_DELAY: Long = XApp.getInstance()?.commonSetting?.cameraDelay ?: 1500L
    var SCAN_QR_SUCCESS = "SCAN_QR_SUCCESS"
        private set
    var SCAN_QR_ERROR = "SCAN_QR_ERROR"
        private set

}
