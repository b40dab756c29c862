/*
 * Verifies a four-digit SMS code for a customer handed over by the launching screen. onCreate
 * reads the customer and an optional hint from the "myBundle" extra and sets up the pin entry so
 * the save button is enabled only while exactly four digits are entered. The button calls
 * GoConfirm, which checks connectivity and sends the access key, mobile, code, device id and
 * platform as a GET request through the shared request queue. On status 200 it stores the
 * customer's loyalty code and mobile in default shared preferences and opens MainActivity; any
 * other status shows the server's message, and the progress dialog is dismissed in every callback
 * path.
 */
package gr.valrorio.playhouse

import android.app.Activity
import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.v4.content.res.ResourcesCompat
import android.support.v7.app.AppCompatActivity
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyLog
import com.chaos.view.PinView

import gr.valrorio.playhouse.Models.Customer
import gr.valrorio.playhouse.Rest.AppController
import gr.valrorio.playhouse.Rest.CustomRequest

import java.util.HashMap

class SmsConfirmActivity : AppCompatActivity() {
    var pref: SharedPreferences? = null
    var currentPosition: Int = 0
    val activity: Activity = this
    val mContext : Context = this;
    var customer : Customer = Customer()
    lateinit var pinView : PinView
    lateinit var rview : RelativeLayout
    lateinit var save_btn : Button
    lateinit var hintTextView : TextView
    lateinit var message : TextView
    /**
     * Set only by the pin watcher when four characters are present; GoConfirm reads it, and the
     * save button stays disabled until then.
     */
    lateinit var code : String
    lateinit var mobile : String
    lateinit var AccessKey : String
    /**
     * Starts as 500 and is overwritten by the response's StatusCode before it is compared against
     * 200.
     */
    var StatusCode = 500
    var ShopperID = -99
    var StatusMsg: String? = ""
    var hint: String? = ""
    lateinit var pDialog: ProgressDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sms_confirm)
        // The customer and hint come from a nested bundle stored under "myBundle", not from
        // top-level intent extras.
        val bundle = intent.getBundleExtra("myBundle")
        customer = bundle.getParcelable("customer")
        hint = bundle.getString("hint")
        pDialog = ProgressDialog(this,R.style.MyTheme)
        // Not cancelable, so the user cannot dismiss it while a request is pending; the response
        // and error listeners dismiss it.
        pDialog.setCancelable(false)
        pDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
        pref = PreferenceManager.getDefaultSharedPreferences(this)

        var loyalsButton = findViewById<View>(R.id.loyals_button) as ImageButton
        loyalsButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val intent = Intent()
                intent.action = Intent.ACTION_VIEW
                intent.addCategory(Intent.CATEGORY_BROWSABLE)
                intent.data = Uri.parse("http://www.rewards.example")
                // If no installed app can handle the browsable view intent, the exception is
                // printed instead of ending the activity.
                try {
                    startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    System.out.println(e)
                }

            }
        })
        rview = findViewById<View>(R.id.rview) as RelativeLayout;
        message = findViewById<View>(R.id.message) as TextView
        hintTextView = findViewById<View>(R.id.hint) as TextView
        save_btn = findViewById<View>(R.id.save_btn) as Button
        // Stays disabled until the pin watcher sees exactly four characters.
        save_btn.isEnabled = false
        save_btn.setOnClickListener {
            GoConfirm()
        }
        rview.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    hideSoftKeyboard(activity)
                }
                // Returning false leaves the touch unconsumed, so other handlers still receive it
                // after the keyboard is hidden.
                return false
            }
        })

        // The hint replaces the layout's text only when it is neither null nor empty.
        if (hint != null && hint != "") {
            hintTextView.setText(hint)
        }

        pinView = findViewById<PinView>(R.id.pinView);
        pinView.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int,
                                           after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int,
                                       count: Int) {
                println(s)
                // Typing "12" keeps the button disabled; "1234" stores the code, enables the
                // button and hides the keyboard; deleting back to "123" disables it again while
                // code keeps "1234".
                if (s.length == 0) {
                    save_btn.isEnabled = false;

                } else {
                    if (s.length == 4) {
                        code = s.toString()
                        save_btn.isEnabled = true;
                        hideSoftKeyboard(activity)
                    } else {
                        save_btn.isEnabled = false;
                    }
                }
            }
        })

        // The count of 4 must match the length check in onTextChanged, or the button can never be
        // enabled.
        pinView.setItemCount(4);
        pinView.setItemHeight(170);
        pinView.setItemWidth(170);
        pinView.setAnimationEnable(true);
        pinView.setCursorVisible(false)
        pinView.setCursorColor(ResourcesCompat.getColor(resources, R.color.itw_gray_medium, getTheme()));
        pinView.setCursorWidth(resources.getDimensionPixelSize(R.dimen.pv_pin_view_cursor_width));
        pinView.setHideLineWhenFilled(false);
    }

    /**
     * Each early return shows an alert and sends nothing, so the progress dialog is only shown
     * once a request is actually queued.
     */
    public  fun  GoConfirm(){
        if (!UtilitiesWorx.haveNetworkConnection(activity,mContext)) {
            UtilitiesWorx.Alerting("\u039d\u03bf Internet :(","No internet connection available..",activity)
            return;
        }
        if (customer == null) {
            UtilitiesWorx.Alerting(
                "\u03a3\u03c6\u03ac\u03bb\u03bc\u03b1",
                "\u03a5\u03c0\u03ac\u03c1\u03c7\u03b5\u03b9 \u03c3\u03c6\u03ac\u03bb\u03bc\u03b1. \u0394\u03bf\u03ba\u03b9\u03bc\u03ac\u03c3\u03c4\u03b5 \u03b1\u03c1\u03b3\u03cc\u03c4\u03b5\u03c1\u03b1.",activity
            )
            return
        }
        mobile = customer.mobile
        AccessKey = customer.uid
        // Only a non-empty code is sent; otherwise the alert at the end of this method is shown
        // instead.
        if (code != null && code != "") {
            println("onStart")
            pDialog.show()
            val params: HashMap<String, String> = HashMap<String, String>()
            params["AccessKey"] = AccessKey
            params["mobile"] = mobile
            params["code"] = code
            // The device's ANDROID_ID is sent as deviceid alongside the code.
            val deviceId = android.provider.Settings.Secure.getString(contentResolver,
                android.provider.Settings.Secure.ANDROID_ID)
            params["deviceid"] = deviceId
            params["platform"] = "Android"
            params["ClientKey"] = "YOUR_CLIENT_KEY"
            val jsonObjReq: CustomRequest = object : CustomRequest(
                Request.Method.GET, "https://www.api-service.example/api/api/ValidateCustomerSMS",
                params, Response.Listener { response ->
                    try {
                        Log.d("page", "showing length: " + response)
                        // A missing StatusCode or msg key throws, which is caught below, so the
                        // dialog closes and no message is shown.
                        StatusCode = response.getInt("StatusCode")
                        StatusMsg = response.getString("msg")
                        if (StatusCode == 200) {
                            val editor = pref!!.edit()
                            // Converting through toInt normalizes the stored value, so a loyalty
                            // code such as 0042 is saved as 42; a non-numeric code throws and
                            // lands in the catch block before anything is committed.
                            editor.putString("userbarcode",customer.loyalCode.toInt().toString())
                            editor.putString("barcode",customer.loyalCode.toInt().toString())
                            editor.putString("mobile",mobile)
                            // commit writes synchronously, so the values are stored before
                            // MainActivity starts.
                            editor.commit()
                            val intent = Intent(this@SmsConfirmActivity, MainActivity::class.java)
                            // If MainActivity is already in the task, the activities above it,
                            // this one included, are cleared.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            activity.startActivityForResult(intent, 1)
                        } else {
                            message.text = StatusMsg
                        }
                        Log.d("page", "showing length: " + response.length())
                        Log.d("page", "showing results: " + response)
                        // Reached after either branch, so the dialog closes whether the code was
                        // accepted or rejected.
                        pDialog.dismiss()
                    } catch (e: Exception) {
                        pDialog.dismiss()
                        e.printStackTrace()
                        Log.d("page", "exception ")

                    }
                }, Response.ErrorListener { error ->
                    pDialog.dismiss()
                    // Network or server failures only show a generic alert; the message field is
                    // left unchanged.
                    UtilitiesWorx.Alerting("\u03a3\u03c6\u03ac\u03bb\u03bc\u03b1", "\u03a5\u03c0\u03ac\u03c1\u03c7\u03b5\u03b9 \u03c3\u03c6\u03ac\u03bb\u03bc\u03b1. \u0394\u03bf\u03ba\u03b9\u03bc\u03ac\u03c3\u03c4\u03b5 \u03b1\u03c1\u03b3\u03cc\u03c4\u03b5\u03c1\u03b1.", activity)
                    VolleyLog.d("Error: " + error.message)
                }) {
                // no form parameters in the request body
                override fun getParams(): MutableMap<String, String> {
                    return HashMap()
                }
            }
            // The request runs asynchronously; GoConfirm returns at once and the listeners above
            // run when it completes.
            AppController.getInstance().addToRequestQueue(jsonObjReq, "json_req")

        } else {
            // Reached when code is empty, even though the button normally cannot be pressed before
            // four digits are entered.
            UtilitiesWorx.Alerting("\u03a3\u03c6\u03ac\u03bb\u03bc\u03b1","\u039f \u03ba\u03c9\u03b4\u03b9\u03ba\u03cc\u03c2 \u03b5\u03af\u03bd\u03b1\u03b9 \u03b1\u03c0\u03b1\u03c1\u03b1\u03af\u03c4\u03b7\u03c4\u03bf\u03c2.",activity)
        }
    }

    /**
     * Finishes with RESULT_OK and an empty result intent, after setting the push-down transition.
     */
    fun closeactivity() {
        val intent = Intent()
        setResult(Activity.RESULT_OK, intent)
        overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out)
        finish()
    }

    /**
     * Hides the soft keyboard using the window token of whichever view currently has focus,
     * passing null when no view is focused.
     */
    fun hideSoftKeyboard(activity: Activity) {
        val inputMethodManager = activity.getSystemService(
            Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(
            activity.getCurrentFocus()?.getWindowToken(), 0)
    }
}
