/*
 * Shows the shops passed in through the launching intent's "myBundle" extra as a vertical list and
 * opens a detail screen when one is tapped. onCreate reads the "shops" parcelable list and, only
 * if it holds at least one entry, sets up the RecyclerView with RecycleShopAdapter, dividers,
 * spacing and a touch listener. A tap writes the chosen Company and its name into that same bundle
 * and forwards it to InfoActivity.
 */
package gr.valrorio.playhouse

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.GridView
import android.widget.ImageView
import android.widget.RelativeLayout

import gr.valrorio.playhouse.Models.Company

class ShopsListActivity : AppCompatActivity() {

    val mContext: Context = this

    lateinit var head: ImageView

    lateinit var recyclerView: RecyclerView
    lateinit var rview: RelativeLayout

    var StatusCode = 500
    var StatusMsg:String? = ""

    var activity: ShopsListActivity = this

    lateinit var longi:String
    lateinit var lati:String

    lateinit var gridView: GridView
    var bundle = Bundle()


    lateinit var pDialog : ProgressDialog

    var tel = ""

    var MY_PERMISSIONS_REQUEST_CALL_PHONE = 3

    var PERMISSION_REQUEST_CODE = 1

    var title = ""

    var shops= ArrayList<Company>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shops_list)


        recyclerView = findViewById<View>(R.id.recyclerView2) as RecyclerView


        val myBundle = intent.getBundleExtra("myBundle")


        // Replaces the empty default list, so later taps index into the received shops.
        shops = myBundle.getParcelableArrayList("shops")


        // With an empty list nothing below runs, leaving the RecyclerView with no adapter or
        // layout manager.
        if(shops.size>0){
            // A single Intent is built once and reused for every tap; each tap overwrites its
            // "myBundle" extra.
            val intent = Intent(this,InfoActivity::class.java)

            val adapter = RecycleShopAdapter(activity,shops, mContext,"shopslist")
            val mLayoutManager = LinearLayoutManager(mContext)
            recyclerView.layoutManager = mLayoutManager
            recyclerView.itemAnimator = DefaultItemAnimator()
            recyclerView.addItemDecoration(DividerItemDecoration(mContext,LinearLayoutManager.VERTICAL))
            recyclerView.addItemDecoration(GridSpacingItemDecoration(1, 25, false))
            recyclerView.adapter = adapter

            recyclerView.addOnItemTouchListener(RecyclerTouchListener(activity, recyclerView, object : RecyclerTouchListener.ClickListener {
                override fun onClick(view: View, position: Int) {
                    // myBundle is the received bundle itself, so each tap overwrites the previous
                    // "item" and "title", and the bundle still carries "shops" when forwarded.
                    myBundle.putParcelable("item", shops[position])

                    myBundle.putString("title",shops[position].getName())



                    intent.putExtra("myBundle",myBundle)

                    startActivity(intent)
                    // Called right after startActivity so the slide animations apply to this
                    // transition.
                    activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)

                }

                override fun onLongClick(view: View, position: Int) {

                }
            }))


        }

    }

}
