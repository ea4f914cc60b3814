/*
 * Launches activities from an Activity, Fragment or Context, optionally for a result, and picks
 * transition animations. Class-based helpers build an explicit Intent first; the NEWTASK and
 * startNewTask variants add FLAG_ACTIVITY_NEW_TASK and FLAG_ACTIVITY_CLEAR_TASK so the target
 * becomes the root of a new, emptied task. Animation helpers only call overridePendingTransition,
 * which takes effect just after a start or finish. The top-level start and pull functions forward
 * to the extensions.
 */
package brivitia.common.utility

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import androidx.fragment.app.Fragment
import brivitia.common.R
import brivitia.common.app.XApp

fun Intent.start(activity: Activity,requestCode:Int) {
    activity.startActivityForResult(this,requestCode)
}

fun Intent.start(fragment: Fragment,requestCode: Int) {
    fragment.startActivityForResult(this,requestCode)
}

fun Intent.start(context: Context) {
    context.startActivity(this)
}


fun <T>Class<T>.start(activity: Activity) {
    activity.startActivity(Intent(activity,this))
}

fun <T>Class<T>.start(activity: Activity,requestCode:Int) {
    activity.startActivityForResult(Intent(activity,this),requestCode)
}

fun <T>Class<T>.start(fragment: Fragment) {
    // Builds the Intent from the fragment's context, so the fragment must be attached; launching
    // through the fragment routes any result to the fragment.
    fragment.startActivity(Intent(fragment.context,this))
}

fun <T>Class<T>.start(fragment: Fragment,requestCode:Int) {
    fragment.startActivityForResult(Intent(fragment.context,this),requestCode)
}

@Throws(Exception::class)
fun <T : Any> Activity.startActivityForResult(cls: Class<T>, requestCode: Int) {
    // The application context serves only as the package context of the Intent; the launch runs
    // from this activity, so the result returns here.
    val intent = Intent(applicationContext, cls)

    startActivityForResult(intent, requestCode)
}

@Throws(Exception::class)
fun Activity.startActivityNEWTASK(intent: Intent) {
    // addFlags changes the caller's Intent in place, so the flags stay on it if reused; CLEAR_TASK
    // only acts together with NEW_TASK.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK);
    startActivity(intent);
}

fun <T : Any?> Activity.startActivityNEWTASK(cls: Class<T?>) {
    val intent = Intent(applicationContext, cls)
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
    startActivity(intent)
}

fun <T : Any?> Activity.startActivityNEWTASK(cls: Class<T?>, handler: Handler) {
    // Posts the launch to the handler's queue, so it runs later on that handler's thread, not
    // inside this call.
    handler.post { startActivityNEWTASK(cls) }

}


@Throws(Exception::class)
fun Activity.startActivityForResultNEWTASK(intent: Intent,requestCode: Int) {
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
    startActivityForResult(intent,requestCode)
}

fun Activity.slideTopBottom(){
    overridePendingTransition(R.anim.slide_in_top_bottom,R.anim.slide_out_top_bottom)
}

fun Activity.slideBottomTop(){
    overridePendingTransition(R.anim.slide_in_bottom_top,R.anim.slide_out_bottom_top)
}

fun Activity.fadeAnimation(){
    overridePendingTransition(R.anim.fade_in,R.anim.fade_out)
}

fun Activity.unzoomAnimation(){
    overridePendingTransition(R.anim.unzoom_in,R.anim.unzoom_out)
}

fun Activity.flipHorizontalAnimation(){
    overridePendingTransition(R.anim.flip_horizontal_in,R.anim.flip_horizontal_out)
}

fun Activity.flipVerticalAnimation(){
    overridePendingTransition(R.anim.flip_vertical_in,R.anim.flip_vertical_out)
}

fun Activity.pullRightPushLeft(){
    overridePendingTransition(R.anim.pull_in_right,R.anim.push_out_left)
}

fun Activity.pullLeftPushRight(){
    overridePendingTransition(R.anim.pull_in_left,R.anim.push_out_right)
}

fun Activity.appearBottomRightAnimation(){
    overridePendingTransition(R.anim.appear_bottom_right_in,R.anim.appear_bottom_right_out)
}

fun Activity.appearTopLeftAnimation(){
    overridePendingTransition(R.anim.appear_top_left_in,R.anim.appear_top_left_out)
}

fun Activity.disappearTopLeftAnimation(){
    overridePendingTransition(R.anim.disappear_top_left_in,R.anim.disappear_top_left_out)
}

fun Activity.disappearBottomRightAnimation(){
    overridePendingTransition(R.anim.disappear_bottom_right_in,R.anim.disappear_bottom_right_out)
}

fun Activity.gotoGooglePlay(){
    try {
        // If anything in the applicationId chain is null, string templating puts the text null
        // into the id parameter.
        this.startActivity(
                Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=${XApp.instance?.deviceInfo?.applicationId}")))
    }catch (e:ActivityNotFoundException){

    }finally {
        // Runs whether the store opened, no handler was found, or anything else was thrown, so the
        // app exits in every case.
        applicationExit()
    }
}

fun Activity.applicationExit(){
    try {
        // finishAffinity also closes the activities below this one in the task that share its
        // affinity; if it throws, only this activity is finished.
        finishAffinity()
    }catch (e:Exception){
        finish()
    }

}




fun <T : Any?> Class<T?>.startNewTask(activity: Activity) {
    val intent = Intent(activity, this)
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
    activity.startActivity(intent)
}

fun <T : Any?> Class<T?>.startNewTask(activity: Activity,requestCode:Int) {
    val intent = Intent(activity, this)
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
    activity.startActivityForResult(intent,requestCode)
}

/**
 * Mutates the receiver Intent, so the added flags remain if the caller reuses it.
 */
fun Intent.startNewTask(context: Activity,requestCode: Int) {
    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
    context.startActivityForResult(this,requestCode)
}

// Many callers use the plain form start(intentOrClass, activityOrFragment[, requestCode]) and
// pullRightPushLeft(activity); these forward to the extensions above.
@JvmName("startOf") fun start(intent: Intent, activity: Activity, requestCode: Int) = intent.start(activity, requestCode)
/**
 * Each JvmName is needed because an extension compiles to a static method taking its receiver
 * first, which would give the matching plain function the same JVM signature.
 */
@JvmName("startOf") fun start(intent: Intent, fragment: Fragment, requestCode: Int) = intent.start(fragment, requestCode)
@JvmName("startOf") fun start(intent: Intent, context: Context) = intent.start(context)
@JvmName("startOf") fun <T> start(cls: Class<T>, activity: Activity) = cls.start(activity)
@JvmName("startOf") fun <T> start(cls: Class<T>, activity: Activity, requestCode: Int) = cls.start(activity, requestCode)
@JvmName("startOf") fun <T> start(cls: Class<T>, fragment: Fragment) = cls.start(fragment)
@JvmName("startOf") fun <T> start(cls: Class<T>, fragment: Fragment, requestCode: Int) = cls.start(fragment, requestCode)
/**
 * Renamed for the same reason: the extension pullRightPushLeft compiles to an identical JVM
 * signature.
 */
@JvmName("pullRightPushLeftOf") fun pullRightPushLeft(activity: Activity) = activity.pullRightPushLeft()
@JvmName("pullLeftPushRightOf") fun pullLeftPushRight(activity: Activity) = activity.pullLeftPushRight()
