/*
 * Runs the common input widgets and the fragment base the way screens use them, in Robolectric
 * activities. The image circle is saved into a SparseArray and restored into a new view with the
 * same id. The incrementer's typed text is clamped between minValue and maxValue. A NoteFragment
 * inside HostActivity carries one field across activity recreation through the saveInstanceState
 * and restoreInstanceState overrides of BaseFragmentX. HostActivity and NoteFragment are minimal
 * subclasses that exist only to give that last test a host and a fragment with one saved field.
 */
package brivitia.common.widget

import android.app.Application
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.os.Parcelable
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import brivitia.common.R
import brivitia.common.activity.BaseActivity
import brivitia.common.fragment.BaseFragmentX
import de.hdodenhof.circleimageview.CircleImageView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The common input widgets and the fragment base, run as the screens use them. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class XInputWidgetsTest {

    private fun activity(): AppCompatActivity =
        Robolectric.buildActivity(AppCompatActivity::class.java).setup().get().apply {
            setTheme(com.google.android.material.R.style.Theme_MaterialComponents_Light_NoActionBar)
        }

    @Test
    fun imageCircleShowsItsChosenImageAgainAfterRecreation() {
        val activity = activity()
        val root = LinearLayout(activity)
        val image = XInputImageCircle(activity).apply { id = 1 }
        root.addView(image)
        activity.setContentView(root)
        // A 4×4 bitmap. assertSame later requires this exact object back, not an equal copy.
        val bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)
        image.setImageDrawable(BitmapDrawable(activity.resources, bitmap))
        val states = SparseArray<Parcelable>()
        root.saveHierarchyState(states)

        val root2 = LinearLayout(activity)
        // A new view with the same id 1 in a new root, because hierarchy state is matched to views
        // by id.
        val image2 = XInputImageCircle(activity).apply { id = 1 }
        root2.addView(image2)
        activity.setContentView(root2)
        root2.restoreHierarchyState(states)

        val shown = image2.findViewById<CircleImageView>(R.id.imageView_Image).drawable as? BitmapDrawable
        assertSame(bitmap, shown?.bitmap)
    }

    @Test
    fun incrementerClampsTypedValueToAPlainNumber() {
        val activity = activity()
        val input = XInputNumberIncrementer(activity)
        activity.setContentView(input)
        input.minValue = 1f
        input.maxValue = 5000f
        // 6000 is above the maximum of 5000, so the text becomes "5000", a plain number even
        // though the limits are floats.
        input.text = "6000"
        assertEquals("5000", input.text)
    }

    @Test
    fun fragmentRestoresAFieldThatIsNowNullAsNull() {
        // The controller is kept so recreate() can destroy the activity and build it again from
        // its saved state.
        val controller = Robolectric.buildActivity(HostActivity::class.java).setup()
        controller.get().supportFragmentManager.beginTransaction()
            .add(android.R.id.content, NoteFragment(), "note").commitNow()
        (controller.get().supportFragmentManager.findFragmentByTag("note") as NoteFragment).note = "first"
        controller.recreate()
        // After recreation the fragment manager has rebuilt NoteFragment under the tag "note", and
        // its note comes from restoreInstanceState.
        val restored = controller.get().supportFragmentManager.findFragmentByTag("note") as NoteFragment
        assertEquals("first", restored.note)

        // The second round saves null under "note", and the restored field must be null instead of
        // the earlier "first".
        restored.note = null
        controller.recreate()
        assertNull((controller.get().supportFragmentManager.findFragmentByTag("note") as NoteFragment).note)
    }
}

class HostActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate, so whatever the base class builds uses the
        // Material theme.
        setTheme(com.google.android.material.R.style.Theme_MaterialComponents_Light_NoActionBar)
        super.onCreate(savedInstanceState)
    }
}

class NoteFragment : BaseFragmentX() {
    var note: String? = null
    /**
     * Layout id 0 with onCreateView overridden: the fragment shows an empty FrameLayout and
     * inflates no layout.
     */
    override fun getInflateLayout(): Int = 0
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(requireContext())
    override fun destroyFragment() {}
    /**
     * Reads back the value that saveInstanceState stored under "note". getString gives null when
     * the stored value is null.
     */
    override fun restoreInstanceState(savedInstanceState: Bundle) {
        note = savedInstanceState.getString("note")
    }
    override fun saveInstanceState(savedInstanceState: Bundle?) {
        // The bundle parameter is nullable, so nothing is stored when no bundle is passed.
        savedInstanceState?.putString("note", note)
    }
    override fun getTitleToolbar(): String? = null
    override fun initial() {}
    override fun onViewReCreated() {}
    override fun setWidgetEvent() {}
}
