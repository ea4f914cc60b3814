/*
 * Gives each record status a color, a label and the statuses it may move to next. Status.Type
 * pairs a numeric id with a short code, and the companion maps turn a stored id or code back into
 * a type. The extension functions are then called on that type.
 */
package brivitia.common.widget.status

import android.content.Context
import brivitia.common.R
import brivitia.common.theme.ColorsTheme
import brivitia.common.theme.getColor

/**
 * NEW, REVISE, HOLD and RETURN share one color, and NONE falls to 0.
 */
fun Status.Type.getColor() = when (this) {
    Status.Type.NEW -> ColorsTheme.COLOR15.getColor()
    Status.Type.CONFIRM -> ColorsTheme.COLOR10.getColor()
    Status.Type.CANCEL -> ColorsTheme.COLOR13.getColor()
    Status.Type.REVISE -> ColorsTheme.COLOR15.getColor()
    Status.Type.HOLD -> ColorsTheme.COLOR15.getColor()
    Status.Type.RETURN -> ColorsTheme.COLOR15.getColor()
    Status.Type.OLD -> ColorsTheme.COLOR6.getColor()
    else -> 0
}

/**
 * Lists the statuses a record in this status may be moved to. NEW and REVISE include NEW itself,
 * and HOLD offers RETURN only when cfmUsrId is not null. OLD and NONE give an empty list, so
 * nothing can follow them.
 */
fun Status.Type.getNewStatus(cfmUsrId : Int? = null) = arrayListOf<Status.Type>().apply {
    when (this@getNewStatus) {
        Status.Type.NEW -> {
            add(Status.Type.CONFIRM)
            add(Status.Type.CANCEL)

            add(Status.Type.NEW)
        }
        Status.Type.CONFIRM -> {
            add(Status.Type.REVISE)

            add(Status.Type.CANCEL)
        }
        Status.Type.CANCEL -> add(Status.Type.REVISE)
        Status.Type.REVISE -> {
            add(Status.Type.CONFIRM)
            add(Status.Type.CANCEL)

            add(Status.Type.NEW)
        }
        Status.Type.HOLD -> {
            add(Status.Type.CONFIRM)
            add(Status.Type.REVISE)
            add(Status.Type.CANCEL)

            if (cfmUsrId != null) add(Status.Type.RETURN)
        }
        Status.Type.RETURN -> {
            add(Status.Type.CONFIRM)
            add(Status.Type.REVISE)

            add(Status.Type.CANCEL)
        }
        else -> return@apply
    }
}

/**
 * NONE, which no branch names, gets an empty label.
 */
fun Status.Type.getText(context: Context) = when (this) {
    Status.Type.NEW -> context.getString(R.string.create_new)
    Status.Type.CONFIRM -> context.getString(R.string.confirm)
    Status.Type.CANCEL -> context.getString(R.string.cancel)
    Status.Type.REVISE -> context.getString(R.string.edit)
    Status.Type.HOLD -> context.getString(R.string.wait_confirm)
    Status.Type.RETURN -> context.getString(R.string.send_back)
    Status.Type.OLD -> context.getString(R.string.old_data)
    else -> ""
}

class Status {

    companion object {

        /**
         * Built once from every enum value; if two types shared a key, associateBy would keep the
         * later one.
         */
        private val mapId : Map<Int,Type> = Type.values().associateBy({ it.id }, { it })
        private val mapNo : Map<String,Type> = Type.values().associateBy({ it.no }, { it })

        /**
         * A null or unknown key gives null, e.g. fromId(5) returns HOLD, fromId(8) returns null.
         */
        fun fromId(type: Int?): Type? {
            return if (type == null) null else mapId[type]
        }
        fun fromNo(type: String?): Type? {
            return if (type == null) null else mapNo[type]
        }
    }

    enum class Type(val id : Int, val no : String) {

        CONFIRM(1,"Y"),
        NEW(2, "N"),
        CANCEL(3, "C"),
        REVISE(4, "R"),
        HOLD(5, "H"),
        RETURN(6, "T"),
        OLD(7, "O"),
        NONE(99, "NONE"),
    }
}
