/*
 * Shows a dialog whose horizontal RecyclerView lists group lookup responses. The responses arrive
 * as a JSON string argument, and Gson parses them into the list that backs the adapter. The
 * hosting context must implement OnItemClickListener, and a tapped item is passed to
 * onDialogGroupDismiss together with the dialog. Build instances through newInstance so the "data"
 * argument exists before onCreate reads it.
 */
package brivitia.checkstockcell.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import kotlinx.android.synthetic.main.dialog_group.view.*
import brivitia.checkstockcell.R
import brivitia.checkstockcell.adapter.GroupAdapter
import brivitia.checkstockcellapi.lookup.LookupTHHChkStkCountGrpIdxModel
import brivitia.common.dialog.BaseDialogFragment
import brivitia.common.utility.setLinearHorizontal

class DialogGroup : BaseDialogFragment() {
    var onItemClickListener: OnItemClickListener? = null
    var data: ArrayList<LookupTHHChkStkCountGrpIdxModel.Response>? = arrayListOf()

    override fun onAttach(context: Context) {
        // Casting the context throws ClassCastException when the host does not implement
        // OnItemClickListener, so every host of this dialog must implement it.
        super.onAttach(context)
        (context as OnItemClickListener).apply {
            onItemClickListener = this
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            // A missing argument leaves data as the initial empty list. The anonymous TypeToken
            // keeps the generic element type so Gson builds Response objects rather than maps.
            it.getString("data")?.let { strData ->
                data = try {
                    //get list model
                    GsonBuilder().create().fromJson(
                        strData,
                        object : TypeToken<ArrayList<LookupTHHChkStkCountGrpIdxModel.Response>>() {}.type
                    )
                } catch (e: Exception) {
                    // Unparseable JSON makes data null rather than empty, and that null is what
                    // GroupAdapter receives.
                    null
                }
            }
        }

    }

    override fun setDialogView(inflater: LayoutInflater, savedInstanceState: Bundle?): View {
        return inflater.inflate(
            R.layout.dialog_group,
            null
        )
    }

    override fun viewCreated(savedInstanceState: Bundle?) {
        super.viewCreated(savedInstanceState)

        // The adapter is built only on the first call. Later calls just notify it, and it keeps
        // the list instance it was built with.
        if (requireView().recyclerView.adapter == null) {
            //** Create Adapter **//
            requireView().recyclerView.setLinearHorizontal(activity)
            GroupAdapter(data).apply {
                // Here data is the lambda parameter, the clicked item, and it shadows the field.
                setOnItemClickListener { _, data ->
                    onItemClickListener?.onDialogGroupDismiss(
                        dialog, data
                    )
                }
            }.also { requireView().recyclerView.adapter = it }
        } else {
            //** Refresh Adapter **//
            requireView().recyclerView.adapter?.notifyDataSetChanged()
        }
    }

    interface OnItemClickListener {
        /**
         * The default body dismisses the dialog, so an override that should close it must dismiss
         * it itself.
         */
        fun onDialogGroupDismiss(
            dialog: Dialog?, data: LookupTHHChkStkCountGrpIdxModel.Response?
        ) {
            dialog?.dismiss()
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(data: String) = DialogGroup().apply {
            arguments = Bundle().apply {
                putString("data", data)
            }
        }
    }
}
