package brivitia.common.utility

/**
 * Returns `true` if the list is not null and no element matches [predicate].
 */
fun <T> ArrayList<T>?.isNullOrEmpty(predicate: (T) -> Boolean): Boolean {
	// A null list gives false, since null never equals 0. Every element is tested.
	return this?.count(predicate) == 0
}
