package brivitia.pos.salesanalysis

class SalesAnalysis {
    class ReportType {
        enum class Type(val id: Int) {
            PROD_TYPE(1),
            PROD_GROUP(2),
            PROD_BRAND(3),
            PROD(4),
            YEARLY(11),
            MONTHLY(12),
            WEEKLY(13),
            DAILY(14)
        }

        companion object {
            /**
             * Ids must stay unique, or a later entry silently replaces an earlier one in this map.
             */
            private val map = Type.values().associateBy(Type::id)
            /**
             * Returns null for a null or unknown id, e.g. 5.
             */
            fun fromId(type: Int?) = type?.let { map[type] }
        }
    }
}
