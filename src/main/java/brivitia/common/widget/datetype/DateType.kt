package brivitia.common.widget.datetype

class DateType {
    /**
     * Ids must stay unique: fromId looks types up by id, and with a duplicate only the last entry
     * would be kept.
     */
    enum class Type(var id: Int){
        TODAY(1),
        YESTERDAY(2),
        THIS_WEEK(3),
        THIS_MONTH(4),
        THIS_YEAR(5),
        LAST_WEEK(6),
        LAST_MONTH(7),
        LAST_YEAR(8),
        DAYS_AGO_30(9),
        DAYS_AGO_60(10),
        DAYS_AGO_90(11),
        DAYS_AGO_120(12),
        LATEST_7_DAYS(13),
        LATEST_15_DAYS(14),
        LATEST_30_DAYS(15),
        PREVIOUS_WEEK(16),
        LATEST_4_WEEK(17),
        PREVIOUS_MONTH(18),
        LATEST_3_MONTH(19),
        PREVIOUS_YEAR(20),
        LATEST_1_YEAR(21);
    }

    companion object {
        private val map = Type.values().associateBy(Type::id)
        /**
         * Returns null for a null or unknown id.
         */
        fun fromId(type: Int?) = map[type]
    }
}
