/*
 * Shows a member's code as a QR image and keeps that code and a mobile number in the default
 * shared preferences, updating them only from the answer of a remote status endpoint. onCreate
 * wires the views and buttons and then calls GetDetails, which loads the stored values into
 * barcode_data and mobile_data and either draws the code through barmake or shows the arrow and
 * note prompt. changeCode collects new values in a dialog and passes them to fetchData. fetchData
 * sends them with the device id, and the response decides whether the preferences are rewritten or
 * cleared before GetDetails redraws from storage.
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
import android.provider.Settings
import android.support.design.widget.FloatingActionButton
import android.support.design.widget.Snackbar
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.text.InputType.TYPE_CLASS_NUMBER
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyLog
import com.google.gson.Gson
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import com.google.zxing.WriterException
import com.journeyapps.barcodescanner.BarcodeEncoder

import gr.valrorio.playhouse.Models.Customer
import gr.valrorio.playhouse.Rest.AppController
import gr.valrorio.playhouse.Rest.CustomRequest

import org.json.JSONObject

class CardActivity : AppCompatActivity() {
    lateinit var mCardImageView: ImageView
    lateinit var mCardTextView: TextView
    lateinit var mNote: TextView
    lateinit var mMobile: TextView
    lateinit var arrowImage: ImageView
    lateinit var rview: RelativeLayout
    lateinit var pDialog: ProgressDialog
    var pref: SharedPreferences? = null
    /**
     * Holds this activity from construction; fetchData passes it to haveNetworkConnection together
     * with the Activity reference.
     */
    val mContext: Context = this@CardActivity
    /**
     * Working copies of the code and mobile: changeCode sets them before a request, and GetDetails
     * replaces them with the stored values after every handled response.
     */
    var barcode_data:String = ""
    var mobile_data:String = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_card)
        val context = this
        // Not cancelable, so the screen stays blocked until one of the dismiss calls in
        // fetchData's listeners runs.
        pDialog = ProgressDialog(context, R.style.MyTheme)
        pDialog.setCancelable(false)
        pDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small)

        (findViewById(R.id.loyals_button) as ImageButton).setOnClickListener{
            val i = Intent()
            i.action = Intent.ACTION_VIEW
            i.addCategory(Intent.CATEGORY_BROWSABLE)
            i.data = Uri.parse("http://www.rewards.example")
            // If no installed app can open the link, the exception is printed and the tap has no
            // other effect.
            try {
                startActivity(i)
            } catch (e: ActivityNotFoundException) {
                println(e)
            }
        }

        // Must be assigned before GetDetails runs, because GetDetails dereferences pref with !!.
        pref = PreferenceManager.getDefaultSharedPreferences(context)
        rview = findViewById(R.id.rview) as RelativeLayout
        // The fab and mCodeButton both open the same edit dialog.
        findViewById<FloatingActionButton>(R.id.fab).setOnClickListener({
            changeCode()

        })

        findViewById<FloatingActionButton>(R.id.fab2).setOnClickListener({
            closeactivity()

        })



        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)


        mCardImageView = findViewById(R.id.mCardImageView) as ImageView
        mCardTextView = findViewById(R.id.mCardTextView) as TextView
        arrowImage = findViewById(R.id.arrowImage) as ImageView
        mNote = findViewById(R.id.mNote) as TextView
        mMobile = findViewById(R.id.mMobile) as TextView

        findViewById<Button>(R.id.mCodeButton).setOnClickListener {
            changeCode()
        }


        // Runs last because it touches the lateinit views and pref; calling it before those
        // assignments would throw UninitializedPropertyAccessException.
        GetDetails()


    }


    /**
     * Reads only the "mobile" and "userbarcode" keys; the "barcode" key is written and removed
     * alongside them but is never read in this class.
     */
    fun GetDetails() {


        mobile_data = pref!!.getString("mobile", "")
        // The mobile text follows the stored value, so clearing the preferences blanks it too.
        if(mobile_data !=null && mobile_data != "") {
            mMobile.setText(mobile_data)
        }else{
            mMobile.setText("")
        }
        barcode_data = pref!!.getString("userbarcode", "")
        if(barcode_data !=null && barcode_data != ""){
            barmake()
            arrowImage.visibility = View.INVISIBLE
            mNote.visibility = View.INVISIBLE
        }else{
            arrowImage.visibility = View.VISIBLE
            mNote.visibility = View.VISIBLE
            // mCardTextView is left as it is here; the paths that empty the code clear that text
            // themselves.
            mCardImageView.setImageDrawable(null)
        }

    }

    /**
     * Builds a dialog with two numeric fields stacked vertically and prefilled with the current
     * values, so confirming without edits resends the same pair.
     */
    fun changeCode(){
        val context = this
        val builder = AlertDialog.Builder(context)
        val layout = LinearLayout(context)
        layout.setOrientation(LinearLayout.VERTICAL)
        val inputText = EditText(context)
        val inputPhone = EditText(context)
        inputText.setInputType(TYPE_CLASS_NUMBER)
        inputText.setHint("Κωδικός")
        inputPhone.setInputType(TYPE_CLASS_NUMBER)
        inputPhone.setHint("Αριθμός Τηλεφώνου")

        layout.addView(inputText)
        layout.addView(inputPhone)

        builder.setMessage("Εισάγετε τον αριθμό μέλους Funland & τον αριθμό του κινητού σας")
        builder.setTitle("Στοιχεία Μέλους")
        if(barcode_data!=null && barcode_data !="") {
            inputText.setText(barcode_data)
        }
        if(mobile_data !=null && mobile_data != ""){
            inputPhone.setText(mobile_data)
        }
        builder.setView(layout)
        builder.setPositiveButton("Αποθήκευση") { di, i ->
            val barcode = inputText.getText()
            val mobile = inputPhone.getText()

            val editor = pref!!.edit()

                // Both fields filled only updates the in-memory copies; preferences stay untouched
                // until the server answers 200 with a user.
                if(barcode != null &&
                        mobile != null &&
                        barcode.toString() != "" &&
                        mobile.toString() != "") {
                    barcode_data = barcode.toString()
                    mobile_data = mobile.toString()

                }else{
                    // If either field is empty, the code, mobile and all three keys are cleared
                    // and committed at once, and the UI is redrawn in its empty state.
                    barcode_data =""
                    mobile_data = ""
                    mCardTextView.setText("")
                    mCardImageView.setImageDrawable(null)
                    editor.remove("userbarcode")
                    editor.remove("mobile")
                    editor.remove("barcode")

                    editor.commit()
                    GetDetails()
                }
            // Runs in both branches, so after clearing, the request still goes out with an empty
            // code and mobile.
            fetchData()

        }
        builder.setNegativeButton("Άκυρο") { dialog, id -> }
        builder.show()
    }


    /**
     * Draws nothing unless barcode_data is non-empty; otherwise it restores the prompt views, the
     * same way GetDetails does.
     */
    fun barmake(){
        if(barcode_data !=null && barcode_data !="") {
            val multiFormatWriter = MultiFormatWriter()
            arrowImage.visibility = View.INVISIBLE
            mNote.visibility = View.INVISIBLE
            mCardTextView.text = barcode_data
            try {
                // Encodes the code as a 400 by 400 pixel QR matrix; on WriterException only the
                // stack trace is printed and the previous image stays.
                val bitMatrix = multiFormatWriter.encode(barcode_data, BarcodeFormat.QR_CODE, 400, 400);
                val barcodeEncoder = BarcodeEncoder();
                val bitmap = barcodeEncoder.createBitmap(bitMatrix)
                mCardImageView.setImageBitmap(bitmap);
            } catch (e: WriterException) {
                e.printStackTrace()
            }
        }else{
            arrowImage.visibility = View.VISIBLE
            mNote.visibility = View.VISIBLE
            mCardImageView.setImageDrawable(null)
        }
    }

    fun fetchData(){
        val context: Activity = this@CardActivity




        // Without a connection, only an alert is shown: pDialog is never opened and no request is
        // queued.
        if (!UtilitiesWorx.haveNetworkConnection(context,mContext)){

            UtilitiesWorx.Alerting("Νο Internet :(", "No internet connection available..", context)
        }else {

            println("onStart")
            pDialog.show()

            val params = HashMap<String, String>()
            params.put("mobile", mobile_data)
            params.put("code", barcode_data)
            // ANDROID_ID is the per-device identifier from secure settings, sent as deviceid.
            var deviceid = Settings.Secure.getString(contentResolver,
                    Settings.Secure.ANDROID_ID)
            params.put("deviceid", deviceid)
            params.put("platform", "Android")
            params.put("AccessKey", "YOUR_ACCESS_KEY")



            val jsonReq = object : CustomRequest(Request.Method.GET, "https://api.rewards.example/api/api/RewardStatus", params,
                    Response.Listener<JSONObject> { response ->

                        try {

                            Log.d("page", "showing length: " + response)

                            var statusCode = response.getInt("StatusCode")
                            // The value is discarded, but getString throws if "msg" is missing,
                            // which sends control to the catch block and skips GetDetails.
                            response.getString("msg")
                            if (statusCode == 200) {
                                // A 200 answer without a "user" object stores nothing, so the
                                // values typed in the dialog are lost on the reload below.
                                if(response.optJSONObject("user") != null){
                                    var customer  = Gson().fromJson(response.getJSONObject("user").toString(),
                                            Customer::class.java)


                                    val editor = pref!!.edit()
                                    // The loyal code is stored in toInt().toString() form under
                                    // both "barcode" and "userbarcode", and the mobile that was
                                    // sent is stored with it.
                                    editor.putString("barcode", customer.getLoyalCode().toInt().toString())
                                    editor.putString("userbarcode", customer.getLoyalCode().toInt().toString())
                                    editor.putString("mobile", mobile_data)
                                    editor.commit()
                                }
                            } else if (statusCode == 500) {
                                // A 500 answer removes every stored key and blanks the code text
                                // and image before the snackbar explains that no active member
                                // matched.
                                val editor = pref!!.edit()
                                editor.remove("userbarcode")
                                editor.remove("barcode")
                                editor.remove("mobile")
                                editor.commit()
                                barcode_data = ""
                                mobile_data = ""
                                mCardTextView.setText("")
                                mCardImageView.setImageDrawable(null)
                                UtilitiesWorx.snackEm("Λυπούμαστε.. Δεν βρέθηκε ενεργός χρήστης με αυτόν τον κωδικό & αριθμό τηλεφώνου.", "Attention", Snackbar.LENGTH_LONG, rview, this@CardActivity)
                            }
                            // Reloads from preferences. For example, with "111" stored and "222"
                            // entered, a 200 answer returning user code 222 shows 222, while a 200
                            // without a user, a 500 or any other status leaves barcode_data as
                            // "111", as "111" and as empty respectively.
                            GetDetails()


                            Log.d("page", "showing length: " + response.length())
                            Log.d("page", "showing results: " + response)
                            // This dismiss covers the success path. The catch block below covers
                            // JSON or parsing failures, such as a missing "StatusCode".
                            pDialog.dismiss()


                        } catch (e: Exception) {
                            // Parsing failures dismiss the dialog but skip GetDetails, so the
                            // values typed in the dialog stay in the fields unsaved.
                            pDialog.dismiss()
                            e.printStackTrace()
                            Log.d("page", "exception ")
                        }
                    },
                    Response.ErrorListener { error ->

                        pDialog.dismiss()
                        // Network or server errors leave preferences and fields unchanged; only
                        // the log records them.
                        VolleyLog.d("Error: " + error.message)
                    }) {

                override fun getParams(): Map<String, String> {

                    return HashMap()

                }


            }

            // Adding request to volley request queue
            AppController.getInstance().addToRequestQueue(jsonReq, "json_req")
        }

    }
    /**
     * Ends the screen with RESULT_OK and an empty intent, so the caller receives no data back,
     * only the result code.
     */
    fun closeactivity(){
        var intent = Intent()
        setResult(RESULT_OK, intent);
        overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
        finish()
    }


}
