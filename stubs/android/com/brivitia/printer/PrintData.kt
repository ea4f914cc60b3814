// Stand-in for the com.brivitia.printer library (not served; printers are devices): one line of a text job,
// either one aligned text or a label and a value.
package com.brivitia.printer

class PrintData private constructor(val text: String, val value: String?, val alignment: Alignment) {

    enum class Alignment { LEFT, CENTER, RIGHT }

    constructor(text: String, alignment: Alignment) : this(text, null, alignment)

    constructor(label: String, value: String) : this(label, value, Alignment.LEFT)

    override fun toString(): String = if (value == null) text else "$text: $value"
}
