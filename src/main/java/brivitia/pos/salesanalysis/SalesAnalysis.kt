/*
 * Defines the report types with the numeric ids used to pass them around, a lookup from id back to
 * type, and a localized label for each type.
 */
package brivitia.pos.salesanalysis

import android.content.Context
import brivitia.pos.R
import brivitia.pos.salesanalysis.SalesAnalysis.ReportType.Type

/**
 * The when lists every Type with no else, so a new type must get a label here; a null context
 * gives null.
 */
fun Type.getText(context: Context?): String? {
    val resId = when (this) {
        Type.PROD_TYPE -> R.string.product_type
        Type.PROD_GROUP -> R.string.product_group
        Type.PROD_BRAND -> R.string.product_brand
        Type.PROD -> R.string.product
        Type.YEARLY -> R.string.yearly
        Type.MONTHLY -> R.string.monthly
        Type.WEEKLY -> R.string.weekly
        Type.DAILY -> R.string.daily
    }
    return context?.getString(resId)
}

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
             * Built once from all values, so fromId returns null for a null id or for an id with
             * no type, such as 5.
             */
            private val map = Type.values().associateBy(Type::id)
            fun fromId(type: Int?) = type?.let { map[type] }
        }
    }
}
