/*
 * Runs a customer sign-up screen: four text fields are checked after every edit, and the save
 * button is enabled only while all of them pass. Pressing save asks for confirmation and then
 * calls GoRegister. GoRegister checks for a network connection and for the consent switch, then
 * queues a registration request through AppController. On a 200 reply the returned user is parsed
 * into a Customer and handed, with a masked-phone hint, to SmsConfirmActivity; any other status
 * shows the server message on screen. A progress dialog covers the pending request, and every
 * response path dismisses it.
 */
package gr.valrorio.playhouse

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.preference.PreferenceManager
import android.provider.Settings
import android.support.v7.app.AppCompatActivity
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.VolleyLog
import com.google.gson.Gson

import gr.valrorio.playhouse.Models.Customer
import gr.valrorio.playhouse.Rest.AppController
import gr.valrorio.playhouse.Rest.CustomRequest

import java.util.HashMap

import org.apache.commons.lang3.StringUtils
import org.json.JSONObject

class RegisterActivity : AppCompatActivity() {

    var pref: SharedPreferences? = null
    /**
     * Both point at this instance, so inner listener objects can reach the activity without
     * qualified this.
     */
    val activity: Activity = this
    val mContext: Context = this
    /**
     * Created in onCreate before any request can be queued.
     */
    lateinit var pDialog: ProgressDialog
    var currentPosition: Int = 0

    lateinit var rview: RelativeLayout
    lateinit var fname_et: EditText
    lateinit var lname_et: EditText
    lateinit var email_et: EditText
    lateinit var mobile_et: EditText
    lateinit var save_btn: Button
    lateinit var message: TextView
    lateinit var mswitch: Switch
    var StatusCode = 500
    var ShopperID = -99
    var StatusMsg: String? = ""
    /**
     * Assigned only in checkAndValidate. GoRegister reads them, and it is reachable only after the
     * save button is enabled, which happens only after checkAndValidate has filled all four.
     */
    lateinit var fname: String
    lateinit var lname: String
    lateinit var email: String
    lateinit var mobile: String
    var hint: String? = ""
    var customer = Customer()
    /**
     * Reused for every successful reply, so each putString or putParcelable replaces the value
     * stored under the same key.
     */
    var bundle = Bundle()
    /**
     * Mirrors the consent switch: 1 while checked, 0 otherwise. It starts at 0, so GoRegister
     * refuses until the switch is turned on.
     */
    var gdpr = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_register)

        pDialog = ProgressDialog(this, R.style.MyTheme)
        // Not cancelable, so it stays up until a response, exception or error listener dismisses
        // it.
        pDialog.setCancelable(false)
        pDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small)


        pref = PreferenceManager.getDefaultSharedPreferences(this)

        rview = findViewById<View>(R.id.rview) as RelativeLayout
        mswitch = findViewById<View>(R.id.mswitch) as Switch
        fname_et = findViewById<View>(R.id.fname_et) as EditText
        lname_et = findViewById<View>(R.id.lname_et) as EditText
        email_et = findViewById<View>(R.id.email_et) as EditText
        mobile_et = findViewById<View>(R.id.mobile_et) as EditText
        message = findViewById<View>(R.id.message) as TextView
        save_btn = findViewById<View>(R.id.save_btn) as Button

        // Stays disabled until checkAndValidate finds every field valid.
        save_btn.isEnabled = false


        save_btn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {

                val alert = AlertDialog.Builder(activity)
                alert.setTitle("Eγγραφή")
                alert.setMessage("Πρόκειται να δημιουργήσετε νέο λογαριασμό. Είστε σίγουροι;")
                alert.setNegativeButton("Άκυρo", null)
                // The positive button is the only path into GoRegister. The null negative listener
                // just closes the dialog.
                alert.setPositiveButton("Επιβεβαίωση") { _, _ -> GoRegister() }
                alert.show()
            }
        })

        val loyals_button = findViewById<View>(R.id.loyals_button) as ImageButton
        loyals_button.setOnClickListener(View.OnClickListener { v ->
            val browserIntent = Intent()
            browserIntent.action = Intent.ACTION_VIEW
            browserIntent.addCategory(Intent.CATEGORY_BROWSABLE)
            browserIntent.data = Uri.parse("http://www.rewards-club.example")
            // If no installed app can handle the browsable view intent, the exception is printed
            // instead of crashing the screen.
            try {
                startActivity(browserIntent)
            } catch (e: ActivityNotFoundException) {
                println(e)
            }
        })


        rview.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
                if (motionEvent.action == MotionEvent.ACTION_DOWN) {
                    hideSoftKeyboard(this@RegisterActivity)
                }
                // Returning false leaves the touch unconsumed, so the layout's other touch
                // handling still runs after the keyboard is hidden.
                return false
            }
        })

        fname_et.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Any change in any of the four fields reruns the full validation, so the button
                // state always reflects all fields together.
                checkAndValidate()
            }

            override fun afterTextChanged(s: Editable) {

            }
        })

        lname_et.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                checkAndValidate()
            }

            override fun afterTextChanged(s: Editable) {

            }
        })

        email_et.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                checkAndValidate()
            }

            override fun afterTextChanged(s: Editable) {

            }
        })

        mobile_et.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                checkAndValidate()
            }

            override fun afterTextChanged(s: Editable) {

            }
        })

        // The switch does not affect the save button. Its value is only checked when GoRegister
        // runs.
        mswitch.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(compoundButton: CompoundButton, b: Boolean) {
                if (b) {
                    gdpr = 1
                } else {
                    gdpr = 0
                }
            }
        })

    }


    /**
     * Copies the current text of all four fields into the properties and enables or disables save.
     * For example, first name "Anna" with an empty mobile fails the length check, so the button is
     * disabled and neither validator is called.
     */
    fun checkAndValidate() {
        var validated = true

        fname = fname_et.text.toString()
        lname = lname_et.text.toString()
        email = email_et.text.toString()
        mobile = mobile_et.text.toString()

        if (fname.length == 0)
            validated = false
        if (lname.length == 0)
            validated = false
        if (email.length == 0)
            validated = false
        if (mobile.length == 0)
            validated = false


        // The validators run in order and only while everything so far has passed, so an invalid
        // email skips the mobile check.
        if (validated) {
            validated = UtilitiesWorx.validateEmail(email)
        }

        if (validated) {
            validated = UtilitiesWorx.validateMobileGreek(mobile)
        }

        if (validated) {
            save_btn.isEnabled = true
        } else {
            save_btn.isEnabled = false
        }

    }


    /**
     * Returns early, showing an alert, when there is no connection or consent is missing.
     * Otherwise it builds the request fields from the values checkAndValidate stored and hands the
     * request to the shared queue.
     */
    fun GoRegister() {

        if (!UtilitiesWorx.haveNetworkConnection(activity, mContext)) {
            UtilitiesWorx.Alerting("Νο Internet :(", "No internet connection available..", activity)
            return
        }

        // If the switch was never checked, gdpr is 0, so this alert is shown and nothing is sent.
        if (gdpr == 0) {
            UtilitiesWorx.Alerting("Προσοχή", "Πρέπει να συμφωνήσετε με τους όρους χρήσης.", activity)
            return
        }

        println("onStart")
        // Shown before the request is queued. The success, exception and error paths below each
        // dismiss it.
        pDialog.show()

        val cr: CustomRequest
        val url = "https://www.shop-api.example/api/api/RegisterCustomer"

        val params = HashMap<String, String>()
        // Fields the form does not collect are sent as empty strings.
        params["appuseruid"] = ""
        params["mobile"] = mobile
        params["email"] = email
        params["fname"] = fname
        params["lname"] = lname
        params["dob"] = ""
        params["gender"] = ""
        params["address"] = ""
        params["city"] = ""
        params["afm"] = ""
        params["notes"] = ""
        params["oldcode"] = ""
        val deviceid = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
        // Settings.Secure.ANDROID_ID identifies the device to the server.
        params["deviceid"] = deviceid
        params["platform"] = "Android"
        params["clientkey"] = "YOUR_CLIENT_KEY"

        cr = object : CustomRequest(Request.Method.GET, url, params, object : Response.Listener<JSONObject> {
            override fun onResponse(response: JSONObject) {
                try {
                    Log.d("page", "showing length: $response")

                    // getInt and getString throw JSONException when the key is absent, which lands
                    // in the catch below, where the dialog is dismissed without a message.
                    StatusCode = response.getInt("StatusCode")
                    StatusMsg = response.getString("msg")
                    if (StatusCode == 200 ) {
                        // getJSONObject throws instead of returning null when "user" is missing,
                        // so that case also ends in the catch block.
                        if ( response.getJSONObject("user") != null) {
                            val gson = Gson()
                            customer = gson.fromJson(response.getJSONObject("user").toString(), Customer::class.java)
                            if (customer != null) {

                                // Keeps only the last three digits. For example, "6912345678"
                                // becomes "*******678", and a mobile of three characters or fewer
                                // gives an empty mask.
                                val maskedmobile = if (mobile != null && mobile.length > 3) "*******" + StringUtils.right(mobile, 3) else ""

                                hint = "Εισάγετε τον κωδικό που λάβατε με SMS στον αριθμό $maskedmobile"
                                val intent = Intent(this@RegisterActivity, SmsConfirmActivity::class.java)
                                bundle.putString("hint", hint)
                                bundle.putParcelable("customer", customer)
                                intent.putExtra("myBundle", bundle)
                                // Request code 1 identifies the SMS confirmation result when it
                                // comes back to this activity.
                                activity.startActivityForResult(intent, 1)
                            }
                        }
                    }else{
                        // Any status other than 200 shows the server's msg text under the form,
                        // and the user stays on this screen.
                        message.text = StatusMsg
                    }
                    Log.d("page", "showing length: " + response.length())
                    Log.d("page", "showing results: $response")

                    pDialog.dismiss()
                } catch (e: Exception) {
                    pDialog.dismiss()
                    e.printStackTrace()
                    Log.d("page", "exception ")
                }

            }
        }, object : Response.ErrorListener {
            override fun onErrorResponse(error: VolleyError) {
                // Dismissed first so the error alert is not hidden behind the progress dialog.
                pDialog.dismiss()
                UtilitiesWorx.Alerting("\u03a3\u03c6\u03ac\u03bb\u03bc\u03b1", "\u03a5\u03c0\u03ac\u03c1\u03c7\u03b5\u03b9 \u03c3\u03c6\u03ac\u03bb\u03bc\u03b1. \u0394\u03bf\u03ba\u03b9\u03bc\u03ac\u03c3\u03c4\u03b5 \u03b1\u03c1\u03b3\u03cc\u03c4\u03b5\u03c1\u03b1.", activity)
                VolleyLog.d("Error: " + error.message)
            }
        }) {


            // Returns an empty map here. The field map is passed to the CustomRequest constructor
            // instead.
            override fun getParams(): Map<String, String> {

                return HashMap()
            }


        }

        // Queued on the AppController singleton under the tag "json_req".
        AppController.getInstance().addToRequestQueue(cr, "json_req")

    }

    /**
     * Reports RESULT_OK with an empty intent, applies the push-down animation, then finishes the
     * activity.
     */
    fun closeactivity() {
        val returnIntent = Intent()
        setResult(Activity.RESULT_OK, returnIntent)
        this.overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out)
        this.finish()
    }

    /**
     * Uses the window token of the currently focused view in the given activity, if any.
     */
    fun hideSoftKeyboard(activity: Activity) {
        val inputMethodManager = activity.getSystemService(
            Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        // A flag value of 0 asks for a plain hide with no extra conditions.
        inputMethodManager.hideSoftInputFromWindow(activity.currentFocus?.windowToken, 0)
    }
}
