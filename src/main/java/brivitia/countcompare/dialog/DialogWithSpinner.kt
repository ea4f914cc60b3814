/*
 * A dialog fragment that shows a title and a dropdown of count references, and reports the chosen
 * reference to its parent fragment. newInstance puts the title and a JSON list of references into
 * the arguments. onCreate reads them back and binds the listener. viewCreated fills and preselects
 * the dropdown, then wires the two buttons through setEvent.
 */
package brivitia.countcompare.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken

import brivitia.common.dialog.BaseDialogFragment
import brivitia.common.widget.XDropdown
import brivitia.common.widget.XTextView
import brivitia.countcompare.R
import brivitia.countcompareapi.dao.LookupTCountCountRefIdDao

class DialogWithSpinner : BaseDialogFragment() {

    /**
     * Taken from parentFragment in onCreate. It stays null when the dialog has no parent fragment,
     * and button clicks then do nothing.
     */
    var onItemClickListener: DialogWithSpinner.OnItemClickListener? = null
    var title: String? = null
    var data: ArrayList<LookupTCountCountRefIdDao.Response>? = arrayListOf()

    interface OnItemClickListener {
        // Both default handlers just dismiss, so a parent only overrides the buttons it cares
        // about.
        fun onDialogWithSpinnerButtonRightClick(countRefTypIdx: Int? = null, dialog: Dialog?) {
            dialog?.dismiss()
        }

        fun onDialogWithSpinnerButtonLeftClick(dialog: Dialog?) {
            dialog?.dismiss()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        try {
            // The nullable cast passes when parentFragment is null. A parent that does not
            // implement the interface makes onCreate throw.
            onItemClickListener = parentFragment as OnItemClickListener?
        } catch (e: ClassCastException) {
            throw ClassCastException("Calling fragment must implement Callback interface")
        }

        arguments?.getString(KEY_TITLE)?.let { title = it }
        // If the JSON fails to parse, data becomes null, so the dropdown stays empty and nothing
        // is preselected.
        arguments?.getString(KEY_DATA)?.let {
            data = (try {
                GsonBuilder().create().fromJson(it, object : TypeToken<java.util.ArrayList<LookupTCountCountRefIdDao.Response>>() {}.type)
            } catch (e: Exception) {
                null
            })
        }
    }

    override fun setDialogView(inflater: LayoutInflater, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.dialog_with_spinner, view?.findViewById<ConstraintLayout>(R.id.constraint_RootLayout))
    }

    /**
     * Needs the view to exist because of requireView, so it is only called at the end of
     * viewCreated.
     */
    fun setEvent() {
        requireView().findViewById<XTextView>(R.id.textView_ButtonTextRight).setOnClickListener {
            // Passes the dropdown's current value, which is the countRefTypIdx of the chosen item,
            // or null if none is chosen.
            onItemClickListener?.onDialogWithSpinnerButtonRightClick(
                requireView().findViewById<XDropdown>(R.id.dropdown_DocumentType).value,
                dialog
            )
        }

        requireView().findViewById<XTextView>(R.id.textView_ButtonTextLeft).setOnClickListener {
            onItemClickListener?.onDialogWithSpinnerButtonLeftClick(dialog)
        }
    }

    override fun viewCreated(savedInstanceState: Bundle?) {
        super.viewCreated(savedInstanceState)

        requireView().findViewById<XTextView>(R.id.textView_Title).text = title
        // Each label is number then type name in brackets. For example, countRefNo "R1" with
        // countRefTypIdxName "Stock" shows as "R1(Stock)".
        data?.forEach { item ->
            requireView().findViewById<XDropdown>(R.id.dropdown_DocumentType)?.addItem(item?.countRefTypIdx, "${item?.countRefNo}(${item?.countRefTypIdxName})")
        }

        // Preselects the first reference so the right button has a value without the user touching
        // the dropdown.
        if (data.isNullOrEmpty().not()) {
            requireView().findViewById<XDropdown>(R.id.dropdown_DocumentType)?.selectedById(data?.firstOrNull()?.countRefTypIdx)
        }

        setEvent()
    }

    companion object {
        private const val KEY_TITLE = "title"
        private const val KEY_DATA = "data"

        /**
         * data must be the JSON text of a list of LookupTCountCountRefIdDao.Response, because
         * onCreate parses it with that type.
         */
        @JvmStatic
        fun newInstance(
            title: String = "",
            data: String,
        ): DialogWithSpinner {
            return DialogWithSpinner().apply {
                arguments = Bundle().apply {
                    putString(KEY_TITLE, title)
                    putString(KEY_DATA, data)
                }
            }
        }
    }
}
