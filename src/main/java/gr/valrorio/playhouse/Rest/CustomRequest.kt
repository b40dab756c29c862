/*
 * Builds Volley requests whose parameters travel in the URL and whose answers are parsed into a
 * JSONObject. withQuery rewrites the URL once, while the constructor runs. The parsed object then
 * reaches the caller's listener through deliverResponse.
 */
package gr.valrorio.playhouse.Rest

import com.android.volley.NetworkResponse
import com.android.volley.ParseError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.HttpHeaderParser

import org.json.JSONObject

import java.net.URLEncoder
import java.nio.charset.Charset

/** The map as the URL's query string. (A companion object would take the callers' `this`.) */
private fun withQuery(url: String, params: Map<String, String>): String {
    // An empty map leaves the URL untouched, with no '?' added.
    if (params.isEmpty()) return url
    val query = params.entries.joinToString("&") {
        // Keys and values are form-encoded in UTF-8, and a null value becomes empty text; {a: "x
        // y"} gives a=x+y.
        URLEncoder.encode(it.key, "UTF-8") + "=" + URLEncoder.encode((it.value as String?).orEmpty(), "UTF-8")
    }
    // A URL that already has a query gets the new pairs after '&'.
    return url + (if (url.contains('?')) "&" else "?") + query
}

/**
 * A request whose answer is a JSON object. The fields of the map travel as the URL's query string,
 * as every caller sends GET.
 */
open class CustomRequest(
        method: Int,
        url: String,
        params: Map<String, String>,
        private val listener: Response.Listener<JSONObject>,
        errorListener: Response.ErrorListener
) : Request<JSONObject>(method, withQuery(url, params), errorListener) {

    override fun parseNetworkResponse(response: NetworkResponse): Response<JSONObject> {
        return try {
            // The charset comes from the Content-Type header, with UTF-8 when none is given. Any
            // failure, including a body that is not a JSON object, becomes a ParseError for the
            // error listener.
            val body = String(response.data, Charset.forName(HttpHeaderParser.parseCharset(response.headers, "UTF-8")))
            Response.success(JSONObject(body), HttpHeaderParser.parseCacheHeaders(response))
        } catch (e: Exception) {
            Response.error(ParseError(e))
        }
    }

    override fun deliverResponse(response: JSONObject) {
        listener.onResponse(response)
    }
}
