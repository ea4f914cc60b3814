/*
 * Print result callbacks; only onCancel has a default, which does nothing.
 */
package brivitia.commonprinter

interface OnPrinterListener {

    fun onPrinted()
    fun onConnectionFail()
    fun onCancel() {}
}
