/*
 * Volley GET request that returns the undecoded response body bytes to a listener, with optional
 * parameters sent in the URL query string instead of a body.
 */
package brivitia.common.api

import android.net.Uri
import com.android.volley.NetworkResponse
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.HttpHeaderParser

/**
 * GET request that delivers the raw response body as a byte array.
 */
class InputStreamRequest
    (
    mUrl: String, private val mListener: Response.Listener<ByteArray>,
    errorListener: Response.ErrorListener?,
    params: HashMap<String, String>? = null
) :
    Request<ByteArray?>(Method.GET, mUrl, errorListener) {
    private var mParams: Map<String, String>? = null
    private var responseHeaders: Map<String, String>? = null

    init {
        mParams = params ?: mapOf()
        // Responses are not stored in Volley's cache, so each request goes to the network.
        setShouldCache(false)
    }

    override fun deliverResponse(response: ByteArray?) {
        mListener.onResponse(response)
    }

    override fun getParams(): Map<String, String>? {
        return mParams
    }

    // Volley does not put params into a GET body, so they are appended here; for example,
    // base/file with id=5 becomes base/file?id=5, with values URL-encoded.
    override fun getUrl(): String {
        val params = mParams
        if (params.isNullOrEmpty()) return super.getUrl()
        val builder = Uri.parse(super.getUrl()).buildUpon()
        params.forEach { (key, value) -> builder.appendQueryParameter(key, value) }
        return builder.build().toString()
    }

    override fun parseNetworkResponse(response: NetworkResponse): Response<ByteArray?> {
        responseHeaders = response.headers
        return Response.success(
            response.data,
            HttpHeaderParser.parseCacheHeaders(response)
        )
    }
}
