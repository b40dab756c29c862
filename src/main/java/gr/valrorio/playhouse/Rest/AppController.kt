/*
 * Gives every screen one shared Volley queue through the static instance set in onCreate, and
 * routes both Volley and Picasso through serverUrl, so a single property redirects all traffic.
 * getInstance works only after onCreate has run, and the queue is created on the first request.
 */
package gr.valrorio.playhouse.Rest

import android.app.Application
import android.net.Uri

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.HurlStack
import com.android.volley.toolbox.Volley
import com.squareup.picasso.Picasso

/**
 * The application: holds the one Volley queue that every screen sends its requests through.
 *
 * The system property "playhouse.server" (for example http://127.0.0.1:8080), when set, sends the
 * Volley requests and Picasso's image loads to that address, path and query kept, in place of the
 * hosts written in the screens.
 */
class AppController : Application() {

    private var requestQueue: RequestQueue? = null

    override fun onCreate() {
        super.onCreate()
        instance = this
        // Picasso keeps one instance a process, so only the first application installs it.
        try {
            Picasso.setSingletonInstance(Picasso.Builder(this).requestTransformer { request ->
                if (request.uri == null) request
                else request.buildUpon().setUri(Uri.parse(serverUrl(request.uri.toString()))).build()
            }.build())
        } catch (e: IllegalStateException) {
        }
    }

    fun <T> addToRequestQueue(request: Request<T>, tag: String) {
        request.tag = tag
        if (requestQueue == null) {
            // The UrlRewriter applies serverUrl to each request's URL just before the connection
            // opens.
            requestQueue = Volley.newRequestQueue(applicationContext, HurlStack(HurlStack.UrlRewriter { serverUrl(it) }))
        }
        requestQueue!!.add(request)
    }

    companion object {
        private lateinit var instance: AppController

        fun getInstance(): AppController = instance

        fun serverUrl(url: String): String {
            val server = System.getProperty("playhouse.server") ?: return url
            // The search for '/' starts just past "://". For a URL whose host is followed by
            // /Images/a.png?x=1, the result is the property with trailing slashes trimmed plus
            // /Images/a.png?x=1. With no slash after the host, the result is the bare property.
            val path = url.indexOf('/', url.indexOf("://") + 3)
            return server.trimEnd('/') + if (path < 0) "" else url.substring(path)
        }
    }
}
