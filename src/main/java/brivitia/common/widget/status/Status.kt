package brivitia.common.widget.status

class Status {

    companion object {

        /**
         * Built once from every Type. associateBy keeps the last match, so ids and codes must stay
         * unique.
         */
        private val mapId : Map<Int,Type> = Type.values().associateBy({ it.id }, { it })
        private val mapNo : Map<String,Type> = Type.values().associateBy({ it.no }, { it })

        /**
         * Null input or an unknown id or code yields null, not NONE.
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
