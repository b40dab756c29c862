/*
 * Shows one news item: its title, a formatted date, an HTML body, an optional link line and an
 * image that opens a gallery when tapped. The item comes from the launching intent's "myBundle"
 * extra. Either a parcelable "item" is rendered directly in onCreate, or a "pushid" makes
 * fetchData request the item by id, parse the first entry of the response's "news" array into
 * item, and render it through getDetails. Both paths share item, the bound views and the progress
 * dialog, so onCreate must bind the views before any fetch can complete.
 */
package gr.valrorio.playhouse

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.provider.Settings
import android.support.v7.app.AppCompatActivity
import android.text.Html
import android.util.Log
import android.widget.ImageView
import android.widget.TextView
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyLog
import com.google.gson.Gson
import com.squareup.picasso.Picasso
import gr.valrorio.playhouse.Models.Nea
import gr.valrorio.playhouse.Rest.AppController
import gr.valrorio.playhouse.Rest.CustomRequest
import org.json.JSONObject
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.HashMap

class NewsViewActivity : AppCompatActivity() {


    lateinit var pDialog: ProgressDialog
    lateinit var imageView: ImageView
    lateinit var titleTextView: TextView
    lateinit var descrTextView: TextView
    val mContext: Context = this
    lateinit var item: Nea
    var txt = ""
    /**
     * Overwritten from the StatusCode and msg fields of each parsed response; 500 is only the
     * value held before any response arrives.
     */
    var statusCode = 500
    var statusMsg: String? = ""

    //When push
    var pushID: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_news_view)
        pDialog = ProgressDialog(this, R.style.MyTheme)
        pDialog.setCancelable(false)
        pDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small)

        //##WIdgets
        imageView = findViewById(R.id.imageView) as ImageView
        titleTextView = findViewById(R.id.titleTextView) as TextView
        descrTextView = findViewById(R.id.descrTextView) as TextView

        // If this bundle is null, both reads below throw inside their try blocks and are ignored,
        // leaving item unset and pushID empty, so nothing is shown or fetched.
        val bundle = intent.getBundleExtra("myBundle")

        //null when fetching from push
        try {
            // A missing key or a value of another type fails this cast; the exception is swallowed
            // and item stays uninitialised, which the isInitialized check below relies on.
            item = bundle.getParcelable<Parcelable>("item") as Nea
        } catch (e: Exception) {
        }
        try {
            pushID = bundle.getString("pushid")
        } catch (e: Exception) {
        }



        // Reading a lateinit property before assignment throws, so this check guards every use of
        // item in this branch.
        if (this::item.isInitialized) {
            if (item.newsID != null) {
                val title = item.nameEl
                val imageurl = "https://www.newsportal.example/Images/News/" + item.img1
                var dateStr = ""
                // The input must carry a 'T' between date and time and a fraction after the
                // seconds; if parsing fails the trace is printed and dateStr stays empty, so the
                // small date line renders blank.
                val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SS")
                try {
                    val date = sdf.parse(item.datein)
                    dateStr = UtilitiesWorx.getDateToString(date)
                } catch (ex: ParseException) {
                    ex.printStackTrace()
                }

                var extra = ""
                if (item.redirectUrl != null) {
                    extra = "\u03a3\u03cd\u03bd\u03b4\u03b5\u03c3\u03bc\u03bf\u03c2:" + item.redirectUrl
                }

                titleTextView.text = item.nameEl
                // Title, date and body are joined into markup without escaping, so any HTML inside
                // txtEl is rendered as markup.
                descrTextView.text = Html.fromHtml("<strong>" + title + "</strong><br/><small>" + dateStr + "</small><br/><p>" + item.txtEl + "</p><br/>$extra")




                // The placeholder is shown both while loading and when the download fails.
                Picasso.with(this).load(imageurl).placeholder(R.drawable.placeholder).error(R.drawable.placeholder).into(imageView)

                // The gallery receives a single URL, so index 0 below is its only valid position.
                val galleryImages = ArrayList<String>()

                galleryImages.add(imageurl)
                imageView.setOnClickListener {
                    val intent = Intent(this, GalleryActivity::class.java)
                    intent.putStringArrayListExtra("ePimagesarray", galleryImages)
                    intent.putExtra("index", 0)
                    intent.putExtra("name", item.nameEl)
                    startActivity(intent)

                }
            }
        }


        // The fetch starts after any direct rendering above, and a successful result replaces item
        // and the views.
        if (pushID != null && pushID != "") {
            fetchData()
        }
    }

    /**
     * Renders the current item the same way onCreate does; fetchData calls it from the response
     * listener after assigning item.
     */
    fun getDetails() {
        if (item.newsID > 0) {
            val title = item.nameEl
            val imageurl = "https://www.newsportal.example/Images/News/" + item.img1
            var dateStr = ""
            val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SS")
            try {
                val date = sdf.parse(item.datein)
                dateStr = UtilitiesWorx.getDateToString(date)
            } catch (ex: ParseException) {
                ex.printStackTrace()
            }

            var extra = ""
            if (item.redirectUrl != null) {
                extra = "\u03a3\u03cd\u03bd\u03b4\u03b5\u03c3\u03bc\u03bf\u03c2:" + item.redirectUrl
            }

            titleTextView.text = item.nameEl
            descrTextView.text = Html.fromHtml("<strong>" + title + "</strong><br/><small>" + dateStr + "</small><br/><p>" + item.txtEl + "</p><br/>$extra")




            Picasso.with(this).load(imageurl).placeholder(R.drawable.placeholder).error(R.drawable.placeholder).into(imageView)

            val galleryImages = ArrayList<String>()

            galleryImages.add(imageurl)
            imageView.setOnClickListener {
                val intent = Intent(this, GalleryActivity::class.java)
                intent.putStringArrayListExtra("ePimagesarray", galleryImages)
                intent.putExtra("index", 0)
                intent.putExtra("name", item.nameEl)
                startActivity(intent)

            }
        }
    }


    fun fetchData() {
        // Without a connection only an alert is shown; no request is queued and the dialog is
        // never opened.
        if (!UtilitiesWorx.haveNetworkConnection(this, mContext)) {

            UtilitiesWorx.Alerting("\u039d\u03bf Internet :(", "No internet connection available..", this)

        } else {

            println("onStart")
            pDialog.show()

            val params = HashMap<String, String>()
            params["customeruid"] = "YOUR_CUSTOMER_UID"
            // The device's ANDROID_ID is sent along so the server sees which device is asking.
            val deviceId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
            params["deviceid"] = deviceId
            params["platform"] = "Android"
            // pushID is non-null here because onCreate calls fetchData only after checking it is
            // neither null nor empty.
            params["newsID"] = pushID!!
            params["clientkey"] = "YOUR_CLIENT_KEY"


            val JsonReq = object : CustomRequest(Request.Method.GET, "https://www.newsportal.example/api/api/LoyalsGetNews", params, Response.Listener<JSONObject> { response ->
                try {
                    pDialog.dismiss()


                    Log.d("page", "showing length: " + response)

                    statusCode = response.getInt("StatusCode")
                    statusMsg = response.getString("msg")

                    // org.json's getJSONArray throws when the key is absent instead of returning
                    // null, so a response without "news" goes to the catch block below.
                    if (response.getJSONArray("news") != null) {
                        val list = ArrayList<Nea>()
                        val array = response.getJSONArray("news")
                        // Each row is turned back into a string and mapped onto Nea by Gson; only
                        // the first element is used.
                        for (i in 0..array.length() - 1) {
                            val row = array.get(i) as JSONObject
                            list.add(Gson().fromJson(row.toString(), Nea::class.java))
                        }
                        // An empty array leaves the previous item and views unchanged.
                        if (list.size > 0) {
                            item = list.get(0)
                            getDetails()
                        }
                    }
                    Log.d("page", "showing length: " + response.length())
                    Log.d("page", "showing results: " + response)
                } catch (e: Exception) {
                    // The dialog was made non-cancelable, so every failure path must dismiss it or
                    // the screen stays blocked.
                    pDialog.dismiss()
                    e.printStackTrace()
                    Log.d("page", "exception ")
                }
            },
                    Response.ErrorListener { error ->
                        pDialog.dismiss()
                        // Network or server errors are only logged; the user sees the dialog close
                        // with no message.
                        VolleyLog.d("Error: " + error.message)
                    }) {


                override fun getParams(): Map<String, String> {
                    return HashMap<String, String>()
                }


            }

            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(JsonReq, "json_req")

        }

    }
}
