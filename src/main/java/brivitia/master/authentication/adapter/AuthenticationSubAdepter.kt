/*
 * Shows one switch row per item in a list of authentication menu entries, and writes each toggle
 * back into that item. onBindViewHolder labels the switch with menuName and sets it on when
 * activeTyp is "Y". It then installs a click handler that flips the switch and a checked-change
 * listener that stores the new state and passes the changed item to the callback given to
 * setOnItemClickListener. Items are edited in place, so the adapter's data list always holds the
 * current choices.
 */
package brivitia.master.authentication.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import brivitia.common.widget.XSwitch
import brivitia.master.R
import brivitia.masterapi.employee.AuthenticationModel.Response.PersonObjRetrieveResponse

class AuthenticationSubAdepter(
    var data: ArrayList<PersonObjRetrieveResponse>?
) : RecyclerView.Adapter<AuthenticationSubAdepter.ViewHolder>() {

    /**
     * Null until setOnItemClickListener is called; until then a toggle still updates activeTyp but
     * notifies no one.
     */
    private var onItemClickListener: OnItemClickListener? = null

    private interface OnItemClickListener {
        fun onItemClick(
            data: PersonObjRetrieveResponse?,
        )
    }

    fun setOnItemClickListener(
        callback: (
            data: PersonObjRetrieveResponse?,
        ) -> Unit
    ) {
        // Wraps the Kotlin lambda in the private interface, because outside code cannot implement
        // that interface itself.
        this.onItemClickListener = object : OnItemClickListener {
            override fun onItemClick(data: PersonObjRetrieveResponse?) {
                callback(data)
            }
        }
    }

    override fun getItemCount(): Int {
        // A null list counts as zero rows, so an adapter with no data shows nothing.
        return data?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val response = data?.get(position)

        holder.switchAuthentication?.text = response?.menuName ?: ""
        // Replaces any listener left from an earlier bind of this recycled holder before checked
        // is set, so that state is not written into the previous item.
        holder.switchAuthentication?.setOnXCheckedChangeListener { _, _ -> }
        holder.switchAuthentication?.checked = response?.activeTyp == "Y"
        // A click flips the current state, and a null state counts as off. Example: an item with
        // activeTyp "Y" shows on, and one click turns it off.
        holder.switchAuthentication?.setOnClickListener {
            holder.switchAuthentication?.checked = !(holder.switchAuthentication?.checked ?: false)
        }
        // Registered only after the initial checked value is set. It writes "Y" or "N" straight
        // into the bound item. Example: switching off the row above sets its activeTyp to "N",
        // then passes the same object to the callback.
        holder.switchAuthentication?.setOnXCheckedChangeListener { button, b ->
            response?.activeTyp = if (b) "Y" else "N"
            onItemClickListener?.onItemClick(response)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        return ViewHolder(
            layoutInflater.inflate(R.layout.item_authentication_sub, parent, false),
            parent.context
        )
    }

    /**
     * Looks up the switch once per holder, so each bind reuses the found view.
     */
    class ViewHolder(itemView: View, val context: Context) : RecyclerView.ViewHolder(itemView) {
        var switchAuthentication: XSwitch? = null
        init {
            switchAuthentication = itemView.findViewById(R.id.SwitchAuthentication)
        }
    }
}
