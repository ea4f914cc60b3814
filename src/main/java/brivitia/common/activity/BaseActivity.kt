/*
 * Serves as the base activity that sets the status bar color, the enter and exit transitions and
 * the window background on creation. It keeps the controlSession list across recreation through
 * the saved-instance bundle. Back presses go first to a fragment in R.id.container. A "finish all"
 * chain runs through activity results: finishAll sets RESULT_FINISH_ALL and finishes, and each
 * parent that receives that code in onActivityResult repeats it, so the stack unwinds one activity
 * at a time.
 */
package brivitia.common.activity

import android.animation.ObjectAnimator
import android.os.Build
import android.os.Bundle
import android.content.Intent
import android.view.MenuItem
import android.view.View
import android.view.Window
import androidx.appcompat.app.AppCompatActivity

import brivitia.common.R
import brivitia.common.dialog.SystemDialog
import brivitia.common.model.ControlSessionModel
import brivitia.common.theme.ColorsTheme
import brivitia.common.theme.getColor
import brivitia.common.theme.getColorResourceNameTheme
import brivitia.common.utility.dismissLoadingProgress
import brivitia.common.utility.getColorX
import brivitia.common.utility.getResourceEntryName
import brivitia.common.utility.hideKeyboard
import brivitia.common.utility.pullLeftPushRight
import brivitia.common.utility.pullRightPushLeft
import brivitia.common.utility.showLoadingProgress

/**
 * Bundle key under which controlSession is saved and restored.
 */
private const val SS_CONTROL_SESSION = "SS_CONTROL_SESSION"

abstract class BaseActivity : AppCompatActivity(), SystemDialog.Listener.OnButtonClick {

    //region Property
    var controlSession: ArrayList<ControlSessionModel>? = null
    //endregion

    //region Interface
    interface DrawerLocker {
        fun setDrawerEnabled(enabled: Boolean)
    }

    interface BackPressedListener {
        fun onBackPressed(): Boolean
    }
    //endregion

    //region Override
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setDefaultStatusBarColor()
        getOnStartTransition()
        window.decorView.setBackgroundColor(getColor(ColorsTheme.COLOR12))
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)

        // Falls back to null when there is no bundle or no saved entry, replacing any list set
        // before restore.
        this.controlSession =
            if (savedInstanceState != null && savedInstanceState.get(SS_CONTROL_SESSION) != null)
                savedInstanceState.getParcelableArrayList<ControlSessionModel>(SS_CONTROL_SESSION) else null
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only the finish-all code is handled; other results are left to subclasses that override
        // this method.
        if (resultCode == XActivity.RESULT_FINISH_ALL) {
            onFinishAll(requestCode, resultCode, data)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putParcelableArrayList(SS_CONTROL_SESSION, this.controlSession)
    }

    override fun onBackPressed() {
        var is_in = false

        // a fragment in the container handles back itself; only a listener may ask to finish
        supportFragmentManager.findFragmentById(R.id.container)?.let {
            if (it is BackPressedListener) {
                is_in = it.onBackPressed()
                if (!is_in) finish()
            }
            return
        }

        finish()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> false
        }
    }

    override fun finish() {
        // Hides the keyboard before the window goes away; the exit transition is applied after
        // super.finish.
        hideKeyboard(this)
        super.finish()
        getOnFinishTransition()
    }
    //endregion

    //region General
    protected fun showStatusBar() {
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
        actionBar?.show()
    }

    protected fun hideStatusBar() {
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN
        actionBar?.hide()
    }

    /**
     * The color argument is a color resource id, not an ARGB value; null falls back to
     * getDefaultStatusBarColor.
     */
    open fun setDefaultStatusBarColor(color: Int? = null) {
        val _color = color ?: this.getDefaultStatusBarColor()
        this.setStatusBarColor(_color)
    }

    private fun setStatusBarColor(color: Int? = null) {
        // On API levels below Lollipop the status bar keeps its current color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window: Window = this.window
            val fromColor: Int = window.statusBarColor
            // Prefers a themed color found by the resource's entry name, else resolves the
            // resource directly; R.color.color6 is used when no color is given.
            val toColor: Int =
                getColorResourceNameTheme(getResourceEntryName(this.applicationContext,
                    color ?: R.color.color6))
                    ?: getColorX(this, color ?: R.color.color6)

            val anim = ObjectAnimator.ofArgb(window, "statusBarColor", fromColor, toColor)
            anim.start()
        }
    }
    //endregion

    //region Progress
    fun progress(onNext: () -> Unit) {
        // onNext runs right after the loader is shown, on the same thread; the caller must call
        // dismissProgress to remove the loader.
        showLoadingProgress(this, supportFragmentManager)
        return onNext()
    }

    fun dismissProgress() {
        dismissLoadingProgress(this, supportFragmentManager)
    }
    //endregion

    //region Transition
    open fun getOnStartTransition() {
        pullRightPushLeft(this)
    }

    open fun getOnFinishTransition() {
        pullLeftPushRight(this)
    }
    //endregion

    //region Finish, FinishAll
    open fun finishAll(data: Intent? = null) {
        setResult(XActivity.RESULT_FINISH_ALL, data)
        finish()
    }

    /**
     * Continues a finish-all chain by passing the same result code and data up to this activity's
     * own caller.
     */
    open fun onFinishAll(requestCode: Int, resultCode: Int, data: Intent? = null) {
        setResult(XActivity.RESULT_FINISH_ALL, data)
        finish()
    }
    //endregion

    //region Get Default
    open fun getDefaultStatusBarColor(): Int? {
        // Returns a resource id that setStatusBarColor resolves.
        return R.color.color1
    }
    //endregion
}
