/*
 * Shows one trip plan checker response in a dialog. The caller passes the response as a JSON
 * string. onCreate parses it into item, and onSaveInstanceState and onRestoreState round-trip it
 * as JSON under the same "item" key. viewCreated fills three text views from item and then wires
 * the OK button to dismiss the dialog.
 */
package brivitia.tripplanchecker.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

import kotlin.jvm.JvmStatic

import brivitia.common.dialog.BaseDialogFragment
import brivitia.common.utility.gsonCreate
import brivitia.common.widget.XTextView
import brivitia.tripplanchecker.R
import brivitia.tripplancheckerapi.dao.X490101TripPlanCheckerDao

class DialogTripPlanChecker : BaseDialogFragment() {
    var item: X490101TripPlanCheckerDao.Response.TripPlanCheckerResponse? = null

    companion object {

        @JvmStatic
        fun newInstance(item: String): DialogTripPlanChecker {
            val fragment = DialogTripPlanChecker()
            val bundle = Bundle()
            bundle.putString("item", item)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.getString("item")?.let {
            // Malformed JSON leaves the item empty
            item = try {
                gsonCreate().fromJson(
                    it,
                    X490101TripPlanCheckerDao.Response.TripPlanCheckerResponse::class.java
                )
            } catch (e: Exception) {
                null
            }
        }
    }

    override fun onRestoreState(ss: Bundle?) {
        super.onRestoreState(ss)
        // Replaces item with whatever was saved, and a parse failure sets it to null instead of
        // throwing.
        item = try {
            gsonCreate().fromJson(
                ss?.getString("item"),
                X490101TripPlanCheckerDao.Response.TripPlanCheckerResponse::class.java
            )
        } catch (e: Exception) {
            null
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("item", gsonCreate().toJson(item))
    }

    override fun setDialogView(inflater: LayoutInflater, savedInstanceState: Bundle?): View {
        return inflater.inflate(
            R.layout.dialog_trip_plan_checker,
            view?.findViewById<ConstraintLayout>(R.id.constraint_RootLayout)
        )
    }

    fun setEvent() {
        // requireView throws when there is no view, so this must run after the view is created, as
        // viewCreated does.
        requireView().findViewById<XTextView>(R.id.tvOk).setOnClickListener {
            dialog?.dismiss()
        }
    }

    override fun viewCreated(savedInstanceState: Bundle?) {
        super.viewCreated(savedInstanceState)
        requireView().apply {
            // Each value falls back to "-" when item or the field is null, so the dialog still
            // shows after a failed parse. The customer code line adds a fixed label in front.
            findViewById<XTextView>(R.id.tvTripPlanCusBarcode).setText(item?.tripPlanCusBarcode ?: "-")
            findViewById<XTextView>(R.id.tvCusCodeValue).setText("ลูกค้า : ${item?.cusCode ?: "-"}")
            findViewById<XTextView>(R.id.tvCusName).setText(item?.contactName ?: "-")

        }
        setEvent()
    }


}
