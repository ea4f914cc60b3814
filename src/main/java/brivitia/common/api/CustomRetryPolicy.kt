/*
 * Delegates timeout and retry counting to Volley's DefaultRetryPolicy, except that a 401 response
 * ends retries at once by rethrowing the error.
 */
package brivitia.common.api

import android.util.Log
import com.android.volley.DefaultRetryPolicy
import com.android.volley.RetryPolicy
import com.android.volley.VolleyError
import brivitia.common.app.XApp

class CustomRetryPolicy(maxNumRetries: Int, backoffMultiplier: Float) : RetryPolicy {
    private var defaultRetryPolicy: DefaultRetryPolicy? = null
    private val SC_UNAUTHORIZED = 401
    private val TAG = "CustomRetryPolicy"
    init {
        // The initial timeout is the app's configured baseUrlApiTimeOut, or 4000 ms when that is
        // unavailable; DefaultRetryPolicy grows it by backoffMultiplier on each retry, so 4000
        // becomes 8000 with a multiplier of 1.
        defaultRetryPolicy = DefaultRetryPolicy(
            XApp.instance?.info?.baseUrlApiTimeOut ?: 4 * 1000,
            maxNumRetries,
            backoffMultiplier
        )
    }

    override fun getCurrentTimeout(): Int { return defaultRetryPolicy!!.currentTimeout }

    override fun getCurrentRetryCount(): Int {
        return defaultRetryPolicy!!.currentRetryCount
    }

    override fun retry(error: VolleyError?) {
        if (error != null && error.networkResponse != null) {
            if (error.networkResponse!!.statusCode == SC_UNAUTHORIZED) {
                Log.d(TAG, "UNAUTHORIZED do not retry")
                throw error
            }
        }
        defaultRetryPolicy!!.retry(error)
    }
}
