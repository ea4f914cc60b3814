/*
 * Checks XInputText outside any real screen: two inputs in a bare AppCompatActivity are saved into
 * one SparseArray and restored from it, and a border attribute is compared with a theme color. The
 * second input's entry is written to a Parcel and read back before the restore. This means its
 * text and read-only flag must come back from the unmarshalled state and not from the object that
 * was saved in memory.
 */
package brivitia.common.widget

import android.app.Application
import android.os.Parcel
import android.os.Parcelable
import android.util.SparseArray
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import brivitia.common.R
import brivitia.common.app.XTheme
import brivitia.common.preferences.ThemePreferences
import com.google.android.material.card.MaterialCardView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Every XInputText holds a child EditText with the same id, so each input must keep its own value
 * through a save and restore (recreation), also after its state went through a Parcel.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class XInputTextStateTest {

    @Test
    fun twoInputsKeepTheirOwnValuesThroughRecreation() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // XInputText contains a MaterialCardView, which needs a MaterialComponents theme.
        activity.setTheme(com.google.android.material.R.style.Theme_MaterialComponents_Light_NoActionBar)
        val root = LinearLayout(activity)
        // The ids 1 and 2 are the keys under which saveHierarchyState stores each input's state.
        val first = XInputText(activity).apply { id = 1 }
        val second = XInputText(activity).apply { id = 2 }
        root.addView(first)
        root.addView(second)
        activity.setContentView(root)
        first.text = "first"
        second.text = "second"
        second.setReadOnly(true)

        val states = SparseArray<Parcelable>()
        root.saveHierarchyState(states)
        val parcel = Parcel.obtain()
        // Only entry 2 goes through the Parcel. It is read back with XInputText's class loader so
        // its own state class can be found.
        parcel.writeParcelable(states.get(2), 0)
        parcel.setDataPosition(0)
        states.put(2, parcel.readParcelable(XInputText::class.java.classLoader))
        parcel.recycle()

        // The values are cleared before the restore, so the assertions can only pass if the
        // restore brings them back.
        first.text = ""
        second.text = ""
        second.readOnly = false
        root.restoreHierarchyState(states)

        assertEquals("first", first.text)
        assertFalse(first.isReadOnly)
        assertEquals("second", second.text)
        assertTrue(second.isReadOnly)
    }

    @Test
    fun aLiteralBorderColorWinsOverTheThemeDefault() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        activity.setTheme(com.google.android.material.R.style.Theme_MaterialComponents_Light_NoActionBar)
        // The theme's color8 is set to green. The finally block resets XTheme.theme so later tests
        // start from the default theme.
        XTheme.theme = ThemePreferences().apply { color8 = "#00FF00" }
        try {
            val attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.border, "#FF0000").build()
            val input = XInputText(activity, attrs)
            // 0xFFFF0000 is opaque red, the attribute's color, not the theme's green.
            assertEquals(0xFFFF0000.toInt(), input.findViewById<MaterialCardView>(R.id.cardView).strokeColor)
        } finally {
            XTheme.theme = ThemePreferences()
        }
    }
}
