/*
 * Reads the notification extras of the launching intent and, only when isnotificationclick is "1",
 * forwards name, url and a numeric push id taken from the url to MainActivity in a new task.
 * onCreate sets the layout and then calls pushit.
 */
package gr.valrorio.playhouse

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.support.v7.app.AppCompatActivity

import java.util.Arrays

class PushActivity : AppCompatActivity() {

    var pref: SharedPreferences? = null
    val activity: Activity = this
    lateinit var url: String
    lateinit var isnotificationclick: String
    lateinit var body: String
    val mContext: Context = this@PushActivity
    var bundle = Bundle()

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_push)

        pushit()

    }

    fun pushit() {
        // A missing extra becomes "0", so only an explicit "1" leads to forwarding; any other
        // value leaves this screen showing activity_push.
        if (intent.getStringExtra("isnotificationclick") != null) {
            isnotificationclick = intent.getStringExtra("isnotificationclick")
        }else{
            isnotificationclick= "0"
        }
        if(isnotificationclick.equals("1")){

        // The fallback url also has three segments, so the parse below still finds a third one.
        val currentURL = if (intent.getStringExtra("url") != null)  intent.getStringExtra("url") else  "5/5/7"



        title = if (intent.getStringExtra("name") != null)  intent.getStringExtra("name") else "Playhouse"


        println("isnotificationclick >>>>>"+ isnotificationclick)
        println("title >>>>>"+ title)
        println("url >>>>>" + currentURL)

        // the third path segment is the push id
        val segments = Arrays.asList(*currentURL.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray())
        println(segments[0])
        println(segments[1])
        println(segments[2])
        // At least three segments are needed, and the third must be a decimal integer: "a/b/42"
        // gives 42, while "a/b" or "a/b/x" throws. dropLastWhile drops trailing empty parts, so
        // "a/b/42/" still works.
        val pushid = Integer.valueOf(segments[2])


        val mIntent = Intent(mContext, MainActivity::class.java)
        // CLEAR_TASK together with NEW_TASK clears the existing task, so MainActivity starts as
        // its root.
        mIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK

        mIntent.putExtra("name", title)

        // The push id is sent twice: here as an Int extra, and below as a String inside myBundle.
        mIntent.putExtra("pushid", pushid)


        mIntent.putExtra("url", currentURL)
        mIntent.putExtra("isnotificationclick", "1")


        // bundle is a field, so each call reuses it and overwrites the same key.
        bundle.putString("pushid",Integer.toString(pushid))
        mIntent.putExtra("myBundle",bundle)


        startActivity(mIntent)
            }


    }

}
