/*
 * Shows the detail screen for a Company passed in the launching intent and offers map navigation
 * and phone dialing. onCreate reads the parcel, fills the header image, title and HTML profile,
 * and stores the phone, name and coordinates in fields that the button handlers read later. The
 * map button builds a Google Maps URL and falls back to any viewer if the Maps app is missing. The
 * permission path checks CALL_PHONE, asks for it, and calls call() again from
 * onRequestPermissionsResult once it is granted.
 */
package gr.valrorio.playhouse

import android.Manifest
import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.support.design.widget.FloatingActionButton
import android.support.design.widget.Snackbar
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.widget.GridView
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.squareup.picasso.Picasso

import gr.valrorio.playhouse.Models.Company

import java.util.Locale

class InfoActivity : AppCompatActivity() {
    lateinit var head: ImageView
    lateinit var recyclerView: RecyclerView
    lateinit var rview: RelativeLayout
    lateinit var gridView: GridView
    lateinit var pDialog: ProgressDialog
    /**
     * Holds the activity itself and is the context Picasso loads the header image with.
     */
    val mContext: Context = this
    var lati = ""
    var longi = ""
    var bundle = Bundle()
    var statusCode = 500
    var tel = ""
    var title = ""
    var statusMsg: String? = ""
    var MY_PERMISSIONS_REQUEST_CALL_PHONE = 3
    var PERMISSION_REQUEST_CODE = 1


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_info)
        // This local bundle shadows the field; it must contain a parcelable under "item".
        val bundle = intent.getBundleExtra("myBundle")
        // The cast throws if the parcel is missing or is not a Company.
        val shop = bundle.getParcelable<Parcelable>("item") as Company
        tel = ""

        // The phone is kept only when it is non-null and non-empty, so otherwise the dial buttons
        // open the dialer with an empty "tel:" number.
        if((shop?.appDeliveryTel != null) and (shop?.appDeliveryTel != "")){
            tel = shop?.appDeliveryTel as String
        }
        // The name feeds both the title text and the label in the navigation URL; a null name
        // makes this cast throw.
        title = shop?.name as String




        val fab = findViewById(R.id.fab) as FloatingActionButton
        fab.setOnClickListener{ view ->
            navigate()
        }

        val fab2 = findViewById(R.id.fab2) as FloatingActionButton
        fab2.setOnClickListener{ view ->
            val intent = Intent(Intent.ACTION_DIAL)
            intent.data = Uri.parse("tel:" + tel)
            startActivity(intent)
        }

        this.head = findViewById(R.id.imageView7) as ImageView
        val tv = findViewById(R.id.titletextView) as TextView
        rview = findViewById(R.id.rview)

        tv.setText(title)


        // The image path is the fixed base plus img1, and the placeholder is shown while loading
        // and on failure.
        Picasso.with(mContext)
                .load("https://www.directory.example/Images/companies/"+ shop.img1)
                .placeholder(R.drawable.placeholder)
                .error(R.drawable.placeholder)
                .into(head)

        val proTv = findViewById(R.id.textView) as TextView

        if(shop?.appProfile != null) {
            val profile = shop?.appProfile as String
            // The profile is stored as HTML, so its markup is rendered rather than shown as raw
            // text.
            proTv.text = Html.fromHtml(profile)
        }

        // Both coordinates are set together; without them navigate() sends empty ones.
        if((shop?.appLat != null)and(shop?.appLong != null)){
            lati = shop?.appLat as String
            longi = shop?.appLong as String

        }



    }
    /**
     * ACTION_DIAL is only started once CALL_PHONE is granted; otherwise the request goes out and
     * the result handler comes back here.
     */
    fun call(){
        val intent = Intent(Intent.ACTION_DIAL)
        intent.data = Uri.parse("tel:" + tel)
        if (ActivityCompat.checkSelfPermission(this,Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            requestPermission()
       }else{
            startActivity(intent)
        }
    }
    fun navigate(){
        val mapsUrl = String.format(Locale.ENGLISH, "http://maps.google.com/maps?&daddr=%s,%s (%s)"
                , lati, longi, title)
        val gmmIntentUri = Uri.parse(mapsUrl)
        val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
        // Pinning the Maps package throws ActivityNotFoundException when that app is missing,
        // which sends control to the fallback below.
        mapIntent.setPackage("com.google.android.apps.maps")
        try {
            startActivity(mapIntent)
        } catch (ex: ActivityNotFoundException) {
            try {
                // Without a package, any app that handles the URL, such as a browser, may open it;
                // if none exists, a toast is shown.
                val unrestrictedIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
                startActivity(unrestrictedIntent)
            } catch (innerEx: ActivityNotFoundException) {
                Toast.makeText(this, "Please install a maps application", Toast.LENGTH_LONG).show()
            }
        }
    }

    private fun requestPermission() {

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            // The permission is only requested when no rationale needs to be shown
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.CALL_PHONE)) {
                // The answer arrives in onRequestPermissionsResult under this request code.
                ActivityCompat.requestPermissions(this,
                        arrayOf(Manifest.permission.CALL_PHONE),
                        MY_PERMISSIONS_REQUEST_CALL_PHONE)
            }
        } else {
            call()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {

        when (requestCode) {
            // Only request code 3 is handled, and any other code falls through silently.
            MY_PERMISSIONS_REQUEST_CALL_PHONE -> {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    call()
                } else {

                    // On denial, a snackbar anchored to rview reports the lack of permission
                    // instead of dialing.
                    UtilitiesWorx.snackEm("Δεν υπάρχουν επαρκή δικαιώματα", "Attention", Snackbar.LENGTH_LONG, rview, this);

                }
                return
            }
        }
    }
}
