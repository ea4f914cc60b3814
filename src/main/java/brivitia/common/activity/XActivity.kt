/*
 * Mirrors the platform activity result codes and adds two custom finish-all codes.
 */
package brivitia.common.activity

import android.app.Activity

class XActivity {
    companion object {
        const val RESULT_OK = Activity.RESULT_OK
        const val RESULT_CANCELED = Activity.RESULT_CANCELED
        const val RESULT_FIRST_USER = Activity.RESULT_FIRST_USER
        /**
         * With RESULT_FIRST_USER equal to 1, this is -99999 and the MAIN code is -99998, both
         * distinct from OK (-1) and CANCELED (0).
         */
        const val RESULT_FINISH_ALL = Activity.RESULT_FIRST_USER - 100000
        const val RESULT_FINISH_ALL_MAIN = Activity.RESULT_FIRST_USER - 99999
    }
}
