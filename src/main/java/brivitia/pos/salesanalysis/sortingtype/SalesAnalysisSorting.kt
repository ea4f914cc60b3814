/*
 * Defines the sorting criteria (name, amount, quantity) and the sort directions, each with an
 * integer id. Extension functions turn a criterion into localized labels and a default
 * SalesAnalysisSortingModel. Preferences saves a list of those models as JSON under a
 * caller-chosen key. Models hold only the ids, so readers map them back with fromId.
 */
package brivitia.pos.salesanalysis.sortingtype

import android.content.Context
import brivitia.common.preferences.BaseAppPreferences
import brivitia.common.utility.gsonCreate
import brivitia.pos.R

/**
 * A null receiver gives an empty string; the result is null only when context is null.
 */
internal fun SalesAnalysisSorting.SortingId.Type?.getIdText(context: Context?): String? {
    return when (this) {
        SalesAnalysisSorting.SortingId.Type.AMOUNT -> context?.getString(R.string.amount)
        SalesAnalysisSorting.SortingId.Type.QTY -> context?.getString(R.string.qty)
        SalesAnalysisSorting.SortingId.Type.NAME -> context?.getString(R.string.name)
        null -> ""
    }
}
fun SalesAnalysisSorting.SortingId.Type?.getTypeText(
    context: Context?,
    sortType: SalesAnalysisSorting.SortingType.Type?,
): String? {
    return when (this) {
        // Only ASC chooses the A-to-H text; DESC or a null sortType falls to the H-to-A text.
        SalesAnalysisSorting.SortingId.Type.NAME -> context?.getString(if (sortType == SalesAnalysisSorting.SortingType.Type.ASC) R.string.from_a_to_h else R.string.from_h_to_a)
        SalesAnalysisSorting.SortingId.Type.AMOUNT, SalesAnalysisSorting.SortingId.Type.QTY -> context?.getString(if (sortType == SalesAnalysisSorting.SortingType.Type.ASC) R.string.from_least_to_most else R.string.from_most_to_least)
        null -> ""
    }
}
/**
 * Name sorts ascending by default, while amount, quantity and a null receiver sort descending.
 * Example: QTY gives sortById 3 and sortByType 1. A null receiver still sets sortByType 1 but
 * leaves the id and both texts null.
 */
fun SalesAnalysisSorting.SortingId.Type?.getInitial(
    context: Context?,
): SalesAnalysisSortingModel {
    return SalesAnalysisSortingModel().apply {
        val sortingType = if (this@getInitial == SalesAnalysisSorting.SortingId.Type.NAME) {
            SalesAnalysisSorting.SortingType.Type.ASC
        } else {
            SalesAnalysisSorting.SortingType.Type.DESC
        }
        this.sortById = this@getInitial?.id
        // These checks keep the texts null for a null receiver; the extension functions would
        // return "" instead.
        this.sortByIdText = if (this@getInitial != null) getIdText(context) else null
        this.sortByType = sortingType.id
        this.sortByTypeText = if (this@getInitial != null) getTypeText(context, sortingType) else null
    }
}

class SalesAnalysisSorting {
    class SortingId{
        companion object {
            /**
             * Maps each id to its enum entry. fromId(2) gives AMOUNT, while a null or unknown id
             * such as 4 gives null.
             */
            private val map = SortingId.Type.values().associateBy(SortingId.Type::id)
            fun fromId(type: Int?): SortingId.Type? = map[type]
        }
        /**
         * These ids are stored in parcels and in JSON preferences, so changing one changes what
         * already-saved sortings mean.
         */
        enum class Type(var id : Int) {
            NAME(1),
            AMOUNT(2),
            QTY(3),
        }
    }
    class SortingType{
        companion object {
            private val map = SortingType.Type.values().associateBy(SortingType.Type::id)
            fun fromId(type: Int?): SortingType.Type? = map[type]
        }
        enum class Type(var id : Int) {
            DESC(1),
            ASC(2),
        }
    }

    class Preferences(
        context: Context,
        name: String,
    ) : BaseAppPreferences() {
        init {
            init(context, name)
        }

        /**
         * Modify preferences
         *
         */
        fun set(
            key: String,
            sorting: ArrayList<SalesAnalysisSortingModel>?,
        ) {
            // Writes the whole list as one JSON string. A null list is stored as the JSON text
            // null, which get later reads back as an empty list.
            preferences.edit { editor ->
                editor.putString(key, gsonCreate().toJson(sorting))
            }
        }

        /**
         * Never returns null. A missing key reads as "[]" and gives an empty list, and malformed
         * JSON is caught and also gives an empty list.
         */
        fun get(key: String): ArrayList<SalesAnalysisSortingModel> {
            return arrayListOf<SalesAnalysisSortingModel>().apply {
                try {
                    gsonCreate().fromJson(
                        preferences.getString(key, "[]"),
                        Array<SalesAnalysisSortingModel>::class.java
                    )
                } catch (e : Exception) {
                    null
                }?.let { array ->
                    addAll(array)
                }
            }
        }

        fun contains(
            key: String,
        ): Boolean {
            // Lets callers tell a key that was never saved apart from one saved with an empty
            // list.
            return preferences.contains(key)
        }

        fun clear(
            key: String,
        ) {
            // After this, contains returns false and get returns an empty list.
            preferences.edit().remove(key).apply()
        }
    }
}
