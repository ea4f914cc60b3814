/*
 * Holds app-wide constants: a sentinel id, image file naming parts, date patterns for UI and API
 * text, Y/N flags, input regexes, an event key, an alert id and the recycler page size.
 */
package brivitia.common

object Common {
    const val BASE_UNUSED_ID = -1
    const val BASE_TEMP_TEXT = "temp"
    const val BASE_IMAGE_FILENAME = "IMG_"
    const val BASE_IMAGE_EXTENSION = ".jpg"
    const val BASE_IMAGE_DIRECTORY = "/image"
    const val BASE_CAMERA_DIRECTORY = "/DCIM/BRIVITIA"
    const val BASE_DATE_FORMAT_UI = "dd/MM/yyyy"
    /**
     * The API pattern has a literal T and milliseconds but no time zone, so parsing uses the
     * device's zone.
     */
    const val BASE_DATE_TIME_FORMAT_API = "yyyy-MM-dd'T'HH:mm:ss.SSS"
    const val BASE_DATE_TIME_FORMAT_UI = "dd/MM/yyyy HH:mm:ss.SSS"
    const val BASE_N_FLAG = "N"
    const val BASE_Y_FLAG = "Y"

    //region regex
    const val BASE_PATTERN_REGEX_EMAIL = "[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+\\.[a-zA-Z0-9.]{2,18}"
    const val BASE_PATTERN_REGEX_PASSWORD = "[a-zA-Z0-9!@#\$%^*()_+\\-/?\"\\[\\]{}\\=~.]*"
    //endregion

    //region event
    const val BASE_FINISH_ALL_TO_NEW_DOC = "BASE_FINISH_ALL_TO_NEW_DOC"
    //endregion

    //region alert id
    const val BASE_ALERT_ID_SESSION = 1581
    //endregion

    //region constants
    const val BASE_RECYCLER_PAGE_SIZE = 20
    //endregion
}
