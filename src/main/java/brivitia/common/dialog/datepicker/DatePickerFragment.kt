/*
 * Opens a date picker on today's date and, once the user confirms, copies the chosen day into a
 * calendar field and logs it as month/day/year.
 */
package brivitia.common.dialog.datepicker

import android.app.DatePickerDialog
import android.app.Dialog
import android.os.Bundle
import android.util.Log
import android.widget.DatePicker
import androidx.appcompat.app.AppCompatDialogFragment
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class DatePickerFragment: AppCompatDialogFragment(), DatePickerDialog.OnDateSetListener {

    /**
     * Keeps the time of day from when the fragment was created, because onDateSet replaces only
     * the year, month and day.
     */
    private val c = Calendar.getInstance()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        // Calendar.MONTH is zero-based, which is the same convention DatePickerDialog expects.
        val calendar = Calendar.getInstance()
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH)
        val day = calendar.get(Calendar.DAY_OF_MONTH)

        // Needs the fragment to be attached to an activity, or this throws.
        val context = activity!!
        // Create a new instance of DatePickerDialog and return it
        return DatePickerDialog(context, this, year, month, day)


    }

    override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
// Store the user chosen date in the calendar
        c.set(Calendar.YEAR, year)
        // The picker's month is zero-based, so no offset is needed, and MM prints month 0 as 01.
        c.set(Calendar.MONTH, month)
        c.set(Calendar.DAY_OF_MONTH, dayOfMonth)

// Format the date using style and locale
        val df = SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH)

        Log.d("XDatePickerFragment", "onDateSet: ${df.format(c.time)}")

    }

}
