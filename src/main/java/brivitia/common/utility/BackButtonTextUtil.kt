/*
 * Wires the activity's back-button layout, if present. A click recolors the back label with theme
 * color color6, or with getColorX's color when the theme gives none, then calls onBackPressed.
 */
package brivitia.common.utility

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout

import brivitia.common.R
import brivitia.common.theme.getColorResourceTheme
import brivitia.common.widget.XTextView

fun AppCompatActivity.setBackButtonText() {
	findViewById<ConstraintLayout>(R.id.constraint_BackButton)?.let { button ->
		button.setOnClickListener {
			findViewById<XTextView>(R.id.textView_Back)?.let { textView ->
				textView.setTextColor(getColorResourceTheme(R.color.color6) ?: getColorX(R.color.color6))
			}
			onBackPressed()
		}
	}
}
