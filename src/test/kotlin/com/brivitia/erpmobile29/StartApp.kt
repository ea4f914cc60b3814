package com.brivitia.erpmobile29

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.brivitia.loginerp.LoginTestSupport
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The README's start command (`mvn -B test -Dtest=StartApp`): the stand-in ERP server on this machine,
 * the app from SplashActivity to the screen it opens (the login screen, as no user is stored yet),
 * what that screen shows printed, and a picture of it saved as target/start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    private fun texts(v: View): List<String> = when {
        v.visibility != View.VISIBLE -> emptyList()
        v is TextView -> listOfNotNull(v.text?.toString()?.takeIf { it.isNotBlank() } ?: v.hint?.toString()?.takeIf { it.isNotBlank() })
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun start() {
        val server = LoginTestSupport.startServer()
        try {
            val splash = LoginTestSupport.start(SplashActivity::class.java)
            LoginTestSupport.idle()
            val next = org.robolectric.Shadows.shadowOf(splash).nextStartedActivity
            val activity = org.robolectric.Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<android.app.Activity>, next).setup().get()
            LoginTestSupport.idle()
            val root = activity.window.decorView
            val shown = texts(root)
            println("Screen ${activity.javaClass.simpleName} shows:\n  " + shown.joinToString("\n  "))
            val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            assertTrue(shown.isNotEmpty())
        } finally {
            server.stop()
            LoginTestSupport.releaseFirebaseApps()
        }
    }
}
