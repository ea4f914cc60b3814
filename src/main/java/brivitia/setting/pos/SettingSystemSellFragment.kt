package brivitia.setting.pos

/**
 * Bundle keys; the writer and the reader must use the identical string.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
