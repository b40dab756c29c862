/*
 * Runs the home screen of a loyalty app. onCreate wires buttons that open card, registration,
 * shop, news, delivery and social pages, then registers the push token and calls GetDetails.
 * GetDetails picks the member or guest layout from saved preferences and calls fetchData.
 * fetchData sends the stored mobile, barcode and device id in a GET request and fills the shop
 * list, header image, delivery PDF link, greeting and reward message from the JSON reply. Once the
 * reply is parsed, or parsing throws, pushit opens the news item named by a notification that
 * launched the activity.
 */
package gr.valrorio.playhouse

import android.app.Activity
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.provider.Settings
import android.support.design.widget.Snackbar
import android.support.v7.app.AppCompatActivity
import android.text.Html
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.VolleyLog
import com.google.firebase.iid.FirebaseInstanceId
import com.google.gson.Gson
import com.squareup.picasso.Picasso

import gr.valrorio.playhouse.Models.Company
import gr.valrorio.playhouse.Models.Customer
import gr.valrorio.playhouse.Models.Gift
import gr.valrorio.playhouse.Models.GiftStatus
import gr.valrorio.playhouse.Rest.AppController
import gr.valrorio.playhouse.Rest.CustomRequest

import org.json.JSONException
import org.json.JSONObject

class MainActivity : AppCompatActivity() {
    lateinit var rview: RelativeLayout
    lateinit var nea_btn: Button
    lateinit var stores_btn: Button
    lateinit var loyalimage: ImageView
    lateinit var register_btn: Button
    lateinit var login_btn: Button
    lateinit var cardButton: Button
    lateinit var linear_register: LinearLayout
    /**
     * Both fields are this activity; listeners and the utility calls use them where a plain this
     * would refer to the lambda's context.
     */
    val activity: Activity = this
    val mContext: Context = this
    /**
     * Created in onCreate. fetchData shows it before sending, and each listener path dismisses it.
     */
    lateinit var pDialog: ProgressDialog
    /**
     * Nullable in type but assigned in onCreate before any read, so the later !! uses rely on that
     * order.
     */
    var pref: SharedPreferences? = null
    /**
     * Set by pushit from the intent extra, and to "0" when the extra is absent.
     */
    lateinit var isnotificationclick: String
    lateinit var mQuestion: TextView
    lateinit var mMessage: TextView
    lateinit var  mGift: TextView
    /**
     * Overwritten by every parsed reply. A 500 reply clears the saved credentials and switches to
     * the guest layout.
     */
    var StatusCode = 500
    var StatusMsg: String? = ""
    var ShopperID = -99
    var customer = Customer()
    /**
     * One Bundle is shared by every child launch. stores_btn adds "shops" and pushit adds
     * "pushid", so screens opened later carry those keys as well.
     */
    var bundle = Bundle()
    /**
     * Emptied and refilled on each parsed reply, and handed to ShopsListActivity through the
     * bundle.
     */
    var shops = ArrayList<Company>()
    lateinit var head : ImageView
     var currentPosition: Int = 0
    /**
     * Assigned only when the reply holds a company with isHQ equal to 1. Reading it before that
     * throws, because it is lateinit.
     */
    lateinit var item: Company
    lateinit var url : String
     var islogged = 0
    lateinit var body:String
    /**
     * Stays empty until an HQ company with img8 arrives; the delivery button stays disabled until
     * then.
     */
    var pdfurl: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Not cancelable, so the user cannot dismiss it while a request is still running.
        pDialog = ProgressDialog(this@MainActivity, R.style.MyTheme)
        pDialog.setCancelable(false)
        pDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small)

        pref = PreferenceManager.getDefaultSharedPreferences(this@MainActivity)

        rview  = findViewById<View>(R.id.rview) as RelativeLayout
        linear_register = findViewById<View>(R.id.linear_register) as LinearLayout

        cardButton = findViewById<View>(R.id.cardButton) as Button
        // Every child screen in this method uses request code 1, and onActivityResult reloads the
        // data whatever the code.
        cardButton.setOnClickListener {
            val myIntent = Intent(this@MainActivity, CardActivity::class.java)
            myIntent.putExtra("myBundle", bundle)
            activity.startActivityForResult(myIntent, 1)
        }

        register_btn = findViewById<View>(R.id.register_btn) as Button
        register_btn.setOnClickListener {
            val myIntent = Intent(this@MainActivity, RegisterActivity::class.java)
            myIntent.putExtra("myBundle", bundle)
            activity.startActivityForResult(myIntent, 1)
        }
        login_btn = findViewById<View>(R.id.login_btn) as Button
        // Opens the same CardActivity as cardButton, with the same shared bundle.
        login_btn.setOnClickListener {
            val myIntent = Intent(this@MainActivity, CardActivity::class.java)
            myIntent.putExtra("myBundle", bundle)
            activity.startActivityForResult(myIntent, 1)
        }

        mQuestion = findViewById<View>(R.id.mQuestion) as TextView
        head      = findViewById<View>(R.id.head) as ImageView
        // Stays disabled until fetchData finds an HQ company.
        head.setEnabled(false)

        stores_btn = findViewById<View>(R.id.stores_btn) as Button

        stores_btn.setOnClickListener {
            val intent = Intent(this@MainActivity, ShopsListActivity::class.java)
            // The list is copied into the bundle at click time, so it holds whatever the latest
            // reply filled. Before the first reply arrives it is empty.
            bundle.putParcelableArrayList("shops", shops)
            intent.putExtra("myBundle", bundle)
            startActivityForResult(intent, 1)
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
        }

        nea_btn = findViewById<View>(R.id.nea_btn) as Button

        nea_btn.setOnClickListener {
            val intent = Intent(this@MainActivity, NewsListActivity::class.java)
            intent.putExtra("myBundle", bundle)
            startActivityForResult(intent, 1)
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
        }

        loyalimage = findViewById<View>(R.id.member) as ImageView

        // Tapping the member image repeats the full fetch and the UI reset that goes with it.
        loyalimage.setOnClickListener { fetchData() }
        val instaButton = findViewById<View>(R.id.instaButton) as ImageButton

        instaButton.setOnClickListener {
            val uri = Uri.parse("http://instagram.com/_u/sample-venue")
            val instagramIntent = Intent(Intent.ACTION_VIEW, uri)
            // Pinning the package targets the Instagram app. When that app is missing,
            // startActivity throws ActivityNotFoundException and the plain profile URI opens in
            // any viewer.
            instagramIntent.`package` = "com.instagram.android"
            try {
                startActivity(instagramIntent)
            } catch (e: ActivityNotFoundException) {
                startActivity(Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://instagram.com/sample-venue")))
            }
        }

        val faceButton = findViewById<View>(R.id.faceButton) as ImageButton
        faceButton.setOnClickListener {
            val uri: Uri
            try {
                // getPackageInfo throws NameNotFoundException when the Facebook app is not
                // installed, which sends control to the browser branch below. The installed
                // versionCode decides which URI form is sent to the app.
                val pi = packageManager.getPackageInfo("com.facebook.katana", 0)
                if (pi.versionCode >= 3002850) {
                    uri = Uri.parse("fb://facewebmodal/f?href=" + "https://www.facebook.com/samplevenue")
                    startActivity(Intent(Intent.ACTION_VIEW, uri))
                } else {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/000000000000000")))
                }
            } catch (e: ActivityNotFoundException) {
            } catch (e: PackageManager.NameNotFoundException) {
                // Facebook app not installed: open the page in the browser
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/samplevenue")))
            }
        }

         val delivery = findViewById<View>(R.id.deliveryButton) as ImageButton
         // Enabled only in fetchData once pdfurl is set. The "ispdf" extra tells WebActivity the
         // url points to a PDF.
         delivery.setEnabled(false)
         delivery.setOnClickListener {
                val i = Intent(this@MainActivity, WebActivity::class.java)
                i.putExtra("name", "Delivery Menu")
                i.putExtra("url", pdfurl)
                i.putExtra("ispdf", "1")
                startActivityForResult(i, 1)
        }

        mMessage  =  findViewById(R.id.mMessage)
        mGift =  findViewById(R.id.mGift)

        // Token registration runs once per creation of the activity. GetDetails then starts the
        // first fetch.
        saveDeviceToken()
        GetDetails()
    }

    fun pushit() {

        // intent is the Intent that started this activity, so the extras read here come from the
        // launch.
        val  pushIntent = intent
        if (pushIntent.getStringExtra("isnotificationclick") != null) {
            isnotificationclick = pushIntent.getStringExtra("isnotificationclick")
        } else {
            isnotificationclick = "0"
        }

        // Only the exact string "1" counts as a notification click.
        if (isnotificationclick == "1") {
            // Handled once: later fetches of this screen must not open the news again.
            pushIntent.removeExtra("isnotificationclick")
            // The url is expected as three slash-separated parts. The fallback "5/5/7" splits into
            // ["5","5","7"], which gives a targetnewsid of 7. dropLastWhile drops trailing empty
            // parts, so "3/2/9/" still yields three.
            val url: String  = if (pushIntent.getStringExtra("url") != null) pushIntent.getStringExtra("url") else "5/5/7"
            // The title comes from the "name" extra and is passed on to NewsViewActivity as
            // "title".
            this.setTitle(if (pushIntent.getStringExtra("name") != null) pushIntent.getStringExtra("name") else "Playhouse")
            System.out.println("isnotificationclick >>>>>" + isnotificationclick)
            System.out.println("title >>>>>" + this.getTitle())
            System.out.println("url >>>>>" + url)

            // Fewer than three parts throws IndexOutOfBoundsException, and a non-numeric third
            // part throws NumberFormatException. Because pushit runs inside the reply's try, the
            // catch then calls pushit again. By then the flag extra has already been removed, so
            // that second call does nothing.
            val items = url.split("/".toRegex()).dropLastWhile({ it.isEmpty() }).toTypedArray().asList()
            val company = items[0]
            println(company)

            val branch = items[1]
            println(branch)

            val newsid = items[2]
            println(newsid)

            val targetnewsid = items[2].toInt()

            val newsIntent = Intent(this@MainActivity, NewsViewActivity::class.java)
            newsIntent.putExtra("title", this.getTitle())
            newsIntent.putExtra("pushid", targetnewsid)
            newsIntent.putExtra("url", url)
            // Stored as a string in the shared bundle, so every later child launch also carries
            // this pushid.
            bundle.putString("pushid", targetnewsid.toString())
            newsIntent.putExtra("myBundle", bundle)
            startActivity(newsIntent)
        }
    }
    /**
     * The condition reads as barcode null, or both barcode and mobile empty, because && binds
     * tighter than ||. Both branches fetch, and a 500 reply can still switch a member back to the
     * guest layout.
     */
    fun GetDetails() {
        mGift.visibility = View.INVISIBLE
        if (pref!!.getString("userbarcode", "") == null || pref!!.getString("userbarcode", "") == "" && pref!!.getString("mobile", "") == "") {
            linear_register.visibility = View.VISIBLE
            mMessage.text = ""
            cardButton.visibility = View.INVISIBLE
            mQuestion.text = "Είσαι μέλος της παρέας μας;"
            fetchData()
        }
        else {
            linear_register.visibility = View.INVISIBLE
            mQuestion.text = "Καλώς ήρθες στο club!"
            cardButton.visibility = View.VISIBLE
            mMessage.text = ""
            fetchData()
        }
    }
    fun fetchData() {
         // When offline, an alert is shown and the method returns before the dialog appears, so
         // nothing on screen changes.
         if (!UtilitiesWorx.haveNetworkConnection(this, mContext)) {
            UtilitiesWorx.Alerting("\u039d\u03bf Internet :(", "No internet connection available..", this)
            return
        } else {
            mMessage.text = ""
            mGift.visibility = View.INVISIBLE
            println("onStart")
            pDialog.show()
            // "0000" is sent for any value that has not been saved, so a guest request still
            // carries both keys.
            var userbarcode = "0000"
            var mobile = "0000"
            if (pref!!.getString("userbarcode", "") != null && pref!!.getString("userbarcode", "") != "") {
                userbarcode = pref!!.getString("userbarcode", "0000")
            }
            if (pref!!.getString("mobile", "0000") != null && pref!!.getString("mobile", "") != "") {
                mobile = pref!!.getString("mobile", "0000")
            }
            val params = HashMap<String, String>()
            params["mobile"] = mobile
            params["code"] = userbarcode
            // ANDROID_ID is sent as deviceid, the same value saveDeviceToken sends as deviceID.
            val android_id = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
            params["deviceid"] = android_id
            params["platform"] = "Android"
            params["AccessKey"] = "YOUR_LOYALTY_ACCESS_KEY"

            // The params map reaches the request only through CustomRequest's constructor. The
            // getParams override below returns an empty map.
            val request = object : CustomRequest(
                    com.android.volley.Request.Method.GET,
                    "https://loyalty.example/api/api/LoyalsRewardStatus",
                    params,
                    Response.Listener { response ->
                        try {
                            Log.d("page", "showing length: " + response)
                            // getInt and getString throw JSONException when a key is missing. That
                            // jumps to the catch, which skips the rest of the update but still
                            // dismisses the dialog and runs pushit.
                            StatusCode = response.getInt("StatusCode")
                            StatusMsg = response.getString("msg")
                            if (StatusCode == 500) { //not loyal user
                                val editor = pref?.edit()
                                editor!!.remove("userbarcode")
                                editor!!.remove("barcode")
                                editor!!.remove("mobile")
                                // commit writes synchronously, so a GetDetails that follows right
                                // away already sees the removed keys.
                                editor!!.commit()
                                linear_register.visibility = View.VISIBLE
                                mMessage.text = ""
                                cardButton.visibility = View.INVISIBLE
                                mGift.visibility = View.INVISIBLE
                                mQuestion.text = "Είσαι μέλος της παρέας μας;"
                            }

                            // Cleared first so repeated fetches do not stack duplicate companies.
                            shops.clear()
                            // getJSONArray throws when "companies" is missing, so such a reply
                            // goes to the catch and leaves shops empty.
                            val companyarray = response.getJSONArray("companies")
                            if (companyarray != null) {
                                val len = companyarray.length()
                                for (i in 0 until len) {
                                    val company = companyarray.get(i) as JSONObject
                                    shops.add(Gson().fromJson(company.toString(), Company::class.java))
                                }
                                for (each in shops) {
                                    println("comp >>>" + each.isHQ)
                                    // Only an HQ company sets item, enables head and stores_btn,
                                    // and supplies the header image and PDF link. If several
                                    // companies have isHQ 1, the last one sets item and pdfurl.
                                    if (each.isHQ == 1) {
                                        item = each
                                        head.setEnabled(true)
                                        stores_btn.setEnabled(true)

                                    if (each.img7 != null && each.img7  != "") {
                                        val url = "https://loyalty.example/Images/companies/" + each.img7 + ""
                                        // Picasso shows photo4 while the image loads and again if
                                        // the load fails.
                                        Picasso.with(this@MainActivity)
                                                .load(url)
                                                .placeholder(R.drawable.photo4)
                                                .error(R.drawable.photo4)
                                                .into(head)
                                    }
                                    if (each.img8 != null && each.img8  != "") {
                                        pdfurl = "https://loyalty.example/Images/companies/" +each.img8
                                        val button = findViewById<View>(R.id.deliveryButton) as ImageButton
                                        button.setEnabled(true)
                                    }

                                }

                                }
                            }
                            // optJSONObject returns null when "user" is missing or is not an
                            // object. In that case the greeting keeps the text set earlier and the
                            // snackbar appears.
                            if (response.optJSONObject("user") != null) {
                                customer = Gson().fromJson(response.getJSONObject("user").toString(), Customer::class.java)
                                if (customer != null) {
                                    mQuestion.text = "Καλώς ήρθες στο club, " + customer.fnameEl
                                }
                            } else {
                                UtilitiesWorx.snackEm("Τα στοιχεία που καταχωρήσατε δεν είναι σωστά", "Attention", Snackbar.LENGTH_LONG, rview, this)
                            }

                            val gifts = ArrayList<Gift>()
                            // The gift and itemsleft arrays are parsed the same way as companies.
                            // A missing key throws here too, which leaves mMessage empty.
                            val giftsarray = response.getJSONArray("gifts")
                            if (giftsarray != null) {
                                val len = giftsarray.length()
                                for (i in 0 until len) {
                                    val gift = giftsarray.get(i) as JSONObject
                                    val newgift = Gson().fromJson(gift.toString(), Gift::class.java)
                                    gifts.add(newgift)
                                }
                            }

                            val gs = ArrayList<GiftStatus>()
                            val statusarray = response.getJSONArray("itemsleft")
                            if (statusarray != null) {
                                val len = statusarray.length()
                                for (i in 0 until len) {
                                    val status = statusarray.get(i) as JSONObject
                                    val newstatus = Gson().fromJson(status.toString(), GiftStatus::class.java)
                                    gs.add(newstatus)
                                }
                            }
                            var msgvalue = ""
                            // If any gift exists, the message lists the products of gifts with a
                            // null ammount after one prefix, separated by commas. Otherwise it
                            // lists misc2 of each non-money item in itemsleft, separated by spaces.
                            if (gifts.size > 0) {
                                mGift.visibility = View.VISIBLE
                                for (thisgift in gifts) {
                                    if (thisgift.ammount == null) {
                                        // For gifts A (ammount null), B (ammount 5) and C (ammount
                                        // null), the message becomes the prefix followed by "A,
                                        // C". If every gift has an ammount, msgvalue stays empty,
                                        // yet mGift stays visible.
                                        msgvalue = (if (msgvalue == "") "Έχετε κερδίσει: " else msgvalue + ", ") + thisgift.productName
                                    }
                                }
                            } else {
                                for (each in gs) {
                                    if (each.isMoney == 0) {
                                        // For two non-money items with misc2 "x" and "y", the
                                        // result is "x y " with a trailing space.
                                        msgvalue = msgvalue + each.misc2 + " "
                                    }
                                }
                            }
                            // fromHtml renders any markup inside product names or misc2, not only
                            // plain text.
                            mMessage.text = Html.fromHtml(msgvalue)
                            Log.d("page", "showing length: " + response.length())
                            Log.d("page", "showing results: " + response)
                            pDialog.dismiss()

                                 // Opening the notification's news only after the reply means the
                                 // home screen data is loaded underneath first. The error listener
                                 // never calls pushit, so a network failure leaves the
                                 // notification unhandled.
                                 pushit()

                        } catch (e: Exception) {
                            pDialog.dismiss()
                            e.printStackTrace()
                            Log.d("page", "exception ")
                                 pushit()
                        }
                    },
                    Response.ErrorListener { error ->
                        pDialog.dismiss()
                        // On a network error the screen keeps what was set before sending: an
                        // empty message and a hidden gift label.
                        VolleyLog.d("Error: " + error.message)
                    }) {
                override fun getParams(): MutableMap<String, String> {
                    return HashMap()
                }
            }
            AppController.getInstance().addToRequestQueue(request, "json_req")

        }
    }

    override fun onActivityResult(requestCode:Int, resultCode:Int, data:Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result from any child screen reloads the member state, which picks up a registration
        // or login done there.
        GetDetails()
    }

    fun saveDeviceToken() {

        // The token can still be null on first launch. The method then returns without retrying,
        // and the next onCreate tries again.
        val deviceToken = FirebaseInstanceId.getInstance ().getToken()
            val savedtoken = pref!!.getString("LATEST_KEY_DEVICE_TOKEN", "")
        if (deviceToken == null)
            return
        // A token equal to the last one the server accepted is not sent again.
        if (savedtoken != "" && deviceToken == savedtoken) {
            System.out.print("NOT UPDATED DeviceToken is the same");
        } else {
            val params = HashMap<String, String>()
            params["pushuseruid"] = ""
            params["deviceToken"] = deviceToken
            val android_id = Settings.Secure.getString(activity.contentResolver, Settings.Secure.ANDROID_ID)
            params["deviceID"] = android_id
            params["platform"] = "Android"
            params["AccessKey"] = "YOUR_PUSH_ACCESS_KEY"

            // Non-members send an empty misc1, because the default here is "" rather than "0000".
            val userbarcode = pref!!.getString("userbarcode", "")
            params["misc1"] = userbarcode
            params["misc2"] = Build.MANUFACTURER + " " + Build.MODEL
            // When offline, registration is skipped silently; the unchanged saved token makes the
            // next launch try again.
            if (UtilitiesWorx.haveNetworkConnection(this, mContext)) {
                val request = object : CustomRequest(
                        com.android.volley.Request.Method.GET,
                        "https://loyalty.example/push/pushtokenv2",
                        params,
                        Response.Listener { response: JSONObject ->
                            try {
                                println("response: " + response)
                                val sc = response.getInt("StatusCode")
                                val ms = response.getString("msg")
                                // The token is recorded only on a 200 reply, so any other status,
                                // or a failed request, causes a resend on the next launch. The
                                // three apply calls each write asynchronously.
                                if (sc == 200) {
                                    pref!!.edit().putBoolean("hasDeviceToken", true).apply()
                                    pref!!.edit().putString("deviceToken", deviceToken).apply()
                                    pref!!.edit().putString("LATEST_KEY_DEVICE_TOKEN", deviceToken).apply()
                                    println("token saved");
                                }
                            } catch (e: JSONException) {
                                // response JSON may be invalid
                                e.printStackTrace()
                            }
                        },
                        Response.ErrorListener { error: VolleyError ->
                            VolleyLog.d("Error: " + error.message)
                        }) {
                    override fun getParams(): MutableMap<String, String> {
                        return HashMap()
                    }
                }

                AppController.getInstance().addToRequestQueue(request, "json_req")
            }
        }
    }

    /**
     * Builds a notification that reopens MainActivity. FLAG_ACTIVITY_SINGLE_TOP reuses an instance
     * already on top instead of stacking a new one.
     */
    fun showNotification(title:String, message:String) {
        val nm = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val intent = Intent(this, MainActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        // FLAG_UPDATE_CURRENT replaces the extras of a matching PendingIntent that already exists,
        // instead of keeping the old one.
        val pendingIntent = PendingIntent.getActivities(this, 0, arrayOf(intent), PendingIntent.FLAG_UPDATE_CURRENT)
        var notification:Notification
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            notification = Notification.Builder(this)
                    .setSmallIcon(R.drawable.notification)
                    .setContentTitle(title)
                    .setContentText(message).setAutoCancel(true)
                    .setContentIntent(pendingIntent).build()
            // Adds the default sound to the pre-O notification. Reusing id 1 means each new call
            // replaces the previous notification.
            notification.defaults = notification.defaults or Notification.DEFAULT_SOUND
            nm.notify(1, notification)
        } else {
            // setChannelId below overrides the constructor's channel id, so the notification is
            // posted to the "Playhouse" channel.
            notification = Notification.Builder(this, "my_channel_01")
                    .setSmallIcon(R.drawable.notification)
                    .setContentTitle(title)
                    .setContentText(message).setAutoCancel(true)
                    .setChannelId("Playhouse")
                    .setContentIntent(pendingIntent).build()
            val importance = NotificationManager.IMPORTANCE_HIGH
            val notificationChannel = NotificationChannel("Playhouse", "Playhouse", importance)
            notificationChannel.setLightColor(Color.GREEN)
            notificationChannel.setVibrationPattern(longArrayOf(100, 200, 300, 400, 500, 400, 500, 200, 500))
            // The channel is created before notify on every call. Re-creating a channel with the
            // same id does not make a second one.
            nm.createNotificationChannel(notificationChannel)
            if (nm != null) {
                // Posted with id 101, so on O and later each call replaces the previous
                // notification.
                nm.notify(101, notification)
            }
        }
    }
}
