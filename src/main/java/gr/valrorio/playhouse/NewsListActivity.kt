/*
 * Shows a list of news items fetched from a remote endpoint, and opens a detail screen for the
 * item the user taps. onCreate binds the views and builds a progress dialog, then calls fetchData.
 * fetchData checks connectivity, shows the dialog and queues a Volley GET through AppController.
 * The success listener turns the JSON "news" array into Nea objects with Gson, wires the
 * RecyclerView and registers a click listener. That listener puts the tapped item into the shared
 * bundle and starts NewsViewActivity. The success, exception and error paths each dismiss the
 * dialog.
 */
package gr.valrorio.playhouse

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyLog
import com.google.gson.Gson

import gr.valrorio.playhouse.Models.Nea
import gr.valrorio.playhouse.Rest.AppController
import gr.valrorio.playhouse.Rest.CustomRequest

import org.json.JSONObject

class NewsListActivity : AppCompatActivity() {

    /**
     * Initialized in onCreate before fetchData runs, so fetchData must not be called earlier.
     */
    lateinit var pDialog: ProgressDialog
    lateinit var recyclerView: RecyclerView
    val mContext: Context = this

    /**
     * One bundle is shared by every click, and each tap overwrites its "item" and "title" keys
     * before it is attached to the intent.
     */
    var bundle = Bundle()

    /**
     * These defaults stay in place until a response is parsed.
     */
    var statusCode = 500
    var statusMsg: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_news_list)

        // The cast throws if the view with this id is not a RecyclerView.
        recyclerView = findViewById(R.id.recyclerView2) as RecyclerView

        // Not cancelable, so the dialog stays up until a response path dismisses it.
        pDialog = ProgressDialog(this, R.style.MyTheme);
        pDialog.setCancelable(false);
        pDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small)

        fetchData()
    }


    fun fetchData() {
        // Returns before the dialog is shown, so there is nothing to dismiss on this path.
        if (!UtilitiesWorx.haveNetworkConnection(this, mContext)) {
            UtilitiesWorx.Alerting("Νο Internet :(", "No internet connection available..", this)
            return
        }

        println("onStart")

        pDialog.show()

        var params: HashMap<String, String> = HashMap()
        params["customeruid"] = "YOUR_CUSTOMER_UID"
        // The device's ANDROID_ID is sent as "deviceid" alongside the fixed keys.
        val deviceId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)

        params.put("deviceid", deviceId)
        params.put("platform", "Android")
        params.put("clientkey", "YOUR_CLIENT_KEY")


        val request = object : CustomRequest(Request.Method.GET, "https://loyalty.example/api/api/LoyalsGetNews", params,
                Response.Listener<JSONObject> { response ->
                    try {
                        Log.d("page", "showing length: " + response)

                        // getInt and getString throw if a key is missing; the catch below
                        // dismisses the dialog and the list stays empty.
                        statusCode= response.getInt("StatusCode")
                        statusMsg= response.getString("msg")

                        if(response.getJSONArray("news") != null){

                            val news = ArrayList<Nea>()

                            val extraData = response.getJSONArray("news");
                            val l = extraData.length()
                            // The range covers each index; for an empty array l is 0, so 0..-1
                            // runs zero times.
                            for (i in 0..l - 1) {
                                val row = extraData[i] as JSONObject
                                // Each row is turned back into a string so Gson can map it onto a
                                // Nea.
                                news.add(Gson().fromJson(row.toString(), Nea::class.java))
                            }

                            // With zero items no adapter is attached and the list stays blank.
                            if(news.size>0){

                                // A single Intent is built here and reused for every tap.
                                val intent = Intent(this@NewsListActivity, NewsViewActivity::class.java)
                                val adapter = RecyclerViewAdapter(this@NewsListActivity, news, mContext,"newslist")
                                val layoutManager = LinearLayoutManager(mContext)

                                recyclerView.setLayoutManager(layoutManager)
                                recyclerView.setItemAnimator(DefaultItemAnimator())
                                recyclerView.addItemDecoration(DividerItemDecoration(this@NewsListActivity, DividerItemDecoration.VERTICAL))
                                recyclerView.addItemDecoration(GridSpacingItemDecoration(1, 25, false))
                                recyclerView.adapter = adapter


                                recyclerView.addOnItemTouchListener(RecyclerTouchListener(this@NewsListActivity, recyclerView, object : RecyclerTouchListener.ClickListener {
                                    override fun onClick(view: View, position: Int) {
                                        // position indexes the same news list the adapter
                                        // displays.
                                        bundle.putParcelable("item", news[position])
                                        bundle.putString("title",news[position].nameEl)
                                        intent.putExtra("myBundle", bundle)
                                        startActivity(intent)
                                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
                                    }

                                    override fun onLongClick(view: View, position: Int) {

                                    }
                                }))
                            }
                        }

                        Log.d("page", "showing length: " + response.length())
                        Log.d("page", "showing results: " + response)

                        pDialog.dismiss()

                    } catch (e: Exception) {
                        pDialog.dismiss()
                        e.printStackTrace()
                        Log.d("page", "exception ")
                    }
                },
                Response.ErrorListener { error ->
                    pDialog.dismiss()
                    VolleyLog.d("Error: " + error.message)
                }) {

            // Volley reads getParams only for requests with a body; for this GET the override
            // returns an empty map.
            override fun getParams(): Map<String, String> {
                return HashMap()
            }
        }
        // The request is queued with the tag "json_req".
        AppController.getInstance().addToRequestQueue(request, "json_req")
    }
}
