// Stand-in for com.oakkub.android:pin-edittext's PinEditText (no registry here serves that library).
// Only what PinSettingActivity uses: an EditText declared in a layout, read and written as text
// (getText/setText/addTextChangedListener, all from EditText). No PIN-box drawing.
package com.oakkub.android

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

open class PinEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.appcompat.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr)
