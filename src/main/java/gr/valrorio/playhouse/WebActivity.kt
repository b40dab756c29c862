/*
 * Shows a web page inside the app in a single WebView, taking its address, screen title and PDF
 * flag from the launching intent's string extras, with fallbacks when extras are absent. An inner
 * WebViewClient keeps link navigation inside the same view and ties a non-cancelable progress
 * dialog to page loading: shown when a page starts, dismissed when it finishes or fails. onCreate
 * builds the dialog before attaching the client, so the client's callbacks can use it.
 */
package gr.valrorio.playhouse

import android.app.ProgressDialog
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.webkit.WebView
import android.webkit.WebViewClient

class WebActivity : AppCompatActivity() {

    lateinit var currentURL: String
    lateinit var title: String
    lateinit var pDialog: ProgressDialog
    private inner class MyWebViewClient : WebViewClient() {

        /**
         * Loading the URL here and returning true keeps followed links in this WebView instead of
         * handing them to another app.
         */
        override  fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            view.loadUrl(url)
            return true
        }
        override fun onPageFinished(view: WebView, url: String) {
            pDialog.dismiss()
            super.onPageFinished(view, url)
        }
        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            pDialog.show()
            super.onPageStarted(view, url, favicon)
        }
        /**
         * Because the dialog cannot be canceled, dismissing it on error keeps a failed load from
         * leaving it on screen.
         */
        override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
            pDialog.dismiss()
            super.onReceivedError(view, errorCode, description, failingUrl)
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)
        val mWebView =  findViewById<WebView>(R.id.webView)
        // Assigned before the client is attached and a page loads, since the client's callbacks
        // read this lateinit field.
        pDialog = ProgressDialog(this, R.style.MyTheme)
        pDialog.setCancelable(false)
        pDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small)
        var isPDF = 0
        currentURL =  if (intent.getStringExtra("url") != null) {
            (intent.getStringExtra("url"))
        } else {
            ("https://www.stagehall.example")
        }
        title = if (intent.getStringExtra("name") != null) {
            intent.getStringExtra("name")
        } else {
            "Stagehall"
        }
        // Only the exact string "1" marks a PDF; any other value or a missing extra loads the
        // address directly.
        if (intent.getStringExtra("ispdf") != null)
            if (intent.getStringExtra("ispdf")=="1")
                isPDF=1
        val webSettings = mWebView.settings
        webSettings.javaScriptEnabled = true
        mWebView.webViewClient = MyWebViewClient()
        if (currentURL != null) {
            if (isPDF==1) {
                // PDFs are shown through the Google Docs embedded viewer, the address encoded as
                // its one url parameter
                mWebView.loadUrl("https://docs.google.com/gview?embedded=true&url=" + Uri.encode(currentURL))
            } else {
                mWebView.loadUrl(currentURL)
            }
        }
        setTitle(title)
    }
}
