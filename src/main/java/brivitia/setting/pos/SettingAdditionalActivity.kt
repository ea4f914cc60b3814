/*
 * Presents the additional POS settings read from the XApp singleton as radio buttons and text
 * inputs, and writes them back when the screen closes. onCreate registers listeners in setEvent,
 * then fills the widgets from XApp in setUI. It then hides each row whose flag in
 * settingMenu.additional is not true. When finish is called, save reads every widget, stores the
 * values on XApp and its commonSetting and sellPos objects, and calls the XApp update methods.
 * Radio index 0 means "on" for switch mode, printer and quick sell. Skip promotion is inverted,
 * and scan type uses 0 for Scanner and 1 for Camera.
 */
package brivitia.setting.pos

import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import java.math.RoundingMode
import java.text.DecimalFormat
import brivitia.common.activity.BaseActivity
import brivitia.common.app.XApp
import brivitia.common.listener.OnSingleClickListener
import brivitia.common.preferences.ModeScan
import brivitia.common.utility.setDefaultToolbar
import brivitia.common.utility.setMinMax
import brivitia.common.utility.start
import brivitia.common.widget.XInputText
import brivitia.common.widget.XRadioButton
import brivitia.commonprinter.PrinterSettingListingActivity
import brivitia.setting.R

class SettingAdditionalActivity : BaseActivity() {

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_setting_additional)
        setDefaultToolbar(getString(R.string.setting_additional))

        setEvent()
        setUI()

        // The delay field is entered in seconds, so this bounds it to 0 through 5 seconds before
        // save converts it to milliseconds.
        findViewById<XInputText>(R.id.inputText_DelayScan).setMinMax(0.0, 5.0)

        // The skip-promotion row is always hidden, yet save still writes its radio back, so the
        // value loaded in setUI round-trips unchanged unless the layout lets it be edited.
        findViewById<ConstraintLayout>(R.id.layout_radioSkipPromotion).visibility = View.GONE

        // A missing XApp instance, menu or flag makes the comparison with true fail, so each
        // optional row defaults to hidden.
        if (XApp.getInstance()?.settingMenu?.additional?.defaultMode == true) {
            findViewById<ConstraintLayout>(R.id.layout_radioSell_scan_type).visibility = View.VISIBLE
        } else {
            findViewById<ConstraintLayout>(R.id.layout_radioSell_scan_type).visibility = View.GONE
        }

        if (XApp.getInstance()?.settingMenu?.additional?.switchMode == true) {
            findViewById<ConstraintLayout>(R.id.layout_radioSell_UseSwitchModeScan).visibility = View.VISIBLE
        } else {
            findViewById<ConstraintLayout>(R.id.layout_radioSell_UseSwitchModeScan).visibility = View.GONE
        }

        if (XApp.getInstance()?.settingMenu?.additional?.printer == true) {
            findViewById<ConstraintLayout>(R.id.layout_radioSell_UsePrinter).visibility = View.VISIBLE
        } else {
            // With the printer menu off, the printer listing row is hidden as well, overriding
            // whatever the radio listener set during setUI.
            findViewById<ConstraintLayout>(R.id.layout_radioSell_UsePrinter).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.layout_Printer).visibility = View.GONE
        }

        if (XApp.getInstance()?.settingMenu?.additional?.quickSell == true) {
            findViewById<ConstraintLayout>(R.id.layout_radioQuickSell).visibility = View.VISIBLE
        } else {
            findViewById<ConstraintLayout>(R.id.layout_radioQuickSell).visibility = View.GONE
        }

        if (XApp.getInstance()?.settingMenu?.additional?.minimumPricePrint == true) {
            findViewById<ConstraintLayout>(R.id.layout_inputText_MinimumAmountPrint).visibility = View.VISIBLE
        } else {
            findViewById<ConstraintLayout>(R.id.layout_inputText_MinimumAmountPrint).visibility = View.GONE
        }

        if (XApp.getInstance()?.settingMenu?.additional?.delayCameraScan == true) {
            findViewById<ConstraintLayout>(R.id.layout_inputText_DelayScan).visibility = View.VISIBLE
        } else {
            findViewById<ConstraintLayout>(R.id.layout_inputText_DelayScan).visibility = View.GONE
        }
    }

    override fun finish() {
        // Saving here runs on every path that calls finish, including back navigation, before the
        // activity is torn down.
        this.save()
        super.finish()
    }

    private fun save() {
        XApp.getInstance()?.commonSetting?.apply {
            // Any index other than 0 or 1, such as none selected, is stored as Scanner.
            when (findViewById<XRadioButton>(R.id.radioSell_scan_type).radioChecked) {
                0 -> this.modeScan = ModeScan.Scanner
                1 -> this.modeScan = ModeScan.Camera
                else -> this.modeScan = ModeScan.Scanner
            }
        }
        // The comparison with 0 turns the radio selection into a boolean: index 0 gives true, and
        // any other index gives false.
        XApp.getInstance()?.commonSetting?.useSwitchModeScan = findViewById<XRadioButton>(R.id.radioSell_UseSwitchModeScan).radioChecked == 0
        XApp.getInstance()?.usePrinter = findViewById<XRadioButton>(R.id.radioUsePrinter).radioChecked == 0
        XApp.getInstance()?.sellPos?.apply {
            // Unlike the neighbouring options, index 1 means promotions are skipped, matching the
            // inverted mapping in setUI.
            when (findViewById<XRadioButton>(R.id.radioSkipPromotion).radioChecked) {
                0 -> this.skipPromotion = false
                1 -> this.skipPromotion = true
                else -> this.skipPromotion = false
            }
        }
        XApp.getInstance()?.sellPos?.quickSell = findViewById<XRadioButton>(R.id.radioQuickSell).radioChecked == 0

        XApp.getInstance()?.let {
            val text = findViewById<XInputText>(R.id.inputText_MinimumAmountPrint).text
            val amount = try {
                // Commas are stripped so text shown by setUI, such as "1,250.5", parses back to
                // 1250.5. Empty or unparsable text becomes null and is stored as 0.
                if (!text.isNullOrEmpty()) text.toString().replace(",", "").toFloat() else null
            } catch (e: Exception) {
                null
            }
            it.minimumAmountPrinter = amount ?: 0.0f
        }

        XApp.getInstance()?.commonSetting?.let {
            val text = findViewById<XInputText>(R.id.inputText_DelayScan).text
            val delay = try {
                // For example, "1.25" becomes 1.25 seconds, then 1250 ms after the multiply below,
                // with any fraction of a millisecond dropped by toLong.
                if (!text.isNullOrEmpty()) text.toString().replace(",", "").toDouble() else null
            } catch (e: Exception) {
                null
            }
            // Delay is entered in seconds and stored in milliseconds
            it.cameraDelay = ((delay ?: 0.0) * 1000.0).toLong()
        }

        // These calls run only after every field has been assigned in memory, so each update sees
        // the final values.
        XApp.updateCommonSetting()
        XApp.updateMinimumAmountPrinter()
        XApp.updateSellPos()
        XApp.updateUsePrinter()
    }

    private fun setUI() {

        // If the mode or XApp is null, Scanner is shown, which matches the fallback in save.
        when (XApp.getInstance()?.commonSetting?.modeScan) {
            ModeScan.Camera -> findViewById<XRadioButton>(R.id.radioSell_scan_type).radioChecked = 1
            ModeScan.Scanner -> findViewById<XRadioButton>(R.id.radioSell_scan_type).radioChecked = 0
            else -> findViewById<XRadioButton>(R.id.radioSell_scan_type).radioChecked = 0
        }

        when (XApp.getInstance()?.commonSetting?.useSwitchModeScan) {
            true -> findViewById<XRadioButton>(R.id.radioSell_UseSwitchModeScan).radioChecked = 0
            false -> findViewById<XRadioButton>(R.id.radioSell_UseSwitchModeScan).radioChecked = 1
            // A null value leaves the radio at whatever the layout selects by default.
            null -> {}
        }

        when (XApp.getInstance()?.usePrinter) {
            true -> findViewById<XRadioButton>(R.id.radioUsePrinter).radioChecked = 0
            false -> findViewById<XRadioButton>(R.id.radioUsePrinter).radioChecked = 1
            null -> {}
        }

        if (XApp.getInstance()?.sellPos?.skipPromotion == true) {
            findViewById<XRadioButton>(R.id.radioSkipPromotion).radioChecked = 1
        } else {
            findViewById<XRadioButton>(R.id.radioSkipPromotion).radioChecked = 0
        }

        if (XApp.getInstance()?.sellPos?.quickSell == true) {
            findViewById<XRadioButton>(R.id.radioQuickSell).radioChecked = 0
        } else {
            findViewById<XRadioButton>(R.id.radioQuickSell).radioChecked = 1
        }

        // Only a positive amount fills the field. A zero amount leaves it empty, and save reads
        // that back as 0.
        if ((XApp.getInstance()?.minimumAmountPrinter
                ?: 0.0f) > 0
        ) {
            val amount: Number = XApp.getInstance()?.minimumAmountPrinter ?: 0.0f
            val formatted = try {
                // This pattern groups thousands and keeps up to two decimals, rounding half up.
                // For example, 1234.567 becomes "1,234.57", and save strips the commas again.
                val format = DecimalFormat("#,###.##")
                format.roundingMode = RoundingMode.HALF_UP
                format.format(amount)
            } catch (e: Exception) {
                ""
            }
            findViewById<XInputText>(R.id.inputText_MinimumAmountPrint).setText("" + formatted)
        }

        if ((XApp.getInstance()?.commonSetting?.cameraDelay ?: 0L) > 0L) {
            // Stored milliseconds are shown as seconds, so 1500 becomes 1.5 and is displayed as
            // "1.5".
            val delay: Number = (XApp.getInstance()?.commonSetting?.cameraDelay?.toDouble() ?: 0.0) / 1000.0
            val formatted = try {
                val format = DecimalFormat("#,###.##")
                format.roundingMode = RoundingMode.HALF_UP
                format.format(delay)
            } catch (e: Exception) {
                ""
            }
            findViewById<XInputText>(R.id.inputText_DelayScan).setText("" + formatted)
        }

    }

    private fun setEvent() {

        // Opens the printer listing screen; the row is reachable only while it is visible.
        findViewById<ConstraintLayout>(R.id.layout_Printer).setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                start(
                    PrinterSettingListingActivity::class.java, this@SettingAdditionalActivity
                )
            }
        })

        // Keeps the printer row in step with the radio: index 0 shows it, and any other index
        // hides it.
        findViewById<XRadioButton>(R.id.radioUsePrinter).setOnXCheckedChangeListener {_, _ ->
            if (findViewById<XRadioButton>(R.id.radioUsePrinter).radioChecked == 0) {
                findViewById<ConstraintLayout>(R.id.layout_Printer).visibility = View.VISIBLE
            } else {
                findViewById<ConstraintLayout>(R.id.layout_Printer).visibility = View.GONE
            }
        }

    }

}
